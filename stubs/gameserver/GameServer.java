/*
 * Stand-in for the game's server (the SDK_URL server). It runs on 127.0.0.1 and keeps its state
 * (accounts, binds, email codes, orders, roles, activated devices) in memory, so the SDK can be
 * run and tested on this machine. Requests and replies are encrypted with the SDK's own
 * app.crypto classes.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.crypto.AesCbcFacade;
import app.crypto.Md5Hasher;
import app.crypto.ParamEncoder;

/**
 * Serves the SDK's HTTP endpoints on 127.0.0.1. handle merges form parameters from the query and
 * body, decrypts the JSON in "p" with a key made from "ts", and then answer dispatches by path to
 * a handler; decrypting and answering happen under the class lock, and the handlers share the
 * static stores of accounts, codes, orders, activations and roles. success wraps reply data
 * encrypted with a key from the current second, and refuse replies with code 1; an unknown path
 * gets status 404. The path share.png skips decryption and returns a generated image. start calls
 * reset only when the port differs from the last one, which fills the default cfg, share and
 * products, so those defaults appear after the first start on a nonzero port.
 */
public class GameServer {

    public static final int DEFAULT_PORT = 18765;
    public static final String SHARE_IMAGE_PATH = "share.png";

    /** Sent as "cfg" by init/index. Tests may change these. */
    public static final Map<String, Object> cfg = new ConcurrentHashMap<>();
    /** Sent as "share" by init/index. Tests may change these. */
    public static final Map<String, Object> share = new ConcurrentHashMap<>();
    /** The price table of pay/make_order, by cp_product_id. Tests may change it. */
    public static final Map<String, Product> products = new ConcurrentHashMap<>();
    /** Test hook: how many init/index requests to refuse (code 1) before answering. */
    public static volatile int refuseInits;

    private static final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final List<JSONObject> activations = new ArrayList<>();
    private static final List<JSONObject> roles = new ArrayList<>();
    private static final Random random = new Random();

    private static HttpServer server;
    private static int port;
    private static int nextUserId;
    private static int nextOrderId;

    public static class Product {
        public final String amount;
        public final String channelProductId;

        public Product(String amount, String channelProductId) {
            this.amount = amount;
            this.channelProductId = channelProductId;
        }
    }

    public static class Account {
        public final int userId;
        public final String userName;
        public long regTime;
        public String password;
        /** True while the password is one the stand-in made (guest, Google, Facebook accounts). */
        public boolean generatedPassword;
        public String email;
        /** The device whose guest account this is (mode 9), or null. */
        public String customerId;
        /** Bound third-party ids by mode (3 Google, 4 Facebook). */
        public final Map<Integer, String> openids = new HashMap<>();

        Account(int userId, String userName, String password) {
            this.userId = userId;
            this.userName = userName;
            this.password = password;
            this.regTime = System.currentTimeMillis() / 1000;
        }
    }

    public static class Order {
        public final String orderId;
        public final int userId;
        public final String cpOrderId;
        public final String cpProductId;
        public final String amount;
        public final String channelProductId;
        /** The whole pay/make_order request. */
        public final JSONObject request;
        public boolean paid;

        Order(String orderId, int userId, String cpProductId, Product product, JSONObject request) {
            this.orderId = orderId;
            this.userId = userId;
            this.cpOrderId = request.optString("cp_order_id");
            this.cpProductId = cpProductId;
            this.amount = product.amount;
            this.channelProductId = product.channelProductId;
            this.request = request;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : portFromConfig();
        start(port);
        System.out.println("[gameserver] listening on http://127.0.0.1:" + port + "/");
    }

    /** The port of SDK_URL in src/main/assets/vndjgpsdkconf.ini, or DEFAULT_PORT. */
    static int portFromConfig() throws IOException {
        Path ini = Paths.get("src/main/assets/vndjgpsdkconf.ini");
        if (!Files.exists(ini)) {
            return DEFAULT_PORT;
        }
        for (String line : Files.readAllLines(ini, StandardCharsets.UTF_8)) {
            if (line.startsWith("SDK_URL=")) {
                int port = new URL(line.substring("SDK_URL=".length()).trim()).getPort();
                return port == -1 ? DEFAULT_PORT : port;
            }
        }
        return DEFAULT_PORT;
    }

    /** Starts the server; does nothing if it is already running. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        // Started again on the same port (after stop()), it keeps its state, as a real server does.
        if (GameServer.port != port) {
            GameServer.port = port;
            reset();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", GameServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Forgets all accounts, codes, orders, roles and devices, and restores the settings. */
    public static synchronized void reset() {
        accounts.clear();
        codes.clear();
        orders.clear();
        activations.clear();
        roles.clear();
        nextUserId = 10001;
        nextOrderId = 1;
        refuseInits = 0;

        cfg.clear();
        cfg.put("show_float_view", 1);
        cfg.put("show_kefu", 1);
        cfg.put("log_debug", 0);
        cfg.put("sand_box_mode", 0);
        cfg.put("cut_pay", 0);
        cfg.put("show_appraise", 0);
        cfg.put("report_type", "1");
        cfg.put("float_pay_status", 0);
        cfg.put("update_level", 0);
        cfg.put("update_way", 0);
        cfg.put("update_msg", "");
        cfg.put("update_url", "");

        share.clear();
        share.put("share_url", "http://127.0.0.1:" + port + "/share");
        share.put("share_title", "Play with me");
        share.put("share_image", "http://127.0.0.1:" + port + "/" + SHARE_IMAGE_PATH);
        share.put("invitation", "INVITE1");
        share.put("fans_url", "http://127.0.0.1:" + port + "/fans");

        products.clear();
        products.put("gem_60", new Product("0.99", "com.bradalia.gem60"));
        products.put("gem_300", new Product("4.99", "com.bradalia.gem300"));
    }

    public static int port() {
        return port;
    }

    /** The last email code made for this address (email or user name), or null. */
    public static synchronized String codeFor(String address) {
        return codes.get(address);
    }

    /** Every log/active request, oldest first. */
    public static synchronized List<JSONObject> activations() {
        return new ArrayList<>(activations);
    }

    /** How many times log/active was called for this customer_id. */
    public static synchronized int activationCount(String customerId) {
        int count = 0;
        for (JSONObject device : activations) {
            if (device.optString("customer_id").equals(customerId)) {
                count++;
            }
        }
        return count;
    }

    /** Every role/add, role/login and role/level request, oldest first, with "action" added. */
    public static synchronized List<JSONObject> roles() {
        return new ArrayList<>(roles);
    }

    public static synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    public static synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    public static synchronized Account account(int userId) {
        return accounts.get(userId);
    }

    public static synchronized Account accountByName(String userName) {
        for (Account a : accounts.values()) {
            if (a.userName.equals(userName)) {
                return a;
            }
        }
        return null;
    }

    public static synchronized Account accountByEmail(String email) {
        for (Account a : accounts.values()) {
            if (email.equals(a.email)) {
                return a;
            }
        }
        return null;
    }

    public static synchronized Account accountByOpenid(int mode, String openid) {
        for (Account a : accounts.values()) {
            if (openid.equals(a.openids.get(mode))) {
                return a;
            }
        }
        return null;
    }

    private static Account guestAccount(String customerId) {
        for (Account a : accounts.values()) {
            if (customerId.equals(a.customerId)) {
                return a;
            }
        }
        return null;
    }

    private static Account newAccount(String userName, String password) {
        Account a = new Account(nextUserId++, userName, password);
        accounts.put(a.userId, a);
        return a;
    }

    private static Account newGeneratedAccount(String prefix) {
        Account a = newAccount(prefix + nextUserId, randomText(8));
        a.generatedPassword = true;
        return a;
    }

    private static String randomText(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** The account named by the request's user_id (sent as a string or a number), or null. */
    private static Account requestUser(JSONObject req) {
        try {
            return accounts.get(Integer.parseInt(req.optString("user_id")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- HTTP ----

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.equals(SHARE_IMAGE_PATH)) {
                send(exchange, 200, "image/png", shareImage());
                return;
            }
            Map<String, String> params = formParams(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            params.putAll(formParams(body));

            JSONObject reply;
            int status = 200;
            synchronized (GameServer.class) {
                JSONObject req = decryptRequest(params);
                if (req == null) {
                    reply = refuse("bad request");
                } else {
                    reply = answer(path, req);
                }
                if (reply == null) {
                    status = 404;
                    reply = refuse("unknown path: " + path);
                }
            }
            send(exchange, status, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> formParams(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] shareImage() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x3F51B5));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- protocol ----

    private static String keyFor(String ts) {
        String md5 = Md5Hasher.md5(ts);
        return ParamEncoder.compressKey(md5 + md5);
    }

    /** The JSON inside "p", decrypted with the key of "ts", or null if it cannot be read. */
    private static JSONObject decryptRequest(Map<String, String> params) {
        String ts = params.get("ts");
        String p = params.get("p");
        if (ts == null || p == null || p.isEmpty()) {
            return null;
        }
        String json = AesCbcFacade.decryptAes(p, keyFor(ts));
        if (json == null) {
            return null;
        }
        // The cipher zero-pads the plaintext to whole blocks.
        int end = json.length();
        while (end > 0 && json.charAt(end - 1) == '\0') {
            end--;
        }
        try {
            return new JSONObject(json.substring(0, end));
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject success(JSONObject data) throws JSONException {
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject wrapped = new JSONObject();
        wrapped.put("d", AesCbcFacade.encryptAes(data.toString(), keyFor(ts)));
        wrapped.put("ts", ts);
        JSONObject reply = new JSONObject();
        reply.put("code", 0);
        reply.put("msg", "success");
        reply.put("data", wrapped);
        return reply;
    }

    private static JSONObject refuse(String msg) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("code", 1);
        reply.put("msg", msg);
        return reply;
    }

    /** The reply to a request on this path, or null for an unknown path. */
    private static JSONObject answer(String path, JSONObject req) throws JSONException {
        switch (path) {
            case "init/index":
                if (refuseInits > 0) {
                    refuseInits--;
                    return refuse("init refused");
                }
                return init();
            case "log/active":
                activations.add(req);
                return success(new JSONObject());
            case "user/login":
                return login(req);
            case "user/oauth":
                return oauth(req);
            case "user/get_binds":
                return getBinds(req);
            case "user/bind_oauth":
                return bindOauth(req);
            case "email/send":
                return sendEmail(req);
            case "user/bind_mail":
                return bindMail(req);
            case "user/forgot_check":
                return forgotCheck(req);
            case "index/user/forgot_pwd":
                return forgotPwd(req);
            case "user/del_login_account":
                return deleteAccount(req);
            case "pay/make_order":
                return makeOrder(req);
            case "notify/goole":
                return notifyPaid(req);
            case "role/add":
                return role("add", req);
            case "role/login":
                return role("login", req);
            case "role/level":
                return role("level", req);
            default:
                return null;
        }
    }

    private static JSONObject init() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("cfg", new JSONObject(cfg));
        data.put("share", new JSONObject(share));
        return success(data);
    }

    private static String sign(Account a, long timestamp) {
        return Md5Hasher.md5(a.userId + ":" + timestamp);
    }

    /** The user data UserInfo.fromJson reads. */
    private static JSONObject loggedIn(Account a, boolean registered) throws JSONException {
        long timestamp = System.currentTimeMillis() / 1000;
        JSONObject user = new JSONObject();
        user.put("user_id", a.userId);
        user.put("user_name", a.userName);
        user.put("password", a.password);
        user.put("timestamp", timestamp);
        user.put("sign", sign(a, timestamp));
        user.put("reg_time", a.regTime);
        user.put("cp_user_id", String.valueOf(a.userId));
        user.put("is_register", registered ? 1 : 0);
        return success(user);
    }

    /** Modes 1 (user name) and 2 (email); is_register 1 registers the name. */
    private static JSONObject login(JSONObject req) throws JSONException {
        int mode = req.optInt("mode");
        String userName = req.optString("user_name");
        String password = req.optString("password");
        if (userName.isEmpty() || password.isEmpty()) {
            return refuse("user name and password are required");
        }
        if (req.optInt("is_register") == 1) {
            if (accountByName(userName) != null) {
                return refuse("user name already taken");
            }
            return loggedIn(newAccount(userName, password), true);
        }
        Account a = mode == 2 ? accountByEmail(userName) : accountByName(userName);
        if (a == null || !a.password.equals(password)) {
            return refuse("wrong user name or password");
        }
        return loggedIn(a, false);
    }

    /** Mode 9 is the device's guest account; other modes are the account of that openid. */
    private static JSONObject oauth(JSONObject req) throws JSONException {
        int mode = req.optInt("mode");
        if (mode == 9) {
            String customerId = req.optString("customer_id");
            if (customerId.isEmpty()) {
                return refuse("customer_id is required");
            }
            Account a = guestAccount(customerId);
            if (a != null) {
                return loggedIn(a, false);
            }
            a = newGeneratedAccount("guest");
            a.customerId = customerId;
            return loggedIn(a, true);
        }
        String openid = req.optString("openid");
        if (openid.isEmpty()) {
            return refuse("openid is required");
        }
        Account a = accountByOpenid(mode, openid);
        if (a != null) {
            return loggedIn(a, false);
        }
        a = newGeneratedAccount(mode == 3 ? "google" : mode == 4 ? "facebook" : "oauth");
        a.openids.put(mode, openid);
        return loggedIn(a, true);
    }

    private static JSONObject getBinds(JSONObject req) throws JSONException {
        Account a = requestUser(req);
        if (a == null) {
            return refuse("no such user");
        }
        JSONArray binds = new JSONArray();
        if (a.email != null) {
            binds.put(2);
        }
        for (int mode : a.openids.keySet()) {
            binds.put(mode);
        }
        JSONObject data = new JSONObject();
        data.put("bind_arr", binds);
        return success(data);
    }

    private static JSONObject bindOauth(JSONObject req) throws JSONException {
        Account a = requestUser(req);
        int mode = req.optInt("mode");
        String openid = req.optString("openid");
        if (a == null) {
            return refuse("no such user");
        }
        if (openid.isEmpty()) {
            return refuse("openid is required");
        }
        Account holder = accountByOpenid(mode, openid);
        if (holder != null && holder != a) {
            return refuse("this account is already bound to another user");
        }
        if (holder == null && a.openids.containsKey(mode)) {
            return refuse("this user is already bound to another account of that kind");
        }
        a.openids.put(mode, openid);
        return success(new JSONObject());
    }

    /** Makes a code for the address; no mail can be sent, so it is written to the console. */
    private static JSONObject sendEmail(JSONObject req) throws JSONException {
        String address = req.optString("email");
        String sendType = req.optString("send_type");
        if (address.isEmpty()) {
            return refuse("email is required");
        }
        if (sendType.equals("forgot_pwd") && accountByEmail(address) == null && accountByName(address) == null) {
            return refuse("no account with this email");
        }
        if (sendType.equals("bind_mail")) {
            Account holder = accountByEmail(address);
            if (holder != null && holder != requestUser(req)) {
                return refuse("this email is already bound to another user");
            }
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(address, code);
        System.out.println("[gameserver] " + sendType + " code for " + address + ": " + code);
        return success(new JSONObject());
    }

    private static boolean codeMatches(String address, String code) {
        return !code.isEmpty() && code.equals(codes.get(address));
    }

    /**
     * Binds the email to the user. Its password becomes the account's password only where the
     * player never chose one; a registered account keeps its own, and its email logs in with it.
     */
    private static JSONObject bindMail(JSONObject req) throws JSONException {
        Account a = requestUser(req);
        String email = req.optString("email");
        String password = req.optString("password");
        if (a == null) {
            return refuse("no such user");
        }
        if (!codeMatches(email, req.optString("code"))) {
            return refuse("wrong verification code");
        }
        Account holder = accountByEmail(email);
        if (holder != null && holder != a) {
            return refuse("this email is already bound to another user");
        }
        codes.remove(email);
        a.email = email;
        if (!password.isEmpty() && a.generatedPassword) {
            a.password = password;
            a.generatedPassword = false;
        }
        return success(new JSONObject());
    }

    private static JSONObject forgotCheck(JSONObject req) throws JSONException {
        if (!codeMatches(req.optString("email"), req.optString("code"))) {
            return refuse("wrong verification code");
        }
        return success(new JSONObject());
    }

    /** "email" is the account's email or user name. */
    private static JSONObject forgotPwd(JSONObject req) throws JSONException {
        String address = req.optString("email");
        String newPwd = req.optString("new_pwd");
        if (!codeMatches(address, req.optString("code"))) {
            return refuse("wrong verification code");
        }
        if (newPwd.isEmpty() || !newPwd.equals(req.optString("confirm_pwd"))) {
            return refuse("the two passwords do not match");
        }
        Account a = accountByEmail(address);
        if (a == null) {
            a = accountByName(address);
        }
        if (a == null) {
            return refuse("no account with this email");
        }
        codes.remove(address);
        a.password = newPwd;
        return success(new JSONObject());
    }

    private static JSONObject deleteAccount(JSONObject req) throws JSONException {
        Account a = requestUser(req);
        if (a == null) {
            return refuse("no such user");
        }
        if (!sign(a, req.optLong("timestamp")).equals(req.optString("sign"))) {
            return refuse("bad sign");
        }
        accounts.remove(a.userId);
        return success(new JSONObject());
    }

    private static JSONObject makeOrder(JSONObject req) throws JSONException {
        Account a = requestUser(req);
        String productId = req.optString("cp_product_id");
        Product product = products.get(productId);
        if (a == null) {
            return refuse("no such user");
        }
        if (product == null) {
            return refuse("unknown product: " + productId);
        }
        Order order = new Order("GS" + (100000 + nextOrderId++), a.userId, productId, product, req);
        orders.put(order.orderId, order);
        JSONObject data = new JSONObject();
        data.put("order_id", order.orderId);
        data.put("amount_pay", order.amount);
        data.put("channel_product_id", order.channelProductId);
        return success(data);
    }

    private static JSONObject notifyPaid(JSONObject req) throws JSONException {
        Order order = orders.get(req.optString("order_id"));
        if (order == null) {
            return refuse("unknown order");
        }
        order.paid = true;
        JSONObject data = new JSONObject();
        data.put("order_id", order.orderId);
        return success(data);
    }

    private static JSONObject role(String action, JSONObject req) throws JSONException {
        req.put("action", action);
        roles.add(req);
        return success(new JSONObject());
    }
}
