// Stand-in for the app's online service, which can't be had here: it follows the protocol of
// the app's FCJOnlineAPI with the JDK alone. Users, tokens and purchases live in memory; the
// practices, their words and the dictionary come from the seeded characters and their true
// Cangjie codes below. Start: java stubs/server/standin/ServiceStandIn.java PORT
// (the app then takes -Dfcj.api=http://127.0.0.1:PORT/api/). Tests start it in-process.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ServiceStandIn {
    static final String RETAIL = "零售用戶", STUDENT = "學生帳號", FREE = "免費用戶";
    static final String RADICALS = "日月金木水火土竹戈十大中一弓人心手口尸廿山女田難卜";

    // character, its Cangjie code, its meaning
    static final String[][] CHARACTERS = {
            {"日", "A", "sun"}, {"月", "B", "moon"}, {"明", "AB", "bright"}, {"木", "D", "wood"}, {"林", "DD", "forest"},
            {"你", "ONF", "you"}, {"我", "HQI", "I"}, {"他", "OPD", "he"}, {"好", "VND", "good"}, {"的", "HAPI", "of"},
            {"香", "HDA", "fragrant"}, {"港", "EHBU", "harbour"}, {"電", "MBWU", "electricity"}, {"車", "JWJ", "car"}, {"學", "HBND", "learn"},
            {"人", "O", "person"}, {"大", "K", "big"}, {"天", "MK", "sky"}, {"中", "L", "middle"}, {"口", "R", "mouth"}};

    // id, name, type, free, the first and the last index into CHARACTERS
    static final Object[][] PRACTICES = {
            {"1", "倉頡入門", "cangjie", true, 0, 4}, {"2", "倉頡進階", "cangjie", false, 5, 9},
            {"3", "速成入門", "quick", true, 10, 14}, {"4", "速成進階", "quick", false, 15, 19}};

    static class User {
        String email, password, name, type = FREE, schoolId;
        LocalDate expiry;
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private HttpServer server;

    public ServiceStandIn() {
        User student = new User();
        student.email = "student@school.example";
        student.password = "student123";
        student.name = "陳小明";
        student.type = STUDENT;
        student.schoolId = "S001";
        users.put(student.email, student);
    }

    public static void main(String[] args) throws IOException {
        int port = new ServiceStandIn().start(Integer.parseInt(args[0]));
        System.out.println("stand-in service on http://127.0.0.1:" + port + "/api/");
    }

    /** Starts on the given port (0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/api/";
        Map<String, String> form = form(ex.getRequestBody());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        User user = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "succ");

        if (path.startsWith("img/")) {
            sendImage(ex, path);
            return;
        } else if (path.equals("news")) {
            answer.put("news", "歡迎！今天是 " + LocalDate.now() + "，共有 " + PRACTICES.length + " 個練習。");
        } else if (path.equals("register")) {
            if (users.containsKey(form.get("email"))) {
                answer.put("status", "fail");
            } else {
                User u = new User();
                u.email = form.get("email");
                u.password = form.get("password");
                u.name = form.get("name");
                users.put(u.email, u);
                answer.put("token", newToken(u));
            }
        } else if (path.equals("login")) {
            User u = users.get(form.get("email"));
            String schoolId = form.get("school_id");
            if (u == null || !u.password.equals(form.get("password"))
                    || (schoolId == null ? u.schoolId != null : !schoolId.equals(u.schoolId))) {
                answer.put("status", "fail");
            } else {
                answer.put("token", newToken(u));
                answer.put("account_type", u.type);
                answer.put("expired_date", expiry(u));
            }
        } else if (path.equals("user")) {
            if (user == null) {
                answer.put("status", "fail");
            } else {
                answer.put("account_type", user.type);
                answer.put("email", user.email);
                answer.put("name", user.name);
                answer.put("photo", base + "img/photo.png");
                answer.put("expired_date", expiry(user));
            }
        } else if (path.equals("practice")) {
            List<Object> practices = new ArrayList<>();
            for (Object[] p : PRACTICES) {
                Map<String, Object> practice = new LinkedHashMap<>();
                practice.put("id", p[0]);
                practice.put("name", p[1]);
                practice.put("type", p[2]);
                practice.put("active", active(p, user));
                practices.add(practice);
            }
            answer.put("practices", practices);
        } else if (path.startsWith("practice/")) {
            Object[] practice = null;
            for (Object[] p : PRACTICES) {
                if (p[0].equals(path.substring("practice/".length()))) {
                    practice = p;
                }
            }
            if (practice == null || !active(practice, user)) {
                answer.put("status", "fail");
                answer.put("words", new ArrayList<>());
            } else {
                List<Object> words = new ArrayList<>();
                for (int i = (Integer) practice[4]; i <= (Integer) practice[5]; i++) {
                    String[] c = CHARACTERS[i];
                    String image = base + "img/" + c[0].codePointAt(0);
                    Map<String, Object> word = new LinkedHashMap<>();
                    word.put("id", String.valueOf(i + 1));
                    word.put("name", c[0]);
                    word.put("order", words.size() + 1);
                    word.put("image", image + ".png");
                    word.put("image_quick", image + "_quick.png");
                    word.put("image_black", image + "_black.png");
                    word.put("code", radicals(c[1]));
                    word.put("codeen", c[1]);
                    words.add(word);
                }
                answer.put("words", words);
            }
        } else if (path.equals("dictionary")) {
            List<Object> entries = new ArrayList<>();
            for (String[] c : CHARACTERS) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("word", c[0]);
                entry.put("image", base + "img/" + c[0].codePointAt(0) + ".png");
                entry.put("chi", radicals(c[1]));
                entry.put("eng", c[1] + " " + c[2]);
                entries.add(entry);
            }
            send(ex, json(entries));
            return;
        } else if (path.equals("ts")) {
            answer.put("ts", System.currentTimeMillis() / 1000);
        } else if (path.equals("purchase")) {
            int days = form.get("sku") == null ? 0
                    : form.get("sku").equals("hk.alrodex.fcjonlineandroid.7days") ? 7
                    : form.get("sku").equals("hk.alrodex.fcjonlineandroid.30days") ? 30
                    : form.get("sku").equals("hk.alrodex.fcjonlineandroid.90days") ? 90 : 0;
            if (user == null || days == 0 || !user.email.equals(form.get("email"))) {
                answer.put("status", "fail");
            } else {
                LocalDate from = user.expiry == null || user.expiry.isBefore(LocalDate.now()) ? LocalDate.now() : user.expiry;
                user.type = RETAIL;
                user.expiry = from.plusDays(days);
                answer.put("account_type", user.type);
                answer.put("expired_date", expiry(user));
            }
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        send(ex, json(answer));
    }

    private String newToken(User u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u);
        return token;
    }

    private static String expiry(User u) {
        return u.expiry == null ? "" : u.expiry.toString();
    }

    // free practices for all; the rest for students and retail users whose expiry has not passed
    private static boolean active(Object[] practice, User user) {
        return (Boolean) practice[3] || (user != null && (user.type.equals(STUDENT)
                || (user.type.equals(RETAIL) && !user.expiry.isBefore(LocalDate.now()))));
    }

    private static String radicals(String code) {
        StringBuilder s = new StringBuilder();
        for (char c : code.toCharArray()) {
            s.append(RADICALS.charAt(c - 'A'));
        }
        return s.toString();
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return form;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder s = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                s.append(s.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return s.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder s = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                s.append(s.length() > 1 ? "," : "").append(json(item));
            }
            return s.append(']').toString();
        }
        if (value instanceof String) {
            return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        return String.valueOf(value);
    }

    private static void send(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // a placeholder picture: one solid square, its colour telling the kind of image apart
    private static void sendImage(HttpExchange ex, String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 64, 64);
        g.setColor(path.endsWith("_black.png") ? Color.BLACK : path.endsWith("_quick.png") ? Color.GREEN.darker() : Color.BLUE);
        g.fillRect(8, 8, 48, 48);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }
}
