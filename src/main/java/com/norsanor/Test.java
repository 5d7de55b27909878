/*
 * Prints diagnostic flags and the address of each IPv4 address on the local interfaces that is
 * site-local and not link-local. Interfaces are walked in the order NetworkInterface returns them,
 * and a SocketException while listing them is printed.
 */
package com.norsanor;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 测试类
 */
public class Test {
	public static void main(String[] args) throws IOException {
		try {
			Enumeration<NetworkInterface> allNetInterfaces = NetworkInterface
					.getNetworkInterfaces();
			InetAddress ip = null;
			while (allNetInterfaces.hasMoreElements()) {
				NetworkInterface netInterface = allNetInterfaces
						.nextElement();
				Enumeration<InetAddress> addresses = netInterface
						.getInetAddresses();
				while (addresses.hasMoreElements()) {
					ip = addresses.nextElement();
					if (ip != null && ip instanceof Inet4Address
							&& !ip.isLinkLocalAddress()
							&& ip.isSiteLocalAddress()) {
						System.out.println("ip.isAnyLocalAddress() = "
								+ ip.isAnyLocalAddress());
						System.out.println("ip.isLoopbackAddress() = "
								+ ip.isLoopbackAddress());
						System.out.println("ip.isMCGlobal() = "
								+ ip.isMCGlobal());
						System.out.println("ip.isMCNodeLocal() = "
								+ ip.isMCNodeLocal());
						System.out.println("ip.isMCLinkLocal() = "
								+ ip.isMCLinkLocal());
						System.out.println("ip.isMCSiteLocal() = "
								+ ip.isMCSiteLocal());
						System.out.println("ip.isMCOrgLocal() = "
								+ ip.isMCOrgLocal());
						// isReachable waits up to 3000 ms for each matching address, so the run
						// can take several seconds.
						System.out.println("ip.isReachable() = "
								+ ip.isReachable(3000));
						System.out.println("LOCALIP = " + ip.getHostAddress());
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
}
