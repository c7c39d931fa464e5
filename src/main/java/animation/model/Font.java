package animation.model;

/**
 * A font the animation's text uses.
 */
public class Font {

    public final String family;
    public final String name;
    public final String style;

    public Font(String family, String name, String style) {
        this.family = family;
        this.name = name;
        this.style = style;
    }
}
