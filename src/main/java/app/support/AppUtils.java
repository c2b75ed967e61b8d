/*
 * Static helpers for a VPN client: choosing and ranking servers from a parsed FullConfig, keeping
 * small values in SharedPreferences, reading request statistics from SQLite, storing the cached
 * config as an encrypted file, and a size-prefixed Parcel field format with matching writers and
 * readers. Server selection groups servers by country and then by area, trims each group with
 * random picks that favour preferred servers, and orders the result with the rank or region
 * comparators. The Parcel writers put a header int and a size before each payload. The readers
 * take a header the caller has already read, and use its size to jump past the payload. Several
 * device checks keep their answers in static Boolean fields that are filled on the first call and
 * shared across the process.
 */
package app.support;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.annotation.RecentlyNonNull;
import androidx.collection.ArraySet;

import com.lordazo.xturbovpn.securevpn.app.MainApp;

import app.galnobex.DeviceInfo;
import app.vpn.json.FullConfig;
import app.model.PingResult;
import app.vpn.server.ServerConfig;
import app.vpn.server.ServerInfo;
import app.vpn.sort.ServerRankComparator;
import app.vpn.sort.ServerRegionComparator;
import app.vpn.util.VpnUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppUtils {
	/**
	 * Cached result of isWatch; null until the first call, then fixed for the life of the process.
	 */
	public static Boolean isWatchCache;
	/**
	 * Cached result of hasCnGoogleFeature; null means not yet computed.
	 */
	public static Boolean isCnGoogleCache;
	/**
	 * Cached result of hasServicesUpdater; null means not yet computed.
	 */
	public static Boolean hasServicesUpdaterCache;
	public static Boolean cachedFeatureFlag;
	/**
	 * Application context that isInstantAppCache was computed for. A call with a different
	 * application context recomputes the cache.
	 */
	public static Context appContext;
	/**
	 * Cached isInstantApp answer, valid only while appContext matches the caller's application
	 * context.
	 */
	public static Boolean isInstantAppCache;

	/**
	 * Writes the binder as a sized field. A null value writes either nothing or a bare header, and
	 * a bare header reads back as size 0 and therefore null.
	 */
	public static void writeBinderField(@RecentlyNonNull Parcel parcel, int id, @RecentlyNonNull IBinder value, boolean writeNull) {
		if (value == null) {
			if (writeNull) {
				// OR-ing with zero leaves the high 16 bits clear, so readSize takes the size from
				// them as 0 and the reader returns null.
				parcel.writeInt(id | 0x0);
			}
			return;
		}
		int start = writeHeaderPlaceholder(parcel, id);
		parcel.writeStrongBinder(value);
		finishSizedField(parcel, start);
	}

	/**
	 * The high 16 bits of a header hold the size unless they are all ones, in which case the real
	 * size is the next int. Example: header 0x00080005 gives size 8 with nothing more read, while
	 * a header written by writeHeaderPlaceholder makes this read the following int.
	 */
	public static int readSize(@RecentlyNonNull Parcel parcel, int header) {
		if ((header & 0xFFFF0000) != -65536)
			return (char)(header >> 16);
		return parcel.readInt();
	}

	/**
	 * Writes the header with the all-ones marker and a zero size slot, and returns the position
	 * just after the slot. finishSizedField needs that position once the payload has been written.
	 */
	public static int writeHeaderPlaceholder(Parcel parcel, int id) {
		parcel.writeInt(id | 0xFFFF0000);
		parcel.writeInt(0);
		return parcel.dataPosition();
	}

	/**
	 * Seeks back 4 bytes to the zero slot and writes the payload length, then returns to the end
	 * so later writes append. Example: start 12 and end 40 write 28 at position 8.
	 */
	public static void finishSizedField(Parcel parcel, int start) {
		int end = parcel.dataPosition();
		parcel.setDataPosition(start - 4);
		parcel.writeInt(end - start);
		parcel.setDataPosition(end);
	}

	/**
	 * With an area set, matches need the same country, area and VIP flag. Without one, country and
	 * VIP flag are enough, so servers from any area of that country qualify. Matches are then cut
	 * to at most 3 by limitServers.
	 */
	public static List<ServerConfig> filterByRegionAndType(ServerConfig target, List<ServerConfig> servers) {
		ArrayList matches = new ArrayList();
		if (!TextUtils.isEmpty(target.area))
			for (Iterator<ServerConfig> cityIterator = servers.iterator();
				cityIterator.hasNext();) {
				ServerConfig candidate = cityIterator.next();
				if (TextUtils.equals(target.country, candidate.country) && TextUtils.equals(target.area, candidate.area) && (candidate.isVip == target.isVip))
					matches.add(candidate);
			} else
				for (Iterator<ServerConfig> countryIterator = servers.iterator();
					countryIterator.hasNext();) {
					ServerConfig candidate = countryIterator.next();
					if (TextUtils.equals(target.country, candidate.country) && (candidate.isVip == target.isVip))
						matches.add(candidate);
				}
		// An empty match list is returned as is, so callers get an empty list and not the null
		// that limitServers gives for empty input.
		if (matches.size() <= 0)
			return matches;
		return limitServers(matches, 3);
	}

	/**
	 * Returns the best-ranked VIP server per area from config.vip, or an empty list when there is
	 * no VIP section or server list.
	 */
	public static List<ServerConfig> getVipServers(FullConfig config, long sortValue) {
		List vipServers = null;
		if (config.vip != null)
			vipServers = config.vip.servers;
		if (vipServers != null)
			return groupAndSortServers(config.vip.servers, sortValue, true);
		return new ArrayList();
	}

	/**
	 * Returns the first entry after buildServerEntries sorts by region, or null when the section
	 * is missing or has no matching servers.
	 */
	public static ServerInfo firstServiceEntry(FullConfig config, boolean vip) {
		List entries = buildServerEntries(config, vip);
		if ((entries != null) && (entries.size() > 0))
			return (ServerInfo)entries.get(0);
		return null;
	}

	/**
	 * Takes up to 5 random servers per country and area from the free or VIP list and makes one
	 * PingResult per server from its ip and obsKey. HashMap grouping means the output order is not
	 * defined.
	 */
	public static List<PingResult> buildSignalEntries(FullConfig config, boolean vip) {
		ArrayList servers = new ArrayList();
		if (!vip) {
			servers.addAll(flattenLimitedServers(groupByRegionAndName(config.servers), 5));
		} else {
			if (config.vip != null)
				servers.addAll(flattenLimitedServers(groupByRegionAndName(config.vip.servers), 5));
		}
		ArrayList pings = new ArrayList();
		Iterator serverIterator = servers.iterator();
		while (serverIterator.hasNext()) {
			ServerConfig server = (ServerConfig) serverIterator.next();
			PingResult ping = new PingResult(server.ip, server.obsKey);
			pings.add(ping);
		}
		return pings;
	}

	/**
	 * True as soon as any result has a delay above zero. A null or empty list, or all delays at
	 * zero or below, gives false.
	 */
	public static boolean hasPositiveLatency(List<PingResult> pings) {
		if ((pings != null) && (pings.size() > 0)) {
			Iterator pingIterator = pings.iterator();
			while (pingIterator.hasNext()) {
				PingResult ping = (PingResult) pingIterator.next();
				if (ping.pingDelay > 0)
					return true;
			}
		}
		return false;
	}

	/**
	 * Cuts a list to at most limit servers. Preferred servers are kept first and the rest are
	 * filled at random from the others. Example: 5 servers with limit 3 and one preferred gives
	 * that one plus 2 random picks from the other 4. Null or empty input gives null, and a list
	 * already within the limit comes back unchanged.
	 */
	public static List<ServerConfig> limitServers(List<ServerConfig> servers, int limit) {
		if ((servers == null) || (servers.size() == 0))
			return null;
		if (servers.size() <= limit)
			return servers;
		ArrayList preferred = new ArrayList();
		ArrayList others = new ArrayList();
		Iterator serverIterator = servers.iterator();
		while (serverIterator.hasNext()) {
			ServerConfig server = (ServerConfig) serverIterator.next();
			if (server.preferred)
				preferred.add(server);
			else
				others.add(server);
		}
		if (preferred.size() > 0) {
			int preferredCount = preferred.size();
			ServerConfig[] picked;
			// When preferred servers alone reach the limit, only they are sampled, so other
			// servers never appear.
			if (preferredCount >= limit) {
				picked = pickRandomServers(preferred, limit);
				if (picked == null)
					return null;
				return Arrays.asList(picked);
			} else {
				picked = pickRandomServers(others, limit - preferredCount);
				// No non-preferred servers to fill with, so the shorter preferred list is
				// returned.
				if (picked == null)
					return preferred;
				ArrayList<ServerConfig> combined = new ArrayList();
				combined.addAll(preferred);
				combined.addAll(Arrays.asList(picked));
				return combined;
			}
		} else if (others.size() == 0)
			return null;
		else if (others.size() < limit)
			return others;
		ServerConfig[] picked = pickRandomServers(others, limit);
		if (picked == null)
			return null;
		return Arrays.asList(picked);
	}

	/**
	 * Draws count distinct servers by partial Fisher–Yates on a copy, so the caller's list is not
	 * reordered. count is clamped to the list size, and asking for all of them returns the whole
	 * list in its original order with no shuffling.
	 */
	public static ServerConfig[] pickRandomServers(List<ServerConfig> servers, int count) {
		if (servers.size() <= 0)
			return null;
		int remaining = servers.size();
		if (count > remaining)
			count = remaining;
		if (count == remaining)
			return servers.toArray(new ServerConfig[remaining]);
		ServerConfig[] pool = new ServerConfig[remaining];
		for (int j = 0; j < remaining; j++)
			pool[j] = servers.get(j);
		ServerConfig[] picked = new ServerConfig[count];
		int k = 0;
		Random random = new Random();
		// Each pick is replaced by the last element still in the pool
		while (k < count) {
			int last = remaining - 1;
			// The remainder lies strictly between -remaining and remaining, so its absolute value
			// is a valid index from 0 to remaining-1.
			int index = Math.abs(random.nextInt() % remaining);
			picked[k] = pool[index];
			// Moving the last live element into the used slot keeps the first remaining-1 slots
			// unpicked. Example: with 4 left and index 1 taken, slot 1 gets pool[3] and the next
			// draw covers slots 0 to 2.
			pool[index] = pool[last];
			k++;
			remaining = last;
		}
		return picked;
	}

	/**
	 * Builds country → area → servers. A server with an empty area is filed under its country
	 * name, so country-wide servers form their own group beside the named areas.
	 */
	public static Map<String, Map<String, List<ServerConfig>>> groupByRegionAndName(List<ServerConfig> servers) {
		HashMap byCountry = new HashMap();
		Iterator serverIterator = servers.iterator();
		while (serverIterator.hasNext()) {
			ServerConfig server = (ServerConfig) serverIterator.next();
			String country = server.country;
			Map existing = (Map) byCountry.get(country);
			HashMap byCity;
			if (existing == null)
				byCity = new HashMap();
			else
				byCity = (HashMap) existing;
			String cityKey;
			if (TextUtils.isEmpty(server.area))
				cityKey = country;
			else
				cityKey = server.area;
			List group = (List) byCity.get(cityKey);
			if (group == null)
				group = new ArrayList();
			group.add(server);
			// Putting the list and inner map back on every pass is needed the first time a key is
			// seen and harmless after that, since the same objects are stored again.
			byCity.put(cityKey, group);
			byCountry.put(country, byCity);
		}
		return byCountry;
	}

	/**
	 * Runs limitServers on every country and area group and concatenates the picks. Groups that
	 * yield null or nothing add nothing.
	 */
	public static List<ServerConfig> flattenLimitedServers(Map<String, Map<String, List<ServerConfig>>> groups, int limit) {
		ArrayList result = new ArrayList();
		Iterator countryIterator = groups.keySet().iterator();
		while (countryIterator.hasNext()) {
			String country = (String) countryIterator.next();
			Map byCity = (Map) groups.get(country);
			Iterator cityIterator = byCity.keySet().iterator();
			while (cityIterator.hasNext()) {
				String city = (String) cityIterator.next();
				List group = (List) byCity.get(city);
				List limited = limitServers(group, limit);
				if ((limited != null) && (limited.size() > 0))
					result.addAll(limited);
			}
		}
		return result;
	}

	/**
	 * Seconds since the last stored refresh time, truncated toward zero. When no time was ever
	 * stored, the fixed default millisecond value is used as the refresh time. A stored time in
	 * the future gives a negative result.
	 */
	public static long getVpnRefreshElapsedSeconds() {
		if (MainApp.appInstance == null)
			return 1512259200220L;
		// A null file name makes getPrefs fall back to its default preference file.
		long refreshTime = getPrefLong(MainApp.appInstance, null, "vpn_refresh_succed_time", 1512259200220L);
		Calendar refreshCalendar = Calendar.getInstance();
		refreshCalendar.setTimeInMillis(refreshTime);
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTimeInMillis(System.currentTimeMillis());
		return (nowCalendar.getTimeInMillis() - refreshCalendar.getTimeInMillis()) / 1000L;
	}

	/**
	 * Keeps servers whose VIP flag equals vip and groups them by country and area. Each group is
	 * sorted by ServerRankComparator and its first entry kept, so there is one server per area,
	 * and those representatives are sorted again. Every server's country must be non-null, because
	 * the country filter calls contains on it.
	 */
	public static List<ServerConfig> groupAndSortServers(List<ServerConfig> servers, long sortValue, boolean vip) {
		ArrayList filtered = new ArrayList();
		Iterator serverIterator = servers.iterator();
		ServerConfig candidate;
		while (serverIterator.hasNext()) {
			candidate = (ServerConfig) serverIterator.next();
			if (candidate.isVip == vip) {
				filtered.add(candidate);
			}
		}

		HashMap byCountry = new HashMap();
		Iterator filteredIterator = filtered.iterator();
		while (filteredIterator.hasNext()) {
			ServerConfig server = (ServerConfig) filteredIterator.next();
			String country = server.country;
			Map existing = (Map) byCountry.get(country);
			HashMap byCity;
			if (existing == null)
				byCity = new HashMap();
			else
				byCity = (HashMap) existing;
			String cityKey;
			if (TextUtils.isEmpty(server.area))
				cityKey = country;
			else
				cityKey = server.area;
			List group = (List) byCity.get(cityKey);
			if (group == null) {
				// A fresh list is stored only if the server passes the country filter below, so
				// excluded countries never get an entry in byCountry.
				group = new ArrayList();
			}
			// Servers in FR, DE and NL are left out
			if (!country.contains("FR") && !country.contains("DE") && !country.contains("NL"))
			{
				group.add(server);
				byCity.put(cityKey, group);
				byCountry.put(country, byCity);

			}
		}

		// The filtered list is reused to hold one representative per group. Each group has at
		// least one server, because groups are only stored after an add, so get(0) is safe.
		filtered.clear();
		Iterator countryIterator = byCountry.keySet().iterator();
		while (countryIterator.hasNext()) {
			String country = (String) countryIterator.next();
			Map byCity = (Map) byCountry.get(country);
			Iterator cityIterator = byCity.keySet().iterator();
			while (cityIterator.hasNext()) {
				String city = (String) cityIterator.next();
				List group = (List) byCity.get(city);
				Collections.sort(group, new ServerRankComparator(sortValue));
				filtered.add((ServerConfig) group.get(0));
			}
		}
		Collections.sort(filtered, new ServerRankComparator(sortValue));
		return filtered;
	}

	/**
	 * For a VIP target, searches config.vip when it has servers. Otherwise, or when that is
	 * missing, it searches the free list, where the isVip check in filterByRegionAndType drops all
	 * free servers for a VIP target.
	 */
	public static List<ServerConfig> findServersFor(ServerConfig target, FullConfig config) {
		if (target.isVip) {
			if (config.vip != null && config.vip.servers != null)
				return filterByRegionAndType(target, config.vip.servers);
		}
		if (config.servers != null)
			return filterByRegionAndType(target, config.servers);
		return new ArrayList();
	}

	/**
	 * Returns the best-ranked server in the target's country with the same VIP flag. The target
	 * and candidate must both have an area, matching exactly, or both have none. Null inputs, a
	 * missing list or no match give null.
	 */
	public static ServerConfig findMatchingServer(ServerConfig target, FullConfig config) {
		if ((target == null) || (config == null))
			return null;
		// A VIP target reads only config.vip and never the free list.
		List servers = !target.isVip ? config.servers : config.vip != null ? config.vip.servers : null;
		if ((servers == null) || (servers.size() <= 0))
			return null;
		ArrayList matches = new ArrayList();
		boolean noCity = TextUtils.isEmpty(target.area);
		Iterator serverIterator = servers.iterator();
		ServerConfig candidate;
		while (serverIterator.hasNext()) {
			candidate = (ServerConfig) serverIterator.next();
			if (!noCity) {
				if ((!TextUtils.isEmpty(candidate.area)) && (TextUtils.equals(target.country, candidate.country)) && (TextUtils.equals(target.area, candidate.area)) && (candidate.isVip == target.isVip))
					matches.add(candidate);
			} else if ((TextUtils.isEmpty(candidate.area)) && (TextUtils.equals(target.country, candidate.country)) && (candidate.isVip == target.isVip))
				matches.add(candidate);
		}
		if (matches.size() <= 0)
			return null;
		Collections.sort(matches, new ServerRankComparator());
		return (ServerConfig)matches.get(0);
	}

	/**
	 * Wraps the free or VIP servers as ServerInfo entries sorted by region. Null is returned when
	 * the config or the needed list is missing.
	 */
	public static List<ServerInfo> buildServerEntries(FullConfig config, boolean vip) {
		if (config == null)
			return null;
		if (!vip) {
			if (config.servers != null)
				return toServerEntries(config.servers, false);
		} else if (config.vip != null) {
			if (config.vip.servers != null)
				return toServerEntries(config.vip.servers, true);
		}
		return null;
	}

	/**
	 * Keeps only servers whose VIP flag equals vip. A mixed list therefore gives entries of just
	 * one kind.
	 */
	public static List<ServerInfo> toServerEntries(List<ServerConfig> servers, boolean vip) {
		ArrayList entries = new ArrayList();
		Iterator serverIterator = servers.iterator();
		while (serverIterator.hasNext()) {
			ServerConfig server = (ServerConfig) serverIterator.next();
			if (server.isVip == vip) {
				ServerInfo info = new ServerInfo();
				info.config = server;
				entries.add(info);
			}
		}
		Collections.sort(entries, new ServerRegionComparator());
		return entries;
	}

	/**
	 * Returns the UDP ports for the free or VIP section, or null when the config, section or port
	 * list is missing or empty.
	 */
	public static int[] getUdpPorts(FullConfig config, boolean vip) {
		if (config == null)
			return null;
		if (!vip) {
			if (config.config != null)
				return toIntArray(config.config.udpPorts);
		} else if (config.vip != null) {
			if (config.vip.config != null)
				return toIntArray(config.vip.config.udpPorts);
		}
		return null;
	}

	/**
	 * Unboxes into a new array. A null or empty list gives null, not an empty array, and a null
	 * element throws NullPointerException.
	 */
	public static int[] toIntArray(List<Integer> values) {
		if ((values == null) || (values.size() <= 0))
			return null;
		int size = values.size();
		int[] result = new int[size];
		for (int j = 0; j < size; j++)
			result[j] = values.get(j).intValue();
		return result;
	}

	public static Long getPrefLong(Context context, String name, String key, long defaultValue) {
		// Reads from the file that getPrefs picks for a null name.
		return Long.valueOf(getPrefs(context, null).getLong(key, defaultValue));
	}

	public static void putPrefLong(Context context, String name, String key, long value) {
		// apply writes to disk in the background, and the in-memory value is visible to readers at
		// once.
		SharedPreferences.Editor editor = getPrefs(context, null).edit();
		editor.putLong(key, value);
		editor.apply();
	}

	public static boolean getPrefBoolean(Context context, String name, String key, boolean defaultValue) {
		return getPrefs(context, null).getBoolean(key, defaultValue);
	}

	public static void putPrefBoolean(Context context, String name, String key, boolean value) {
		SharedPreferences.Editor editor = getPrefs(context, null).edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public static String getPrefString(Context context, String name, String key, String defaultValue) {
		// Here the name is passed on, so an empty or null name still falls back to the default
		// file.
		return getPrefs(context, name).getString(key, defaultValue);
	}

	public static void putPrefString(Context context, String name, String key, String value) {
		SharedPreferences.Editor editor = getPrefs(context, name).edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * Resolves the preference file: a null context throws, and an empty or null name uses
	 * "signallab". The file is opened private to this app.
	 */
	public static SharedPreferences getPrefs(Context context, String name) {
		if (context == null)
			throw new NullPointerException("Context must be not null!");
		if (TextUtils.isEmpty(name))
			name = "signallab";
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Copies a ping onto a server only when their IPs match, and returns whether it did.
	 * randomPing adds jitter below max(10, delay/10). Example: a delay of 200 gives 200 to 219,
	 * and a delay of 50 gives 50 to 59. A negative delay is copied with no jitter.
	 */
	public static boolean applyServerLatency(PingResult ping, ServerConfig server) {

		if (!TextUtils.equals(ping.ip, server.ip))
			return false;
		int latency = ping.pingDelay;
		if (latency >= 0)
			latency += (int) (Math.random() * Math.max(10, ping.pingDelay / 10));
		server.pingDelay = ping.pingDelay;
		server.randomPing = latency;
		return true;
	}

	/**
	 * Reads the first row's value as an int, or 0 when no row exists. The cursor is closed before
	 * returning.
	 */
	public static int queryIntStatistic(SQLiteDatabase database, int statistic) {
		Cursor cursor = queryStatistic(database, statistic);
		int value;
		if (cursor.getCount() > 0) {
			// The first moveToNext places the cursor on the first row. The count check above
			// guarantees that row exists.
			cursor.moveToNext();
			value = cursor.getInt(cursor.getColumnIndexOrThrow("value"));
		} else {
			value = 0;
		}
		cursor.close();
		return value;
	}

	/**
	 * Maps 0 to failed requests and 1 to total requests. Any other value, such as the 2 used by
	 * getLongStatistic, selects the last successful request time.
	 */
	public static Cursor queryStatistic(SQLiteDatabase database, int statistic) {
		String[] columns = { "value" };
		String[] selectionArgs = new String[1];
		switch (statistic) {
			case 0:
				selectionArgs[0] = "failed_requests";
				break;

			case 1:
				selectionArgs[0] = "total_requests";
				break;

			default:
				selectionArgs[0] = "last_successful_request_time";
		}
		// The name is passed as a bound selection argument, not joined into the SQL.
		return database.query("offline_signal_statistics", columns, "statistic_name = ?", selectionArgs, null, null, null);
	}

	/**
	 * Reads the last successful request time as a long, giving 0 when no row exists.
	 */
	public static long getLongStatistic(SQLiteDatabase database) {
		Cursor cursor = queryStatistic(database, 2);
		long value;
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			value = cursor.getLong(cursor.getColumnIndexOrThrow("value"));
		} else {
			value = 0L;
		}
		cursor.close();
		return value;
	}

	/**
	 * Copies the intent and points it at the activity in resolveInfo, so the caller's intent is
	 * not changed.
	 */
	public static final Intent toExplicitIntent(Intent intent, ResolveInfo resolveInfo, Context context) {
		Intent explicitIntent = new Intent(intent);
		String packageName = resolveInfo.activityInfo.packageName;
		String className = resolveInfo.activityInfo.name;
		explicitIntent.setClassName(packageName, className);
		return explicitIntent;
	}

	/**
	 * Returns the part before the first slash, for example "video" from "video/mp4". Null gives
	 * null, and a value with no slash throws IllegalArgumentException.
	 */
	public static String getMimeTypeMajor(String mimeType) {
		if (mimeType == null)
			return null;
		int i = mimeType.indexOf('/');
		if (i == -1)
			throw new IllegalArgumentException(mimeType.length() != 0 ? "Invalid mime type: ".concat(mimeType) : new String("Invalid mime type: "));
		return mimeType.substring(0, i);
	}

	public static String prefixTransportTag(String tag) {
		return "TransportRuntime." + tag;
	}

	public static void logFormatted(String tag, String format, Object arg) {
		prefixTransportTag(tag);
		String.format(format, new Object[] { arg });
	}

	/**
	 * Gives base × factor², where factor runs linearly from 1 + percent/100 at 0 seconds to 2 at
	 * 1800 seconds. Seconds outside that range are clamped. Example: base 10, percent 20 and 900 s
	 * give factor 0.2 + 0.5 × 0.8 + 1 = 1.6, so 25.6.
	 */
	public static float computeBackoff(float base, int percent, long seconds) {
		float fraction = percent * 1.0F / 100.0F;
		if (seconds < 0L) {
			seconds = 0L;
		} else if (seconds > 1800L) {
			seconds = 1800L;
		}
		float factor = fraction + seconds * 1.0F / 1800.0F * (1.0F - fraction) + 1.0F;
		return factor * factor * base;
	}

	/**
	 * True only when the parser is on an end tag with exactly this name.
	 */
	public static boolean isEndTagNamed(XmlPullParser parser, String name) throws XmlPullParserException {
		return (parser.getEventType() == XmlPullParser.END_TAG) && (parser.getName().equals(name));
	}

	/**
	 * Linear scan that returns the first attribute with this exact name, or null when none
	 * matches.
	 */
	public static String getAttributeValueNamed(XmlPullParser parser, String name) {
		for (int i = 0; i < parser.getAttributeCount(); i++)
			if (parser.getAttributeName(i).equals(name))
				return parser.getAttributeValue(i);
		return null;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	public static boolean isWatch(@RecentlyNonNull Context context) {
		PackageManager packageManager = context.getPackageManager();
		if (isWatchCache == null)
			isWatchCache = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? Boolean.valueOf(packageManager.hasSystemFeature("android.hardware.type.watch")) : Boolean.FALSE;
		return isWatchCache.booleanValue();
	}

	/**
	 * Treats the VPN as active when any interface that is up has a name containing "tun0". Any
	 * failure while listing interfaces gives false.
	 */
	public static boolean isVpnActive() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

			for (NetworkInterface networkInterface : interfaces) {

				if (networkInterface.isUp() && networkInterface.getName().contains("tun0")) {
					return true;
				}
			}

		}catch (Exception ex){
			ex.printStackTrace();
		}
		return false;
	}
	/**
	 * -1 means no value, so the key stays unset in the format.
	 */
	public static void putIntIfSet(MediaFormat mediaFormat, String key, int value) {
		if (value != -1) {
			mediaFormat.setInteger(key, value);
		}
	}
	/**
	 * Returns "NoNet" when no network is connected and "Mobile" for a connected mobile network.
	 * Everything else, including an unknown active network, is reported as "Wifi".
	 */
	public static String getNetworkType(Context context) {
		// isNetworkConnectedSafe gives true when the check throws, so a failed check goes on to
		// the type lookup and not to "NoNet".
		if (!isNetworkConnectedSafe(context)) {
			return "NoNet";
		}

		ConnectivityManager connectivityManager = context == null
				? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		try {
			if (connectivityManager != null) {
				info = connectivityManager.getActiveNetworkInfo();
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
		if (info != null &&
				info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE) {

			return "Mobile";
		}

		return ("Wifi");
	}

	/**
	 * Stores each entry under "csd-0", "csd-1" and so on in list order. ByteBuffer.wrap shares the
	 * arrays and does not copy them.
	 */
	public static void setCodecSpecificData(MediaFormat format, List<byte[]> initializationData) {
		for (int i = 0; i < initializationData.size(); i++) {
			format.setByteBuffer("csd-" + i, ByteBuffer.wrap(initializationData.get(i)));
		}
	}

	/**
	 * True only when the parser is on a start tag with exactly this name.
	 */
	public static boolean isStartTagNamed(XmlPullParser parser, String name) throws XmlPullParserException {
		return (parser.getEventType() == XmlPullParser.START_TAG) && (parser.getName().equals(name));
	}


	/**
	 * Writes a length-prefixed Parcelable: a placeholder int, the object, then its byte length
	 * written back into the placeholder. The non-zero length is what marks the item as present, as
	 * opposed to the 0 written for null items.
	 */
	public static <T extends Parcelable> void writeParcelableWithSize(Parcel parcel, T value, int flags) {
		int sizePosition = parcel.dataPosition();
		parcel.writeInt(1);
		int start = parcel.dataPosition();
		value.writeToParcel(parcel, flags);
		int end = parcel.dataPosition();
		parcel.setDataPosition(sizePosition);
		parcel.writeInt(end - start);
		parcel.setDataPosition(end);
	}

	/**
	 * Synchronized because it reads and writes two static fields together. The result is
	 * recomputed whenever the application context differs from the cached one. From Android O the
	 * package manager answers. Before that, the presence of the instant-app runtime class decides
	 * it.
	 */
	public static synchronized boolean isInstantApp(@RecentlyNonNull Context context) {
		Context applicationContext = context.getApplicationContext();
		if (appContext == null || isInstantAppCache == null || appContext != applicationContext) {
			isInstantAppCache = null;
			if (isAtLeastO()) {

				isInstantAppCache = Boolean.valueOf(applicationContext.getPackageManager().isInstantApp());
			} else {
				try {
					context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
					isInstantAppCache = Boolean.TRUE;
				} catch (ClassNotFoundException ex) {
					isInstantAppCache = Boolean.FALSE;
				}
			}
			appContext = applicationContext;
		}
		return isInstantAppCache.booleanValue();
	}

	/**
	 * Writes the Bundle as a sized field. A null value writes nothing or a bare header that reads
	 * back as null.
	 */
	public static void writeBundleField(@RecentlyNonNull Parcel parcel, int id, @RecentlyNonNull Bundle value, boolean writeNull) {
		if (value == null) {
			if (writeNull) {
				parcel.writeInt(id | 0x0);
			}
			return;
		}
		int start = writeHeaderPlaceholder(parcel, id);
		parcel.writeBundle(value);
		finishSizedField(parcel, start);
	}

	/**
	 * Writes the object's own parcel data as a sized field. A null value writes nothing or a bare
	 * header that reads back as null.
	 */
	public static void writeParcelableField(@RecentlyNonNull Parcel parcel, int id, @RecentlyNonNull Parcelable value, int flags, boolean writeNull) {
		if (value == null) {
			if (writeNull) {
				parcel.writeInt(id | 0x0);
			}
			return;
		}
		int start = writeHeaderPlaceholder(parcel, id);
		value.writeToParcel(parcel, flags);
		finishSizedField(parcel, start);
	}

	/**
	 * Writes the byte array as a sized field. A null value writes nothing or a bare header that
	 * reads back as null.
	 */
	public static void writeByteArrayField(@RecentlyNonNull Parcel parcel, int id, @RecentlyNonNull byte[] value, boolean writeNull) {
		if (value == null) {
			if (writeNull) {
				parcel.writeInt(id | 0x0);
			}
			return;
		}
		int start = writeHeaderPlaceholder(parcel, id);
		parcel.writeByteArray(value);
		finishSizedField(parcel, start);
	}

	/**
	 * Null gives false, but a non-null value with no slash throws through getMimeTypeMajor.
	 */
	public static boolean isAudioMime(String mimeType) {
		return "audio".equals(getMimeTypeMajor(mimeType));
	}

	/**
	 * Maps indices 0 to 4 to types 1 to 5, for example 2 gives 3. Any other index falls back to 1.
	 */
	public static int mapTypeIndex(int index) {
		int[] types = { 1, 2, 3, 4, 5 };
		for (int i = 0; i < 5; i++) {
			int type = types[i];
			if (type == 0)
				throw null;
			if (type - 1 == index)
				return type;
		}
		return 1;
	}

	@RecentlyNonNull
	public static byte[] readByteArrayField(@RecentlyNonNull Parcel parcel, int header) {
		int size = readSize(parcel, header);
		int start = parcel.dataPosition();
		if (size == 0)
			return null;
		byte[] value = parcel.createByteArray();
		parcel.setDataPosition(size + start);
		return value;
	}

	@RecentlyNonNull
	public static Bundle readBundleField(@RecentlyNonNull Parcel parcel, int header) {
		int size = readSize(parcel, header);
		int start = parcel.dataPosition();
		if (size == 0)
			return null;
		Bundle value = parcel.readBundle();
		parcel.setDataPosition(size + start);
		return value;
	}

	@RecentlyNonNull
	public static IBinder readBinderField(@RecentlyNonNull Parcel parcel, int header) {
		int size = readSize(parcel, header);
		int start = parcel.dataPosition();
		if (size == 0)
			return null;
		IBinder value = parcel.readStrongBinder();
		parcel.setDataPosition(size + start);
		return value;
	}

	@RecentlyNonNull
	public static <T extends Parcelable> T readParcelableField(@RecentlyNonNull Parcel parcel, int header, @RecentlyNonNull Parcelable.Creator<T> creator) {
		int size = readSize(parcel, header);
		int start = parcel.dataPosition();
		if (size == 0)
			return null;
		Parcelable value = creator.createFromParcel(parcel);
		parcel.setDataPosition(size + start);
		return (T) value;
	}

	@RecentlyNonNull
	public static String readStringField(@RecentlyNonNull Parcel parcel, int header) {
		int size = readSize(parcel, header);
		int start = parcel.dataPosition();
		if (size == 0)
			return null;
		String value = parcel.readString();
		parcel.setDataPosition(size + start);
		return value;
	}

	@RecentlyNonNull
	public static int[] readIntArrayField(@RecentlyNonNull Parcel parcel, int header) {
		int size = readSize(parcel, header);
		int start = parcel.dataPosition();
		if (size == 0)
			return null;
		int[] value = parcel.createIntArray();
		parcel.setDataPosition(size + start);
		return value;
	}

	@RecentlyNonNull
	public static ArrayList<String> readStringListField(@RecentlyNonNull Parcel parcel, int header) {
		int size = readSize(parcel, header);
		int start = parcel.dataPosition();
		if (size == 0)
			return null;
		ArrayList value = parcel.createStringArrayList();
		parcel.setDataPosition(size + start);
		return value;
	}

	@RecentlyNonNull
	public static String[] readStringArrayField(@RecentlyNonNull Parcel parcel, int header) {
		int size = readSize(parcel, header);
		int start = parcel.dataPosition();
		if (size == 0)
			return null;
		String[] value = parcel.createStringArray();
		parcel.setDataPosition(size + start);
		return value;
	}

	/**
	 * True only when both system features are present. The answer is cached for the process after
	 * the first call.
	 */
	public static boolean hasServicesUpdater(@RecentlyNonNull Context context) {
		if (hasServicesUpdaterCache == null) {
			PackageManager packageManager = context.getPackageManager();
			hasServicesUpdaterCache = Boolean.valueOf(packageManager.hasSystemFeature("com.google.android.feature.services_updater") && packageManager.hasSystemFeature("cn.google.services"));
		}
		return hasServicesUpdaterCache.booleanValue();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static boolean hasCnGoogleFeature(@RecentlyNonNull Context context) {
		if (isCnGoogleCache == null) {

			isCnGoogleCache = Boolean.valueOf(isAtLeastLollipop() && context.getPackageManager().hasSystemFeature("cn.google"));
		}
		return isCnGoogleCache.booleanValue();
	}

	/**
	 * Null gives false, but a non-null value with no slash throws through getMimeTypeMajor.
	 */
	public static boolean isVideoMime(String mimeType) {
		return "video".equals(getMimeTypeMajor(mimeType));
	}

	/**
	 * Starts an object with the fixed header id 20293. Pass the returned position to
	 * finishSizedField once all fields are written.
	 */
	public static int beginObjectHeader(@RecentlyNonNull Parcel parcel) {
		return writeHeaderPlaceholder(parcel, 20293);
	}

	/**
	 * Below Lollipop only the Wi-Fi and mobile networks are checked. From Lollipop every network
	 * is checked, and any connected one gives true. A null context or missing service throws,
	 * which isNetworkConnectedSafe catches.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mMobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
				return true;
			} else if (mMobileNetworkInfo != null && mMobileNetworkInfo.isConnected()) {
				return true;
			}
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Network[] networks = connectivityManager.getAllNetworks();
			if (networks != null && networks.length > 0) {
				for (Network network : networks) {
					NetworkInfo mNetworkInfo = connectivityManager.getNetworkInfo(network);
					if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Kiem tra xem co dang ket noi internet hay ko?
	 */
	public static boolean isNetworkConnectedSafe(Context context) {
		try {
			return isNetworkConnected(context);
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * True on Android R or newer.
	 */
	public static boolean isAtLeastR() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
	}

	public static boolean isAtLeastJellyBeanMr1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static boolean isAtLeastJellyBeanMr2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static boolean isAtLeastKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isAtLeastLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isAtLeastO() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	/**
	 * Writes the string list as a sized field. A null value writes nothing or a bare header that
	 * reads back as null.
	 */
	public static void writeStringListField(@RecentlyNonNull Parcel parcel, int id, @RecentlyNonNull List<String> value, boolean writeNull) {
		if (value == null) {
			if (writeNull) {
				parcel.writeInt(id | 0x0);
			}
			return;
		}
		int start = writeHeaderPlaceholder(parcel, id);
		parcel.writeStringList(value);
		finishSizedField(parcel, start);
	}

	/**
	 * Writes the string as a sized field. A null value writes nothing or a bare header that reads
	 * back as null.
	 */
	public static void writeStringField(@RecentlyNonNull Parcel parcel, int id, @RecentlyNonNull String value, boolean writeNull) {
		if (value == null) {
			if (writeNull) {
				parcel.writeInt(id | 0x0);
			}
			return;
		}
		int start = writeHeaderPlaceholder(parcel, id);
		parcel.writeString(value);
		finishSizedField(parcel, start);
	}

	/**
	 * Writes the string array as a sized field. A null value writes nothing or a bare header that
	 * reads back as null.
	 */
	public static void writeStringArrayField(@RecentlyNonNull Parcel parcel, int id, @RecentlyNonNull String[] value, boolean writeNull) {
		if (value == null) {
			if (writeNull) {
				parcel.writeInt(id | 0x0);
			}
			return;
		}
		int start = writeHeaderPlaceholder(parcel, id);
		parcel.writeStringArray(value);
		finishSizedField(parcel, start);
	}

	/**
	 * Skips a field whose header has just been read by moving past its payload. A bare header has
	 * size 0, so the position does not move.
	 */
	public static void skipField(@RecentlyNonNull Parcel parcel, int header) {
		int size = readSize(parcel, header);
		parcel.setDataPosition(size + parcel.dataPosition());
	}

	/**
	 * Compares each element with equalsNullSafe, so a null value matches a null element. A null
	 * array is treated as empty and gives false.
	 */
	public static <T> boolean containsObject(@RecentlyNonNull T[] array, @RecentlyNonNull T value) {
		int length;
		if (array != null)
			length = array.length;
		else
			length = 0;
		for (int j = 0; j < length; j++)
			if (equalsNullSafe(array[j], value))
				return j >= 0;
		return false;
	}

	/**
	 * Builds a VIEW intent for the URI, or null for a null URI. FLAG_ACTIVITY_NEW_TASK lets a
	 * non-activity context start it.
	 */
	public static final Intent buildViewIntent(Uri uri, Context context) {
		if (uri == null)
			return null;
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);
		intent.setAction("android.intent.action.VIEW");
		return intent;
	}

	public static boolean equalsNullSafe(Object first, Object second) {
		// Two nulls are equal, and a null first argument only equals another null.
		return (first == second) || ((first != null) && (first.equals(second)));
	}

	/**
	 * Layout: header, item count, then for each item either 0 for null or a length-prefixed object
	 * from writeParcelableWithSize. The whole block is sized by finishSizedField.
	 */
	public static <T extends Parcelable> void writeParcelableArray(@RecentlyNonNull Parcel parcel, int id, @RecentlyNonNull T[] values, int flags, boolean writeNull) {
		if (values == null) {
			if (writeNull) {
				parcel.writeInt(id | 0x0);
			}
			return;
		}
		int start = writeHeaderPlaceholder(parcel, id);
		int length = values.length;
		parcel.writeInt(length);
		for (int k = 0; k < length; k++) {
			T item = values[k];
			if (item == null) {
				parcel.writeInt(0);
			} else {
				writeParcelableWithSize(parcel, item, flags);
			}
		}
		finishSizedField(parcel, start);
	}

	@RecentlyNonNull
	public static <T> T[] readTypedArrayField(@RecentlyNonNull Parcel parcel, int header, @RecentlyNonNull Parcelable.Creator<T> creator) {
		int size = readSize(parcel, header);
		int start = parcel.dataPosition();
		if (size == 0)
			return null;
		Object[] values = parcel.createTypedArray(creator);
		parcel.setDataPosition(size + start);
		return (T[]) values;
	}
	/**
	 * Alternates characters, starting with first. first must be the same length as second or one
	 * longer, or it throws. Example: "abc" and "de" give "adbec".
	 */
	public static String interleaveStrings(String first, String second) {
		int lengthDiff = first.length() - second.length();
		if ((lengthDiff < 0) || (lengthDiff > 1))
			throw new IllegalArgumentException("Invalid input received");
		StringBuilder interleaved = new StringBuilder(first.length() + second.length());
		for (int i = 0; i < first.length(); i++) {
			interleaved.append(first.charAt(i));
			if (second.length() > i) {
				interleaved.append(second.charAt(i));
			}
		}
		return interleaved.toString();
	}
	/**
	 * Encrypts the text with encryptString and writes it to filePath. Any exception is printed and
	 * not rethrown, so the caller is not told about a failed save.
	 */
	public static void saveEncryptedFile(String filePath, String content) {
		try {
			String encrypted = encryptString(content);
			VpnUtils.writeFileText(filePath, encrypted, false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * The IV is the 16-byte MD5 of key and the AES key is the 32-byte SHA-256 of salt, so AES-256
	 * in CBC mode with PKCS5 padding is used. The same key and salt always give the same IV, so
	 * equal input gives equal output. key.getBytes uses the platform default charset.
	 */
	public static byte[] aesEncrypt(String key, String salt, byte[] data) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		md.update(key.getBytes());
		byte[] secretByte = md.digest();
		byte[] result = secretByte;

		MessageDigest mdS = null;
		try {
			mdS = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		mdS.update(salt.getBytes());
		byte[] sha256Byte = mdS.digest();
		IvParameterSpec iv = new IvParameterSpec(secretByte);
		SecretKeySpec skeySpec = new SecretKeySpec(sha256Byte, "AES");
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		try {
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		try {
			result = cipher.doFinal(data);
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Mirrors aesEncrypt's key and IV derivation, so data must have been encrypted with the same
	 * key and salt strings.
	 */
	public static byte[] aesDecrypt(String key, String salt, byte[] data) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		md.update(key.getBytes());
		byte[] secretByte = md.digest();
		byte[] result = secretByte;

		MessageDigest mdS = null;
		try {
			mdS = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		mdS.update(salt.getBytes());
		byte[] sha256Byte = mdS.digest();
		IvParameterSpec iv = new IvParameterSpec(secretByte);
		SecretKeySpec skeySpec = new SecretKeySpec(sha256Byte, "AES");
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		try {
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		try {
			result = cipher.doFinal(data);
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * UTF-8 encodes the text, encrypts it with aesEncrypt, and Base64-encodes the result.
	 * Base64.DEFAULT inserts line breaks, which Base64.decode in decryptString accepts. Any
	 * failure other than an encoding error gives "".
	 */
	public static String encryptString(String input) {
		String key = "YOUR_AES_KEY";
		try {
			String result = key;
			try {
				String salt = "YOUR_AES_KEY";
				byte[] enBytes = aesEncrypt(key, salt, input.getBytes("UTF-8"));
				result = new String(Base64.encode(enBytes, Base64.DEFAULT), "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}

	/**
	 * Reads and decrypts a file. A missing file or null read gives "", and an exception gives
	 * null. loadCachedConfig treats both as empty.
	 */
	public static String readEncryptedFile(String filePath) {
		try {
			StringBuilder stringBuilder = VpnUtils.readFileText(filePath, "utf-8");
			if (stringBuilder == null) {
				return "";
			}
			return decryptString(stringBuilder.toString());
		}catch (Exception ex){
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Loads the cached config file for name, decrypts it, and parses it. A null context, or
	 * content that is empty after decryption, gives null.
	 */
	public static FullConfig loadCachedConfig(Context context, String name) {
		if (context == null) {
			return null;
		}
		String json = readEncryptedFile(DeviceInfo.getCacheFilePath(context, name));
		if (!TextUtils.isEmpty(json)) {
			return VpnUtils.parseServerResponse(json);
		}
		return null;
	}

	/**
	 * Reverses encryptString: Base64-decodes, decrypts with the same key and salt, and reads the
	 * bytes as UTF-8. Any failure other than an encoding error gives "".
	 */
	public static String decryptString(String input) {
		String key = "YOUR_AES_KEY";
		try {
			String result = key;
			try {
				String salt = "YOUR_AES_KEY";
				byte[] enBytes = aesDecrypt(key, salt, Base64.decode(input.getBytes("UTF-8"), Base64.DEFAULT));
				result = new String(enBytes, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}

	@TargetApi(Build.VERSION_CODES.O)
	public static boolean isStandaloneDevice(@RecentlyNonNull Context context) {
		if (isWatch(context)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				return hasCnGoogleFeature(context) && !isAtLeastO();
			}
			return true;
		}
		return false;
	}

	/**
	 * Small sets use ArraySet: up to 128 with the default load factor, or up to 256 with load
	 * factor 1.0. Larger sets get a HashSet with the chosen load factor.
	 */
	public static <T> Set<T> newSetWithCapacity(int capacity, boolean defaultLoadFactor) {
		float loadFactor = defaultLoadFactor ? 0.75F : 1.0F;
		return capacity <= (defaultLoadFactor ? 128 : 256) ? new ArraySet<T>(capacity) : new HashSet<T>(capacity, loadFactor);
	}

	/**
	 * Splits "a=1&b=2" into {a=1, b=2} with no URL decoding. A pair that lacks "=" or has more
	 * than one is dropped, and a repeated key keeps its last value. Empty or null input gives
	 * null.
	 */
	public static Map<String, String> parseQueryString(String query) {
		if (!TextUtils.isEmpty(query)) {
			String[] pairs = query.split("&");
			if (pairs != null && pairs.length > 0) {
				HashMap<String, String> map = new HashMap<>();
				for (String pair : pairs) {
					String[] parts = pair.split("=");
					if (parts != null && parts.length == 2) {
						map.put(parts[0], parts[1]);
					}
				}
				return map;
			}
		}
		return null;
	}

	/**
	 * Throws IndexOutOfBoundsException unless 0 ≤ index < size.
	 */
	public static int checkIndex(int index, int size) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException();
		}
		return 0;
	}

	public static void checkArgument(boolean flag) {
		if (!flag) {
			throw new IllegalArgumentException();
		}
	}

	public static void checkState(boolean flag) {
		if (!flag) {
			throw new IllegalStateException();
		}
	}

	/**
	 * The message is cast to String, so it must be a String or null. Any other type throws
	 * ClassCastException, but only when the condition fails.
	 */
	public static void checkArgumentWithMessage(boolean condition, Object errorMessage) {
		if (!condition) {
			throw new IllegalArgumentException((String) errorMessage);
		}
	}

	/**
	 * The message must be a String or null, for the same cast reason as checkArgumentWithMessage.
	 */
	public static void checkStateWithMessage(boolean condition, Object errorMessage) {
		if (!condition) {
			throw new IllegalStateException((String) errorMessage);
		}
	}

	/**
	 * Skips the call when the view is null or already GONE.
	 */
	public static void hideView(View view) {
		if(view != null && View.GONE != view.getVisibility()) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Skips the call when the view is null or already VISIBLE.
	 */
	public static void showView(View view) {
		if (view != null && view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Codes 1 to 8 have names, and every other code, including 0 and negatives, returns
	 * "WRONG_EXP_SETUP".
	 */
	public static String describeCctFailure(int failureCode) {
		switch (failureCode) {
			case 1:
				return "PLATFORM_VERSION_TOO_LOW";
			case 2:
				return "CONTEXT_NOT_AN_ACTIVITY";
			case 3:
				return "CONTEXT_NULL";
			case 4:
				return "CCT_NOT_SUPPORTED";
			case 5:
				return "CCT_READY_TO_OPEN";
			case 6:
				return "ACTIVITY_NOT_FOUND";
			case 7:
				return "EMPTY_URL";
			case 8:
				return "UNKNOWN";
			default:
				return "WRONG_EXP_SETUP";
		}
	}

	/**
	 * Counts the shifts needed to reach zero, for example 5 gives 3 and 8 gives 4. Zero and
	 * negative values return 0, because the loop needs value > 0.
	 */
	public static int bitLength(int value) {
		int length = 0;

		while (value > 0) {
			length++;
			value = value >>> 1;
		}

		return length;
	}
	/**
	 * Codes without a case, such as 1, 9, 11 and 12, fall through to "unknown status code: "
	 * followed by the number.
	 */
	public static String describeStatusCode(int statusCode) {
		switch (statusCode) {
			case -1:
				return "SUCCESS_CACHE";
			case 0:
				return "SUCCESS";
			case 2:
				return "SERVICE_VERSION_UPDATE_REQUIRED";
			case 3:
				return "SERVICE_DISABLED";
			case 4:
				return "SIGN_IN_REQUIRED";
			case 5:
				return "INVALID_ACCOUNT";
			case 6:
				return "RESOLUTION_REQUIRED";
			case 7:
				return "NETWORK_ERROR";
			case 8:
				return "INTERNAL_ERROR";
			case 10:
				return "DEVELOPER_ERROR";
			case 13:
				return "ERROR";
			case 14:
				return "INTERRUPTED";
			case 15:
				return "TIMEOUT";
			case 16:
				return "CANCELED";
			case 17:
				return "API_NOT_CONNECTED";
			case 18:
				return "DEAD_CLIENT";
			case 19:
				return "REMOTE_EXCEPTION";
			case 20:
				return "CONNECTION_SUSPENDED_DURING_CALL";
			case 21:
				return "RECONNECTION_TIMED_OUT_DURING_UPDATE";
			case 22:
				return "RECONNECTION_TIMED_OUT";
		}

		StringBuilder descriptionBuilder = new StringBuilder();
		descriptionBuilder.append("unknown status code: ");
		descriptionBuilder.append(statusCode);
		return descriptionBuilder.toString();
	}

	/**
	 * If the URL has an adurl parameter, the new pair goes in just before it as raw text,
	 * unencoded. Example: "…?a=1&adurl=x" with p and v gives "…?a=1&p=v&adurl=x". Otherwise
	 * Uri.Builder appends the pair and encodes it.
	 */
	public static Uri appendQueryParam(String url, String paramName, String paramValue) {
		int index = url.indexOf("&adurl");
		if (index == -1) {
			index = url.indexOf("?adurl");
		}
		if (index != -1) {
			// Insert the parameter in front of the adurl parameter
			StringBuilder modifiedUrl = new StringBuilder(url.substring(0, index + 1));
			modifiedUrl.append(paramName).append("=").append(paramValue).append("&").append(url.substring(index + 1));
			return Uri.parse(modifiedUrl.toString());
		}
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter(paramName, paramValue);
		return builder.build();
	}

	/**
	 * Packs a random UUID's low bits and then its high bits into 16 bytes. longValue keeps the low
	 * 64 bits of that BigInteger, which are the UUID's high bits. The loop retries while the value
	 * is negative, so the result is never negative. The starting clock value is kept only if the
	 * first attempt throws.
	 */
	public static Long generateNonZeroId() {
		long timestamp = System.currentTimeMillis();
		do {
			try {
				UUID uuid = UUID.randomUUID();
				ByteBuffer buffer = ByteBuffer.wrap(new byte[16]);
				buffer.putLong(uuid.getLeastSignificantBits());
				buffer.putLong(uuid.getMostSignificantBits());
				timestamp = new BigInteger(buffer.array()).longValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (timestamp < 0);

		return timestamp;
	}


}
