/*
 * Stand-in for the account web service (OAuth login, third-party binding, user info, implicit
 * bind, bind type, token expiry, normalize page and API), a sign-in service that cannot be
 * reached here. A plain HTTP server on 127.0.0.1 and a free port, on the JDK's
 * com.sun.net.httpserver. It keeps real state (apps, users, third-party accounts, bindings,
 * issued tokens), seeded by whoever starts it, and computes each answer from the request and
 * that state, in the shapes the SDK's net tasks parse. The paths are those of UrlConstant.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AccountService {

    /**
     * In this stub a token never lapses with time: EXPIRES_IN is only reported in answers, and a
     * token stays live until expireSession marks it dead. A real OAuth 2.0 service stops accepting
     * a token once its lifetime has passed.
     */
    private static final String EXPIRES_IN = "2592000";
    private static final String OOB = "/oauth/2.0/";
    private static final String FAIL = OOB + "oob#error=";

    private static class App {
        String secretKey;
        String appId;
    }

    private static class User {
        String id;
        String name;
        String password;
        Binding binding;
    }

    private static class Binding {
        String thirdToken;
        User user;
        boolean implicit;
        String accessToken;
    }

    private static class Token {
        User user;
        boolean live = true;
    }

    private final Map<String, App> apps = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    /** third token -> its binding, null while unbound; a key is a known third account */
    private final Map<String, Binding> thirdAccounts = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private int nextUserId = 1000;

    private final HttpServer server;

    public AccountService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route("/oauth/2.0/authorize", this::loginPage);
        route("/xcloud/1.0/authorize", this::loginPage);
        route("/xcloud/1.0/token", this::implicitBind);
        route("/rest/2.0/services/account/check", this::checkImplicit);
        route("/rest/2.0/passport/users/getinfo", this::userInfo);
        route("/rest/2.0/passport/auth/expireSession", this::expire);
        route("/index.html", (ex, params) -> page(ex, normalizeForm()));
        route("/rest/2.0/xcloud/account/normalize", this::normalize);
        // where the flows land (login_success, oob#error=..., the normalize marker)
        route(OOB, (ex, params) -> page(ex, "<html><body></body></html>"));
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addApp(String apiKey, String secretKey, String appId) {
        App app = new App();
        app.secretKey = secretKey;
        app.appId = appId;
        apps.put(apiKey, app);
    }

    public synchronized void addUser(String name, String password) {
        newUser(name, password);
    }

    private User newUser(String name, String password) {
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.name = name;
        user.password = password;
        users.put(name, user);
        return user;
    }

    public synchronized void addThirdAccount(String thirdToken) {
        thirdAccounts.put(thirdToken, null);
    }

    /** Binds a known third account to a known user, as a finished login or implicit bind would. */
    public synchronized String bind(String thirdToken, String userName, boolean implicit) {
        return bindTo(thirdToken, users.get(userName), implicit).accessToken;
    }

    private Binding bindTo(String thirdToken, User user, boolean implicit) {
        Binding binding = new Binding();
        binding.thirdToken = thirdToken;
        binding.user = user;
        binding.implicit = implicit;
        binding.accessToken = issue(user);
        user.binding = binding;
        thirdAccounts.put(thirdToken, binding);
        return binding;
    }

    private String issue(User user) {
        String accessToken = "at." + UUID.randomUUID().toString().replace("-", "");
        Token token = new Token();
        token.user = user;
        tokens.put(accessToken, token);
        return accessToken;
    }

    /** The binding's token, a new one only when the old one was expired. */
    private String liveToken(Binding binding) {
        if (!tokens.get(binding.accessToken).live) {
            binding.accessToken = issue(binding.user);
        }
        return binding.accessToken;
    }

    private Token token(Map<String, String> params) {
        Token token = tokens.get(params.get("access_token"));
        return token != null && token.live ? token : null;
    }

    private static String success(String accessToken) {
        return OOB + "login_success#expires_in=" + EXPIRES_IN + "&access_token=" + accessToken;
    }

    /**
     * GET: a third token that is unknown fails, a bound one lands on login_success, else the login
     * form. POST: the user's name and password log in, and for a third token make an explicit
     * binding.
     */
    private synchronized void loginPage(HttpExchange ex, Map<String, String> params) throws IOException {
        // The authorize page in this stub never reads client_id, response_type or redirect_uri,
        // and it always redirects to its own OOB paths. An OAuth 2.0 authorization endpoint
        // validates the client identifier and the response type before it shows a login.
        String thirdToken = params.get("third_access_token");
        if (thirdToken != null && !thirdAccounts.containsKey(thirdToken)) {
            redirect(ex, FAIL + "invalid+third+user+info");
            return;
        }
        Binding binding = thirdToken == null ? null : thirdAccounts.get(thirdToken);
        if (binding != null) {
            redirect(ex, success(liveToken(binding)));
            return;
        }
        User user = users.get(params.get("username"));
        if (!"POST".equals(ex.getRequestMethod()) || user == null
                || !user.password.equals(params.get("password"))) {
            page(ex, loginForm(ex.getRequestURI().getPath(), params));
        } else if (thirdToken == null) {
            redirect(ex, success(issue(user)));
        } else if (user.binding != null) {
            redirect(ex, FAIL + "the+baidu+user+has+bound");
        } else {
            redirect(ex, success(bindTo(thirdToken, user, false).accessToken));
        }
    }

    /** client_credentials grant: binds a known third account implicitly to a new user. */
    private synchronized void implicitBind(HttpExchange ex, Map<String, String> params) throws IOException {
        App app = apps.get(params.get("client_id"));
        String thirdToken = params.get("third_access_token");
        if (!"client_credentials".equals(params.get("grant_type"))) {
            json(ex, oauthError("unsupported_grant_type", "unsupported grant type"));
        } else if (app == null || !app.secretKey.equals(params.get("client_secret"))) {
            json(ex, oauthError("invalid_client", "invalid client"));
        } else if (!thirdAccounts.containsKey(thirdToken)) {
            json(ex, oauthError("invalid_grant", "invalid third user info"));
        } else {
            Binding binding = thirdAccounts.get(thirdToken);
            if (binding == null) {
                binding = bindTo(thirdToken, newUser("implicit_" + nextUserId, UUID.randomUUID().toString()), true);
            }
            json(ex, "{\"access_token\":\"" + liveToken(binding) + "\",\"expires_in\":" + EXPIRES_IN
                    + ",\"refresh_token\":\"rt." + binding.user.id + "\"}");
        }
    }

    private synchronized void checkImplicit(HttpExchange ex, Map<String, String> params) throws IOException {
        Token token = token(params);
        if (token == null || !"implicit".equals(params.get("method"))) {
            json(ex, error(110, "Access token invalid or no longer valid"));
        } else {
            Binding binding = token.user.binding;
            json(ex, "{\"is_implicit\":" + (binding != null && binding.implicit ? 1 : 0) + "}");
        }
    }

    private synchronized void userInfo(HttpExchange ex, Map<String, String> params) throws IOException {
        Token token = token(params);
        if (token == null) {
            json(ex, error(110, "Access token invalid or no longer valid"));
        } else {
            json(ex, "{\"userid\":\"" + token.user.id + "\",\"username\":\"" + token.user.name + "\"}");
        }
    }

    private synchronized void expire(HttpExchange ex, Map<String, String> params) throws IOException {
        Token token = token(params);
        if (token != null) {
            token.live = false;
        }
        json(ex, "{\"result\":" + (token != null ? 1 : 0) + "}");
    }

    /**
     * The normalize form posts the page's parameters and the number the user typed; a valid one
     * turns the implicit binding of that token into a normal one.
     */
    private synchronized void normalize(HttpExchange ex, Map<String, String> params) throws IOException {
        Token token = token(params);
        Binding binding = token == null ? null : token.user.binding;
        App app = null;
        for (Map.Entry<String, App> entry : apps.entrySet()) {
            if (md5(entry.getKey()).equals(params.get("client_sign"))) {
                app = entry.getValue();
            }
        }
        String number = params.get("number");
        if (binding == null || !binding.implicit || app == null
                || !app.appId.equals(params.get("media_type"))
                || !binding.thirdToken.equals(params.get("media_access_token"))
                || number == null || !number.matches("\\d{6,15}")) {
            redirect(ex, FAIL + "normalize+failed");
        } else {
            binding.implicit = false;
            redirect(ex, OOB + "baidumingbangokjumptopcs");
        }
    }

    private static String loginForm(String action, Map<String, String> params) {
        StringBuilder html = new StringBuilder("<html><body><form method=\"post\" action=\"")
                .append(action).append("\">");
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!param.getKey().equals("username") && !param.getKey().equals("password")) {
                html.append("<input type=\"hidden\" name=\"").append(escape(param.getKey()))
                        .append("\" value=\"").append(escape(param.getValue())).append("\">");
            }
        }
        return html.append("<input name=\"username\"><input type=\"password\" name=\"password\">")
                .append("<input type=\"submit\"></form></body></html>").toString();
    }

    /** The page's script copies the parameters after '?' in its fragment into the form. */
    private static String normalizeForm() {
        return "<html><body><form id=\"f\" method=\"post\" action=\"/rest/2.0/xcloud/account/normalize\">"
                + "<input name=\"number\"><input type=\"submit\"></form><script>"
                + "var q = location.hash.substring(location.hash.indexOf('?') + 1).split('&');"
                + "for (var i = 0; i < q.length; i++) { var kv = q[i].split('=');"
                + " var e = document.createElement('input'); e.type = 'hidden';"
                + " e.name = decodeURIComponent(kv[0]); e.value = decodeURIComponent(kv[1] || '');"
                + " document.getElementById('f').appendChild(e); }</script></body></html>";
    }

    private static String error(int code, String msg) {
        return "{\"error_code\":" + code + ",\"error_msg\":\"" + msg + "\"}";
    }

    /** The token endpoint answers errors as OAuth 2.0 does, with a text code. */
    private static String oauthError(String error, String description) {
        return "{\"error\":\"" + error + "\",\"error_description\":\"" + description + "\"}";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return HexFormat.of().formatHex(md.digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private interface Route {
        void handle(HttpExchange ex, Map<String, String> params) throws IOException;
    }

    private void route(String path, Route route) {
        server.createContext(path, ex -> {
            try {
                Map<String, String> params = decode(ex.getRequestURI().getRawQuery());
                params.putAll(decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                route.handle(ex, params);
            } finally {
                ex.close();
            }
        });
    }

    private static Map<String, String> decode(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void redirect(HttpExchange ex, String path) throws IOException {
        ex.getResponseHeaders().set("Location", "http://" + ex.getLocalAddress().getHostString() + ":"
                + ex.getLocalAddress().getPort() + path);
        ex.sendResponseHeaders(302, -1);
    }

    private static void page(HttpExchange ex, String html) throws IOException {
        send(ex, "text/html; charset=utf-8", html);
    }

    private static void json(HttpExchange ex, String json) throws IOException {
        send(ex, "application/json", json);
    }

    private static void send(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
