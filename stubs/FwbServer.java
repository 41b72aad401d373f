/*
 * Stand-in for the app's server (Contants.server_url), which can't be had here: a small working replacement
 * that keeps its accounts, SMS codes and tokens in memory. There is no SMS gateway, so each code is printed here.
 *
 *   java stubs/FwbServer.java PORT [FILES_DIR [LOGS_DIR [DISABLED_MOBILE,...]]]
 *
 * FILES_DIR (default stubs/www) is served as it is (version.xml and the APK it names); uploaded crash logs are
 * stored in LOGS_DIR (default target/crash-logs); the mobiles listed last are disabled accounts (code 202).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FwbServer {

    public static final Map<String, String> accounts = new ConcurrentHashMap<>(); // mobile -> password
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>(); // mobile -> last code sent
    static final Map<String, String> codeKeys = new ConcurrentHashMap<>(); // code key -> mobile
    static final Map<String, String> tokens = new ConcurrentHashMap<>(); // access token -> mobile
    static final Set<String> disabled = ConcurrentHashMap.newKeySet();
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        final File files = new File(args.length > 1 ? args[1] : "stubs/www");
        final File logs = new File(args.length > 2 ? args[2] : "target/crash-logs");
        if (args.length > 3) {
            disabled.addAll(Arrays.asList(args[3].split(",")));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        post(server, "/api/verify/smscode", form -> {
            String mobile = form.get("mobile");
            if (mobile == null || mobile.isEmpty()) return answer(200, "请输入手机号", null);
            String code = String.format("%06d", random.nextInt(1000000));
            String key = UUID.randomUUID().toString();
            smsCodes.put(mobile, code);
            codeKeys.put(key, mobile);
            System.out.println("SMS code for " + mobile + ": " + code);
            return answer(100, "验证码已发送", quote(key));
        });
        post(server, "/api/user/register", form -> {
            String mobile = form.get("mobile");
            if (!codeMatches(form)) return answer(200, "验证码错误", null);
            if (accounts.containsKey(mobile)) return answer(200, "该手机号已注册", null);
            accounts.put(mobile, form.get("password"));
            return answer(100, "注册成功", null);
        });
        post(server, "/api/user/forget", form -> {
            String mobile = form.get("mobile");
            if (!codeMatches(form)) return answer(200, "验证码错误", null);
            if (!accounts.containsKey(mobile)) return answer(200, "该手机号未注册", null);
            accounts.put(mobile, form.get("password"));
            return answer(100, "密码已重置", null);
        });
        post(server, "/api/user/login", form -> {
            String mobile = form.get("mobile");
            String password = accounts.get(mobile);
            if (password == null) return answer(200, "该手机号未注册", null);
            if (!password.equals(form.get("password"))) return answer(200, "密码错误", null);
            if (disabled.contains(mobile)) return answer(202, "账号已被禁用", null);
            String token = UUID.randomUUID().toString();
            tokens.put(token, mobile);
            return answer(100, "登录成功", quote(token));
        });
        post(server, "/api/user/session", form -> {
            String mobile = tokens.get(String.valueOf(form.get("access_token")));
            if (mobile == null) return answer(201, "登录已过期", null);
            return answer(100, "", "{\"id\":" + Long.parseLong(mobile) + ",\"mobile\":" + quote(mobile) + "}");
        });
        post(server, "/api/user/logout", form -> {
            tokens.remove(String.valueOf(form.get("access_token")));
            return answer(100, "已退出", null);
        });
        server.createContext("/api/log/upload", exchange -> {
            byte[] body = readAll(exchange);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            int nameAt = text.indexOf("filename=\"");
            if (type == null || !type.contains("boundary=") || nameAt < 0) {
                send(exchange, 400, answer(200, "没有文件", null).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
            String name = new File(text.substring(nameAt + 10, text.indexOf('"', nameAt + 10))).getName();
            int start = text.indexOf("\r\n\r\n", nameAt) + 4;
            logs.mkdirs();
            Files.write(new File(logs, name).toPath(), Arrays.copyOfRange(body, start, text.indexOf(boundary, start)));
            System.out.println("crash log stored: " + name);
            send(exchange, 200, answer(100, "上传成功", null).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(files, path);
            if (path.contains("..") || !file.isFile()) {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            }
        });
        server.start();
        System.out.println("FwbServer on http://127.0.0.1:" + args[0] + ", files from " + files + ", logs to " + logs);
    }

    interface FormHandler {
        String handle(Map<String, String> form);
    }

    static void post(HttpServer server, String path, FormHandler handler) {
        server.createContext(path, exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(readAll(exchange), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            send(exchange, 200, handler.handle(form).getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The code key must have been given for this mobile, and the code must be the last one sent to it. */
    static boolean codeMatches(Map<String, String> form) {
        String mobile = form.get("mobile");
        return mobile != null && mobile.equals(codeKeys.get(String.valueOf(form.get("codeKey"))))
                && String.valueOf(form.get("verifyCode")).equals(smsCodes.get(mobile));
    }

    static String answer(int code, String msg, String data) {
        return "{\"code\":" + code + ",\"msg\":" + quote(msg) + ",\"data\":" + data + "}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static byte[] readAll(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
