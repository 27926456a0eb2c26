package com.nhn.android.search.proto;

/**
 * A cover for the home screen. A special logo brings its image bytes, a background (bytes or a
 * color) and the page the logo opens; the empty cover carries nothing.
 */
public class CoverInfo {

    public String coverImageUrl;
    /** The page the logo image opens; set whenever there is a logo image. */
    public String imageUrl;
    public String landingUrl;
    public String leftUrl;
    public String rightUrl;

    public byte[] logoImage;
    public byte[] backgroundImage;
    public boolean logoIsGif;
    public boolean backgroundIsGif;
    public String backgroundColor;
    public String indicatorColor;

    public CoverInfo() {
    }

    public CoverInfo(byte[] logoImage, byte[] backgroundImage, boolean logoIsGif, boolean backgroundIsGif,
                     String backgroundColor, String indicatorColor, String url, String leftUrl, String rightUrl) {
        this.logoImage = logoImage;
        this.backgroundImage = backgroundImage;
        this.logoIsGif = logoIsGif;
        this.backgroundIsGif = backgroundIsGif;
        this.backgroundColor = backgroundColor;
        this.indicatorColor = indicatorColor;
        this.landingUrl = url;
        this.leftUrl = leftUrl;
        this.rightUrl = rightUrl;
        if (logoImage != null) {
            this.imageUrl = url;
        }
    }
}
