/*
 * Plain holder set once by its constructor; name and path are kept exactly as passed.
 */
package com.norralin.fast.scan.phone.cam.scanner.documents.utils.model;

/**
 * One file shown in a folder grid: its file name and absolute path.
 */
public class GalleryImage {
    public String name;
    public String path;

    public GalleryImage(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
