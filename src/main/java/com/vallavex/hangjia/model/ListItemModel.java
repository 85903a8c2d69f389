/*
 * item_obj is untyped; its class must match what item_type says.
 */
package com.vallavex.hangjia.model;

/**
 * One row of a list with several row types: item_type tells the type, item_obj holds the data.
 */
public class ListItemModel {
    public int item_type;
    public Object item_obj;
}
