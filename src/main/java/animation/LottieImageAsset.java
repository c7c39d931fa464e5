package animation;

/**
 * An image the animation refers to by id.
 */
public class LottieImageAsset {
}
