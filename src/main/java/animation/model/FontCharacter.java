package animation.model;

/**
 * One character of a font, drawn as shapes by the animation.
 */
public class FontCharacter {

    public final char character;
    public final String fontFamily;
    public final String style;
    public final double width;

    public FontCharacter(char character, String fontFamily, String style, double width) {
        this.character = character;
        this.fontFamily = fontFamily;
        this.style = style;
        this.width = width;
    }
}
