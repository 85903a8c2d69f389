/*
 * Plain public fields; userid is a long, and focusBaikesCount stays 0 unless it is set.
 */
package com.vallavex.hangjia.model;

/**
 * A user or expert of a baike; for the logged-in user also the count of followed baikes.
 */
public class BaikeUser {
    public long userid;
    public String usernick;
    public String userimg;
    public String userrole;
    public int baikeid;
    public String baikename;
    public int focusBaikesCount;
}
