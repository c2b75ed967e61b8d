/*
 * Plain holder for one VPN session's settings, from user id and token through host, key, port
 * arrays, mtu and algo to a configure intent and two string lists. toString dumps every field.
 */
package app.model;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VpnConfig {
	public long userId;
	public long userToken;
	public String host;
	public String key;
	public int[] udpPorts;
	public int[] tcpPorts;
	public int mtu;
	public int algo;
	public boolean supportBt;
	public String sessionName;
	public PendingIntent configIntent;
	/**
	 * Both lists start empty rather than null, so callers can add entries without a null check.
	 */
	public List<String> blackList = new ArrayList<>();
	public List<String> dnsServers = new ArrayList<>();
	
	@Override
	public String toString() {
		return "VpnConfig{" +
				"userId=" + userId +
				", userToken=" + userToken +
				", host='" + host + '\'' +
				", key='" + key + '\'' +
				", udpPorts=" + Arrays.toString(udpPorts) +
				", tcoPorts=" + Arrays.toString(tcpPorts) +
				", mtu=" + mtu +
				", algo=" + algo +
				", supportBt=" + supportBt +
				", sessionName='" + sessionName + '\'' +
				", configIntent=" + configIntent +
				", blackList=" + blackList +
				", dnsServers=" + dnsServers +
				'}';
	}
}
