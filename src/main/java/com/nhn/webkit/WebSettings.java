package com.nhn.webkit;

/**
 * Declares the settings that an implementing web view must expose: JavaScript, user agent, cache
 * mode, zoom and viewport, network image blocking, text zoom and a custom font path.
 */
public interface WebSettings {
    public void setJavaScriptEnabled(boolean enabled);
    public void setUserAgentString(String ua);
    public String getUserAgentString();
    public void setCacheMode(int mode);
    public int getCacheMode();
    public void setBuiltInZoomControls(boolean enabled);
    public void setSupportZoom(boolean enabled);
    public void setLoadWithOverviewMode(boolean overview);
    public void setUseWideViewPort(boolean use);
    public void setBlockNetworkImage(boolean block);
    public int getTextZoom();
    public void setTextZoom(int textZoom);
    public void setCustomFont(String path);
}
