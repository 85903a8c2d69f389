/*
 * Plain public fields; answer_userid is a String here, and type is an int.
 */
package com.vallavex.hangjia.model;

/**
 * One entry of the user's question and answer list.
 */
public class WendaItem {
    public int id;
    public int type;
    public String question;
    public String answer;
    public String answer_usernick;
    public String answer_userid;
    public String question_time;
}
