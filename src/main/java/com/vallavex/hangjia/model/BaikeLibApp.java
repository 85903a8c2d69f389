/*
 * Plain public fields; even the id is held as a String.
 */
package com.vallavex.hangjia.model;

/**
 * One app of the baike library's app list.
 */
public class BaikeLibApp {
    public String id;
    public String name;
    public String icon;
    public String desc;
    public String download_url;
}
