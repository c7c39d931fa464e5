package animation.model;

/**
 * A font the animation's text uses.
 */
public class Font {
}
