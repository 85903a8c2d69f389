/*
 * Groups one baike's id and name with a list of its BaikeUser entries.
 */
package com.vallavex.hangjia.model;

import java.util.List;

/**
 * The experts of one followed baike.
 */
public class MyFocusSiteBaikeUserInfo {
    public int baikeid;
    public String baikename;
    public List<BaikeUser> lstBaikeUser;
}
