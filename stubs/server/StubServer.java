/*
 * Stand-in for every server the app calls (tracking API, invite, cloud API, update file and APK,
 * push register, news): a small HTTP server on this machine, answering from a JSON data file that
 * a run or test writes. The app reaches it through the "vm.server" setting (TrackingRequest).
 * Logins are checked against the file's users; what the app posts to the paths named under
 * "kept" is kept and given back on the path that reads it. It commands no device.
 *
 * Data file: {"update": {"name", "version", "apk"}, "apk": text of the APK file,
 *   "invites": {code: {"web", "center", "login", "load", "VideoPort"}},
 *   "companyUsers": {user: {"psw", "Uid", "Token"}}, "personalUsers": {user: {"psw", "Token", "VehID", "Cph"}},
 *   "cloudUsers": {user: {"psw", "name"}}, "routes": {path: answer},
 *   "cloud": {"groups": [{"vehGroupID", "fVehGroupID", "vehGroupName"}],
 *     "vehicles": [{"group", "t" (time of its last change), and the fields the app reads: "a" id, "c" plate, "d" type,
 *       "i" lon, "j" lat, "p" state (1 moving, 2 parked, else offline), ...}],
 *     "alarms": [{"time", "P" plate, "T" text, "V" vehicle id}], "tracks": {plate: [{"time", "lat", "lon", "mileage"}]},
 *     "details": {id: {"a".."v"}}, "a5": {id: {"AwakenTime", "TimeBackInterval"}}, "records": {id: [{"a".."e"}]}},
 *   "company": {"vehicles": [{"A" id, "B" SIM, "C" plate, "D" type, "F" device, "G" cameras}],
 *     "groups": [{"name", "vehicles": [ids]}], "realtime": [{"F" vehicle id, "A" time, "B" lon, "C" lat, ...}]},
 *   "places": [{"type", "name", "address", "lat", "lon"}], "news": [{"title", "link", "imageurls": [{"url"}]}],
 *   "pictures": {name: path of a local image, served under /pictures/, as the news server serves its news pictures},
 *   personal users may carry "illegal": [{"time", "place", "action", "fine", "points"}] and "records": [{"time", "content"}],
 *   "relay": {"files": {sim: [{"name", "line" (0-based), "start", "stop" (seconds), "size"}]}, "pageSize",
 *     "media": {file name: path of a local media file}, "offline": [sims]}}
 * The video relay (requests with cmdType) answers JSONP: 4 the files of a SIM in a time range on the
 * channels of the devChn bit mask, page 0 being page 1; 5 the stream address of a file, served by this
 * server under /media/, or the relay's "open fail" texts; 7 seek; 8 close (devChn a bit mask); 9 heartbeat.
 * A stream is held by the session that opened it until that session closes it. Seeks (7, or 5 at a curTime
 * other than 0) and heartbeats come only from the screen that plays the stream, which may have made a new
 * session since: they carry the stream over to the session they name. Another session's open is refused.
 * The address ends with a "#end" fragment: the two video screens, written for two relays, cut the reply 4
 * characters apart, and both cuts give an address of the same file.
 * Run: java server.StubServer PORT DATAFILE
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	private final HttpServer server;
	private final File dataFile;
	private final Map<String, String> kept = new HashMap<String, String>();
	private final Map<String, JSONObject> a5 = new HashMap<String, JSONObject>();
	private final Map<String, String> streams = new HashMap<String, String>();

	public StubServer(int port, File dataFile) throws IOException {
		this.dataFile = dataFile;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** What the app last posted to a path under "kept", as it is read back on the given read path. */
	public JSONObject kept(String readPath) throws JSONException {
		return new JSONObject(kept.get(readPath));
	}

	public static void main(String[] args) throws IOException {
		StubServer stub = new StubServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("stub server on http://127.0.0.1:" + stub.getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
			String path = exchange.getRequestURI().getPath();
			JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
			JSONObject relay = data.optJSONObject("relay") == null ? new JSONObject() : data.getJSONObject("relay");
			JSONObject files = path.startsWith("/media/") ? relay.optJSONObject("media")
					: path.startsWith("/pictures/") ? data.optJSONObject("pictures") : null;
			String name = path.substring(path.indexOf('/', 1) + 1);
			if (files != null && files.has(name)) {
				byte[] media = Files.readAllBytes(new File(files.getString(name)).toPath());
				exchange.sendResponseHeaders(200, media.length);
				exchange.getResponseBody().write(media);
				exchange.close();
				return;
			}
			String answer = params.containsKey("cmdType")
					? relay(params, relay, "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/media/")
					: answer(path, params, data);
			if (answer == null) {
				send(exchange, 404, "not found: " + path);
			} else {
				send(exchange, 200, answer);
			}
		} catch (JSONException e) {
			send(exchange, 500, "bad data file: " + e.getMessage());
		}
	}

	private String answer(String path, Map<String, String> params, JSONObject data) throws JSONException {
		JSONObject update = data.optJSONObject("update");
		if (path.matches("/+") && update != null) {
			return "<address>" + update.optString("name") + "," + update.optString("version") + ","
					+ update.optString("apk") + "</address>";
		}
		if (path.endsWith(".apk") && data.has("apk")) {
			return data.getString("apk");
		}
		if (path.endsWith("/Invite")) {
			JSONObject invite = data.optJSONObject("invites") == null ? null
					: data.getJSONObject("invites").optJSONObject(params.get("Invite"));
			return invite == null ? null : invite.toString();
		}
		if (path.endsWith("/validate")) {
			JSONObject user = user(data, "companyUsers", params);
			return user == null ? new JSONObject().put("ErrorCode", 0).put("ErrorMsg", "用户名或密码错误").toString()
					: new JSONObject().put("Uid", user.optString("Uid")).put("Token", user.optString("Token")).toString();
		}
		if (path.endsWith("/AppLogin/login.json")) {
			JSONObject user = user(data, "cloudUsers", params);
			return user == null ? new JSONObject().put("flag", "0").put("msg", "用户名或密码错误").toString()
					: new JSONObject().put("flag", "1").put("obj", new JSONObject().put("name", params.get("user"))
							.put("password", params.get("psw"))).toString();
		}
		if (path.equals("/login")) {
			JSONObject user = user(data, "personalUsers", params);
			return user == null ? new JSONObject().put("flag", 0).put("msg", "用户名或密码错误").toString()
					: new JSONObject(user.toString()).put("flag", 1).toString();
		}
		if (path.endsWith("/vehicles") || path.endsWith("/realtime")) {
			JSONObject company = data.optJSONObject("company") == null ? new JSONObject() : data.getJSONObject("company");
			if (!token(data, params.get("Token"))) {
				return new JSONObject().put("ErrorCode", 1).put("ErrorMsg", "登录已失效").toString();
			}
			if (path.endsWith("/realtime")) {
				return company.has("realtime") ? company.getJSONArray("realtime").toString() : "[]";
			}
			return new JSONObject().put("vehicles", company.has("vehicles") ? company.getJSONArray("vehicles") : new JSONArray())
					.put("groups", company.has("groups") ? company.getJSONArray("groups") : new JSONArray()).toString();
		}
		JSONObject cloud = data.optJSONObject("cloud");
		if (cloud != null && (path.startsWith("/app/App/") || path.startsWith("/http/"))) {
			String answer = cloud(path.substring(path.lastIndexOf('/') + 1), params, cloud);
			if (answer != null) {
				return answer;
			}
		}
		if (path.equals("/illegal") || path.equals("/carRecord")) {
			JSONObject users = data.optJSONObject("personalUsers");
			for (int i = 0; users != null && i < users.length(); i++) {
				JSONObject user = users.getJSONObject(users.names().getString(i));
				if (user.optString("Token").equals(params.get("Token"))) {
					JSONArray list = user.optJSONArray(path.equals("/illegal") ? "illegal" : "records");
					return new JSONObject().put("flag", 1).put("obj", list == null ? new JSONArray() : list).toString();
				}
			}
			return new JSONObject().put("flag", 0).put("msg", "登录已失效").toString();
		}
		if (path.equals("/around")) {
			return new JSONObject().put("obj", around(data.optJSONArray("places"), params)).toString();
		}
		if (path.endsWith("/109-35")) {
			JSONArray news = data.optJSONArray("news") == null ? new JSONArray() : data.getJSONArray("news");
			return new JSONObject().put("showapi_res_body", new JSONObject().put("pagebean",
					new JSONObject().put("contentlist", news))).toString();
		}
		JSONObject keep = data.optJSONObject("kept");
		if (keep != null && keep.has(path)) {
			kept.put(keep.getString(path), new JSONObject(params).toString());
			return new JSONObject().put("flag", 1).put("msg", "ok").toString();
		}
		if (kept.containsKey(path)) {
			return new JSONObject().put("flag", 1).put("obj", new JSONObject(kept.get(path))).toString();
		}
		JSONObject routes = data.optJSONObject("routes");
		Object route = routes == null ? null : routes.opt(path);
		return route == null ? null : route.toString();
	}

	/** The video relay's commands. */
	private synchronized String relay(Map<String, String> params, JSONObject relay, String mediaAddress) throws JSONException {
		String callback = params.containsKey("jsoncallback") ? params.get("jsoncallback") : "";
		String sim = params.get("simID");
		String session = params.get("sessionID");
		String cmd = params.get("cmdType");
		if (cmd.equals("4")) {
			JSONArray all = relay.optJSONObject("files") == null ? null : relay.getJSONObject("files").optJSONArray(sim);
			List<String> found = new ArrayList<String>();
			long begin = Long.parseLong(params.get("beginTime"));
			long end = Long.parseLong(params.get("endTime"));
			int mask = Integer.parseInt(params.get("devChn"));
			for (int i = 0; all != null && i < all.length(); i++) {
				JSONObject file = all.getJSONObject(i);
				if (file.getLong("start") < end && file.getLong("stop") > begin && (mask >> file.getInt("line") & 1) == 1) {
					found.add(file.getString("name") + "," + sim + "," + file.getInt("line") + ",0,0," + file.getLong("start")
							+ "," + file.getLong("stop") + "," + file.getLong("size"));
				}
			}
			int size = relay.optInt("pageSize", 10);
			int pages = Math.max(1, (found.size() + size - 1) / size);
			int page = Math.max(1, Integer.parseInt(params.get("page")));
			List<String> shown = found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size));
			return callback + "('[" + pages + "," + found.size() + "]:[" + String.join(";", shown) + "]')";
		}
		String stream = sim + "/" + params.get("devChn");
		if (cmd.equals("5")) {
			JSONArray offline = relay.optJSONArray("offline");
			for (int i = 0; offline != null && i < offline.length(); i++) {
				if (offline.getString(i).equals(sim)) {
					return callback + "('open fail,device 3G not online')";
				}
			}
			// An open at an offset into the file is a seek, which only the screen that plays the stream sends
			boolean seek = params.containsKey("curTime") && !params.get("curTime").equals("0");
			if (streams.containsKey(stream) && !streams.get(stream).equals(session) && !seek) {
				return callback + "('other person is playing')";
			}
			if (relay.optJSONObject("media") == null || !relay.getJSONObject("media").has(params.get("fileName"))) {
				return callback + "('open fail')";
			}
			streams.put(stream, session);
			return callback + "('address:" + mediaAddress + params.get("fileName") + "#end')";
		}
		if (cmd.equals("7") || cmd.equals("9")) {
			streams.put(stream, session);
		}
		if (cmd.equals("8")) {
			int mask = Integer.parseInt(params.get("devChn"));
			for (int channel = 1; mask >> (channel - 1) > 0; channel++) {
				if ((mask >> (channel - 1) & 1) == 1 && session.equals(streams.get(sim + "/" + channel))) {
					streams.remove(sim + "/" + channel);
				}
			}
		}
		return callback + "('ok')";
	}

	/** The cloud platform's monitor calls, worked out from the "cloud" part of the data file. */
	private String cloud(String call, Map<String, String> params, JSONObject cloud) throws JSONException {
		JSONArray groups = cloud.optJSONArray("groups") == null ? new JSONArray() : cloud.getJSONArray("groups");
		JSONArray vehicles = cloud.optJSONArray("vehicles") == null ? new JSONArray() : cloud.getJSONArray("vehicles");
		JSONObject reply = new JSONObject().put("flag", "1");
		if (call.equals("getVehGroups.json")) {
			return reply.put("obj", groups).toString();
		}
		if (call.equals("AddUpVehicleStatusCount.json")) {
			JSONArray groupList = new JSONArray();
			int online = 0;
			for (int g = 0; g < groups.length(); g++) {
				String id = groups.getJSONObject(g).optString("vehGroupID");
				int total = 0, on = 0;
				for (int v = 0; v < vehicles.length(); v++) {
					JSONObject vehicle = vehicles.getJSONObject(v);
					if (id.equals(vehicle.optString("group"))) {
						total++;
						on += online(vehicle) ? 1 : 0;
					}
				}
				groupList.put(new JSONObject().put("groupId", id).put("onLine", on).put("total", total));
			}
			for (int v = 0; v < vehicles.length(); v++) {
				online += online(vehicles.getJSONObject(v)) ? 1 : 0;
			}
			return reply.put("obj", new JSONObject().put("groupList", groupList).put("allVehicleCount", vehicles.length())
					.put("allOnlineCount", online).put("allOffLineCount", vehicles.length() - online)).toString();
		}
		if (call.equals("LoadVehicles.json")) {
			String since = params.get("posTime");
			long pmt = 0;
			JSONArray found = new JSONArray();
			for (int v = 0; v < vehicles.length(); v++) {
				JSONObject vehicle = vehicles.getJSONObject(v);
				if (vehicle.optString("group").equals(params.get("groupId"))) {
					pmt = Math.max(pmt, vehicle.optLong("t"));
					if (since == null || since.isEmpty() || vehicle.optLong("t") > Long.parseLong(since)) {
						found.put(vehicle);
					}
				}
			}
			return reply.put("obj", new JSONObject().put("data", found).put("pmt", String.valueOf(pmt))).toString();
		}
		if (call.equals("SearchVehicle.json")) {
			JSONArray found = new JSONArray();
			for (int v = 0; v < vehicles.length(); v++) {
				JSONObject vehicle = vehicles.getJSONObject(v);
				if (vehicle.optString("c").contains(String.valueOf(params.get("charSeq")))) {
					found.put(new JSONObject().put("vehicleId", vehicle.optString("a")).put("plate", vehicle.optString("c"))
							.put("vehicleStatus", vehicle.optString("p")));
				}
			}
			return reply.put("obj", found).toString();
		}
		if (call.equals("QueryVehicleInfo.json")) {
			for (int v = 0; v < vehicles.length(); v++) {
				if (vehicles.getJSONObject(v).optString("a").equals(params.get("vehicleId"))) {
					return reply.put("obj", vehicles.getJSONObject(v)).toString();
				}
			}
			return new JSONObject().put("flag", "0").put("msg", "无此车辆").toString();
		}
		if (call.equals("getVehTrackMongo.json")) {
			JSONArray track = cloud.optJSONObject("tracks") == null ? null : cloud.getJSONObject("tracks").optJSONArray(params.get("plate"));
			JSONArray found = new JSONArray();
			for (int i = 0; track != null && i < track.length(); i++) {
				String time = track.getJSONObject(i).optString("time");
				if (time.compareTo(params.get("from")) >= 0 && time.compareTo(params.get("to")) <= 0) {
					found.put(track.getJSONObject(i));
				}
			}
			return reply.put("obj", found).toString();
		}
		if (call.equals("getVehDetail.json")) {
			JSONObject found = cloud.optJSONObject("details") == null ? null : cloud.getJSONObject("details").optJSONObject(params.get("id"));
			return found == null ? new JSONObject().put("flag", "0").put("msg", "无此车辆").toString() : reply.put("obj", found).toString();
		}
		if (call.equals("getAlarmRecords.json")) {
			JSONArray found = cloud.optJSONObject("records") == null ? null : cloud.getJSONObject("records").optJSONArray(params.get("vehicleId"));
			return reply.put("obj", found == null ? new JSONArray() : found).toString();
		}
		if (call.equals("backSet.json")) {
			a5.put(params.get("vehId"), new JSONObject().put("AwakenTime", params.get("AwakenTime"))
					.put("TimeBackInterval", params.get("BackInterval")));
			return reply.put("msg", "设置已下发").toString();
		}
		if (call.equals("A5PassBackInfoQuery.json")) {
			JSONObject set = a5.get(params.get("id"));
			if (set == null && cloud.optJSONObject("a5") != null) {
				set = cloud.getJSONObject("a5").optJSONObject(params.get("id"));
			}
			return reply.put("obj", set == null ? new JSONObject().put("AwakenTime", "").put("TimeBackInterval", "0") : set).toString();
		}
		if (call.equals("GetVehicleRemainingPower.json")) {
			JSONArray found = new JSONArray();
			for (int v = 0; v < vehicles.length(); v++) {
				JSONObject vehicle = vehicles.getJSONObject(v);
				if (vehicle.has("o") && vehicle.optInt("o") <= Integer.parseInt(params.get("percent"))) {
					found.put(new JSONObject().put("plate", vehicle.optString("c")).put("lastPower", vehicle.optString("o"))
							.put("vehicleStatus", vehicle.optString("p")));
				}
			}
			return reply.put("obj", found).toString();
		}
		if (call.equals("AlarmQuery.json")) {
			JSONArray alarms = cloud.optJSONArray("alarms") == null ? new JSONArray() : cloud.getJSONArray("alarms");
			String since = params.get("updateTime");
			long umt = since == null ? 0 : Long.parseLong(since);
			JSONArray found = new JSONArray();
			for (int a = 0; a < alarms.length(); a++) {
				JSONObject alarm = alarms.getJSONObject(a);
				if (since == null || alarm.optLong("time") > Long.parseLong(since)) {
					found.put(alarm);
					umt = Math.max(umt, alarm.optLong("time"));
				}
			}
			return reply.put("obj", new JSONObject().put("alarm", found).put("umt", String.valueOf(umt))).toString();
		}
		return null;
	}

	private static boolean online(JSONObject vehicle) {
		return vehicle.optInt("p") == 1 || vehicle.optInt("p") == 2;
	}

	/** The places of the asked type within 5 km of lat/lon, nearest first, each with its distance in metres. */
	private static JSONArray around(JSONArray places, Map<String, String> params) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		double lat = Double.parseDouble(params.get("lat"));
		double lon = Double.parseDouble(params.get("lon"));
		for (int i = 0; places != null && i < places.length(); i++) {
			JSONObject place = new JSONObject(places.getJSONObject(i).toString());
			double dLat = Math.toRadians(place.getDouble("lat") - lat);
			double dLon = Math.toRadians(place.getDouble("lon") - lon) * Math.cos(Math.toRadians(lat));
			long distance = Math.round(6371000 * Math.sqrt(dLat * dLat + dLon * dLon));
			if (place.optString("type").equals(params.get("type")) && distance <= 5000) {
				found.add(place.put("distance", distance));
			}
		}
		found.sort((a, b) -> Long.compare(a.optLong("distance"), b.optLong("distance")));
		return new JSONArray(found);
	}

	/** Whether a company user was given this token by "validate". */
	private static boolean token(JSONObject data, String token) throws JSONException {
		JSONObject users = data.optJSONObject("companyUsers");
		for (int i = 0; users != null && token != null && i < users.names().length(); i++) {
			if (token.equals(users.getJSONObject(users.names().getString(i)).optString("Token"))) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject user(JSONObject data, String group, Map<String, String> params) {
		JSONObject users = data.optJSONObject(group);
		JSONObject user = users == null || params.get("user") == null ? null : users.optJSONObject(params.get("user"));
		return user != null && user.optString("psw").equals(params.get("psw")) ? user : null;
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
