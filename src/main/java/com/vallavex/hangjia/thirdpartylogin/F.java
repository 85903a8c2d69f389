/*
 * Prints the given string to standard output via System.out.println.
 */
package com.vallavex.hangjia.thirdpartylogin;

//用print打印日志

public class F {
	public static void out(String str)
	{
		System.out.println(str);
	}
}
