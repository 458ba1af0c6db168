/*
 * Holds one drawer row's data: the title is fixed at construction, while the image id, background
 * and text colour are set afterwards through setters and stay 0 until then.
 */
package com.bravitix.washingtondctransitapp.model.bean;

/**
 * One drawer row: its title, icon, background and text colour.
 */
public class NavigationItem {
    private final String title;
    /**
     * Stored and returned as given, with no check that the int names an existing resource.
     */
    private int imageId;
    private int background;
    private int textColor;

    public NavigationItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
