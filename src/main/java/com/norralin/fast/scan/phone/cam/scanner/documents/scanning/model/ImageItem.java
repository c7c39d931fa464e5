/*
 * Mutable holder: selected is a public field that a picker can flip in place, and the constructor
 * stores all four values unchecked.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.scanning.model;

/**
 * One image of a media store bucket, with whether the user has selected it.
 */
public class ImageItem {
    public String bucketId;
    public String bucketName;
    public String path;
    public boolean selected;

    public ImageItem(String bucketId, String bucketName, String path, boolean selected) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.path = path;
        this.selected = selected;
    }
}
