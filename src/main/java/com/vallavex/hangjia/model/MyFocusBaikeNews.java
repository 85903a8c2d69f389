/*
 * all_focus_count is kept apart from the list, so nothing ties it to the list's size.
 */
package com.vallavex.hangjia.model;

import java.util.ArrayList;

/**
 * The news of the followed baikes and how many baikes are followed.
 */
public class MyFocusBaikeNews {
    public int all_focus_count;
    public ArrayList<MyBaikeNewsItem> lstMyBaikeNewsItem;
}
