/*
 * Plain public fields; question_time is held as a string, not a number.
 */
package com.vallavex.hangjia.model;

/**
 * One question of the user's own question lists.
 */
public class PersonalWendaQuestion {
    public int id;
    public String question;
    public String question_time;
    public int reply_count;
    public String baike_name;
}
