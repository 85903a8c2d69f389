/*
 * Finds an address for this device by walking every network interface and each address on it,
 * returning the first one that is not loopback as text. It returns null when no such address
 * exists or when enumerating the interfaces throws.
 */
package com.vallavex.hangjia.activity.site.share;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class getClentIp {
	public static void main(String[] args) {
		GetHostIp();
		System.out.println("ip===" + GetHostIp());
	}

	public static String GetHostIp() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> ipAddr = intf.getInetAddresses();
				while (ipAddr.hasMoreElements()) {
					InetAddress inetAddress = ipAddr.nextElement();
					// The first non-loopback address found wins, so the result depends on the
					// order interfaces are listed and may be IPv4 or IPv6.
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {

		} catch (Exception e) {

		}

		return null;
	}
}
