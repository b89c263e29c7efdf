// Stand-in for the shop's server: Java's built-in HTTP server on loopback, holding members, verify
// codes (texted: kept in its SMS outbox, never in a reply), sessions, carts and orders in memory.
// Form posts in, JSON out: code "0" for success, another code with a msg for a refusal. Config
// values come from shop.properties beside it.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ShopServer implements HttpHandler {

    private static final String COOKIE = "shopsid";

    private static ShopServer running;

    private final HttpServer http;
    private final Properties config = new Properties();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Member> members = new HashMap<String, Member>();
    private final Map<String, String> verifyCodes = new HashMap<String, String>();
    /** The SMS outbox: the last verify code texted to each phone. */
    private final Map<String, String> sms = new HashMap<String, String>();
    private final Map<String, Member> newMembers = new HashMap<String, Member>();
    private final Map<String, Member> sessions = new HashMap<String, Member>();
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private int nextId = 1;

    static class Member {
        String id, phone, name, loginPwd, pin;
        final List<JSONObject> cart = new ArrayList<JSONObject>();
    }

    static class Order {
        String sn, memberId;
        BigDecimal money;
        boolean paid;
    }

    private ShopServer() throws IOException {
        InputStream in = ShopServer.class.getResourceAsStream("shop.properties");
        config.load(new java.io.InputStreamReader(in, "UTF-8"));
        in.close();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Starts the server once on a free loopback port and returns its address. */
    public static synchronized String start() throws IOException {
        if (running == null) {
            running = new ShopServer();
        }
        return "http://127.0.0.1:" + running.http.getAddress().getPort();
    }

    public static ShopServer get() {
        return running;
    }

    public synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    public synchronized boolean isPaid(String orderSn) {
        Order order = orders.get(orderSn);
        return order != null && order.paid;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            Map<String, String> form = parseForm(exchange);
            synchronized (this) {
                reply = answer(exchange, exchange.getRequestURI().getPath(), form);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject answer(HttpExchange exchange, String path, Map<String, String> form) throws JSONException {
        String step = value(form, "step");
        if (path.equals("/config.jhtml")) {
            JSONObject data = new JSONObject();
            for (String key : config.stringPropertyNames()) {
                data.put(key, config.getProperty(key));
            }
            return ok("").put("data", data);
        } else if (path.equals("/shop/register/phone.jhtml")) {
            return register(step, form);
        } else if (path.equals("/shop/password/phone_forgetpwd.jhtml")) {
            return forgetPassword(step, form);
        } else if (path.equals("/shop/login/phone.jhtml")) {
            Member member = members.get(value(form, "phoneNumber"));
            if (member == null || !member.loginPwd.equals(value(form, "loginPwd"))) {
                return refuse("手机号或密码错误");
            }
            String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            sessions.put(sid, member);
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
            return ok("登录成功").put("userId", member.id).put("userName", member.phone)
                    .put("name", member.name).put("sid", sid);
        }
        Member member = sessionMember(exchange);
        if (member == null) {
            return refuse("请先登录");
        }
        if (path.equals("/cart/list.jhtml")) {
            BigDecimal total = BigDecimal.ZERO;
            int count = 0;
            for (JSONObject goods : member.cart) {
                int number = goods.getInt("goods_number");
                total = total.add(new BigDecimal(goods.getString("goods_price")).multiply(new BigDecimal(number)));
                count += number;
            }
            return ok("").put("goods_list", new JSONArray(member.cart))
                    .put("total", new JSONObject().put("goods_price", total.toPlainString()))
                    .put("goods_num", count);
        } else if (path.equals("/cart/add.jhtml")) {
            BigDecimal price = amount(value(form, "goods_price"));
            int number = Integer.parseInt(value(form, "number").isEmpty() ? "1" : value(form, "number"));
            if (value(form, "goods_id").isEmpty() || price == null || number <= 0) {
                return refuse("商品信息不正确");
            }
            member.cart.add(new JSONObject().put("goods_id", value(form, "goods_id"))
                    .put("goods_name", value(form, "goods_name")).put("goods_price", price.toPlainString())
                    .put("goods_number", number));
            return ok("已加入购物车");
        } else if (path.equals("/member/order/createoffline.jhtml")) {
            BigDecimal money = amount(value(form, "money"));
            if (money == null) {
                return refuse("支付金额不正确");
            }
            Order order = newOrder(member, money);
            return ok("订单已创建").put("orderSn", order.sn).put("merchantId", value(form, "merchantId"))
                    .put("merchantName", value(form, "merchantName")).put("memberUsername", member.phone)
                    .put("memberName", member.name).put("product", value(form, "memo"))
                    .put("money", money.toPlainString());
        } else if (path.equals("/member/payment/offlinesubmit.jhtml")) {
            Order order = orders.get(value(form, "sn"));
            BigDecimal money = amount(value(form, "money"));
            if (order == null || !order.memberId.equals(member.id)) {
                return refuse("订单不存在");
            } else if (order.paid) {
                return refuse("订单已支付");
            } else if (money == null || money.compareTo(order.money) != 0) {
                return refuse("支付金额与订单不符");
            } else if (!member.pin.equals(value(form, "pin"))) {
                return refuse("支付密码不正确");
            }
            order.paid = true;
            return ok("支付成功");
        } else if (path.equals("/member/recharge/create.jhtml")) {
            BigDecimal money = amount(value(form, "money"));
            if (money == null) {
                return refuse("充值金额不正确");
            }
            return ok("充值订单已创建").put("orderSN", newOrder(member, money).sn);
        }
        return refuse("接口不存在");
    }

    private JSONObject register(String step, Map<String, String> form) throws JSONException {
        String phone = value(form, "phoneNumber");
        if (step.equals("1")) {
            if (phone.isEmpty()) {
                return refuse("手机号不能为空");
            } else if (members.containsKey(phone)) {
                return refuse("该手机号已注册");
            }
            return sendVerifyCode("register:" + phone, phone);
        } else if (step.equals("2")) {
            if (!checkVerifyCode("register:" + phone, form) || members.containsKey(phone)) {
                return refuse("验证码不正确");
            }
            Member member = new Member();
            member.id = String.valueOf(nextId++);
            member.phone = phone;
            newMembers.put(member.id, member);
            return ok("验证成功").put("userId", member.id);
        } else if (step.equals("3")) {
            Member member = newMembers.get(value(form, "userId"));
            JSONObject refusal = checkPasswords(form);
            if (member == null || members.containsKey(member.phone)) {
                return refuse("注册信息已失效，请重新注册");
            } else if (value(form, "name").trim().isEmpty()) {
                return refuse("姓名不能为空");
            } else if (refusal != null) {
                return refusal;
            }
            newMembers.remove(member.id);
            member.name = value(form, "name");
            member.loginPwd = value(form, "loginPwd");
            member.pin = value(form, "pin");
            members.put(member.phone, member);
            return ok("注册成功").put("userName", member.phone);
        }
        return refuse("步骤不正确");
    }

    private JSONObject forgetPassword(String step, Map<String, String> form) throws JSONException {
        String phone = value(form, "phoneNumber");
        if (step.equals("1")) {
            if (!members.containsKey(phone)) {
                return refuse("该手机号未注册");
            }
            return sendVerifyCode("password:" + phone, phone);
        } else if (step.equals("2")) {
            if (!checkVerifyCode("password:" + phone, form) || !members.containsKey(phone)) {
                return refuse("验证码不正确");
            }
            Member member = members.get(phone);
            newMembers.put("password:" + member.id, member);
            return ok("验证成功").put("userId", member.id);
        } else if (step.equals("3")) {
            Member member = newMembers.get("password:" + value(form, "userId"));
            JSONObject refusal = checkPasswords(form);
            if (member == null) {
                return refuse("验证已失效，请重新找回密码");
            } else if (refusal != null) {
                return refusal;
            }
            newMembers.remove("password:" + member.id);
            member.loginPwd = value(form, "loginPwd");
            member.pin = value(form, "pin");
            return ok("密码已重置").put("userName", member.phone);
        }
        return refuse("步骤不正确");
    }

    private JSONObject sendVerifyCode(String key, String phone) throws JSONException {
        String code = String.format("%06d", random.nextInt(1000000));
        verifyCodes.put(key, code);
        sms.put(phone, code);
        return ok("验证码已发送").put("phoneNumber", phone);
    }

    private boolean checkVerifyCode(String key, Map<String, String> form) {
        String code = verifyCodes.get(key);
        if (code == null || !code.equals(value(form, "verifyCode"))) {
            return false;
        }
        verifyCodes.remove(key);
        return true;
    }

    private JSONObject checkPasswords(Map<String, String> form) throws JSONException {
        if (value(form, "loginPwd").trim().length() < 6) {
            return refuse("登录密码长度不能小于6位");
        } else if (!value(form, "pin").matches("[0-9]{6}")) {
            return refuse("支付密码只能是6位数字");
        }
        return null;
    }

    private Order newOrder(Member member, BigDecimal money) {
        Order order = new Order();
        order.sn = String.format("%d%06d", System.currentTimeMillis(), nextId++);
        order.memberId = member.id;
        order.money = money;
        orders.put(order.sn, order);
        return order;
    }

    private Member sessionMember(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(COOKIE) && sessions.containsKey(pair[1])) {
                        return sessions.get(pair[1]);
                    }
                }
            }
        }
        return null;
    }

    private static BigDecimal amount(String text) {
        try {
            BigDecimal value = new BigDecimal(text.trim());
            return value.signum() > 0 ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String value(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value;
    }

    private static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("code", "0").put("msg", msg);
    }

    private static JSONObject refuse(String msg) throws JSONException {
        return new JSONObject().put("code", "1").put("msg", msg);
    }

    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        String text = body.toString("UTF-8") + (query == null ? "" : "&" + query);
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].length() > 0) {
                form.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        return form;
    }

    private static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, "UTF-8");
    }
}
