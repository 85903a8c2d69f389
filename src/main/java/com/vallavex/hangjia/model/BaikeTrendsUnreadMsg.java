/*
 * One row of baike_trends_unread_msg, as BaikeTrendsUnreadMsgService reads and writes it.
 */
package com.vallavex.hangjia.model;

/**
 * The count of unread news of one followed baike for one user.
 */
public class BaikeTrendsUnreadMsg {
    public long user_id;
    public int baike_id;
    public int unread_msg_count;
}
