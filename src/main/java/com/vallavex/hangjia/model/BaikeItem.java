/*
 * Fields of one cell, plus one image check.
 */
package com.vallavex.hangjia.model;

import android.text.TextUtils;

/**
 * One cell of a followed baike's row on the index page. item_type is "article", "answer" (the
 * header carrying answer_count) or "more".
 */
public class BaikeItem {
    public String item_type;
    public int item_id;
    public int baike_id;
    public int answer_count;
    public String item_title;
    public String item_summary;
    public String item_img;

    /**
     * Returns false for null, for empty and for the literal text "null", so an image that arrives
     * as the string "null" counts as absent.
     */
    public boolean hasImage() {
        return !TextUtils.isEmpty(item_img) && !TextUtils.equals("null", item_img);
    }
}
