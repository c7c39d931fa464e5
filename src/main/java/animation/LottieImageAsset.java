package animation;

/**
 * An image the animation refers to by id: its size and the file it comes from.
 */
public class LottieImageAsset {

    public final String id;
    public final int width;
    public final int height;
    public final String fileName;

    public LottieImageAsset(String id, int width, int height, String fileName) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.fileName = fileName;
    }
}
