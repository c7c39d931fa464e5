/*
 * Plain data holder filled once by its constructor; the fields stay public and mutable, and
 * nothing checks for null paths or negative counts.
 */
package app.scanner.feature.model;

/**
 * One image folder of the media store: its name, how many images it holds, the image used as its
 * thumbnail and its bucket id.
 */
public class BucketItem {
    public String bucketName;
    public int imageCount;
    public String thumbnailPath;
    public String bucketId;

    public BucketItem(String bucketName, int imageCount, String thumbnailPath, String bucketId) {
        this.bucketName = bucketName;
        this.imageCount = imageCount;
        this.thumbnailPath = thumbnailPath;
        this.bucketId = bucketId;
    }
}
