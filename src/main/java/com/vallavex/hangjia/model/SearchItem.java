/*
 * Plain public fields; type is a String, not a number.
 */
package com.vallavex.hangjia.model;

/**
 * One search keyword with its type.
 */
public class SearchItem {
    public int id;
    public String key;
    public String type;
}
