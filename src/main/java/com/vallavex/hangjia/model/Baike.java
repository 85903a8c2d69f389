/*
 * Plain public fields with no logic; the two booleans stay false until a screen sets them.
 */
package com.vallavex.hangjia.model;

/**
 * One baike (a site of the encyclopedia) with its totals. isShowBtnAsk and isShowBtnEdit are
 * set by the screens that list it.
 */
public class Baike {
    public int id;
    public String name;
    public String logo;
    public int answer_total;
    public int article_total;
    public int expert_total;
    public int member_total;
    public boolean isShowBtnAsk;
    public boolean isShowBtnEdit;
}
