package animation.model;

/**
 * One character of a font, drawn as shapes by the animation.
 */
public class FontCharacter {
}
