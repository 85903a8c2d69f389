/*
 * Plain public fields; for serialization to succeed, the tags list and its maps must also be
 * Serializable classes, such as ArrayList and HashMap.
 */
package com.vallavex.hangjia.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One question with its tags (one map per tag, key "TAG"). It can travel inside an
 * AppParcelable, so it is Serializable.
 */
public class WendaQuestion implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public String question;
    public String usernick;
    public String question_time;
    public int reply_total;
    public List<Map<String, String>> tags;
}
