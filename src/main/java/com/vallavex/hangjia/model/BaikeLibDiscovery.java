/*
 * Plain public fields with no logic; img and api are held as plain strings.
 */
package com.vallavex.hangjia.model;

/**
 * One entry of the baike library's discovery list; api is the address of the list it opens.
 */
public class BaikeLibDiscovery {
    public String name;
    public String img;
    public String summary;
    public String api;
}
