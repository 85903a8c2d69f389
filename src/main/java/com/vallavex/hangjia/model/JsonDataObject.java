/*
 * obj is untyped, so readers must cast it to the type they expect.
 */
package com.vallavex.hangjia.model;

/**
 * A server reply: status (1 = ok), msg and the object read from its value.
 */
public class JsonDataObject {
    public int status;
    public String msg;
    public Object obj;
}
