/*
 * Immutable holder for one grid picture's URL, set once by the constructor.
 */
package com.pridalin;

/**
 * 九宫格里的一张图片
 */
public class NineGridImage {
    private String url;

    public NineGridImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
