package com.galtanor.app.entity;

import com.galtanor.app.ui.fragment.WebViewFragment;

/**
 * What WebViewFragment shows: the title, the page URL, the right button's text (hidden when empty)
 * and its listener. Callers use it both through setters and as Kotlin properties.
 */
public class WebViewConfig {

    private String title = "";
    private String url = "";
    private String righBtnText = "";
    private WebViewFragment.OnClickRightButtonListener listener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRighBtnText() {
        return righBtnText;
    }

    public void setRighBtnText(String righBtnText) {
        this.righBtnText = righBtnText;
    }

    public WebViewFragment.OnClickRightButtonListener getListener() {
        return listener;
    }

    public void setListener(WebViewFragment.OnClickRightButtonListener listener) {
        this.listener = listener;
    }
}
