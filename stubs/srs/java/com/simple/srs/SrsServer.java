// Stand-in for the results service (SRS) and its sign-in service, for tests and the start command.
package com.simple.srs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 结果服务（SRS）的替身：代替应用所连的赛事成绩服务，在本机回答 /SRS/WS/ 下四个服务的 SOAP 1.1 调用，
 * 答案全部按请求参数从 srs-data.json（类路径）算出；另提供 /SRS/resources/html/ 下的页面和升级包。
 * 只靠请求体元素的命名空间和方法名识别调用，其它一律回 SOAP Fault（HTTP 500）。
 * 参数与返回值除 getMatch、getUserVerify 外均为 Base64（UTF-8）。
 */
public class SrsServer {
	public static final String NS = "http://webservice.simple.com/";
	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	// 各服务提供的方法
	private static final Map<String, List<String>> SERVICES = new HashMap<String, List<String>>();
	static {
		SERVICES.put("MatchService", Arrays.asList("getMatch", "checkAppVer4Android", "getAppURL4Android"));
		SERVICES.put("LoginService", Arrays.asList("getUserVerify"));
		SERVICES.put("NewMessageService", Arrays.asList("getNewMessagesWithJson4Android"));
		SERVICES.put("NewMatchService", Arrays.asList("checkIn", "checkAppVer4Android", "getH5UrlWithJson",
				"getMatchWithJson", "getScheduleWithJson", "getOrderWithJson", "getItemWithJson",
				"getScoreGroupWithJson", "getResultByAthleteWithJson", "getResultByTeamNameWithJson",
				"getArResultsWithJson", "getArDetailResultsWithJson", "getRankWithJson"));
	}
	private static final List<String> PLAIN = Arrays.asList("getMatch", "getUserVerify");

	/** checkIn 收到的设备信息（已解码），按到达顺序 */
	public final List<String> checkIns = Collections.synchronizedList(new ArrayList<String>());

	private final JSONObject data;
	private final HttpServer server;
	private final ExecutorService executor;

	private SrsServer(int port) throws Exception {
		InputStream is = SrsServer.class.getResourceAsStream("/srs-data.json");
		data = new JSONObject(new String(readAll(is), "UTF-8"));
		is.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/SRS/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ex.close();
			}
		});
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	/** 在 127.0.0.1:port 上启动替身 */
	public static SrsServer start(int port) throws Exception {
		return new SrsServer(port);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("SRS stand-in on http://127.0.0.1:" + port + "/SRS/WS/");
	}

	private void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		byte[] reqBody = readAll(ex.getRequestBody());
		if (path.startsWith("/SRS/WS/") && ex.getRequestMethod().equals("POST")) {
			String service = path.substring("/SRS/WS/".length());
			Element call;
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				Element body = (Element) f.newDocumentBuilder().parse(new ByteArrayInputStream(reqBody))
						.getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
				call = firstElement(body);
			} catch (Exception e) {
				call = null;
			}
			if (call == null) {
				fault(ex, "Client", "Not a SOAP 1.1 request");
				return;
			}
			String method = call.getLocalName();
			List<String> methods = SERVICES.get(service);
			if (!NS.equals(call.getNamespaceURI()) || methods == null || !methods.contains(method)) {
				fault(ex, "Client", "Cannot find dispatch method for {" + call.getNamespaceURI() + "}" + method);
				return;
			}
			boolean plain = PLAIN.contains(method);
			Map<String, String> p = new HashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					String v = n.getTextContent().trim();
					p.put(n.getLocalName() != null ? n.getLocalName() : n.getNodeName(),
							plain ? v : new String(Base64.getMimeDecoder().decode(v), "UTF-8"));
				}
			}
			String text;
			try {
				text = answer(service, method, p);
			} catch (Exception e) {
				fault(ex, "Server", String.valueOf(e));
				return;
			}
			if (!plain) {
				text = Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
			}
			send(ex, 200, "text/xml; charset=utf-8", envelope("<ns2:" + method + "Response xmlns:ns2=\"" + NS
					+ "\"><return>" + esc(text) + "</return></ns2:" + method + "Response>"));
		} else if (path.startsWith("/SRS/resources/html/") && data.getJSONObject("pages").has(path.substring(20))) {
			JSONArray page = data.getJSONObject("pages").getJSONArray(path.substring(20));
			send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + esc(page.getString(0))
					+ "</title></head><body><h3>" + esc(page.getString(0)) + "</h3><p>" + esc(page.getString(1))
					+ "</p></body></html>");
		} else if (path.equals(URI.create(data.getJSONObject("version").getString("url")).getPath())) {
			// 升级包：只是定长的随机字节，签名校验必然不通过
			byte[] apk = new byte[data.getJSONObject("version").getInt("size")];
			new Random(1).nextBytes(apk);
			ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			ex.sendResponseHeaders(200, apk.length);
			ex.getResponseBody().write(apk);
		} else {
			send(ex, 404, "text/plain; charset=utf-8", "Not found: " + path);
		}
	}

	// 各方法的答案（未编码的文本）
	private String answer(String service, String method, Map<String, String> p) throws Exception {
		String matchNo = p.get("matchNo");
		String sceneNo = p.get("sceneNo");
		String itemNo = p.containsKey("itemNo") ? p.get("itemNo") : "0";
		JSONArray out = new JSONArray();
		if (method.equals("getMatch")) {
			StringBuilder sb = new StringBuilder();
			for (JSONObject m : list(data, "matches")) {
				sb.append(sb.length() > 0 ? "," : "").append(m.getString("match_no")).append("_").append(m.getString("match_name"));
			}
			return sb.toString();
		} else if (method.equals("getUserVerify")) {
			for (JSONObject u : list(data, "users")) {
				if (u.getString("id").equals(p.get("userId")) && u.getString("pwd").equals(p.get("userPwd"))) {
					return contains(u.getJSONArray("matches"), matchNo) ? "0" : "2";
				}
			}
			return "1";
		} else if (method.equals("checkIn")) {
			checkIns.add(p.get("devId"));
			return "0";
		} else if (method.equals("checkAppVer4Android")) {
			JSONObject v = data.getJSONObject("version");
			if (compareVer(v.getString("ver"), p.get("clientVer")) <= 0) {
				return service.equals("MatchService") ? "" : "{}";
			}
			return new JSONObject().put("upgrade_url", v.getString("url")).put("upgrade_ver", v.getString("ver"))
					.put("upgrade_note", v.getString("note")).toString();
		} else if (method.equals("getAppURL4Android")) {
			String url = data.getJSONObject("app_urls").optString(p.get("URLType"), "");
			return url.equals("") ? "{}" : new JSONObject().put("android_app_url", url).toString();
		} else if (method.equals("getH5UrlWithJson")) {
			String url = data.getJSONObject("h5_urls").optString(p.get("clientType"), "");
			return url.equals("") ? "{}" : new JSONObject().put("h5_url", url).toString();
		} else if (method.equals("getNewMessagesWithJson4Android")) {
			String msgNo = p.get("msgNo");
			List<JSONObject> msgs = list(data, "messages");
			Collections.sort(msgs, (a, b) -> Long.compare(a.optLong("sno"), b.optLong("sno")));
			for (JSONObject msg : msgs) {
				if (msgNo.equals("") || msg.getLong("sno") > Long.parseLong(msgNo)) {
					out.put(msg);
				}
			}
		} else if (method.equals("getMatchWithJson")) {
			for (JSONObject m : list(data, "matches")) {
				if (matchNo.equals("") || m.getString("match_no").equals(matchNo)) {
					JSONObject o = new JSONObject();
					for (String k : new String[]{"match_no", "match_name", "match_venue", "match_start_date",
							"match_end_date", "match_url", "is_over"}) {
						o.put(k, m.getString(k));
					}
					out.put(o);
				}
			}
		} else if (method.equals("getScheduleWithJson")) {
			for (JSONObject s : scenes(matchNo, sceneNo)) {
				JSONArray schedules = new JSONArray();
				for (JSONObject it : list(s, "items")) {
					int players = 0;
					for (int g = 0; g < it.getJSONArray("heats").length(); g++) {
						players += it.getJSONArray("heats").getJSONArray(g).length();
					}
					schedules.put(item(it, "item_no", "item_group", "item_name", "item_type", "start_time")
							.put("split_length", it.getInt("split_length")).put("player_num", players)
							.put("heat_num", it.getJSONArray("heats").length()));
				}
				out.put(new JSONObject().put("scene_no", s.getString("scene_no")).put("scene_name", s.getString("scene_name"))
						.put("start_time", s.getString("start_time")).put("schedules", schedules));
			}
		} else if (method.equals("getArResultsWithJson")) {
			JSONObject m = match(matchNo);
			for (JSONObject ar : m == null ? new ArrayList<JSONObject>() : list(m, "allround")) {
				JSONObject o = new JSONObject().put("sno", ar.getString("sno")).put("match_no", matchNo)
						.put("group_name", ar.getString("group_name")).put("item_name", ar.getString("item_name"));
				JSONArray subs = ar.getJSONArray("subs");
				for (int k = 0; k < 5; k++) {
					o.put("sub_item_name" + (k + 1), k < subs.length() ? subs.getString(k) : "");
				}
				out.put(o);
			}
		} else if (method.equals("getArDetailResultsWithJson")) {
			return arDetail(p.get("sno")).toString();
		} else {
			return lanes(method, matchNo, sceneNo, itemNo, p).toString();
		}
		return out.toString();
	}

	// 秩序、参赛项目、分组成绩、个人/团体成绩、成绩公告：逐条道次按参数筛选
	private JSONArray lanes(String method, String matchNo, String sceneNo, String itemNo, Map<String, String> p) throws Exception {
		String groupNo = p.containsKey("groupNo") ? p.get("groupNo") : "0";
		JSONArray out = new JSONArray();
		List<JSONObject> rankList = new ArrayList<JSONObject>();
		for (JSONObject s : scenes(matchNo, sceneNo)) {
			for (JSONObject it : list(s, "items")) {
				if (!itemNo.equals("0") && !it.getString("item_no").equals(itemNo)) continue;
				JSONArray heats = it.getJSONArray("heats");
				for (int g = 1; g <= heats.length(); g++) {
					if (!groupNo.equals("0") && !groupNo.equals(g + "")) continue;
					JSONArray heat = heats.getJSONArray(g - 1);
					JSONArray laneList = new JSONArray();
					for (int k = 0; k < heat.length(); k++) {
						JSONArray l = heat.getJSONArray(k);
						int ms = l.getInt(3);
						int itemRank = rank(ms, allTimes(heats));
						int groupRank = rank(ms, times(heat));
						if (method.equals("getOrderWithJson")) {
							laneList.put(new JSONObject().put("trackNo", l.getString(0)).put("athlete", l.getString(1))
									.put("teamName", l.getString(2)).put("remark", l.getString(4)));
						} else if (method.equals("getScoreGroupWithJson")) {
							laneList.put(new JSONObject().put("track_no", l.getString(0)).put("group_rank", groupRank + "")
									.put("athlete", l.getString(1)).put("team_name", l.getString(2))
									.put("results", ms + "").put("remark", l.getString(4)));
						} else if (method.equals("getRankWithJson")) {
							rankList.add(new JSONObject().put("item_rank", itemRank + "").put("group_no", g + "")
									.put("track_no", l.getString(0)).put("athlete", l.getString(1))
									.put("team_name", l.getString(2)).put("remark", l.getString(4)).put("results", ms + ""));
						} else if (method.equals("getItemWithJson") ? l.getString(1).contains(p.get("athlete"))
								: method.equals("getResultByAthleteWithJson") ? l.getString(1).contains(p.get("athlete"))
								: l.getString(2).contains(p.get("teamName"))) {
							JSONObject o = item(it, "item_no", "item_group", "item_name", "item_type")
									.put("scene_no", s.getString("scene_no")).put("group_no", g + "")
									.put("track_no", l.getString(0)).put("start_time", it.getString("start_time"));
							if (!method.equals("getItemWithJson")) {
								o.put("item_rank", itemRank + "").put("group_rank", groupRank + "").put("athlete", l.getString(1))
										.put("team_name", l.getString(2)).put("remark", l.getString(4))
										.put("split_length", it.getInt("split_length")).put("results", splits(l));
							}
							out.put(o);
						}
					}
					if (method.equals("getOrderWithJson")) {
						out.put(item(it, "item_no", "item_name").put("scene_no", s.getString("scene_no"))
								.put("group_no", g + "").put("orderList", laneList));
					} else if (method.equals("getScoreGroupWithJson")) {
						out.put(new JSONObject().put("group_no", g + "").put("scoreList", laneList));
					}
				}
			}
		}
		Collections.sort(rankList, (a, b) -> Integer.compare(a.optInt("item_rank"), b.optInt("item_rank")));
		for (JSONObject o : rankList) {
			out.put(o);
		}
		return out;
	}

	// 全能成绩：总分、平均分、按总分排名（有备注的不排名，名次为0）
	private JSONArray arDetail(String sno) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject m : list(data, "matches")) {
			for (JSONObject ar : list(m, "allround")) {
				if (!ar.getString("sno").equals(sno)) continue;
				JSONArray players = ar.getJSONArray("players");
				int[] totals = new int[players.length()];
				for (int i = 0; i < players.length(); i++) {
					JSONArray res = players.getJSONArray(i).getJSONArray(3);
					for (int k = 0; k < res.length(); k++) {
						totals[i] += res.getJSONArray(k).getInt(1);
					}
				}
				for (int i = 0; i < players.length(); i++) {
					JSONArray pl = players.getJSONArray(i);
					JSONArray res = pl.getJSONArray(3);
					int rank = 1;
					for (int j = 0; j < players.length(); j++) {
						if (players.getJSONArray(j).getString(2).equals("") && totals[j] > totals[i]) rank++;
					}
					JSONObject o = new JSONObject().put("item_rank", pl.getString(2).equals("") ? rank + "" : "0")
							.put("player_name", pl.getString(0)).put("team_name", pl.getString(1))
							.put("total_score", totals[i] + "")
							.put("average_score", String.format("%.2f", (double) totals[i] / res.length()))
							.put("notes", pl.getString(2));
					for (int k = 0; k < res.length(); k++) {
						o.put("sub_item_time" + (k + 1), fmt(res.getJSONArray(k).getInt(0)));
						o.put("sub_item_score" + (k + 1), res.getJSONArray(k).getString(1));
					}
					out.put(o);
				}
			}
		}
		return out;
	}

	private JSONObject match(String matchNo) throws Exception {
		for (JSONObject m : list(data, "matches")) {
			if (m.getString("match_no").equals(matchNo)) return m;
		}
		return null;
	}

	// 赛事的场次，sceneNo 为 "0" 时取全部
	private List<JSONObject> scenes(String matchNo, String sceneNo) throws Exception {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		JSONObject m = match(matchNo);
		if (m != null) {
			for (JSONObject s : list(m, "scenes")) {
				if (sceneNo.equals("0") || s.getString("scene_no").equals(sceneNo)) ret.add(s);
			}
		}
		return ret;
	}

	private static JSONObject item(JSONObject it, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, it.getString(k));
		}
		return o;
	}

	private static List<JSONObject> list(JSONObject o, String key) throws Exception {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		JSONArray a = o.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) {
			ret.add(a.getJSONObject(i));
		}
		return ret;
	}

	private static List<Integer> times(JSONArray heat) throws Exception {
		List<Integer> ret = new ArrayList<Integer>();
		for (int k = 0; k < heat.length(); k++) {
			ret.add(heat.getJSONArray(k).getInt(3));
		}
		return ret;
	}

	private static List<Integer> allTimes(JSONArray heats) throws Exception {
		List<Integer> ret = new ArrayList<Integer>();
		for (int g = 0; g < heats.length(); g++) {
			ret.addAll(times(heats.getJSONArray(g)));
		}
		return ret;
	}

	// 名次：比它快的人数加一；没有成绩（弃权或未赛）为 999
	private static int rank(int ms, List<Integer> all) {
		if (ms <= 0) return 999;
		int r = 1;
		for (int t : all) {
			if (t > 0 && t < ms) r++;
		}
		return r;
	}

	// "0_反应时,1_分段,...,n_最终成绩"；没有成绩时为空串
	private static String splits(JSONArray lane) throws Exception {
		if (lane.getInt(3) <= 0) return "";
		JSONArray sp = lane.getJSONArray(5);
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < sp.length(); k++) {
			sb.append(k).append("_").append(fmt(sp.getInt(k))).append(",");
		}
		return sb.append(sp.length()).append("_").append(fmt(lane.getInt(3))).toString();
	}

	// 毫秒 -> "ss.SS" 或 "m:ss.SS"；0 为空串
	private static String fmt(int ms) {
		if (ms <= 0) return "";
		int cs = ms / 10;
		String sec = String.format("%02d.%02d", cs / 100 % 60, cs % 100);
		return cs >= 6000 ? (cs / 6000) + ":" + sec : (cs / 100 < 10 ? sec.substring(1) : sec);
	}

	// 按数字逐段比较版本号
	private static int compareVer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
			if (d != 0) return d;
		}
		return 0;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean contains(JSONArray a, String v) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			if (a.getString(i).equals(v)) return true;
		}
		return false;
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) return (Element) n;
		}
		return null;
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + SOAP_ENV + "\"><S:Body>"
				+ body + "</S:Body></S:Envelope>";
	}

	private static void fault(HttpExchange ex, String code, String msg) throws IOException {
		send(ex, 500, "text/xml; charset=utf-8", envelope("<S:Fault><faultcode>S:" + code
				+ "</faultcode><faultstring>" + esc(msg) + "</faultstring></S:Fault>"));
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] b = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
