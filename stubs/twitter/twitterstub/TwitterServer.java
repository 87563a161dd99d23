// Stand-in for the Twitter API server, which can't be reached here: a small working server on loopback
// that keeps a follow graph and answers the OAuth and REST 1.1 calls twitter4j 4.0.7 makes. Its
// sign-in page approves at once as the data's account; signatures are not checked.
package twitterstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import twitter4j.JSONArray;
import twitter4j.JSONException;
import twitter4j.JSONObject;

/**
 * Serves the OAuth sign-in, a few REST calls and generated profile images from one in-memory
 * follow graph, which is loaded from JSON holding the account, page size, users and follow edges.
 * start points twitter4j's base URLs at this server through system properties, so only clients
 * configured after it reach it. Every request passes through the synchronized handle, so requests
 * and the public follow methods never change the maps at once. Unlike Twitter, this server answers
 * its follow and request calls from its own sets and never pushes changes to anyone else.
 */
public class TwitterServer {

    public static final String SAMPLE_DATA = "stubs/twitter/sample.json";
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final Map<Long, JSONObject> users = new HashMap<>();
    private final Set<String> follows = new HashSet<>();   // "from>to"
    private final Set<String> requests = new HashSet<>();  // pending requests to protected accounts
    private final Map<String, String[]> requestTokens = new HashMap<>(); // token -> callback, verifier
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final long account;
    private final int pageSize;
    /** API calls answered before the server answers 429 with error code 88. */
    public int callLimit = Integer.MAX_VALUE;
    /** API calls asked so far. */
    public int calls;
    private HttpServer server;
    private String base;

    public TwitterServer(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        account = data.getLong("account");
        pageSize = data.getInt("page_size");
        JSONArray list = data.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            users.put(list.getJSONObject(i).getLong("id"), list.getJSONObject(i));
        }
        JSONArray edges = data.getJSONArray("follows");
        for (int i = 0; i < edges.length(); i++) {
            follow(edges.getJSONArray(i).getLong(0), edges.getJSONArray(i).getLong(1));
        }
    }

    public static TwitterServer sample() throws IOException, JSONException {
        return new TwitterServer(new String(Files.readAllBytes(Paths.get(SAMPLE_DATA)), StandardCharsets.UTF_8));
    }

    /**
     * Listens on the loopback port (0: a free one) and points twitter4j at it through its system
     * properties; answers the port.
     */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
        System.setProperty("twitter4j.restBaseURL", base + "1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized boolean follows(long from, long to) {
        return follows.contains(from + ">" + to);
    }

    public synchronized void follow(long from, long to) {
        follows.add(from + ">" + to);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = params(ex);
        try {
            if (path.startsWith("/oauth/")) {
                oauth(ex, path.substring(7), params);
            } else if (path.startsWith("/img/")) {
                image(ex, path.substring(5).hashCode());
            } else {
                api(ex, path, params);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void oauth(HttpExchange ex, String step, Map<String, String> params) throws IOException {
        String token = params.get("oauth_token");
        String[] request = requestTokens.get(token);
        if (step.equals("request_token")) {
            token = UUID.randomUUID().toString();
            requestTokens.put(token, new String[]{params.get("oauth_callback"), null});
            send(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
        } else if (request == null) {
            send(ex, 401, "Invalid request token.");
        } else if (step.equals("authenticate") || step.equals("authorize")) {
            request[1] = UUID.randomUUID().toString();
            ex.getResponseHeaders().add("Location", request[0] + (request[0].contains("?") ? "&" : "?")
                    + "oauth_token=" + token + "&oauth_verifier=" + request[1]);
            send(ex, 302, "");
        } else if (step.equals("access_token") && request[1] != null && request[1].equals(params.get("oauth_verifier"))) {
            requestTokens.remove(token);
            String access = account + "-" + UUID.randomUUID();
            accessTokens.put(access, account);
            send(ex, 200, "oauth_token=" + access + "&oauth_token_secret=" + UUID.randomUUID()
                    + "&user_id=" + account + "&screen_name=" + users.get(account).getString("screen_name"));
        } else {
            send(ex, 401, "Invalid request token.");
        }
    }

    private void api(HttpExchange ex, String path, Map<String, String> params) throws IOException, JSONException {
        Long me = accessTokens.get(params.get("oauth_token"));
        if (me == null) {
            error(ex, 401, 89, "Invalid or expired token.");
            return;
        }
        // Twitter limits each endpoint within a 15-minute window that resets. Here one counter
        // covers all endpoints and never resets, so once callLimit is passed every later call with
        // a valid token gets 429.
        if (++calls > callLimit) {
            error(ex, 429, 88, "Rate limit exceeded");
            return;
        }
        switch (path) {
            case "/1.1/account/verify_credentials.json":
                send(ex, 200, user(me).toString());
                break;
            case "/1.1/friends/ids.json":
            case "/1.1/followers/ids.json":
                boolean friends = path.contains("friends");
                // Twitter documents these ids as most recently followed first, while the TreeSet
                // here returns them in ascending numeric order.
                TreeSet<Long> ids = new TreeSet<>();
                for (long id : users.keySet()) {
                    if (friends ? follows(me, id) : follows(id, me)) {
                        ids.add(id);
                    }
                }
                send(ex, 200, page(new ArrayList<>(ids), Long.parseLong(params.getOrDefault("cursor", "-1"))).toString());
                break;
            case "/1.1/users/lookup.json":
                // Twitter's lookup also takes screen_name, but only user_id is read here, so a
                // lookup by name finds nothing and answers 404.
                JSONArray found = new JSONArray();
                for (String id : params.getOrDefault("user_id", "").split(",")) {
                    if (!id.isEmpty() && users.containsKey(Long.parseLong(id))) {
                        found.put(user(Long.parseLong(id)));
                    }
                }
                if (found.length() == 0) {
                    error(ex, 404, 17, "No user matches for specified terms.");
                } else {
                    send(ex, 200, found.toString());
                }
                break;
            case "/1.1/friendships/create.json":
            case "/1.1/friendships/destroy.json":
                // Twitter's create and destroy calls also take user_id, but only screen_name is
                // matched here, ignoring case, so a call by id answers 404 with code 50.
                Long target = null;
                for (JSONObject u : users.values()) {
                    if (u.getString("screen_name").equalsIgnoreCase(params.get("screen_name"))) {
                        target = u.getLong("id");
                    }
                }
                if (target == null) {
                    error(ex, 404, 50, "User not found.");
                } else if (path.contains("destroy")) {
                    follows.remove(me + ">" + target);
                    send(ex, 200, user(target).toString());
                } else if (!users.get(target).optBoolean("protected")) {
                    follow(me, target);
                    send(ex, 200, user(target).toString());
                } else if (!requests.add(me + ">" + target)) {
                    error(ex, 403, 160, "You've already requested to follow " + params.get("screen_name") + ".");
                } else {
                    send(ex, 200, user(target).put("follow_request_sent", true).toString());
                }
                break;
            default:
                error(ex, 404, 34, "Sorry, that page does not exist.");
        }
    }

    /** One page of ids; a cursor is the index its page starts at, -1 the first page, 0 past the last. */
    private JSONObject page(List<Long> ids, long cursor) throws JSONException {
        int from = cursor < 0 ? 0 : (int) cursor;
        int to = Math.min(from + pageSize, ids.size());
        return new JSONObject()
                .put("ids", new JSONArray(ids.subList(Math.min(from, to), to)))
                .put("next_cursor", to < ids.size() ? to : 0)
                .put("previous_cursor", from == 0 ? 0 : from - pageSize <= 0 ? -1 : from - pageSize);
    }

    private JSONObject user(long id) throws JSONException {
        JSONObject user = new JSONObject(users.get(id).toString());
        String image = user.optString("profile_image_url");
        if (image.startsWith("/")) {
            user.put("profile_image_url", base + image.substring(1));
        }
        return user;
    }

    /** A plain square photo, its colour taken from the image's name. */
    private void image(HttpExchange ex, int seed) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(seed & 0xFFFFFF));
        graphics.fillRect(0, 0, 48, 48);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().add("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private void error(HttpExchange ex, int status, int code, String message) throws IOException {
        try {
            send(ex, status, new JSONObject().put("errors", new JSONArray().put(
                    new JSONObject().put("code", code).put("message", message))).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The query, the form body and the OAuth header's parameters, decoded. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String query : new String[]{ex.getRequestURI().getRawQuery(), body}) {
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
        }
        String header = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = OAUTH_PARAM.matcher(header == null ? "" : header);
        while (m.find()) {
            params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        return params;
    }
}
