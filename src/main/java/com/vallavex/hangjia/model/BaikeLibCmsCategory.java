/*
 * Plain public fields; img_url and app_list_url are plain strings and are not checked to be
 * well-formed addresses.
 */
package com.vallavex.hangjia.model;

/**
 * One category of the baike library. state 1 means it is shown; app_list_url lists its baikes.
 */
public class BaikeLibCmsCategory {
    public String name;
    public String img_url;
    public String app_list_url;
    public String summary;
    public int state;
}
