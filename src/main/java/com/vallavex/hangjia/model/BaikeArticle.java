/*
 * Plain public fields only; create_user_id is a long, while the article and baike ids are int.
 */
package com.vallavex.hangjia.model;

/**
 * One article found by the article search.
 */
public class BaikeArticle {
    public int id;
    public int baike_id;
    public String title;
    public String summary;
    public String baike_name;
    public String create_date;
    public String create_user;
    public long create_user_id;
}
