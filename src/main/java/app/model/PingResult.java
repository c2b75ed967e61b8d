/*
 * Pairs a server address and key with a measured delay. compareTo puts unmeasured results
 * (negative delay) first, then the rest by ascending delay.
 */
package app.model;

public class PingResult implements Comparable {
	/**
	 * Stays -1 until a delay is measured.
	 */
	public int pingDelay = -1;
	public String ip, key;

	public PingResult(String ip, String key) {
		this.ip = ip;
		this.key = key;
	}

	@Override
	public int compareTo(Object o) {
		PingResult other = (PingResult) o;

		if (pingDelay < 0) {
			return -1;
		}
		if (other.pingDelay < 0) {
			return 1;
		}
		if (pingDelay < other.pingDelay) {
			return -1;
		} else if (pingDelay == other.pingDelay) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public String toString() {
		return "Ping{ip='" + ip + '\'' + ", key='" + key + '\'' + ", pingDelay=" + pingDelay + '}';
	}
}
