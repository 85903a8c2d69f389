/*
 * Public fields only; the two lists hold the baike's cells and its promotion slides and stay null
 * until they are filled.
 */
package com.vallavex.hangjia.model;

import java.util.List;

/**
 * One followed baike on the index page with its newest items.
 */
public class MyBaikeNewsItem {
    public int baike_id;
    public String baike_name;
    public int answer_total;
    public List<BaikeItem> lstBaikeItem;
    public List<BaikeLibTuiguang> lstBaikeLibTuiguang;
}
