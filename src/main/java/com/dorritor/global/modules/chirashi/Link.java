package com.dorritor.global.modules.chirashi;

/**
 * A linked area of a flyer side, in the units of the flyer's largest zoom divided by 4, with the
 * URL it opens.
 */
public class Link {
    public final float left;
    public final float top;
    public final float width;
    public final float height;
    public final String url;

    public Link(float left, float top, float width, float height, String url) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.url = url;
    }
}
