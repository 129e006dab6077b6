/*
 * Returns the text form of the first non-loopback address found by walking every network interface
 * and its addresses in enumeration order, which may be IPv4 or IPv6, or null if none is found or
 * the lookup throws.
 */
package com.norvedex.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class GetIp {
	
	public String GetHostIP(){
		
			try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			
			while (en.hasMoreElements())
			{
				NetworkInterface intf = en.nextElement();
				 Enumeration<InetAddress> ipAddr = intf.getInetAddresses();
				 while (ipAddr.hasMoreElements())
				 {
					 InetAddress inetAddress = ipAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						 return inetAddress.getHostAddress();
					}
				}
			}
			}
			catch (SocketException ex){
				
			} 
			catch (Exception e) {
				
			}
			return null;
		}

	
}
