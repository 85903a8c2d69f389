/*
 * Declares an empty public class with no fields or methods.
 */
package com.vallavex.hangjia.activity.site.share;

public class MBlogAddThread {

}
