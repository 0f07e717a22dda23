// Stand-in for the Twitter REST API 1.1 (api.twitter.com) as TwitterSharer calls it: tweet or
// reply, ask whether the user follows an account, follow and unfollow. Every call must carry the
// OAuth 1.0a HMAC-SHA1 signature scribe makes with the app's consumer key
// (res/values/sharing.xml) and the user's access token; the answers have the fields the app reads.
package com.obvizo.stubserver;

import com.obvizo.stubserver.StubServer.Reply;
import com.obvizo.stubserver.StubServer.Request;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <ul>
 * <li>POST /1.1/statuses/update.json, form field status (at most 280 characters) -> the tweet
 * {"id_str", "text", "in_reply_to_screen_name", "user"}; the record gets "_screen_name", the
 * author</li>
 * <li>GET /1.1/friendships/show.json?target_screen_name=X -> {"relationship": {"source":
 * {"screen_name", "following"}, "target": {...}}}</li>
 * <li>POST /1.1/friendships/create.json and destroy.json, form field screen_name -> the user
 * {"screen_name", "following"}</li>
 * </ul>
 * A bad signature, an unknown consumer key or token answers 401 (Twitter's error code 32); a
 * refused call 403 with {"errors": [{"code", "message"}]}.
 */
final class TwitterSite implements StubServer.Site {

    static final String CONSUMER_KEY = "app-twitter-consumer-key";
    static final String CONSUMER_SECRET = "app-twitter-consumer-secret";
    /** The access token of the one user the stand-in knows: what a Twitter login gives the app. */
    static final String TOKEN = "twitter-access-token";
    static final String TOKEN_SECRET = "twitter-access-secret";
    static final String SCREEN_NAME = "robin_reader";

    /** The accounts the user follows. */
    private final Set<String> mFollowing = ConcurrentHashMap.newKeySet();
    private final AtomicLong mIds = new AtomicLong(100000);

    @Override
    public Reply handle(Request r) throws Exception {
        String call = r.method + " " + r.path;
        if (!call.matches("POST /1\\.1/statuses/update\\.json|GET /1\\.1/friendships/show\\.json|POST /1\\.1/friendships/(create|destroy)\\.json")) {
            return null;
        }
        if (!signed(r)) {
            return error(401, 32, "Could not authenticate you.");
        }
        r.record.put("_screen_name", SCREEN_NAME);
        if (r.path.endsWith("/update.json")) {
            String status = r.param("status");
            if (status == null || status.isEmpty()) {
                return error(403, 170, "Missing required parameter: status.");
            }
            if (status.codePointCount(0, status.length()) > 280) {
                return error(403, 186, "Tweet needs to be a bit shorter.");
            }
            Matcher to = Pattern.compile("^@(\\w+)").matcher(status);
            return Reply.json(new JSONObject().put("id_str", String.valueOf(mIds.incrementAndGet())).put("text", status)
                    .put("in_reply_to_screen_name", to.find() ? to.group(1) : JSONObject.NULL)
                    .put("user", new JSONObject().put("screen_name", SCREEN_NAME)));
        }
        String target = r.param(r.path.endsWith("/show.json") ? "target_screen_name" : "screen_name");
        if (target == null || target.isEmpty()) {
            return error(403, 163, "You must specify a target user.");
        }
        if (r.path.endsWith("/create.json")) {
            mFollowing.add(target);
        } else if (r.path.endsWith("/destroy.json")) {
            mFollowing.remove(target);
        }
        boolean following = mFollowing.contains(target);
        if (!r.path.endsWith("/show.json")) {
            return Reply.json(new JSONObject().put("screen_name", target).put("following", following));
        }
        return Reply.json(new JSONObject().put("relationship", new JSONObject()
                .put("source", new JSONObject().put("screen_name", SCREEN_NAME).put("following", following).put("followed_by", false))
                .put("target", new JSONObject().put("screen_name", target).put("following", false).put("followed_by", following))));
    }

    private static Reply error(int status, int code, String message) throws Exception {
        byte[] body = new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message)))
                .toString().getBytes(StandardCharsets.UTF_8);
        return new Reply(status, "application/json; charset=utf-8", body);
    }

    /**
     * Whether the Authorization header holds the app's consumer key, the user's token and the
     * HMAC-SHA1 signature of the request (RFC 5849 3.4: method, URL, the query, form body and oauth
     * parameters, encoded and sorted). The record gets "_signature": valid or invalid.
     */
    private static boolean signed(Request r) throws Exception {
        String header = r.headers.getFirst("Authorization");
        Map<String, String> oauth = new TreeMap<String, String>();
        Matcher m = Pattern.compile("([\\w.%-]+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
        while (header != null && header.startsWith("OAuth ") && m.find()) {
            oauth.put(dec(m.group(1)), dec(m.group(2)));
        }
        List<String[]> params = new ArrayList<String[]>();
        addPairs(params, r.query);
        String type = r.headers.getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            addPairs(params, new String(r.body, StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm")) {
                params.add(new String[] { enc(e.getKey()), enc(e.getValue()) });
            }
        }
        params.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
        StringBuilder normalized = new StringBuilder();
        for (String[] p : params) {
            normalized.append(normalized.length() > 0 ? "&" : "").append(p[0]).append('=').append(p[1]);
        }
        String base = r.method + "&" + enc(r.scheme + "://" + r.host + r.path) + "&" + enc(normalized.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((enc(CONSUMER_SECRET) + "&" + enc(TOKEN_SECRET)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        boolean valid = CONSUMER_KEY.equals(oauth.get("oauth_consumer_key")) && TOKEN.equals(oauth.get("oauth_token"))
                && "HMAC-SHA1".equals(oauth.get("oauth_signature_method")) && oauth.get("oauth_nonce") != null
                && oauth.get("oauth_timestamp") != null && Base64.getEncoder()
                        .encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))).equals(oauth.get("oauth_signature"));
        r.record.put("_signature", valid ? "valid" : "invalid");
        return valid;
    }

    private static void addPairs(List<String[]> into, String text) {
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            into.add(new String[] { enc(dec(eq < 0 ? pair : pair.substring(0, eq))), enc(dec(eq < 0 ? "" : pair.substring(eq + 1))) });
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
