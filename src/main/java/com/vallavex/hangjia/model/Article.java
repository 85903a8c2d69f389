/*
 * Fields are public and can also be set through the setters; only art_id has a getter.
 */
package com.vallavex.hangjia.model;

import java.io.Serializable;

/**
 * One article of a baike site list. It travels to SiteArticleViewActivity inside an
 * AppParcelable, so it is Serializable.
 */
public class Article implements Serializable {
    /**
     * Fixed, so serialized copies stay readable by this class as long as its fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    public int art_id;
    public String art_title;
    public String art_summary;
    public String art_image_url;
    public int art_is_fav_show;

    public int getArt_id() {
        return art_id;
    }
    public void setArt_id(int art_id) {
        this.art_id = art_id;
    }
    public void setArt_title(String art_title) {
        this.art_title = art_title;
    }
    public void setArt_summary(String art_summary) {
        this.art_summary = art_summary;
    }
    public void setArt_image_url(String art_image_url) {
        this.art_image_url = art_image_url;
    }
    public void setArt_is_fav_show(int art_is_fav_show) {
        this.art_is_fav_show = art_is_fav_show;
    }
}
