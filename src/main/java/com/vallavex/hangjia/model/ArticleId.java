/*
 * Only the id is kept, private behind a getter and a setter.
 */
package com.vallavex.hangjia.model;

import java.io.Serializable;

/**
 * The id of one article of a list; the list of them travels to SiteArticleViewActivity inside an
 * AppParcelable for the previous/next buttons, so it is Serializable.
 */
public class ArticleId implements Serializable {
    /**
     * Keeps serialized lists readable across builds as long as the field set is unchanged.
     */
    private static final long serialVersionUID = 1L;
    private int art_id;

    public int getArt_id() {
        return art_id;
    }
    public void setArt_id(int art_id) {
        this.art_id = art_id;
    }
}
