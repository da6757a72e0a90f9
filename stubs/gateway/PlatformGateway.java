/*
 * Stand-in for the platform gateway, the sign-in and billing server that YeahUserManager posts to.
 * That server is not part of this project: this small HTTP server on loopback answers every path
 * the app calls, in the JSON form it reads ({"error_code", "error_msg", "response"}), with the
 * accounts kept in memory. Verification codes are printed on stdout (they stand for the SMS or
 * mail). Billing never takes money: balances stay 0 unless a test sets one, card orders add
 * nothing, and web and Alipay orders stay unpaid.
 *
 * Run alone:  mvn -q compile exec:java -Dexec.mainClass=gateway.PlatformGateway -Dexec.classpathScope=compile
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * handle reads the query and the URL-encoded body of each request. A /pay/ path shows an order's
 * paid state as HTML, and token.html checks app_id and then an MD5 over the body's other fields,
 * sorted by key as "k=v&" pairs with the app secret appended; a match issues a token that lasts
 * 7200 s. Every other API path needs a live access_token in the query before the synchronized
 * api() dispatches on the call name. Accounts are matched by user name, mobile or e-mail,
 * verification codes are keyed "account|purpose" and removed when used, and each login issues a
 * fresh session id that the anti-addiction calls look up. Replies go out with HTTP status 200, and
 * the outcome is in error_code.
 */
public class PlatformGateway {
    public static final String SETTINGS = "src/main/assets/yeahconfig.properties";
    private static final String API = "/api/sdk/";
    private static final int TOKEN_LIFETIME = 7200;

    private final String appId;
    private final String appSecret;
    private final int port;
    private HttpServer server;
    private final Random random = new Random();

    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Integer> connects = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private int nextUid = 1000;

    static class Account {
        int uid;
        String username;
        String password;
        String mobile = "";
        String email = "";
        boolean guest;
        String sessionId;
        String realName = "";
        String idCard = "";
        int balance;
    }

    static class Order {
        String number;
        boolean paid;
    }

    public PlatformGateway(String appId, String appSecret, int port) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.port = port;
    }

    /** The gateway of the app's settings file: its app id, app secret and the port of gateWay. */
    public static PlatformGateway fromSettings(String path) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            settings.load(in);
        }
        int port = URI.create(settings.getProperty("gateWay")).getPort();
        return new PlatformGateway(settings.getProperty("appId"), settings.getProperty("appSecret"), port);
    }

    public static void main(String[] args) throws IOException {
        PlatformGateway gateway = fromSettings(args.length > 0 ? args[0] : SETTINGS);
        gateway.start();
        System.out.println("platform gateway on http://127.0.0.1:" + gateway.port + "/");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The last verification code sent to an account (what the SMS or mail would have said). */
    public String sentCode(String account) {
        for (Map.Entry<String, String> entry : codes.entrySet()) {
            if (entry.getKey().startsWith(account + "|")) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** Sets a user's balance in yuan: billing here never adds money, so only a test does. */
    public void setBalance(String username, int yuan) {
        find(username).balance = yuan;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Map<String, String> body = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String reply;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/pay/")) {
                Order order = orders.get(path.substring("/pay/".length()));
                type = "text/html; charset=utf-8";
                reply = "<html><body><p>订单 " + (order == null ? "?" : order.number) + ": "
                        + (order != null && order.paid ? "已支付" : "未支付") + "</p></body></html>";
            } else if (!path.startsWith(API)) {
                reply = refuse(404, "not found").toString();
            } else if (path.equals(API + "token.html")) {
                reply = token(body).toString();
            } else if (!validToken(query.get("access_token"))) {
                reply = refuse(408, "access_token无效").toString();
            } else {
                reply = api(path.substring(API.length()), body).toString();
            }
        } catch (JSONException e) {
            reply = "{}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject token(Map<String, String> body) throws JSONException {
        if (!appId.equals(body.get("app_id"))) {
            return refuse(403, "app_id错误");
        }
        TreeMap<String, String> signed = new TreeMap<>(body);
        String sign = signed.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        if (sign == null || !sign.equals(md5(text + appSecret))) {
            return refuse(403, "签名错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, System.currentTimeMillis() / 1000 + TOKEN_LIFETIME);
        return ok(new JSONObject().put("access_token", token).put("expires_in", TOKEN_LIFETIME));
    }

    private boolean validToken(String token) {
        Long expires = token == null ? null : tokens.get(token);
        return expires != null && expires > System.currentTimeMillis() / 1000;
    }

    private synchronized JSONObject api(String call, Map<String, String> p) throws JSONException {
        Account account;
        switch (call) {
            case "register":
                if (blank(p.get("username")) || blank(p.get("password"))) {
                    return refuse(400, "用户名和密码不能为空");
                }
                if (find(p.get("username")) != null) {
                    return refuse(409, "用户名已存在");
                }
                return login(create(p.get("username"), p.get("password"), false));
            case "fast_register":
                String guestName = "guest" + (nextUid + 1);
                return login(create(guestName, guestName, true));
            case "login":
                account = find(p.get("username"));
                if (account == null || !account.password.equals(p.get("password"))) {
                    return refuse(401, "用户名或密码错误");
                }
                return login(account);
            case "verification_code":
                return sendCode(p.get("account"), p.get("verify_type"));
            case "verification_register":
                if (!useCode(p.get("account"), "register", p.get("verification_code"))) {
                    return refuse(402, "验证码错误");
                }
                if (find(p.get("account")) != null) {
                    return refuse(409, "手机号已注册");
                }
                account = create(p.get("account"), p.get("password"), false);
                account.mobile = p.get("account");
                return login(account);
            case "reset_password":
                account = find(p.get("username"));
                if (account == null || !account.password.equals(p.get("oldpassword"))) {
                    return refuse(401, "原密码错误");
                }
                account.password = p.get("newpassword");
                return ok(new JSONObject().put("uid", account.uid));
            case "bind_account":
                return bind(p);
            case "unbind_account":
                account = find(p.get("account"));
                if (account == null || !useCode(p.get("account"), "unbind_account", p.get("verification_code"))) {
                    return refuse(402, "验证码错误");
                }
                if (p.get("account").equals(account.mobile)) {
                    account.mobile = "";
                } else {
                    account.email = "";
                }
                return new JSONObject().put("error_code", 200).put("error_msg", "解绑成功").put("response", new JSONObject());
            case "forgot_password":
                account = find(p.get("account"));
                if (account == null || !useCode(p.get("account"), "forgotpassword", p.get("verification_code"))) {
                    return refuse(402, "验证码错误");
                }
                account.password = p.get("password");
                return ok(new JSONObject().put("uid", account.uid));
            case "user_profile":
                account = find(p.get("username"));
                if (account == null) {
                    return refuse(404, "用户不存在");
                }
                return ok(new JSONObject().put("uid", account.uid).put("username", account.username)
                        .put("mobile", account.mobile).put("email", account.email));
            case "license":
                return ok(new JSONObject().put("license", "license2.0".equals(p.get("ver"))
                        ? "用户协议（第三方版）：使用本游戏即表示同意本协议。"
                        : "用户协议：注册或使用本平台账号即表示同意本协议。"));
            case "check_connect":
                return connects.containsKey(p.get("user_type") + "|" + p.get("user_id"))
                        ? refuse(201, "已绑定") : ok(new JSONObject());
            case "login_connect":
                return loginConnect(p);
            case "anti_addiction/detect.html":
            case "anti_addiction/create.html":
                return antiAddiction(call.endsWith("create.html"), p);
            case "logingame":
                return blank(p.get("username")) || blank(p.get("role_id")) ? refuse(400, "角色信息不完整") : ok(new JSONObject());
            case "phone_connect":
                return ok(new JSONObject());
            case "payment_detect":
                return ok(new JSONObject().put("show_payment", 1));
            case "payment/crtorder":
                return createOrder(p);
            case "get_balance.html":
                account = find(p.get("username"));
                return account == null ? refuse(404, "用户不存在") : ok(new JSONObject().put("balance", account.balance));
            case "prepaid_cards":
                return ok(new JSONObject()
                        .put("yeepay", new JSONArray()
                                .put(card("移动充值卡", "SZX", "^\\d{17}$", "^\\d{18}$", 10, 30, 50, 100))
                                .put(card("联通充值卡", "UNICOM", "^\\d{15}$", "^\\d{19}$", 20, 30, 50, 100)))
                        .put("yeepay_card", new JSONArray()
                                .put(card("骏网一卡通", "JUNNET", "^\\d{16}$", "^\\d{16}$", 5, 10, 30, 100))));
            case "check_payment_result.html":
                Order order = orders.get(String.valueOf(p.get("order_num")));
                return ok(new JSONObject().put("result", order != null && order.paid ? 1 : 0));
            default:
                return refuse(404, "未知接口: " + call);
        }
    }

    private JSONObject sendCode(String target, String purpose) throws JSONException {
        if (blank(target)) {
            return refuse(400, "账号不能为空");
        }
        boolean known = find(target) != null;
        if (("register".equals(purpose) || "bind_account".equals(purpose)) && known) {
            return refuse(409, "该账号已被使用");
        }
        if (("unbind_account".equals(purpose) || "forgotpassword".equals(purpose)) && !known) {
            return refuse(404, "该账号未绑定");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target + "|" + purpose, code);
        System.out.println("verification code for " + target + " (" + purpose + "): " + code);
        return ok(new JSONObject());
    }

    private boolean useCode(String target, String purpose, String code) {
        return code != null && codes.remove(target + "|" + purpose, code);
    }

    private JSONObject bind(Map<String, String> p) throws JSONException {
        Account account = find(p.get("username"));
        if (account == null || !account.password.equals(p.get("password"))) {
            return refuse(401, "密码错误");
        }
        if (!useCode(p.get("account"), "bind_account", p.get("verification_code"))) {
            return refuse(402, "验证码错误");
        }
        if (p.get("account").contains("@")) {
            account.email = p.get("account");
        } else {
            account.mobile = p.get("account");
        }
        if (account.guest && !blank(p.get("newpassword"))) {
            account.password = p.get("newpassword");
            account.guest = false;
        }
        return login(account);
    }

    private JSONObject loginConnect(Map<String, String> p) throws JSONException {
        if (blank(p.get("user_type")) || blank(p.get("user_id")) || blank(p.get("session_id"))) {
            return refuse(400, "授权信息不完整");
        }
        String key = p.get("user_type") + "|" + p.get("user_id");
        Account account = null;
        if (!blank(p.get("username"))) {
            account = find(p.get("username"));
            if (account == null || !account.password.equals(p.get("password"))) {
                return refuse(401, "用户名或密码错误");
            }
            connects.put(key, account.uid);
        } else if (connects.containsKey(key)) {
            account = accounts.get(connects.get(key));
        }
        if (account == null) {
            String name = p.get("user_type") + "_" + p.get("user_id");
            account = create(name, UUID.randomUUID().toString(), false);
            connects.put(key, account.uid);
        }
        return login(account);
    }

    private JSONObject antiAddiction(boolean create, Map<String, String> p) throws JSONException {
        Account account = null;
        for (Account each : accounts.values()) {
            if (each.sessionId != null && each.sessionId.equals(p.get("session_id"))) {
                account = each;
            }
        }
        if (account == null) {
            return refuse(403, "登录已失效");
        }
        if (create) {
            String name = p.get("realname") == null ? "" : p.get("realname").trim();
            String idCard = p.get("identity_card") == null ? "" : p.get("identity_card").trim();
            if (!name.isEmpty() && idCard.matches("^\\d{17}[\\dXx]$")) {
                account.realName = name;
                account.idCard = idCard;
            }
        }
        boolean passed = !account.idCard.isEmpty();
        return ok(new JSONObject().put("show", 1).put("is_pass", passed ? 1 : 0)
                .put("realname", account.realName).put("identity_card", account.idCard));
    }

    private JSONObject createOrder(Map<String, String> p) throws JSONException {
        Account account = find(p.get("username"));
        if (account == null) {
            return refuse(404, "用户不存在");
        }
        String tradeType = String.valueOf(p.get("trade_type"));
        double amount;
        try {
            amount = Double.parseDouble(p.get("amount"));
        } catch (RuntimeException e) {
            return refuse(400, "金额错误");
        }
        Order order = new Order();
        order.number = String.valueOf(System.currentTimeMillis()) + random.nextInt(1000);
        JSONObject response = new JSONObject().put("order_num", order.number);
        switch (tradeType) {
            case "alipay":
                String description = "partner=\"" + appId + "\"&out_trade_no=\"" + order.number
                        + "\"&subject=\"" + p.get("subject") + "\"&total_fee=\"" + p.get("amount") + "\"";
                response.put("gateway", "APP").put("transaction_data", new JSONObject()
                        .put("discription", description).put("sign", md5(description + appSecret)).put("sign_type", "MD5"));
                break;
            case "wechat":
            case "tenpay":
            case "unionpay":
                response.put("gateway", "WEB").put("transaction_data", new JSONObject()
                        .put("url", "http://127.0.0.1:" + port + "/pay/" + order.number));
                break;
            case "yb":
                if (account.balance < amount) {
                    return refuse(405, "余额不足");
                }
                account.balance -= (int) Math.ceil(amount);
                order.paid = true;
                response.put("gateway", "YB");
                break;
            case "yeepay":
            case "yeepay_card":
                if (blank(p.get("card_no")) || blank(p.get("card_pwd"))) {
                    return refuse(400, "卡号和密码不能为空");
                }
                response.put("gateway", "CARD");
                break;
            default:
                return refuse(400, "不支持的支付方式");
        }
        orders.put(order.number, order);
        return ok(response);
    }

    private static JSONObject card(String name, String gateway, String numberRegex, String passwordRegex,
                                   int... prices) throws JSONException {
        JSONArray priceList = new JSONArray();
        for (int price : prices) {
            priceList.put(String.valueOf(price));
        }
        return new JSONObject().put("name", name).put("gateway", gateway)
                .put("card_regular", new JSONArray().put(numberRegex).put(passwordRegex))
                .put("price_list", priceList).put("unit", "元").put("ratio", 1);
    }

    private Account create(String username, String password, boolean guest) {
        Account account = new Account();
        account.uid = ++nextUid;
        account.username = username;
        account.password = password;
        account.guest = guest;
        accounts.put(account.uid, account);
        return account;
    }

    /** The account whose user name, mobile or e-mail is the given one. */
    private Account find(String name) {
        if (blank(name)) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (name.equals(account.username) || name.equals(account.mobile) || name.equals(account.email)) {
                return account;
            }
        }
        return null;
    }

    private JSONObject login(Account account) throws JSONException {
        account.sessionId = UUID.randomUUID().toString().replace("-", "");
        return ok(new JSONObject().put("uid", account.uid).put("username", account.username)
                .put("session_id", account.sessionId).put("is_guest", account.guest ? 1 : 0));
    }

    private static JSONObject ok(JSONObject response) throws JSONException {
        return new JSONObject().put("error_code", 200).put("error_msg", "success").put("response", response);
    }

    private static JSONObject refuse(int code, String message) throws JSONException {
        return new JSONObject().put("error_code", code).put("error_msg", message).put("response", new JSONObject());
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
