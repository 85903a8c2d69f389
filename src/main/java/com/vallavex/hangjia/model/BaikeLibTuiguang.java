/*
 * Plain public fields; which of apk_url and api matters depends on type, and id is a String.
 */
package com.vallavex.hangjia.model;

/**
 * One promotion slide. type 1 opens the baike site, 2 offers the apk at apk_url, 3 opens the app
 * list at api.
 */
public class BaikeLibTuiguang {
    public String id;
    public String name;
    public String desc;
    public int type;
    public String img_url;
    public String apk_url;
    public String api;
}
