/*
 * A stand-in for the app's REST server, which can't be had. It answers the calls the app makes,
 * in the app's {code, msg, data} envelope, and holds all state in memory: every start begins
 * afresh from seed.json on the class path. Captchas are printed to stdout (no SMS gateway) and
 * can be read through lastCaptcha. Images are served from memory; the seeded ones are drawn as
 * solid-colour JPEGs when first asked for.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {
    public static final int DEFAULT_PORT = 8765;

    private static final int SUCCESS = 200;
    private static final String TOKEN_HEADER = "D-ACCESS-TOKEN";
    private static final String[] GUEST_KEYS = {"order_no", "passenger", "telephone", "order_type",
            "trip_type", "trip_number", "trip_time", "car_type", "car_model", "plate_number",
            "order_status", "driver_name", "driver_phone"};
    private static final Pattern USER = Pattern.compile("/users/(\\d{1,9})");
    private static final Pattern MEETING_DETAIL = Pattern.compile("/meetings/detail/(\\d{1,9})");
    private static final Pattern SHARE_URL = Pattern.compile("/meetings/share/url/(\\d{1,9})");
    private static final Pattern GUEST_LIST = Pattern.compile("/meetings/(\\d{1,9})/(unassigned|assigan)");
    private static final Pattern SHARE_PAGE = Pattern.compile("/share/meetings/(\\d{1,9})");
    private static final Pattern IMAGE = Pattern.compile("/images/(.+)_(original|thumb|list)\\.jpg");

    /** Last captcha issued per phone, whatever its purpose; readable by tests in the same JVM. */
    private static final Map<String, String> LAST_CAPTCHAS = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    // State, guarded by this object's lock.
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();      // "phone#purpose" -> captcha
    private final Map<Integer, JSONObject> meetings = new LinkedHashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();       // key -> jpeg bytes
    private final Set<String> seedImages = new HashSet<>();           // keys drawn on demand
    private final JSONObject cars;
    private final JSONArray adImages;
    private int nextUserId = 1;
    private int nextMeetingId = 1;

    /** An answer other than success: a business code and its message. */
    private static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private BackendServer(int port) throws IOException {
        JSONObject seed = loadSeed();
        for (Object o : seed.getJSONArray("users")) {
            JSONObject user = (JSONObject) o;
            users.put(user.getInteger("user_id"), user);
            nextUserId = Math.max(nextUserId, user.getIntValue("user_id") + 1);
        }
        for (Object o : seed.getJSONArray("meetings")) {
            JSONObject meeting = (JSONObject) o;
            meetings.put(meeting.getInteger("meeting_id"), meeting);
            nextMeetingId = Math.max(nextMeetingId, meeting.getIntValue("meeting_id") + 1);
            noteSeedImage(meeting.getString("meeting_img_url"));
        }
        for (Object o : seed.getJSONArray("orders")) {
            orders.add((JSONObject) o);
        }
        cars = seed.getJSONObject("cars");
        adImages = seed.getJSONArray("ad_images");
        for (Object o : adImages) {
            noteSeedImage(((JSONObject) o).getString("img_url"));
        }

        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            executor.shutdownNow();
            throw e;
        }
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on 127.0.0.1:port (0 picks a free port) with fresh state from the seed.
     */
    public static BackendServer start(int port) {
        LAST_CAPTCHAS.clear();
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start the backend server on port " + port, e);
        }
    }

    /** Stops at once and frees the port. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The last captcha issued for that phone, or null. */
    public static String lastCaptcha(String phone) {
        return LAST_CAPTCHAS.get(phone);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer backend = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("Backend stand-in listening on " + backend.baseUrl());
        Thread.currentThread().join();
    }

    private static JSONObject loadSeed() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("backend/seed.json is not on the class path");
            }
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private void noteSeedImage(String url) {
        if (url != null && url.startsWith("/images/")) {
            seedImages.add(url.substring("/images/".length()));
        }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getRawPath();
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());

            Matcher imageMatch = IMAGE.matcher(path);
            if (method.equals("GET") && imageMatch.matches()) {
                byte[] bytes;
                synchronized (this) {
                    bytes = image(imageMatch.group(1));
                }
                if (bytes == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", "no such image".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/jpeg", bytes);
                }
                return;
            }
            Matcher shareMatch = SHARE_PAGE.matcher(path);
            if (method.equals("GET") && shareMatch.matches()) {
                JSONObject meeting;
                synchronized (this) {
                    meeting = meetings.get(Integer.parseInt(shareMatch.group(1)));
                }
                String html = meeting == null ? "<html><body>会议不存在</body></html>"
                        : "<html><head><meta charset=\"UTF-8\"><title>" + meeting.getString("meeting_subject")
                        + "</title></head><body><h1>" + meeting.getString("meeting_subject") + "</h1><p>"
                        + meeting.getString("address") + "</p></body></html>";
                send(ex, meeting == null ? 404 : 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }

            JSONObject envelope = new JSONObject(true);
            try {
                Object data;
                synchronized (this) {
                    data = route(ex, method, path, query, body);
                }
                envelope.put("code", SUCCESS);
                envelope.put("msg", "成功");
                if (data != null) {
                    envelope.put("data", data);
                }
            } catch (ApiError e) {
                envelope.put("code", e.code);
                envelope.put("msg", e.getMessage());
            } catch (JSONException | NumberFormatException | ClassCastException e) {
                envelope.put("code", 400);
                envelope.put("msg", "参数格式错误");
            }
            send(ex, 200, "application/json; charset=UTF-8", envelope.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            String error = "{\"code\":500,\"msg\":\"服务器内部错误\"}";
            send(ex, 200, "application/json; charset=UTF-8", error.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.getResponseHeaders().set("Connection", "close");     // a restarted server on the same port meets no kept-alive client
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(HttpExchange ex, String method, String path, Map<String, String> query, byte[] raw) {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = contentType != null && contentType.toLowerCase().startsWith("multipart/");
        JSONObject body = multipart ? new JSONObject() : jsonBody(raw);

        switch (method + " " + path) {
            case "POST /apps/captcha":
                return sendCaptcha(body);
            case "POST /users/login/captcha":
                return loginWithCaptcha(body);
            case "POST /users/login":
                return loginWithPassword(body);
            case "POST /users/resetpwd":
                return resetPassword(body);
            case "GET /apps/ad/image":
                return adImages(ex);
            case "POST /users/person":
                return completePerson(user(ex), body);
            case "POST /users/company":
                return completeCompany(user(ex), body);
            case "POST /users/logout":
                user(ex);
                tokens.remove(ex.getRequestHeaders().getFirst(TOKEN_HEADER));
                return null;
            case "POST /apps/feedback":
                return saveFeedback(user(ex), body);
            case "POST /meetings/poster":
                return uploadPoster(ex, user(ex), query, contentType, raw);
            case "POST /meetings":
                return createMeeting(user(ex), body);
            case "GET /meetings":
                return meetingList(ex, user(ex), query);
            case "GET /cars":
                user(ex);
                return carList();
            case "POST /meetings/guest/trip":
                return assignTrips(user(ex), body);
            case "GET /meetings/guest/trip":
                return searchTrips(user(ex), query);
            case "DELETE /meetings/guest/trip":
                return cancelTrip(user(ex), query, body);
            case "PUT /meetings/guest/trip":
                return changeTrip(user(ex), query, body);
            default:
                break;
        }
        if (method.equals("GET")) {
            Matcher m;
            if ((m = USER.matcher(path)).matches()) {
                user(ex);
                return userInfo(Integer.parseInt(m.group(1)));
            }
            if ((m = MEETING_DETAIL.matcher(path)).matches()) {
                user(ex);
                return meetingDetail(ex, meeting(Integer.parseInt(m.group(1))));
            }
            if ((m = SHARE_URL.matcher(path)).matches()) {
                user(ex);
                return baseUrl(ex) + "/share/meetings/" + meeting(Integer.parseInt(m.group(1))).getIntValue("meeting_id");
            }
            if ((m = GUEST_LIST.matcher(path)).matches()) {
                JSONObject meeting = ownMeeting(user(ex), Integer.parseInt(m.group(1)));
                return guestList(meeting, m.group(2).equals("assigan"), query);
            }
        }
        throw new ApiError(404, "接口不存在");
    }

    // ---- accounts ----

    private Object sendCaptcha(JSONObject body) {
        String phone = text(body, "phone");
        int purpose = body.getIntValue("code");
        if (phone.isEmpty()) {
            throw new ApiError(400, "请输入手机号");
        }
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(400, "手机号格式不正确");
        }
        if (purpose != 1 && purpose != 2) {
            throw new ApiError(400, "验证码类型错误");
        }
        if (purpose == 2 && userByPhone(phone) == null) {
            throw new ApiError(404, "该手机号尚未注册");
        }
        String captcha = String.format("%06d", random.nextInt(1_000_000));
        captchas.put(phone + "#" + purpose, captcha);
        LAST_CAPTCHAS.put(phone, captcha);
        System.out.println("[backend] captcha for " + phone + " (" + (purpose == 1 ? "login" : "reset password")
                + "): " + captcha);
        return null;
    }

    private void checkCaptcha(String phone, int purpose, String captcha) {
        if (captcha.isEmpty()) {
            throw new ApiError(400, "请输入验证码");
        }
        if (!captcha.equals(captchas.get(phone + "#" + purpose))) {
            throw new ApiError(400, "验证码错误");
        }
    }

    private Object loginWithCaptcha(JSONObject body) {
        String phone = text(body, "mobile");
        if (phone.isEmpty()) {
            throw new ApiError(400, "请输入手机号");
        }
        checkCaptcha(phone, 1, text(body, "captcha"));
        JSONObject user = userByPhone(phone);
        if (user == null) {
            user = new JSONObject(true);
            user.put("user_id", nextUserId++);
            user.put("phone", phone);
            user.put("user_type", 0);
            user.put("sex", 0);
            users.put(user.getInteger("user_id"), user);
        }
        return login(user);
    }

    private Object loginWithPassword(JSONObject body) {
        JSONObject user = userByPhone(text(body, "account"));
        String password = text(body, "password");
        if (user == null || password.isEmpty() || !password.equals(user.getString("password"))) {
            throw new ApiError(400, "账号或密码错误");
        }
        return login(user);
    }

    private JSONObject login(JSONObject user) {
        if (user.getString("sso_id") == null) {
            user.put("sso_id", "sso-" + randomHex(8));
        }
        String token = randomHex(16);
        tokens.put(token, user.getInteger("user_id"));
        JSONObject data = new JSONObject(true);
        data.put("access_token", token);
        data.put("sso_id", user.getString("sso_id"));
        data.put("status", user.getIntValue("user_type") == 0 ? 2 : 1);
        data.put("user_id", user.getIntValue("user_id"));
        return data;
    }

    private Object resetPassword(JSONObject body) {
        String phone = text(body, "account");
        if (phone.isEmpty()) {
            throw new ApiError(400, "请输入手机号");
        }
        JSONObject user = userByPhone(phone);
        if (user == null) {
            throw new ApiError(404, "该手机号尚未注册");
        }
        checkCaptcha(phone, 2, text(body, "captcha"));
        String password = text(body, "password");
        if (password.isEmpty()) {
            throw new ApiError(400, "请输入新密码");
        }
        user.put("password", password);
        return null;
    }

    private Object completePerson(JSONObject user, JSONObject body) {
        String name = text(body, "name");
        int sex = body.getIntValue("sex");
        if (name.isEmpty()) {
            throw new ApiError(400, "请输入昵称");
        }
        if (sex < 0 || sex > 2) {
            throw new ApiError(400, "性别错误");
        }
        user.put("user_type", 2);
        user.put("nick_name", name);
        user.put("sex", sex);
        return null;
    }

    private Object completeCompany(JSONObject user, JSONObject body) {
        String[][] required = {{"company_name", "请输入公司名称"}, {"credit_code", "请输入统一社会信用代码"},
                {"real_name", "请输入联系人姓名"}, {"password", "请输入登录密码"}};
        for (String[] field : required) {
            if (text(body, field[0]).isEmpty()) {
                throw new ApiError(400, field[1]);
            }
        }
        user.put("user_type", 1);
        user.put("nick_name", text(body, "company_name"));
        user.put("credit_code", text(body, "credit_code"));
        user.put("real_name", text(body, "real_name"));
        user.put("position", text(body, "position"));
        user.put("password", text(body, "password"));
        return null;
    }

    private Object userInfo(int userId) {
        JSONObject user = users.get(userId);
        if (user == null) {
            throw new ApiError(404, "用户不存在");
        }
        JSONObject data = new JSONObject(true);
        data.put("nick_name", user.getString("nick_name"));
        data.put("sex", user.getIntValue("sex"));
        data.put("user_type", user.getIntValue("user_type"));
        return data;
    }

    private Object saveFeedback(JSONObject user, JSONObject body) {
        if (text(body, "mobile").isEmpty()) {
            throw new ApiError(400, "请输入联系方式");
        }
        if (text(body, "content").isEmpty()) {
            throw new ApiError(400, "请输入反馈内容");
        }
        JSONObject entry = new JSONObject(true);
        entry.putAll(body);
        entry.put("from_user_id", user.getIntValue("user_id"));
        entry.put("time", System.currentTimeMillis());
        feedback.add(entry);
        return null;
    }

    private Object adImages(HttpExchange ex) {
        JSONArray list = new JSONArray();
        for (Object o : adImages) {
            JSONObject image = new JSONObject(true);
            image.put("img_url", absolute(ex, ((JSONObject) o).getString("img_url")));
            image.put("meeting_id", ((JSONObject) o).getIntValue("meeting_id"));
            list.add(image);
        }
        JSONObject data = new JSONObject(true);
        data.put("ad_images", list);
        return data;
    }

    // ---- meetings ----

    private Object uploadPoster(HttpExchange ex, JSONObject user, Map<String, String> query, String contentType, byte[] raw) {
        Map<String, byte[]> parts = contentType != null && contentType.toLowerCase().startsWith("multipart/")
                ? parseMultipart(contentType, raw) : Map.of("poster", raw);
        String imgType = query.getOrDefault("img_type", partText(parts, "img_type"));
        String imgName = query.getOrDefault("img_name", partText(parts, "img_name"));
        byte[] poster = parts.containsKey("poster") ? parts.get("poster") : parts.get("");
        if (!"1".equals(imgType) && !"2".equals(imgType)) {
            throw new ApiError(400, "海报类型错误");
        }
        if (poster == null || poster.length == 0) {
            throw new ApiError(400, "请上传会议海报");
        }
        String name = imgName == null ? "" : imgName.replaceAll("[^A-Za-z0-9-]", "");
        if (name.isEmpty()) {
            name = "poster" + user.getIntValue("user_id") + System.currentTimeMillis();
        }
        images.put("posters/" + name, poster);
        JSONObject data = new JSONObject(true);
        data.put("img_url", baseUrl(ex) + "/images/posters/" + name);
        return data;
    }

    private Object createMeeting(JSONObject user, JSONObject body) {
        String subject = text(body, "meeting_subject");
        String address = text(body, "address");
        String imgUrl = text(body, "meeting_img_url");
        String expected = text(body, "expected_apply_num").trim();
        long start = body.getLongValue("start_time");
        long end = body.getLongValue("end_time");
        long deadline = body.getLongValue("trip_submit_deadline");
        if (subject.isEmpty()) {
            throw new ApiError(400, "请输入会议主题");
        }
        if (address.isEmpty()) {
            throw new ApiError(400, "请输入会议地点");
        }
        if (imgUrl.isEmpty()) {
            throw new ApiError(400, "请上传会议海报");
        }
        if (!expected.matches("\\d{1,9}")) {
            throw new ApiError(400, "请输入正确的预计参会人数");
        }
        if (start <= 0 || end <= 0) {
            throw new ApiError(400, "请选择会议时间");
        }
        if (end < start) {
            throw new ApiError(400, "会议结束时间不能早于开始时间");
        }
        if (deadline <= 0) {
            throw new ApiError(400, "请选择行程提交截止日期");
        }
        JSONObject meeting = new JSONObject(true);
        meeting.put("meeting_id", nextMeetingId++);
        meeting.put("owner_id", user.getIntValue("user_id"));
        meeting.put("status", 1);
        meeting.put("meeting_subject", subject);
        meeting.put("address", address);
        meeting.put("meeting_img_url", imgUrl);
        meeting.put("expected_apply_num", Integer.parseInt(expected));
        meeting.put("start_time", start);
        meeting.put("end_time", end);
        meeting.put("trip_submit_deadline", deadline);
        meetings.put(meeting.getInteger("meeting_id"), meeting);
        JSONObject data = new JSONObject(true);
        data.put("meeting_id", meeting.getIntValue("meeting_id"));
        return data;
    }

    private Object meetingList(HttpExchange ex, JSONObject user, Map<String, String> query) {
        int status = Integer.parseInt(query.getOrDefault("meeting_status", "0").trim());
        int limit = Math.max(1, Integer.parseInt(query.getOrDefault("limit", "20").trim()));
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1").trim()));
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject meeting : meetings.values()) {
            if (meeting.getIntValue("owner_id") == user.getIntValue("user_id")
                    && (status == 0 || meeting.getIntValue("status") == status)) {
                mine.add(0, meeting);   // newest first
            }
        }
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(mine.size(), page * limit); i++) {
            JSONObject meeting = mine.get(i);
            JSONObject item = new JSONObject(true);
            item.put("meeting_id", meeting.getIntValue("meeting_id"));
            item.put("meeting_img_url", absolute(ex, meeting.getString("meeting_img_url")));
            item.put("meeting_subject", meeting.getString("meeting_subject"));
            item.put("apply_num", applyNum(meeting));
            item.put("status", meeting.getIntValue("status"));
            result.add(item);
        }
        JSONObject data = new JSONObject(true);
        data.put("result", result);
        return data;
    }

    private Object meetingDetail(HttpExchange ex, JSONObject meeting) {
        JSONObject data = new JSONObject(true);
        data.put("meeting_id", meeting.getIntValue("meeting_id"));
        data.put("meeting_subject", meeting.getString("meeting_subject"));
        data.put("address", meeting.getString("address"));
        data.put("meeting_img_url", absolute(ex, meeting.getString("meeting_img_url")));
        data.put("apply_num", applyNum(meeting));
        data.put("expected_apply_num", meeting.getIntValue("expected_apply_num"));
        data.put("start_time", meeting.getLongValue("start_time"));
        data.put("end_time", meeting.getLongValue("end_time"));
        data.put("trip_submit_deadline", meeting.getLongValue("trip_submit_deadline"));
        data.put("status", meeting.getIntValue("status"));
        return data;
    }

    /** Applicants are the distinct guest phones among the meeting's trip orders. */
    private int applyNum(JSONObject meeting) {
        Set<String> phones = new HashSet<>();
        for (JSONObject order : orders) {
            if (order.getIntValue("meeting_id") == meeting.getIntValue("meeting_id")) {
                phones.add(order.getString("telephone"));
            }
        }
        return phones.size();
    }

    private JSONObject meeting(int meetingId) {
        JSONObject meeting = meetings.get(meetingId);
        if (meeting == null) {
            throw new ApiError(404, "会议不存在");
        }
        return meeting;
    }

    private JSONObject ownMeeting(JSONObject user, int meetingId) {
        JSONObject meeting = meetings.get(meetingId);
        if (meeting == null || meeting.getIntValue("owner_id") != user.getIntValue("user_id")) {
            throw new ApiError(404, "会议不存在");
        }
        return meeting;
    }

    // ---- guests, cars and trips ----

    private static boolean assigned(JSONObject order) {
        String model = order.getString("car_model");
        return model != null && !model.isEmpty();
    }

    private Object guestList(JSONObject meeting, boolean wantAssigned, Map<String, String> query) {
        String name = query.getOrDefault("q_name", "").trim().toLowerCase();
        int limit = Math.max(1, Integer.parseInt(query.getOrDefault("limit", "50").trim()));
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1").trim()));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject order : orders) {
            if (order.getIntValue("meeting_id") == meeting.getIntValue("meeting_id")
                    && assigned(order) == wantAssigned
                    && order.getString("passenger").toLowerCase().contains(name)) {
                found.add(pick(order, GUEST_KEYS.length));
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("result", new JSONArray(new ArrayList<>(
                found.subList(Math.min(found.size(), (page - 1) * limit), Math.min(found.size(), page * limit)))));
        return data;
    }

    private Object carList() {
        JSONObject data = new JSONObject(true);
        for (String type : cars.keySet()) {
            JSONArray list = new JSONArray();
            for (Object o : cars.getJSONArray(type)) {
                JSONObject car = new JSONObject(true);
                car.put("car_id", ((JSONObject) o).getIntValue("car_id"));
                car.put("car_name", ((JSONObject) o).getString("car_name"));
                list.add(car);
            }
            data.put(type, list);
        }
        return data;
    }

    /** Finds a car by id (within the type when the type is 1 or 2) or else by name; null if none. */
    private JSONObject findCar(int carType, Integer carId, String carName) {
        for (String type : cars.keySet()) {
            for (Object o : cars.getJSONArray(type)) {
                JSONObject car = (JSONObject) o;
                boolean typeFits = carType == 0 || type.equals(String.valueOf(carType));
                if (carId != null ? typeFits && car.getIntValue("car_id") == carId
                        : car.getString("car_name").equals(carName)) {
                    return car;
                }
            }
        }
        return null;
    }

    private Object assignTrips(JSONObject user, JSONObject body) {
        JSONObject meeting = ownMeeting(user, body.getIntValue("meeting_id"));
        JSONArray infos = body.getJSONArray("guest_trip_info");
        if (infos == null || infos.isEmpty()) {
            throw new ApiError(400, "请选择嘉宾");
        }
        // Check every entry first, so a bad one changes nothing.
        List<Object[]> changes = new ArrayList<>();
        for (Object o : infos) {
            JSONObject info = (JSONObject) o;
            JSONObject order = order(text(info, "order_no"), meeting);
            int carType = info.getIntValue("car_type");
            if (carType < 0 || carType > 2) {
                throw new ApiError(400, "用车类型错误");
            }
            Integer carId = info.getInteger("car_id");
            JSONObject car = findCar(carType, carId, text(info, "car_model"));
            if (carId != null && car == null) {
                throw new ApiError(404, "车辆不存在");
            }
            for (String type : cars.keySet()) {
                if (carType == 0 && cars.getJSONArray(type).contains(car)) {
                    carType = Integer.parseInt(type);
                }
            }
            String model = text(info, "car_model");
            if (model.isEmpty() && car != null) {
                model = car.getString("car_name");
            }
            if (model.isEmpty()) {
                throw new ApiError(400, "请选择车辆");
            }
            changes.add(new Object[] {order, carType, model, car});
        }
        for (Object[] change : changes) {
            JSONObject order = (JSONObject) change[0];
            JSONObject car = (JSONObject) change[3];
            order.put("car_type", change[1]);
            order.put("car_model", change[2]);
            order.put("plate_number", car == null ? null : car.getString("plate_number"));
            order.put("driver_name", car == null ? null : car.getString("driver_name"));
            order.put("driver_phone", car == null ? null : car.getString("driver_phone"));
            order.put("order_status", 1);
        }
        return null;
    }

    private Object searchTrips(JSONObject user, Map<String, String> query) {
        String key = query.getOrDefault("q_name", "").trim().toLowerCase();
        JSONArray list = new JSONArray();
        for (JSONObject order : orders) {
            JSONObject meeting = meetings.get(order.getIntValue("meeting_id"));
            if (meeting != null && meeting.getIntValue("owner_id") == user.getIntValue("user_id")
                    && (order.getString("passenger").toLowerCase().contains(key)
                        || order.getString("telephone").contains(key))) {
                JSONObject item = pick(order, 10);
                item.put("meeting_subject", meeting.getString("meeting_subject"));
                item.put("start_time", meeting.getLongValue("start_time"));
                item.put("end_time", meeting.getLongValue("end_time"));
                list.add(item);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("order_list", list);
        return data;
    }

    private Object cancelTrip(JSONObject user, Map<String, String> query, JSONObject body) {
        String orderNo = query.getOrDefault("order_no", text(body, "order_no"));
        JSONObject order = ownOrder(user, orderNo);
        orders.removeIf(o -> o == order);
        return null;
    }

    private Object changeTrip(JSONObject user, Map<String, String> query, JSONObject body) {
        String orderNo = query.getOrDefault("order_no", text(body, "order_no"));
        JSONObject order = ownOrder(user, orderNo);
        int tripType = body.containsKey("trip_type") ? body.getIntValue("trip_type") : order.getIntValue("trip_type");
        String tripNumber = text(body, "trip_number").trim();
        long tripTime = body.getLongValue("trip_time");
        if (tripType != 1 && tripType != 2) {
            throw new ApiError(400, "行程类型错误");
        }
        if (tripNumber.isEmpty()) {
            throw new ApiError(400, "请输入航班号/高铁车次");
        }
        if (tripTime <= 0) {
            throw new ApiError(400, "请选择行程时间");
        }
        order.put("trip_type", tripType);
        order.put("trip_number", tripNumber);
        order.put("trip_time", tripTime);
        return null;
    }

    /** The order of that number in the given meeting. */
    private JSONObject order(String orderNo, JSONObject meeting) {
        if (orderNo.isEmpty()) {
            throw new ApiError(400, "缺少订单号");
        }
        for (JSONObject order : orders) {
            if (order.getString("order_no").equals(orderNo)
                    && order.getIntValue("meeting_id") == meeting.getIntValue("meeting_id")) {
                return order;
            }
        }
        throw new ApiError(404, "订单不存在：" + orderNo);
    }

    private JSONObject ownOrder(JSONObject user, String orderNo) {
        if (orderNo.isEmpty()) {
            throw new ApiError(400, "缺少订单号");
        }
        for (JSONObject order : orders) {
            JSONObject meeting = meetings.get(order.getIntValue("meeting_id"));
            if (order.getString("order_no").equals(orderNo)
                    && meeting != null && meeting.getIntValue("owner_id") == user.getIntValue("user_id")) {
                return order;
            }
        }
        throw new ApiError(404, "订单不存在：" + orderNo);
    }

    /** A copy of the first count guest keys of an order, leaving out absent ones. */
    private static JSONObject pick(JSONObject order, int count) {
        JSONObject item = new JSONObject(true);
        for (int i = 0; i < count; i++) {
            if (order.get(GUEST_KEYS[i]) != null) {
                item.put(GUEST_KEYS[i], order.get(GUEST_KEYS[i]));
            }
        }
        return item;
    }

    // ---- images ----

    private byte[] image(String key) {
        byte[] bytes = images.get(key);
        if (bytes == null && seedImages.contains(key)) {
            bytes = solidJpeg(Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
            images.put(key, bytes);
        }
        return bytes;
    }

    private static byte[] solidJpeg(Color color) {
        BufferedImage image = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB);
        int rgb = color.getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- helpers ----

    /** The user of the request's token; fails with 401 for a missing or unknown one. */
    private JSONObject user(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
        Integer userId = token == null ? null : tokens.get(token.trim());
        if (userId == null || !users.containsKey(userId)) {
            throw new ApiError(401, "登录已失效，请重新登录");
        }
        return users.get(userId);
    }

    private JSONObject userByPhone(String phone) {
        for (JSONObject user : users.values()) {
            if (user.getString("phone").equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private static String text(JSONObject body, String key) {
        String value = body.getString(key);
        return value == null ? "" : value;
    }

    private static JSONObject jsonBody(byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JSONObject();
        }
        try {
            JSONObject body = JSON.parseObject(text);
            return body == null ? new JSONObject() : body;
        } catch (RuntimeException e) {
            throw new ApiError(400, "请求格式错误");
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
    }

    /** Seeded image urls are stored as paths on this server; uploaded ones are already absolute. */
    private String absolute(HttpExchange ex, String url) {
        return url != null && url.startsWith("/") ? baseUrl(ex) + url : url;
    }

    /**
     * Parses a query: pairs split on '&', empty ones skipped, a key without '=' gets "", '+' is a
     * space, and % escapes are read as UTF-8.
     */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!key.isEmpty()) {
                query.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return query;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String partText(Map<String, byte[]> parts, String name) {
        byte[] value = parts.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8).trim();
    }

    /** Splits a multipart/form-data body into its parts' bytes, by part name; "" holds the first file part. */
    private static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!boundary.find()) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, blankLine, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            Matcher name = namePattern.matcher(headers);
            if (name.find()) {
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, end));
                parts.put(name.group(1), content);
                if (headers.toLowerCase().contains("filename=")) {
                    parts.putIfAbsent("", content);     // the first file part, whatever its name
                }
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
