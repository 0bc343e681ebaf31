package com.brineto.gift.model;

import java.util.List;

/** Local image paths of one folder (or of all folders together). */
public class ImageGroup {
    private String dirName;
    private List<String> images;

    public ImageGroup(String dirName, List<String> images) {
        this.dirName = dirName;
        this.images = images;
    }

    public String getDirName() {
        return dirName;
    }

    public List<String> getImages() {
        return images;
    }

    public int getImageCount() {
        return images == null ? 0 : images.size();
    }

    /** The first image path, or null for an empty group. */
    public String getFirstImgPath() {
        return getImageCount() > 0 ? images.get(0) : null;
    }
}
