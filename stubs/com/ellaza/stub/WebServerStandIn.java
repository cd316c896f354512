// Stand-in for the vendor's web servers that the app names (search, bus, gold service, coupons, dynamic services, MMS,
// licence/activation/products and map-data download hosts): one small HTTP server on 127.0.0.1, reached
// through the JVM's http.proxyHost/http.proxyPort, answering by host, path and tp from its data file
// webdata.txt. Licence checks and activation always refuse; nothing answers paid or licensed.
package com.ellaza.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class WebServerStandIn implements HttpHandler {

	private static final String DATA_DIR = "/map/navigation/2010winter/data/";
	private static final String KEY = "abefnmklgh";
	private static HttpServer server;
	private static ExecutorService pool;
	private static Map<String, List<String[]>> data;
	private static final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();

	/** Starts the server on a free port (once) and points the JVM's http proxy at it; returns the port. */
	public static int start() throws IOException {
		return start(0);
	}

	public static synchronized int start(int port) throws IOException {
		if (server == null) {
			data = load();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", new WebServerStandIn());
			pool = Executors.newCachedThreadPool();
			server.setExecutor(pool);
			server.start();
		}
		port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdown();
			server = null;
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("web server stand-in: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
	}

	private static Map<String, List<String[]>> load() throws IOException {
		InputStream in = WebServerStandIn.class.getResourceAsStream("webdata.txt");
		if (in == null) {
			in = new FileInputStream("stubs/com/ellaza/stub/webdata.txt");
		}
		Map<String, List<String[]>> m = new HashMap<String, List<String[]>>();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		for (String line; (line = r.readLine()) != null;) {
			if (line.length() > 2 && line.charAt(0) != '#') {
				String[] f = line.split("\\|", -1);
				if (!m.containsKey(f[0])) {
					m.put(f[0], new ArrayList<String[]>());
				}
				m.get(f[0]).add(f);
			}
		}
		r.close();
		return m;
	}

	private static List<String[]> rows(String kind) {
		List<String[]> l = data.get(kind);
		return l != null ? l : new ArrayList<String[]>();
	}

	public void handle(HttpExchange x) throws IOException {
		try {
			URI u = x.getRequestURI();
			String host = u.getHost() != null ? u.getHost() : String.valueOf(x.getRequestHeaders().getFirst("Host"));
			String path = u.getRawPath() != null ? u.getRawPath() : "/";
			Map<String, String> p = params(u.getRawQuery());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(x.getRequestBody(), body);
			String tp = p.get("tp");
			if (host.startsWith("data.")) {
				download(x, path);
			} else if (path.startsWith("/app/")) {
				send(x, 200, licence(tp).getBytes("UTF-8"), "application/json; charset=utf-8");
			} else if (path.startsWith("/space/") && "15_1".equals(tp)) {
				String id = "u" + (uploads.size() + 1);
				uploads.put(id, body.toByteArray());
				List<String[]> l = new ArrayList<String[]>();
				l.add(new String[] { id, String.valueOf(body.size()), "http://" + host + "/space/?ch=UTF-8&tp=15_2&id=" + id });
				text(x, frame(1, new String[] { "id", "size", "url" }, l));
			} else if (path.startsWith("/space/") && "15_2".equals(tp)) {
				String id = String.valueOf(p.get("id"));
				byte[] b = uploads.containsKey(id) ? uploads.get(id) : mms(id);
				send(x, b != null ? 200 : 404, b, "application/zip");
			} else if (path.startsWith("/callcenter/")) {
				List<String[]> l = new ArrayList<String[]>();
				for (String[] k : rows("K")) {
					l.add(Arrays.copyOfRange(k, 1, k.length));
				}
				text(x, frame(l.size(), new String[] { "id", "name", "city", "stype", "phone", "intro", "rates", "tariff",
						"competence", "type", "send", "get", "ctype" }, l));
			} else if ((path.startsWith("/search/") || path.startsWith("/bus/")) && "17_7".equals(tp)) {
				send(x, 200, grids(p), "application/octet-stream");
			} else if ((path.startsWith("/search/") || path.startsWith("/bus/") || path.startsWith("/service/")) && tp != null) {
				String s = path.startsWith("/service/") ? service(tp, p) : search(tp, p);
				send(x, s != null ? 200 : 404, s != null ? s.getBytes("UTF-8") : null, "text/plain; charset=utf-8");
			} else {
				send(x, 404, null, "text/plain");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, null, "text/plain");
		} finally {
			x.close();
		}
	}

	// ---- "|$#|" frame searches: /search/ and /bus/ by tp
	// POI lines that match tp 1 (keyword in name or type, or address when mg=1; city ct), 2 (keyword within
	// m metres of cp, nearest first) or 1_4 (the gold services of city ct); field 11 = distance in metres
	private static List<String[]> pois(String tp, Map<String, String> p) {
		String ct = p.get("ct"), q = p.containsKey("q") ? p.get("q") : "";
		boolean near = "2".equals(tp), gold = "1_4".equals(tp), addr = "1".equals(p.get("mg"));
		int cx = 0, cy = 0, m = num(p.get("m"), 5000);
		if (near) {
			String[] c = p.get("cp").split(",");
			cx = dec(c[0]);
			cy = dec(c[1]);
		}
		List<String[]> out = new ArrayList<String[]>();
		for (String[] r : rows("P")) {
			int d = near ? distance(cx, cy, num(r[7], 0), num(r[8], 0)) : -1;
			if ((near ? d <= m : inCity(r[2], ct)) && (gold ? r[10].contains("gold") : r[3].contains(q) || r[4].contains(q) || addr && r[5].contains(q))) {
				String[] o = Arrays.copyOf(r, 12);
				o[11] = d < 0 ? "" : String.valueOf(d);
				out.add(o);
			}
		}
		if (near) {
			Collections.sort(out, new Comparator<String[]>() {
				public int compare(String[] a, String[] b) {
					return Integer.parseInt(a[11]) - Integer.parseInt(b[11]);
				}
			});
		}
		return out;
	}

	// the dynamic service pages (/service/): tp=0 the service list, else places as pois() finds them
	private static String service(String tp, Map<String, String> p) {
		List<String[]> out = new ArrayList<String[]>();
		if ("0".equals(tp)) {
			for (String[] r : rows("S")) {
				out.add(new String[] { r[1], "", "", "", "", "", r[2], r[3] });
			}
		} else {
			for (String[] r : pois(tp, p)) {
				out.add(new String[] { r[3], r[4], r[5], r[6], r[9], loc(r[7], r[8]), "", "0" });
			}
		}
		return page(out, p, "name", "type", "address", "phone", "detail", "latlon", "link", "apptype");
	}

	private static String search(String tp, Map<String, String> p) {
		String ct = p.get("ct"), q = p.containsKey("q") ? p.get("q") : "";
		List<String[]> out = new ArrayList<String[]>();
		if ("1".equals(tp) || "2".equals(tp)) {
			for (String[] r : pois(tp, p)) {
				out.add(new String[] { r[3], r[4], r[5], r[6], r[9], loc(r[7], r[8]), "&q=" + r[1], r[11], "", "", "", r[1] });
			}
			return page(out, p, "name", "type", "address", "phone", "detail", "latlon", "link", "distance", "direction", "cent", "count", "nid");
		} else if ("3".equals(tp)) {
			for (String[] r : rows("P")) {
				if (r[1].equals(q)) {
					out.add(new String[] { r[1], r[3], r[4], r[5], r[6], r[9], loc(r[7], r[8]), "&q=" + r[1] });
				}
			}
			return page(out, p, "nid", "name", "type", "address", "phone", "detail", "latlon", "link");
		} else if ("1_4".equals(tp)) {
			for (String[] r : pois(tp, p)) {
				out.add(new String[] { r[3], "&q=" + r[1] });
			}
			return page(out, p, "name", "link");
		} else if ("7_3".equals(tp)) {
			for (String[] r : rows("B")) {
				if (r[2].equals(q) && inCity(r[1], ct)) {
					for (String st : r[3].split(";")) {
						String[] s = st.split("[@,]");
						out.add(new String[] { s[0], loc(s[1], s[2]), "&ct=" + r[1] + "&q=" + s[0] });
					}
				}
			}
			return page(out, p, "name", "latlon", "link");
		} else if (tp.startsWith("7_")) {
			return bus(tp, p);
		} else if ("11_7".equals(tp)) {
			Map<String, String> types = new LinkedHashMap<String, String>();
			for (String[] r : rows("C")) {
				String t = types.get(r[2]);
				if (t == null) {
					types.put(r[2], r[3]);
				} else if (!("," + t + ",").contains("," + r[3] + ",")) {
					types.put(r[2], t + "," + r[3]);
				}
			}
			for (Map.Entry<String, String> e : types.entrySet()) {
				out.add(new String[] { e.getKey(), e.getValue() });
			}
			return page(out, p, "city", "types");
		} else if ("11".equals(tp)) {
			// the cities of the places in the data file, in their order
			List<String> cities = new ArrayList<String>();
			for (String[] r : rows("P")) {
				if (!cities.contains(r[2])) {
					cities.add(r[2]);
					out.add(new String[] { r[2] });
				}
			}
			return page(out, p, "city");
		} else if ("1_7".equals(tp)) {
			String ctp = p.containsKey("ctp") ? p.get("ctp") : "";
			for (String[] r : rows("C")) {
				if (inCity(r[2], ct) && (ctp.length() == 0 || r[3].equals(ctp))) {
					out.add(new String[] { r[4], r[1] });
				}
			}
			return page(out, p, "name", "link");
		} else if ("3_7".equals(tp)) {
			for (String[] r : rows("C")) {
				if (r[1].equals(q)) {
					out.add(new String[] { r[1], r[4], r[3], r[5], r[6], r[10], r[9], r[14], loc(r[7], r[8]), r[13], r[10], r[11], r[12] });
				}
			}
			return page(out, p, "id", "name", "type", "address", "phone", "detail", "title", "valid", "latlon", "cphone", "content", "start", "end");
		}
		return null;
	}

	// ---- bus (/bus/): lines by name (7_4), a line's detail and course (7_5), stations by name (7_7), the lines
	// through a station (7_8), and transfer plans between two points (7_1, ltp 0 fewest changes, 1 fastest, 2 least
	// walking) with their detail (7_2), made from the lines of city ct
	private static String bus(String tp, Map<String, String> p) {
		String ct = p.get("ct"), q = p.containsKey("q") ? p.get("q") : "";
		List<String[]> out = new ArrayList<String[]>(), lines = new ArrayList<String[]>();
		for (String[] r : rows("B")) {
			if (inCity(r[1], ct)) {
				lines.add(r);
			}
		}
		if ("7_4".equals(tp) || "7_5".equals(tp)) {
			for (String[] r : lines) {
				String[] st = r[3].split(";");
				if ("7_4".equals(tp) && r[2].contains(q)) {
					out.add(new String[] { r[2], "&ct=" + r[1] + "&q=" + r[2] });
				} else if (r[2].equals(q)) {
					out.add(new String[] { st[0].split("@")[0] + "-" + st[st.length - 1].split("@")[0] + ";" + st.length + "站", course(r, 0, st.length - 1) });
				}
			}
			return page(out, p, "7_4".equals(tp) ? new String[] { "name", "link" } : new String[] { "detail", "latlon" });
		} else if ("7_7".equals(tp) || "7_8".equals(tp)) {
			Map<String, String[]> found = new LinkedHashMap<String, String[]>();
			for (String[] r : lines) {
				for (String st : r[3].split(";")) {
					String[] s = st.split("[@,]");
					if ("7_8".equals(tp) && s[0].equals(q)) {
						out.add(new String[] { r[2] });
					} else if ("7_7".equals(tp) && s[0].contains(q)) {
						String[] f = found.get(s[0]);
						found.put(s[0], new String[] { s[0], String.valueOf(f == null ? 1 : num(f[1], 0) + 1), loc(s[1], s[2]), r[1], "&ct=" + r[1] + "&q=" + s[0] });
					}
				}
			}
			out.addAll(found.values());
			return page(out, p, "7_8".equals(tp) ? new String[] { "name" } : new String[] { "name", "lines", "latlon", "address", "link" });
		}
		List<Object[]> plans = new ArrayList<Object[]>();
		if ("7_1".equals(tp)) {
			String[] c = q.split("[,;]");
			int ox = dec(c[0]), oy = dec(c[1]), dx = dec(c[2]), dy = dec(c[3]);
			for (String[] a : lines) {
				int i = nearest(a, ox, oy), j = nearest(a, dx, dy);
				if (i != j) {
					plans.add(plan(ct, ox, oy, dx, dy, a, i, j));
				}
				for (String[] b : lines) {
					List<String[]> sa = stations(a);
					for (int k = 0, jb = nearest(b, dx, dy); a != b && k < sa.size(); k++) {
						int m = index(b, sa.get(k)[0]);
						if (m >= 0 && k != i && m != jb) {
							plans.add(plan(ct, ox, oy, dx, dy, a, i, k, b, m, jb));
						}
					}
				}
			}
			final int ltp = num(p.get("ltp"), 0);
			Collections.sort(plans, new Comparator<Object[]>() {
				public int compare(Object[] a, Object[] b) {
					int[] x = (int[]) a[2], y = (int[]) b[2];
					return ltp == 0 ? (x[0] != y[0] ? x[0] - y[0] : x[3] - y[3]) : ltp == 1 ? x[3] - y[3] : x[1] != y[1] ? x[1] - y[1] : x[3] - y[3];
				}
			});
			for (Object[] pl : plans) {
				int[] v = (int[]) pl[2];
				out.add(new String[] { (String) pl[0], String.valueOf(v[1] + v[2]), (String) pl[1] });
			}
			return page(out, p, "name", "distance", "link");
		} else if ("7_2".equals(tp)) {
			StringBuilder detail = new StringBuilder(), course = new StringBuilder();
			String[] legs = q.split(";");
			for (int k = 0; k < legs.length; k++) {
				String[] l = legs[k].split("[@,]");
				for (String[] r : lines) {
					if (r[2].equals(l[0])) {
						int i = index(r, l[1]), j = index(r, l[2]);
						detail.append(k == 0 ? "步行到" + l[1] + "站,乘坐" : "换乘").append(l[0]).append(",坐").append(Math.abs(j - i)).append("站,在").append(l[2]);
						course.append(k == 0 ? "" : "@").append(course(r, i, j));
					}
				}
			}
			out.add(new String[] { detail.append("下车,步行到终点").toString(), course.toString(), "&q=" + q + "&ct=" + ct });
			return page(out, p, "detail", "latlon", "link");
		}
		return null;
	}

	private static List<String[]> stations(String[] line) {
		List<String[]> l = new ArrayList<String[]>();
		for (String st : line[3].split(";")) {
			l.add(st.split("[@,]"));
		}
		return l;
	}

	private static int index(String[] line, String station) {
		List<String[]> l = stations(line);
		for (int k = 0; k < l.size(); k++) {
			if (l.get(k)[0].equals(station)) {
				return k;
			}
		}
		return -1;
	}

	private static int nearest(String[] line, int x, int y) {
		List<String[]> l = stations(line);
		int best = 0;
		for (int k = 1; k < l.size(); k++) {
			best = distanceTo(l.get(k), x, y) < distanceTo(l.get(best), x, y) ? k : best;
		}
		return best;
	}

	private static int distanceTo(String[] st, int x, int y) {
		return distance(x, y, num(st[1], 0), num(st[2], 0));
	}

	// the stations i..j of a line (either way): first point absolute, then steps
	private static String course(String[] line, int i, int j) {
		List<String[]> l = stations(line);
		StringBuilder sb = new StringBuilder();
		for (int k = i, s = j >= i ? 1 : -1; k != j + s; k += s) {
			int x = num(l.get(k)[1], 0), y = num(l.get(k)[2], 0);
			sb.append(k == i ? x + "," + y : ";" + (x - num(l.get(k - s)[1], 0)) + "," + (y - num(l.get(k - s)[2], 0)));
		}
		return sb.toString();
	}

	// a transfer plan over legs (line, from, to, ...): {text, link, {changes, walk, ride, minutes}}
	private static Object[] plan(String ct, int ox, int oy, int dx, int dy, Object... legs) {
		StringBuilder text = new StringBuilder(), q = new StringBuilder();
		int ride = 0;
		for (int k = 0; k < legs.length; k += 3) {
			String[] r = (String[]) legs[k];
			List<String[]> l = stations(r);
			int i = (Integer) legs[k + 1], j = (Integer) legs[k + 2];
			for (int m = Math.min(i, j); m < Math.max(i, j); m++) {
				ride += distanceTo(l.get(m), num(l.get(m + 1)[1], 0), num(l.get(m + 1)[2], 0));
			}
			text.append(k == 0 ? "" : "->").append(r[2]);
			q.append(k == 0 ? "" : ";").append(r[2]).append('@').append(l.get(i)[0]).append(',').append(l.get(j)[0]);
		}
		String[] first = stations((String[]) legs[0]).get((Integer) legs[1]);
		String[] last = stations((String[]) legs[legs.length - 3]).get((Integer) legs[legs.length - 1]);
		int walk = distanceTo(first, ox, oy) + distanceTo(last, dx, dy), changes = legs.length / 3 - 1;
		return new Object[] { text.toString(), "&q=" + q + "&ct=" + ct, new int[] { changes, walk, ride, ride / 250 + walk / 80 + changes * 5 } };
	}

	private static String page(List<String[]> all, Map<String, String> p, String... heads) {
		int rn = num(p.get("rn"), 100), from = Math.max(0, (num(p.get("pn"), 1) - 1) * rn);
		List<String[]> l = all.subList(Math.min(from, all.size()), Math.min(from + rn, all.size()));
		return frame(all.size(), heads, l);
	}

	private static String frame(int total, String[] heads, List<String[]> l) {
		StringBuilder sb = new StringBuilder("|$#|").append(l.size()).append('|').append(total).append("|0_0|").append(heads.length).append('|');
		for (String h : heads) {
			sb.append(h).append('|');
		}
		for (String[] r : l) {
			for (String v : r) {
				sb.append(v.replace('|', ' ').replace('\n', ' ')).append('|');
			}
		}
		return sb.append("#$|").toString();
	}

	// ---- grid coupons (tp=17_7): binary, little-endian, texts UTF-16LE
	private static byte[] grids(Map<String, String> p) throws IOException {
		String[] f = p.get("field").split(",");
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(new byte[60]);
		o.write(f.length);
		for (String v : f) {
			o.write(Integer.parseInt(v));
		}
		String[] ids = p.get("gridid").split(",");
		writeLittleEndian(o, ids.length, 4);
		for (String id : ids) {
			List<String[]> l = new ArrayList<String[]>();
			for (String[] r : rows("C")) {
				if (gridId(num(r[7], 0), num(r[8], 0)) == Integer.parseInt(id)) {
					l.add(r);
				}
			}
			ByteArrayOutputStream g = new ByteArrayOutputStream();
			int lon = l.isEmpty() ? 0 : num(l.get(0)[7], 0), lat = l.isEmpty() ? 0 : num(l.get(0)[8], 0);
			writeLittleEndian(g, Integer.parseInt(id), 4);
			writeLittleEndian(g, l.size(), 4);
			writeLittleEndian(g, lon, 4);
			writeLittleEndian(g, lat, 4);
			g.write(new byte[8]);
			for (String[] r : l) {
				ByteArrayOutputStream c = new ByteArrayOutputStream();
				writeLittleEndian(c, num(r[7], 0) - lon, 2);
				writeLittleEndian(c, num(r[8], 0) - lat, 2);
				lon = num(r[7], 0);
				lat = num(r[8], 0);
				for (String v : f) {
					byte[] s = couponField(r, Integer.parseInt(v)).getBytes("UTF-16LE");
					writeLittleEndian(c, s.length, 2);
					c.write(s);
				}
				writeLittleEndian(g, c.size(), 2);
				c.writeTo(g);
			}
			writeLittleEndian(o, g.size(), 2);
			g.writeTo(o);
		}
		return o.toByteArray();
	}

	private static String couponField(String[] r, int field) {
		switch (field) {
		case 0: return r[4];
		case 1: return r[3];
		case 2: return r[5];
		case 3: return r[6];
		case 5: return r[10];
		case 8: return r[9];
		case 10: return r[11];
		case 11: return r[12];
		case 12: case 15: case 17: return r[10];
		case 13: case 16: case 18: return r[13];
		case 14: return r[14];
		default: return "";
		}
	}

	// the grid id of GridManager.getGridID(lon, lat, 1)
	private static int gridId(int lon, int lat) {
		if (lon < 0) {
			lon += 36000000;
		}
		int li = lat / 1000, sign = li >= 0 ? 1 : -1;
		return (int) (sign * (100000L + (long) (sign * li) * 1000 + lon / 1000));
	}

	// ---- licence, activation and products (/app/): every licence answer refuses
	private static String licence(String tp) {
		if ("114".equals(tp)) {
			return "{\"error_id\":\"001\",\"is_in_free\":\"001\",\"free_day\":\"0\",\"description\":\"该设备没有有效的授权\",\"license_url\":\"\"}";
		} else if ("113".equals(tp)) {
			return "{\"error_id\":\"001\",\"card_status\":\"001\",\"license_url\":\"\"}";
		} else if ("116".equals(tp)) {
			return "{\"error_id\":\"000\",\"no_status\":\"001\",\"active_code\":\"\"}";
		} else if ("115".equals(tp)) {
			StringBuilder sb = new StringBuilder("{\"error_id\":\"000\",\"notify_url\":\"http://home.vendor.example/app/?tp=117&\",\"map_right_type\":[");
			List<String[]> l = rows("R");
			for (int i = 0; i < l.size(); i++) {
				String[] r = l.get(i);
				sb.append(i == 0 ? "" : ",").append("{\"right_id\":\"").append(r[1]).append("\",\"right_name\":\"")
						.append(r[2]).append("\",\"right_price\":\"").append(r[3]).append("\"}");
			}
			return sb.append("]}").toString();
		}
		return "{\"error_id\":\"001\"}";
	}

	// ---- map data (data.*): catalogue .jsn, its files and base.zip, Range answered 206
	private static void download(HttpExchange x, String path) throws IOException {
		byte[] b = null;
		if (path.endsWith(".jsn")) {
			b = catalogue(x.getRequestURI()).getBytes("UTF-8");
		} else if (path.endsWith("/base.zip")) {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ZipOutputStream z = new ZipOutputStream(o);
			for (String[] r : rows("Z")) {
				z.putNextEntry(new ZipEntry(r[1]));
				z.write(r[2].getBytes("UTF-8"));
			}
			z.close();
			b = o.toByteArray();
		} else {
			for (String[] r : rows("D")) {
				for (String fl : r[4].split(",")) {
					String[] f = fl.split(":");
					if (path.equals(DATA_DIR + r[2] + "/" + f[0])) {
						b = file(r[2], f[0], num(f[1], 0));
					}
				}
			}
		}
		String range = x.getRequestHeaders().getFirst("Range");
		if (b != null && range != null && range.startsWith("bytes=")) {
			// Only the start of the Range header is read, and the reply always runs from there to
			// the last byte. A standard HTTP server sends just the requested span, so for
			// "bytes=0-99" it would return 100 bytes, where this returns the whole body from byte
			// 0. A suffix range such as "bytes=-500" has an empty start, which num turns into 0,
			// so the whole body comes back rather than its last 500 bytes.
			int from = Math.min(b.length, num(range.substring(6, range.indexOf('-')), 0));
			byte[] part = new byte[b.length - from];
			System.arraycopy(b, from, part, 0, part.length);
			x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
			send(x, 206, part, "application/octet-stream");
		} else {
			send(x, b != null ? 200 : 404, b, "application/octet-stream");
		}
	}

	private static String catalogue(URI u) throws IOException {
		StringBuilder sb = new StringBuilder("[");
		List<String[]> d = rows("D");
		for (int i = 0; i < d.size(); i++) {
			String[] r = d.get(i);
			StringBuilder urls = new StringBuilder(), files = new StringBuilder(), md5s = new StringBuilder(), lens = new StringBuilder(), kids = new StringBuilder();
			for (String fl : r[4].split(",")) {
				String[] f = fl.split(":");
				String sep = urls.length() == 0 ? "" : ",";
				urls.append(sep).append("\"http://").append(u.getHost()).append(DATA_DIR).append(r[2]).append('/').append(f[0]).append('"');
				files.append(sep).append('"').append(f[0]).append('"');
				md5s.append(sep).append('"').append(md5(file(r[2], f[0], num(f[1], 0)))).append('"');
				lens.append(sep).append(f[1]);
			}
			for (int j = i + 1; "2".equals(r[3]) && j < d.size() && "3".equals(d.get(j)[3]) && d.get(j)[2].startsWith(r[2] + "/"); j++) {
				kids.append(kids.length() == 0 ? "" : ",").append('"').append(d.get(j)[1]).append('"');
			}
			sb.append(i == 0 ? "" : ",").append("{\"name\":\"").append(r[1]).append("\",\"dirpath\":\"\\\\").append(r[2].replace("/", "\\\\"))
					.append("\",\"adlevel\":").append(r[3]).append(",\"urls\":[").append(urls).append("],\"files\":[").append(files)
					.append("],\"md5s\":[").append(md5s).append("],\"datalens\":[").append(lens).append("],\"childnodes\":[").append(kids).append("]}");
		}
		return sb.append(']').toString();
	}

	// the bytes of a catalogue file: its own path repeated to its listed length
	private static byte[] file(String dir, String name, int len) throws IOException {
		byte[] s = (dir + "/" + name + "\n").getBytes("UTF-8"), b = new byte[len];
		for (int i = 0; i < len; i++) {
			b[i] = s[i % s.length];
		}
		return b;
	}

	private static String md5(byte[] b) {
		try {
			byte[] h = MessageDigest.getInstance("MD5").digest(Arrays.copyOf(b, Math.min(100, b.length)));
			StringBuilder sb = new StringBuilder();
			for (byte v : h) {
				sb.append(String.format("%02x", v & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	// ---- MMS zip of the data file as LocationPictureManager reads it: ps.txt and one photo per point, <lon>_<lat>_<n>.jpg
	private static byte[] mms(String id) throws IOException {
		for (String[] r : rows("M")) {
			if (r[1].equals(id)) {
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				ZipOutputStream z = new ZipOutputStream(o);
				z.putNextEntry(new ZipEntry("ps.txt"));
				z.write(r[2].getBytes("UTF-8"));
				String[] pts = r[3].split(";");
				for (int i = 0; i < pts.length; i++) {
					z.putNextEntry(new ZipEntry(pts[i].replace(',', '_') + "_" + i + ".jpg"));
					BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
					Graphics g = img.getGraphics();
					g.setColor(Color.ORANGE);
					g.fillRect(4, 4, 24, 24);
					ImageIO.write(img, "jpg", z);
				}
				z.close();
				return o.toByteArray();
			}
		}
		return null;
	}

	// ---- helpers
	private static boolean inCity(String city, String ct) {
		if (ct == null || ct.trim().length() == 0 || ct.equals("全国")) {
			return true;
		}
		return bare(city).equals(bare(ct.trim()));
	}

	private static String bare(String c) {
		return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
	}

	private static String loc(String lon, String lat) {
		return enc(num(lon, 0)) + "," + enc(num(lat, 0));
	}

	// the letter code of navigation/datamodel/DataAnalysis.getEncryptNum / getLocationNum
	private static String enc(int n) {
		String s = String.valueOf(n);
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < 8; i++) {
			sb.append('a');
		}
		for (int i = 0; i < s.length(); i++) {
			sb.append(KEY.charAt(s.charAt(i) - '0'));
		}
		return sb.toString();
	}

	private static int dec(String s) {
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			n = n * 10 + KEY.indexOf(s.charAt(i));
		}
		return n;
	}

	// metres between two points in 1e-5 degrees
	private static int distance(int lon1, int lat1, int lon2, int lat2) {
		double a1 = Math.toRadians(lat1 / 1e5), a2 = Math.toRadians(lat2 / 1e5), dl = Math.toRadians((lon2 - lon1) / 1e5);
		double h = Math.pow(Math.sin((a2 - a1) / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dl / 2), 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static Map<String, String> params(String q) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : q == null ? new String[0] : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1).replace("+", "%2B"), "UTF-8"));
			}
		}
		return m;
	}

	private static void writeLittleEndian(ByteArrayOutputStream o, int v, int n) {
		for (int i = 0; i < n; i++) {
			o.write(v >> (8 * i));
		}
	}

	private static void copy(InputStream in, ByteArrayOutputStream o) throws IOException {
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			o.write(b, 0, n);
		}
	}

	private static void text(HttpExchange x, String s) throws IOException {
		send(x, 200, s.getBytes("UTF-8"), "text/plain; charset=utf-8");
	}

	private static void send(HttpExchange x, int code, byte[] b, String type) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b == null || b.length == 0 ? -1 : b.length);
		if (b != null && b.length > 0) {
			x.getResponseBody().write(b);
		}
	}
}
