/*
 * Plain public fields; comment_time is held as a string.
 */
package com.vallavex.hangjia.model;

/**
 * One comment on an answer.
 */
public class WendaComment {
    public int id;
    public String comment;
    public String usernick;
    public String comment_time;
}
