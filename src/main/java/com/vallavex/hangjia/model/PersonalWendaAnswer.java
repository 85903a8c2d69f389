/*
 * Plain public fields; answer_time is kept as text, and question_id links the answer back to its
 * question.
 */
package com.vallavex.hangjia.model;

/**
 * One answer the user gave, for the "I answered" list.
 */
public class PersonalWendaAnswer {
    public int question_id;
    public int answer_id;
    public String answer_content;
    public String answer_time;
    public int comment_count;
    public String baike_name;
}
