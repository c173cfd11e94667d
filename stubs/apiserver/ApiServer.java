// Stand-in for the app's API server: keeps its data in memory, seeded from a JSON file (README: The seed file).
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers HTTP requests on the loopback address at the given port: handle calls route, sends its
 * result as JSON or as JPEG bytes, and turns a thrown Fail into its code, a NumberFormatException
 * into 400 and any other exception into 500. Route reads query, form or multipart parameters and
 * answers config, login and the image paths without a key. Every other path needs an ApiKey header
 * that matches a stored user. All records live in the five in-memory lists seeded at start, and
 * nextId numbers each new user, business, service and sale, starting above the highest seeded id.
 */
public class ApiServer {

    private static final String CONFIG = "{\"LOGIN_URL\":\"login\",\"SCHEDULE_URL\":\"schedules\","
            + "\"OWNER_CONFIRM_SCHEDULE_URL\":\"schedules/confirm\",\"SEARCH_URL\":\"search\","
            + "\"SERVICE_URL\":\"service\",\"BUSINESS_URL\":\"business\",\"OWNER_SAVE_URL\":\"business/save\","
            + "\"SERVICE_SAVE_URL\":\"service/save\",\"REPORT_SERVICE_DEFAULT\":\"report\","
            + "\"BUSINESS_IMAGE_URL\":\"images/business\",\"SERVICE_IMAGE_URL\":\"images/service\"}";
    private static final String DATE = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    private final HttpServer http;
    private final List<JSONObject> users = new ArrayList<>(), businesses = new ArrayList<>(),
            services = new ArrayList<>(), appointments = new ArrayList<>(), sales = new ArrayList<>();
    private final Map<Integer, byte[]> businessImages = new HashMap<>();
    private final Map<Integer, List<byte[]>> serviceImages = new HashMap<>();
    private int nextId = 1;

    /** An answer other than 200, with its reason. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static ApiServer start(int port, File seed) throws Exception {
        return new ApiServer(port, new JSONObject(Files.readString(seed.toPath())));
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = start(args.length > 1 ? Integer.parseInt(args[1]) : 8080, new File(args[0]));
        System.out.println("http://localhost:" + server.getPort() + "/");
    }

    private ApiServer(int port, JSONObject seed) throws Exception {
        load(seed, "users", users);
        load(seed, "businesses", businesses);
        load(seed, "services", services);
        load(seed, "appointments", appointments);
        load(seed, "sales", sales);
        for (JSONObject a : appointments) a.put("time", when(a.get("StartDate"), a.optInt("Hour", 9)));
        for (JSONObject s : sales) s.put("time", when(s.get("Date"), 12));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void load(JSONObject seed, String key, List<JSONObject> into) throws Exception {
        JSONArray array = seed.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            into.add(array.getJSONObject(i));
            nextId = Math.max(nextId, array.getJSONObject(i).getInt("id") + 1);
        }
    }

    /** An absolute date string, or a number of days from today at the given hour. */
    private static long when(Object value, int hour) throws Exception {
        if (value instanceof String) return format(DATE).parse((String) value).getTime();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, ((Number) value).intValue());
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private void handle(HttpExchange ex) {
        int code = 200;
        Object body;
        try {
            body = route(ex);
        } catch (Exception e) {
            code = e instanceof Fail f ? f.code : e instanceof NumberFormatException ? 400 : 500;
            body = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        boolean image = body instanceof byte[];
        byte[] out = image ? (byte[]) body : body.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", image ? "image/jpeg" : "application/json; charset=utf-8");
        try (OutputStream os = ex.getResponseBody()) {
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            os.write(out);
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private Object route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] in = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) multipart(in, type, p, files);
        else if (type.startsWith("application/x-www-form-urlencoded")) form(new String(in, UTF_8), p);

        switch (path) {
            case "config":
                return new JSONObject(CONFIG);
            case "login":
                return login(p);
            case "images/business":
                return image(businessImages.get(num(p.get("BusinessId"))));
            case "images/service": {
                List<byte[]> list = serviceImages.getOrDefault(num(p.get("ServiceId")), List.of());
                int at = num(p.get("Position"));
                return image(at >= 0 && at < list.size() ? list.get(at) : null);
            }
            default:
        }
        String key = ex.getRequestHeaders().getFirst("ApiKey");
        JSONObject me = users.stream().filter(u -> !blank(key) && key.equals(u.optString("ApiKey")))
                .findFirst().orElseThrow(() -> new Fail(401, "unknown ApiKey"));
        switch (path) {
            case "schedules":
                return schedules(me);
            case "schedules/confirm":
                return confirm(me, p);
            case "search":
                return search(me, p);
            case "service": {
                JSONObject s = find(services, num(p.get("ServiceId")));
                if (s == null || !owns(me, s)) throw new Fail(404, "no such service");
                return listing(s, false);
            }
            case "business": {
                JSONObject b = find(businesses, num(p.get("BusinessId")));
                if (b == null || !owns(me, b)) throw new Fail(404, "no such business");
                return place(b);
            }
            case "business/save":
                return saveBusiness(me, p, files);
            case "service/save":
                return saveService(me, p, files);
            case "report":
                return report(me, p.get("action"));
            default:
                throw new Fail(404, "no such endpoint: " + path);
        }
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        String email = str(p, "email").trim();
        if (blank(email) || blank(p.get("token"))) throw new Fail(400, "email and token are required");
        JSONObject u = users.stream().filter(x -> email.equalsIgnoreCase(x.optString("Email")))
                .findFirst().orElse(null);
        if (u == null) {
            u = new JSONObject().put("id", nextId++).put("Nombre", str(p, "nombre")).put("Email", email)
                    .put("ApiKey", UUID.randomUUID().toString()).put("Rate", 0);
            users.add(u);
        }
        return new JSONObject().put("id", u.getString("id")).put("Nombre", u.getString("Nombre"))
                .put("Email", u.getString("Email")).put("ApiKey", u.getString("ApiKey"))
                .put("ImageURL", u.optString("ImageURL")).put("Rate", u.optDouble("Rate", 0));
    }

    private JSONObject schedules(JSONObject me) throws Exception {
        JSONArray data = new JSONArray();
        appointments.sort(Comparator.comparingLong(a -> a.optLong("time")));
        for (JSONObject a : appointments) {
            JSONObject s = find(services, a.getInt("ServiceId"));
            if (s == null || !owns(me, s)) continue;
            JSONObject u = find(users, a.getInt("UserId"));
            long start = a.getLong("time");
            int duration = a.optInt("ScheduleDuracion", s.optInt("Duracion"));
            data.put(new JSONObject().put("id", a.getString("id"))
                    .put("ScheduleValue", a.optInt("ScheduleValue", s.optInt("Value")))
                    .put("UserName", u == null ? "" : u.optString("Nombre")).put("Codigo", a.optString("Codigo"))
                    .put("ServiceValue", s.optInt("Value")).put("EndDate", date(DATE, start + duration * 3600000L))
                    .put("OwnerRate", a.optDouble("OwnerRate", 0)).put("Estado", a.optInt("Estado"))
                    .put("ScheduleUserRate", a.optDouble("ScheduleUserRate", 0))
                    .put("ServiceId", s.getString("id")).put("StartDate", date(DATE, start))
                    .put("ScheduleDuracion", duration).put("ServiceName", s.getString("Nombre"))
                    .put("UserId", a.getInt("UserId")).put("ServiceDuration", s.optInt("Duracion"))
                    .put("UserRate", u == null ? 0 : u.optDouble("Rate", 0)));
        }
        return new JSONObject().put("Data", data);
    }

    private JSONObject confirm(JSONObject me, Map<String, String> p) throws Exception {
        JSONObject a = find(appointments, num(p.get("ScheduleId")));
        JSONObject s = a == null ? null : find(services, a.getInt("ServiceId"));
        if (s == null || !owns(me, s)) throw new Fail(404, "no such appointment");
        int status = num(p.get("Estado"));
        if (status == 1 && a.optInt("Estado") != 1) {
            sales.add(new JSONObject().put("id", nextId++).put("ServiceId", s.getInt("id"))
                    .put("UserId", a.getInt("UserId")).put("Valor", s.optInt("Value")).put("time", a.getLong("time")));
        }
        a.put("Estado", status).put("OwnerRate", dbl(p.get("OwnerRate")));
        return schedules(me);
    }

    private JSONObject search(JSONObject me, Map<String, String> p) throws Exception {
        String type = p.get("Type"), status = p.get("PublishStatus"), query = str(p, "Query").toLowerCase();
        boolean owned = num(p.get("ShowOwned")) == 1;
        JSONArray data = new JSONArray();
        for (int t = 1; t >= 0; t--) {
            if (!blank(type) && num(type) != t) continue;
            for (JSONObject e : t == 1 ? businesses : services) {
                if (owned && !owns(me, e)) continue;
                if (!blank(status) && num(status) != -1 && e.optInt("PublishStatus", 1) != num(status)) continue;
                if (e.optString("Nombre").toLowerCase().contains(query)) data.put(listing(e, t == 1));
            }
        }
        return new JSONObject().put("Data", data);
    }

    private JSONObject listing(JSONObject e, boolean isBusiness) throws Exception {
        JSONObject b = isBusiness ? e : find(businesses, e.getInt("BusinessId"));
        JSONObject owner = find(users, b.getInt("UserId"));
        String id = e.getString("id");
        int images = isBusiness ? (businessImages.containsKey(e.getInt("id")) ? 1 : 0)
                : serviceImages.getOrDefault(e.getInt("id"), List.of()).size();
        return new JSONObject().put("id", id).put("InternalId", id).put("Nombre", e.getString("Nombre"))
                .put("Type", isBusiness ? 1 : 0).put("Direccion", b.optString("Direccion"))
                .put("Telefono", b.optString("Telefono")).put("WhatsAPP", b.optString("WhatsAPP"))
                .put("Telegram", b.optString("Telegram")).put("Facebook", b.optString("Facebook"))
                .put("ImageURL", isBusiness ? "images/business?BusinessId=" + id
                        : "images/service?ServiceId=" + id + "&Position=0")
                .put("Value", e.optInt("Value")).put("ImageCount", images)
                .put("Lat", b.optDouble("Lat", 0)).put("Lng", b.optDouble("Lng", 0))
                .put("Promo", e.optInt("Promo", 1)).put("Descripcion", e.optString("Descripcion"))
                .put("OwnerName", isBusiness ? (owner == null ? "" : owner.optString("Nombre")) : b.getString("Nombre"))
                .put("OwnerId", b.getString("id")).put("Duracion", e.optInt("Duracion"))
                .put("Rate", e.optDouble("Rate", 0)).put("PublishStatus", e.optInt("PublishStatus", 1));
    }

    private static JSONObject place(JSONObject b) throws Exception {
        return new JSONObject().put("id", b.getString("id")).put("InternalId", b.getString("id"))
                .put("Nombre", b.getString("Nombre")).put("Direccion", b.optString("Direccion"))
                .put("Facebook", b.optString("Facebook")).put("WhatsAPP", b.optString("WhatsAPP"))
                .put("Telegram", b.optString("Telegram")).put("Lat", b.optDouble("Lat", 0))
                .put("Lng", b.optDouble("Lng", 0)).put("Descripcion", b.optString("Descripcion"))
                .put("PublishStatus", b.optInt("PublishStatus", 1));
    }

    private JSONObject saveBusiness(JSONObject me, Map<String, String> p, Map<String, byte[]> files) throws Exception {
        if (blank(p.get("Nombre"))) return answer(1, "El nombre es obligatorio", null);
        JSONObject b;
        if (blank(p.get("InternalId"))) {
            b = new JSONObject().put("id", nextId++).put("UserId", me.getInt("id"));
            businesses.add(b);
        } else {
            b = find(businesses, num(p.get("InternalId")));
            if (b == null || !owns(me, b)) return answer(1, "El negocio no existe o no es suyo", null);
        }
        b.put("Nombre", p.get("Nombre")).put("Descripcion", str(p, "Descripcion")).put("Direccion", str(p, "Direccion"))
                .put("Lat", dbl(p.get("Latitud"))).put("Lng", dbl(p.get("Longitud")))
                .put("WhatsAPP", str(p, "WhatsAPP")).put("Telegram", str(p, "Telegram"))
                .put("Facebook", str(p, "FaceBook")).put("PublishStatus", num(p.get("Status")));
        if (files.containsKey("image0")) businessImages.put(b.getInt("id"), files.get("image0"));
        return answer(0, "Negocio guardado", b.getString("id"));
    }

    private JSONObject saveService(JSONObject me, Map<String, String> p, Map<String, byte[]> files) throws Exception {
        if (blank(p.get("Nombre"))) return answer(1, "El nombre es obligatorio", null);
        JSONObject b = find(businesses, num(p.get("OwnerId")));
        if (b == null || !owns(me, b)) return answer(1, "OwnerId no es uno de sus negocios", null);
        JSONObject s;
        if (blank(p.get("Id"))) {
            s = new JSONObject().put("id", nextId++);
            services.add(s);
        } else {
            s = find(services, num(p.get("Id")));
            if (s == null || !owns(me, s)) return answer(1, "El servicio no existe o no es suyo", null);
        }
        s.put("BusinessId", b.getInt("id")).put("Nombre", p.get("Nombre")).put("Descripcion", str(p, "Descripcion"))
                .put("Value", num(p.get("Valor"))).put("Duracion", num(p.get("Duracion")))
                .put("PublishStatus", num(p.get("PublishStatus")));
        List<byte[]> images = serviceImages.computeIfAbsent(s.getInt("id"), k -> new ArrayList<>());
        for (int i = 0; files.containsKey("image" + i); i++) images.add(files.get("image" + i));
        return answer(0, "Servicio guardado", s.getString("id"));
    }

    private JSONObject report(JSONObject me, String action) throws Exception {
        boolean daily = "service_dayly".equals(action);
        if (!daily && !"service_monthly".equals(action)) throw new Fail(400, "unknown action: " + action);
        String month = date("yyyyMM", System.currentTimeMillis());
        Map<String, JSONObject> out = new LinkedHashMap<>();
        sales.sort(Comparator.comparingLong(s -> s.optLong("time")));
        for (JSONObject sale : sales) {
            JSONObject s = find(services, sale.getInt("ServiceId"));
            if (s == null || !owns(me, s)) continue;
            JSONObject b = find(businesses, s.getInt("BusinessId"));
            String ym = date("yyyyMM", sale.getLong("time"));
            if (daily && !ym.equals(month)) continue;
            String key = daily ? sale.getString("id") : s.getString("id") + "-" + ym;
            JSONObject t = out.get(key);
            if (t != null) {
                t.put("Valor", t.getDouble("Valor") + sale.optDouble("Valor", 0));
                continue;
            }
            t = new JSONObject().put("id", key).put("OwnerId", b.getString("id")).put("OwnerName", b.optString("Nombre"))
                    .put("ServiceId", s.getString("id")).put("ServiceName", s.optString("Nombre"))
                    .put("Fecha", Integer.parseInt(daily ? date("yyyyMMdd", sale.getLong("time")) : ym))
                    .put("Valor", sale.optDouble("Valor", 0));
            if (daily) t.put("UserId", sale.optString("UserId"));
            out.put(key, t);
        }
        return new JSONObject().put("Data", new JSONArray(out.values()));
    }

    private static byte[] image(byte[] bytes) {
        if (bytes == null) throw new Fail(404, "no image");
        return bytes;
    }

    private static JSONObject answer(int status, String message, String id) throws Exception {
        return new JSONObject().put("status", status).put("mensaje", message).putOpt("InternalId", id);
    }

    /** Whether a business, or a service's business, belongs to the user. */
    private boolean owns(JSONObject user, JSONObject e) {
        JSONObject b = e.has("BusinessId") ? find(businesses, e.optInt("BusinessId")) : e;
        return b != null && b.optInt("UserId") == user.optInt("id");
    }

    private static JSONObject find(List<JSONObject> list, int id) {
        return list.stream().filter(e -> e.optInt("id") == id).findFirst().orElse(null);
    }

    private static String date(String pattern, long millis) {
        return format(pattern).format(new Date(millis));
    }

    /** In the server's zone, but the API's dates, which end in Z, are UTC. */
    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        if (pattern.equals(DATE)) format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String str(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static double dbl(String s) {
        return blank(s) ? 0 : Double.parseDouble(s.trim());
    }

    private static int num(String s) {
        return (int) dbl(s);
    }

    /** Adds the pairs of a query string or form-encoded body. */
    private static void form(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    /** Splits a multipart body: text parts go to text, parts with a filename to files. */
    private static void multipart(byte[] body, String type, Map<String, String> text, Map<String, byte[]> files) {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        // ISO-8859-1 maps each byte to one char, so the parts keep their exact bytes.
        String all = "\r\n" + new String(body, ISO_8859_1);
        for (String part : all.split(Pattern.quote("\r\n--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (!m.find()) continue;
            byte[] value = part.substring(head + 4).getBytes(ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) files.put(m.group(1), value);
            else text.put(m.group(1), new String(value, UTF_8));
        }
    }
}
