// Stand-in for the app's servers, which can't be had here: the mobile API at
// GlobalConfig.API_URL_BASE and the hosts that the start result names (images, store master,
// chirashi, weather). A small HTTP server on loopback that answers from the data files in
// stubs/server/data and keeps users, sessions, favourites and used coupons while it runs.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers HTTP requests on loopback from in-memory users and the data files, with ${base} in them
 * replaced by this server's address. A POST to API_PATH carries request_params, a JSON array of
 * calls answered in order by call(); a SessionExpired or ApiMessage ends the batch with no
 * responses and code 80 or 1 in the common header, and a result whose SHA-1 equals the call's
 * data_hash is left out. Session APIs need login, then initApp to set the secret, then a signed
 * getSessionId whose id later requests send. Other paths serve chirashi, push transitions, cropped
 * tiles or files.
 */
public class StandInServer {

    /** The path of the mobile API; GlobalConfig.API_URL_BASE is base() + this. */
    public static final String API_PATH = "/de/api/200/";
    /** The code of an unknown session or a request whose signature does not match. */
    public static final int CODE_SESSION_EXPIRED = 80;
    /** The chirashi API: a GET answered with {code, message, result}. */
    public static final String CHIRASHI_PATH = "/chirashi/getChirashiForSpApp";

    /** One device and its user. */
    public static class User {
        public final long deviceId;
        public String userId;
        public String dispUserId;
        public String secret;
        public String sessionId;
        public boolean initialized;
        public String zipCode = "";
        public int sex;
        public String birthday = "";
        public String country;
        public String ecMemberId;
        public String deviceInfo;
        public final List<String> logs = new ArrayList<String>();
        /** Favourite store numbers, in the order added. */
        public final List<String> favourites = new ArrayList<String>();
        /** Used coupons: coupon_deliver_event_id to the time of use. */
        public final Map<Long, Long> usedCoupons = new HashMap<Long, Long>();

        User(long deviceId) {
            this.deviceId = deviceId;
        }
    }

    private final File dataDir_;
    private final HttpServer http_;
    private final Map<Long, User> devices_ = new ConcurrentHashMap<Long, User>();
    private final AtomicLong nextId_ = new AtomicLong(1000);
    /** Every API name received, in order. */
    public final List<String> received = java.util.Collections.synchronizedList(new ArrayList<String>());
    /** Every file asked for, as its path and query. */
    public final List<String> files = java.util.Collections.synchronizedList(new ArrayList<String>());
    /** The push server's transitions: push id to the URL the push leads to. */
    public final Map<Integer, String> pushTransitions = new ConcurrentHashMap<Integer, String>();
    /** When set, the chirashi API answers code 50: there is no flyer. */
    public volatile boolean noFlyer;

    public StandInServer(File dataDir, int port) throws IOException {
        dataDir_ = dataDir;
        http_ = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http_.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        });
    }

    /** The server with the data files of stubs/server/data, found from the working directory. */
    public static StandInServer start(int port) throws IOException {
        return start(new File("stubs/server/data"), port);
    }

    public static StandInServer start(File dataDir, int port) throws IOException {
        StandInServer s = new StandInServer(dataDir, port);
        s.http_.start();
        return s;
    }

    public void stop() {
        http_.stop(0);
    }

    public String base() {
        return "http://127.0.0.1:" + http_.getAddress().getPort();
    }

    public String apiUrl() {
        return base() + API_PATH;
    }

    public User device(long deviceId) {
        return devices_.get(deviceId);
    }

    private void serve(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.equals(API_PATH) && "POST".equals(ex.getRequestMethod())) {
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject answer = api(ex, form);
            reply(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals(CHIRASHI_PATH)) {
            JSONObject answer = noFlyer ? new JSONObject().put("code", 50).put("message", "There is no flyer this week.")
                    : new JSONObject().put("code", 0).put("result", new JSONObject(
                            expand(new String(Files.readAllBytes(new File(dataDir_, "chirashi.json").toPath()), StandardCharsets.UTF_8))));
            reply(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        String query = ex.getRequestURI().getQuery();
        if (path.equals("/push/transition")) {
            String url = query != null ? pushTransitions.get(Integer.valueOf(form(query).get("push_id"))) : null;
            String answer = url == null ? "result=1\n" : "result=0\nurl=" + expand(url) + "\n";
            reply(ex, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
            return;
        }
        files.add(query == null ? path : path + "?" + query);
        File file = new File(new File(dataDir_, "files"), path.replace("..", ""));
        if (file.isFile() && query != null && query.startsWith("crop=")) {
            reply(ex, 200, "image/png", crop(file, query));
        } else if (file.isFile()) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            reply(ex, 200, "application/octet-stream", file.getName().matches(".*\\.(json|txt|html|xml)")
                    ? expand(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8) : bytes);
        } else {
            reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers each API of the request's batch in order, under one common header. */
    private JSONObject api(HttpExchange ex, Map<String, String> form) throws Exception {
        String requestParams = form.get("request_params");
        JSONArray calls = new JSONArray(requestParams);
        User user = device(ex);
        boolean signed = signed(ex, user, requestParams);
        JSONArray responses = new JSONArray();
        int code = 0;
        String message = null;
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            String api = call.getString("api");
            received.add(api);
            JSONObject result;
            try {
                result = call(api, call, user, signed, ex, form);
            } catch (SessionExpired e) {
                code = CODE_SESSION_EXPIRED;
                message = "session expired";
                responses = new JSONArray();
                break;
            } catch (ApiMessage e) {
                code = 1;
                message = e.getMessage();
                responses = new JSONArray();
                break;
            }
            JSONObject entry = new JSONObject().put("api", api).put("api_id", call.optString("api_id"));
            if (result != null) {
                String hash = sha1(result.toString());
                entry.put("data_hash", hash);
                if (!hash.equals(call.optString("data_hash", null))) {
                    entry.put("result", result);
                }
            }
            responses.put(entry);
        }
        JSONObject header = new JSONObject().put("code", code).put("message", message == null ? JSONObject.NULL : message);
        return new JSONObject().put("common_header", header).put("api_response", responses);
    }

    private static class SessionExpired extends Exception {
    }

    /** A message for the user, answered as the batch's code 1. */
    private static class ApiMessage extends Exception {
        ApiMessage(String message) {
            super(message);
        }
    }

    /** The user of the request's device, if the server knows it. */
    private User device(HttpExchange ex) {
        String deviceId = ex.getRequestHeaders().getFirst("X-Unq-Device-Id");
        return deviceId != null ? devices_.get(Long.parseLong(deviceId)) : null;
    }

    /** True when the request parameters are signed with the user's secret. */
    private static boolean signed(HttpExchange ex, User user, String requestParams) {
        return user != null && user.secret != null
                && sha1(requestParams + user.secret).equals(ex.getRequestHeaders().getFirst("X-Unq-Signature"));
    }

    /** The user of a signed request whose session is current. */
    private static User sessionUser(HttpExchange ex, User user, boolean signed) throws SessionExpired {
        String session = ex.getRequestHeaders().getFirst("X-Unq-Session-Id");
        if (!signed || user.sessionId == null || !user.sessionId.equals(session)) {
            throw new SessionExpired();
        }
        return user;
    }

    private JSONObject call(String api, JSONObject call, User user, boolean signed, HttpExchange ex,
            Map<String, String> form)
            throws Exception {
        switch (api) {
        case "login": {
            if (user == null) {
                user = new User(nextId_.incrementAndGet());
                devices_.put(user.deviceId, user);
            }
            JSONObject r = new JSONObject().put("user_status", user.initialized ? 2 : 1).put("device_id", user.deviceId);
            if (user.initialized) {
                r.put("user_id", user.userId).put("disp_user_id", user.dispUserId).put("user_secret", user.secret);
            }
            return r;
        }
        case "initApp": {
            if (user == null) {
                return result(1, "unknown device");
            }
            if (!user.initialized) {
                user.initialized = true;
                user.userId = String.valueOf(nextId_.incrementAndGet());
                user.dispUserId = "U" + user.userId;
                user.secret = UUID.randomUUID().toString();
            }
            return result(0, null);
        }
        case "getSessionId": {
            if (!signed) {
                throw new SessionExpired();
            }
            user.sessionId = UUID.randomUUID().toString();
            return new JSONObject().put("session_id", user.sessionId);
        }
        case "getUserInfo": {
            User u = sessionUser(ex, user, signed);
            return result(0, null).put("zip_code", u.zipCode).put("sex", u.sex).put("birthday", u.birthday)
                    .put("ec_member_id", u.ecMemberId == null ? "" : u.ecMemberId)
                    .put("country", u.country == null ? JSONObject.NULL : u.country);
        }
        case "insertUserInfo":
        case "updateUserInfo": {
            User u = sessionUser(ex, user, signed);
            String zip = call.optString("zip_code", "");
            if (!zip.matches("[0-9]{5}")) {
                throw new ApiMessage("The postal code is not valid.");
            }
            u.zipCode = zip;
            if (api.equals("insertUserInfo")) {
                u.sex = call.optInt("sex");
                u.birthday = call.optString("birthday", "");
            }
            u.country = call.optString("country", u.country);
            return result(0, null);
        }
        case "updateDeviceInfo": {
            User u = sessionUser(ex, user, signed);
            u.deviceInfo = ex.getRequestHeaders().getFirst("X-Unq-Device-Name") + " "
                    + ex.getRequestHeaders().getFirst("X-Unq-Os-Version");
            return result(1, null);
        }
        case "pushDeviceLog": {
            User u = sessionUser(ex, user, signed);
            u.logs.add(form.get("log_params"));
            return result(0, null);
        }
        case "insertFavoriteStore":
        case "deleteFavoriteStore": {
            User u = sessionUser(ex, user, signed);
            String no = call.optString("store_no");
            String name = storeName(no);
            if (name == null) {
                throw new ApiMessage("Unknown store " + no + ".");
            }
            u.favourites.remove(no);
            if (api.equals("insertFavoriteStore")) {
                u.favourites.add(no);
            }
            return result(0, name);
        }
        case "getFavoriteStore":
            return new JSONObject().put("store_no_datas", new JSONArray(sessionUser(ex, user, signed).favourites));
        case "getCoupon": {
            User u = sessionUser(ex, user, signed);
            JSONObject r = data(api, call);
            JSONArray coupons = r.getJSONArray("coupon_data");
            for (int i = 0; i < coupons.length(); i++) {
                JSONObject c = coupons.getJSONObject(i);
                Long used = u.usedCoupons.get(c.getLong("coupon_deliver_event_id"));
                if (used != null) {
                    c.put("used_flg", 1).put("used_time", used);
                }
            }
            return r;
        }
        case "useCoupon": {
            User u = sessionUser(ex, user, signed);
            long id = call.getLong("coupon_deliver_event_id");
            if (u.usedCoupons.containsKey(id)) {
                return result(1, "coupon already used").put("used_time", u.usedCoupons.get(id));
            }
            u.usedCoupons.put(id, call.getLong("used_datetime"));
            return result(0, null).put("used_time", call.getLong("used_datetime"));
        }
        case "getItemInfo": {
            JSONObject item = data("items", call).optJSONObject(call.optString("barcode"));
            if (item == null) {
                return result(2, "No item found for this code.");
            }
            return item.put("result_code", 1).put("get_datetime", System.currentTimeMillis() / 1000);
        }
        default:
            return data(api, call);
        }
    }

    /** The name of a store of the store master, or null. */
    private String storeName(String storeNo) throws IOException {
        for (String line : Files.readAllLines(new File(dataDir_, "files/store_master.txt").toPath())) {
            String[] f = line.split("\t");
            if (f[0].equals(storeNo)) {
                return f[2];
            }
        }
        return null;
    }

    /** The data file of the API, with its first array cut to the limit asked. */
    private JSONObject data(String api, JSONObject call) throws IOException, JSONException {
        File f = new File(dataDir_, api + ".json");
        if (!f.isFile()) {
            return result(1, "unknown api " + api);
        }
        JSONObject r = new JSONObject(expand(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
        if (call.has("limit")) {
            for (java.util.Iterator<String> it = r.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONArray a = r.optJSONArray(key);
                if (a != null) {
                    JSONArray cut = new JSONArray();
                    for (int i = 0; i < Math.min(a.length(), call.getInt("limit")); i++) {
                        cut.put(a.get(i));
                    }
                    r.put(key, cut);
                    break;
                }
            }
        }
        return r;
    }

    /** The flyer tile that the query asks for: crop=x,y,w,h of the image, shrunk by scl. */
    private static byte[] crop(File file, String query) throws IOException {
        Map<String, String> q = form(query);
        String[] c = q.get("crop").split(",");
        int scale = Integer.parseInt(q.get("scl"));
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(file);
        int x = Integer.parseInt(c[0]), y = Integer.parseInt(c[1]);
        int w = Math.min(Integer.parseInt(c[2]), image.getWidth() - x), h = Math.min(Integer.parseInt(c[3]), image.getHeight() - y);
        java.awt.image.BufferedImage tile = new java.awt.image.BufferedImage(Math.max(1, w / scale), Math.max(1, h / scale),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        tile.createGraphics().drawImage(image.getSubimage(x, y, w, h), 0, 0, tile.getWidth(), tile.getHeight(), null);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(tile, "png", out);
        return out.toByteArray();
    }

    private static JSONObject result(int code, String message) throws JSONException {
        return new JSONObject().put("result_code", code).put("result_message", message == null ? JSONObject.NULL : message);
    }

    /** Points the data's own URLs, written as ${base}, at this server. */
    private String expand(String text) {
        return text.replace("${base}", base());
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
