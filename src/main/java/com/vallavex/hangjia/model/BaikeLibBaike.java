/*
 * Plain public fields with no logic; the icon is held as a String.
 */
package com.vallavex.hangjia.model;

/**
 * One baike of the baike library's lists. state 1 means it is shown.
 */
public class BaikeLibBaike {
    public int baike_id;
    public String baike_name;
    public String baike_icon;
    public String baike_desc;
    public int state;
}
