package com.vallavex.hangjia.activity.site.share;

/**
 * Declares no fields or methods, so instances carry no state.
 */
public class MBlogAddThread {
	
}
