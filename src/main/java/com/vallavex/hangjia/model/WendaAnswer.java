/*
 * Plain public fields; answer_time is text, and the totals and accept_state are ints.
 */
package com.vallavex.hangjia.model;

/**
 * One answer to a question. accept_state 1 means accepted.
 */
public class WendaAnswer {
    public int answer_id;
    public String answer;
    public String answer_nick;
    public String answer_time;
    public int vote_total;
    public int comment_total;
    public int accept_state;
}
