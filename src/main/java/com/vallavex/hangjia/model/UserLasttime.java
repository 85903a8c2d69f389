/*
 * One row of user_lasttime, as UserLasttimeService reads and writes it.
 */
package com.vallavex.hangjia.model;

/**
 * When a user last loaded the index and the notices, in seconds.
 */
public class UserLasttime {
    public long user_id;
    public long lasttime_index;
    public long lasttime_notice;
}
