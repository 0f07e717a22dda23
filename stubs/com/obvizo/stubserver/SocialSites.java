// Stand-ins for the social services the sharing code calls: Facebook Graph (graph.facebook.com),
// LinkedIn (api.linkedin.com) and Tumblr (www.tumblr.com, api.tumblr.com) with OAuth 1.0a (its
// provider also serves Twitter, TwitterSite), and Pocket (getpocket.com). They accept the app's
// keys (res/values/sharing.xml), check what the code sends (OAuth 1.0a HMAC-SHA1 signatures are
// computed and compared) and answer in the formats the code parses. The user behind each service
// is in the data file social.json. A test makes a host answer 503 with the system property
// stub.down (comma-separated host names).
package com.obvizo.stubserver;

import com.obvizo.stubserver.StubServer.Reply;
import com.obvizo.stubserver.StubServer.Request;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

final class SocialSites {

    /** The app's keys (res/values/sharing.xml): consumer key -> consumer secret. */
    static final Map<String, String> CONSUMERS = Map.of(
            "app-linkedin-consumer-key", "app-linkedin-consumer-secret",
            "app-tumblr-consumer-key", "app-tumblr-consumer-secret",
            "app-twitter-consumer-key", "app-twitter-consumer-secret");
    static final String FACEBOOK_APP_ID = "100000000000001";
    static final String POCKET_CONSUMER_KEY = "app-pocket-consumer-key";

    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private SocialSites() {
    }

    // ---------------------------------------------------------------- helpers

    static boolean down(Request r) {
        return Arrays.asList(System.getProperty("stub.down", "").split(",")).contains(r.host);
    }

    static Reply text(int status, String type, String body) {
        return new Reply(status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static Reply json(int status, Object json) {
        return text(status, "application/json", json.toString());
    }

    static JSONObject user(String service) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(StubServer.dataFile("social.json").toPath()),
                StandardCharsets.UTF_8)).getJSONObject(service);
    }

    static String id() {
        return String.valueOf(10000 + SEQUENCE.incrementAndGet());
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static boolean form(Request r) {
        String type = r.headers.getFirst("Content-Type");
        return type != null && type.startsWith("application/x-www-form-urlencoded");
    }

    /** The user's page at an authorize URL: links to allow and to deny, each going to URL&action=... */
    static Reply authorizePage(Request r, String service) {
        String self = (r.path + "?" + r.query).replace("&", "&amp;");
        return text(200, "text/html", "<html><body><h1>Allow the app to use your " + service + " account?</h1>"
                + "<a id=\"allow\" href=\"" + self + "&amp;action=allow\">Allow</a> "
                + "<a id=\"deny\" href=\"" + self + "&amp;action=deny\">Deny</a></body></html>");
    }

    /** The page that sends the browser back to the app (meta refresh, and a link). */
    static Reply backToApp(String url) {
        String u = url.replace("&", "&amp;");
        return text(200, "text/html", "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + u + "\"></head>"
                + "<body><a id=\"back\" href=\"" + u + "\">Back to the app</a></body></html>");
    }

    // ---------------------------------------------------------------- OAuth 1.0a

    /**
     * An OAuth 1.0a provider: request token, authorize page, access token, and the check of signed
     * calls. Tokens: token -> {secret, consumer key, callback, verifier (null until allowed)}.
     */
    abstract static class OAuth1Site implements StubServer.Site {
        final Map<String, String[]> mRequestTokens = new ConcurrentHashMap<String, String[]>();
        final Map<String, String[]> mAccessTokens = new ConcurrentHashMap<String, String[]>();

        /** The calls signed with an access token. */
        abstract Reply api(Request r, Map<String, String> oauth) throws Exception;

        Reply refused(String problem) {
            return text(401, "application/x-www-form-urlencoded", "oauth_problem=" + problem);
        }

        Reply requestToken(Request r) {
            Map<String, String> oauth = verify(r, null);
            if (oauth == null || oauth.get("oauth_callback") == null) {
                return refused(oauth == null ? "signature_invalid" : "parameter_absent");
            }
            String token = "rt-" + UUID.randomUUID(), secret = "rs-" + UUID.randomUUID();
            mRequestTokens.put(token, new String[] { secret, oauth.get("oauth_consumer_key"), oauth.get("oauth_callback"), null });
            return text(200, "application/x-www-form-urlencoded",
                    "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
        }

        /** The authorize page; with action=allow|deny, back to the callback (with a verifier when allowed). */
        Reply authorize(Request r, String service) {
            String token = r.param("oauth_token");
            String[] t = token == null ? null : mRequestTokens.get(token);
            if (t == null) {
                return text(400, "text/html", "<html><body>Unknown or expired token</body></html>");
            }
            String action = r.param("action");
            if (action == null) {
                return authorizePage(r, service);
            }
            String back = t[2] + (t[2].contains("?") ? "&" : "?") + "oauth_token=" + enc(token);
            if (!"allow".equals(action)) {
                mRequestTokens.remove(token);
                return backToApp(back + "&denied=" + enc(token));
            }
            t[3] = "v" + id();
            return backToApp(back + "&oauth_verifier=" + t[3]);
        }

        Reply accessToken(Request r) {
            Map<String, String> oauth = verify(r, mRequestTokens);
            String[] t = oauth == null ? null : mRequestTokens.get(oauth.get("oauth_token"));
            if (t == null || t[3] == null || !t[3].equals(oauth.get("oauth_verifier"))) {
                return refused(oauth == null ? "signature_invalid" : "permission_denied");
            }
            mRequestTokens.remove(oauth.get("oauth_token"));
            String token = "at-" + UUID.randomUUID(), secret = "as-" + UUID.randomUUID();
            mAccessTokens.put(token, new String[] { secret, t[1] });
            return text(200, "application/x-www-form-urlencoded", "oauth_token=" + token + "&oauth_token_secret=" + secret);
        }

        /** A call signed with an access token: api(), or 401. */
        Reply signed(Request r) throws Exception {
            Map<String, String> oauth = verify(r, mAccessTokens);
            return oauth == null ? refused("signature_invalid") : api(r, oauth);
        }

        /**
         * The Authorization header's parameters, or null unless the consumer key is known, the token
         * (when tokens is not null) was issued to that consumer, and oauth_signature is the
         * HMAC-SHA1 of the request's signature base string (RFC 5849 3.4.1: method, URL, the
         * query, form body and oauth parameters, encoded and sorted).
         */
        Map<String, String> verify(Request r, Map<String, String[]> tokens) {
            String header = r.headers.getFirst("Authorization");
            Map<String, String> oauth = new TreeMap<String, String>();
            Matcher m = Pattern.compile("([\\w.%-]+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
            while (header != null && header.startsWith("OAuth ") && m.find()) {
                oauth.put(dec(m.group(1)), dec(m.group(2)));
            }
            String consumerSecret = CONSUMERS.get(oauth.get("oauth_consumer_key"));
            String[] token = tokens == null || oauth.get("oauth_token") == null ? null : tokens.get(oauth.get("oauth_token"));
            // Only the presence of oauth_timestamp and oauth_nonce is checked. An OAuth 1.0a
            // provider such as LinkedIn, Tumblr or Twitter also rejects a stale timestamp or a
            // nonce it has already seen. A repeated request with the same signature therefore
            // passes in this stub but not on the real services.
            if (consumerSecret == null || !"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))
                    || oauth.get("oauth_signature") == null || oauth.get("oauth_timestamp") == null
                    || oauth.get("oauth_nonce") == null || (tokens != null && (token == null || !token[1].equals(oauth.get("oauth_consumer_key"))))) {
                r.record.put("_signature", "refused");
                return null;
            }
            List<String[]> params = new ArrayList<String[]>();
            addPairs(params, r.query);
            if (form(r)) {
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
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec((enc(consumerSecret) + "&" + (token == null ? "" : enc(token[0])))
                        .getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
                String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
                boolean valid = expected.equals(oauth.get("oauth_signature"));
                r.record.put("_signature", valid ? "valid" : "invalid");
                return valid ? oauth : null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private static void addPairs(List<String[]> into, String text) {
            for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
                int eq = pair.indexOf('=');
                into.add(new String[] { enc(dec(eq < 0 ? pair : pair.substring(0, eq))), enc(dec(eq < 0 ? "" : pair.substring(eq + 1))) });
            }
        }
    }

    /**
     * api.linkedin.com: POST /uas/oauth/requestToken, GET /uas/oauth/authenticate?oauth_token=,
     * POST /uas/oauth/accessToken, POST /v1/people/~/shares (text/xml
     * &lt;share&gt;&lt;comment&gt;..&lt;/comment&gt;&lt;visibility&gt;&lt;code&gt;..: 201 with the
     * update key; the record gets "comment" and "visibility").
     */
    static final class Linkedin extends OAuth1Site {
        @Override
        public Reply handle(Request r) throws Exception {
            boolean post = "POST".equals(r.method);
            if (down(r)) {
                return text(503, "text/plain", "Service unavailable");
            } else if (post && r.path.equals("/uas/oauth/requestToken")) {
                return requestToken(r);
            } else if ("GET".equals(r.method) && r.path.equals("/uas/oauth/authenticate")) {
                return authorize(r, "LinkedIn");
            } else if (post && r.path.equals("/uas/oauth/accessToken")) {
                return accessToken(r);
            } else if (post && r.path.equals("/v1/people/~/shares")) {
                return signed(r);
            }
            return null;
        }

        @Override
        Reply api(Request r, Map<String, String> oauth) {
            String type = r.headers.getFirst("Content-Type");
            // The pattern accepts only a share that holds a comment and a visibility code, in that
            // order. LinkedIn's share call also accepts a content element (title, submitted link,
            // image, description), and this stub answers such a share with 400.
            Matcher m = Pattern.compile("(?s)^<share><comment>(.*)</comment><visibility><code>(anyone|connections-only)</code></visibility></share>$")
                    .matcher(new String(r.body, StandardCharsets.UTF_8).trim());
            if (type == null || !type.startsWith("text/xml") || !m.matches() || m.group(1).isEmpty()) {
                return text(400, "text/xml", "<error><status>400</status><message>Invalid share</message></error>");
            }
            r.record.put("comment", m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                    .replace("&#39;", "'").replace("&amp;", "&"));
            r.record.put("visibility", m.group(2));
            String key = "UPDATE-" + id();
            return text(201, "text/xml", "<update><update-key>" + key + "</update-key><update-url>https://www.linkedin.com/updates?topic="
                    + key + "</update-url></update>");
        }
    }

    /**
     * www.tumblr.com: POST /oauth/request_token, GET /oauth/authorize?oauth_token=, POST
     * /oauth/access_token. api.tumblr.com: GET /v2/user/info (social.json "tumblr"), POST
     * /v2/blog/NAME.tumblr.com/post with form field body (the record gets "blog").
     */
    static final class Tumblr extends OAuth1Site {
        private static final Pattern POST = Pattern.compile("/v2/blog/([\\w-]+)\\.tumblr\\.com/post");

        @Override
        public Reply handle(Request r) throws Exception {
            boolean post = "POST".equals(r.method);
            if (down(r)) {
                return json(503, new JSONObject().put("meta", new JSONObject().put("status", 503).put("msg", "Service Unavailable")));
            } else if (r.host.equals("www.tumblr.com")) {
                return post && r.path.equals("/oauth/request_token") ? requestToken(r)
                        : post && r.path.equals("/oauth/access_token") ? accessToken(r)
                        : "GET".equals(r.method) && r.path.equals("/oauth/authorize") ? authorize(r, "Tumblr") : null;
            }
            return ("GET".equals(r.method) && r.path.equals("/v2/user/info")) || (post && POST.matcher(r.path).matches()) ? signed(r) : null;
        }

        @Override
        Reply api(Request r, Map<String, String> oauth) throws Exception {
            JSONObject user = user("tumblr");
            if ("GET".equals(r.method)) {
                return json(200, new JSONObject().put("meta", new JSONObject().put("status", 200).put("msg", "OK"))
                        .put("response", new JSONObject().put("user", user)));
            }
            Matcher m = POST.matcher(r.path);
            m.matches();
            boolean own = false;
            for (int i = 0; i < user.getJSONArray("blogs").length(); i++) {
                own |= user.getJSONArray("blogs").getJSONObject(i).getString("name").equals(m.group(1));
            }
            String type = r.param("type") == null ? "text" : r.param("type");
            // Only text posts are accepted. Tumblr's post call also takes other types, such as
            // photo, quote, link, chat, audio and video, and this stub refuses those with 400.
            if (!own || !form(r) || !type.equals("text") || r.param("body") == null || r.param("body").isEmpty()) {
                return json(own ? 400 : 403, new JSONObject().put("meta", new JSONObject().put("status", own ? 400 : 403)
                        .put("msg", own ? "Bad Request" : "Forbidden")).put("response", new JSONArray()));
            }
            r.record.put("blog", m.group(1));
            return json(201, new JSONObject().put("meta", new JSONObject().put("status", 201).put("msg", "Created"))
                    .put("response", new JSONObject().put("id", Long.parseLong(id()))));
        }
    }

    /**
     * getpocket.com: POST /v3/oauth/request (consumer_key, redirect_uri) -> "code=CODE"; GET
     * /auth/authorize?request_token=CODE&redirect_uri=URI (page; allowed -> back to URI); POST
     * /v3/oauth/authorize (consumer_key, code) -> "access_token=T&username=U" once allowed (else
     * 403); POST /v3/add (consumer_key, access_token, url) -> {"item": {...}, "status": 1}.
     */
    static final class Pocket implements StubServer.Site {
        /** code -> {redirect uri, "allowed" or null}. */
        private final Map<String, String[]> mCodes = new ConcurrentHashMap<String, String[]>();
        private final Map<String, Boolean> mTokens = new ConcurrentHashMap<String, Boolean>();

        @Override
        public Reply handle(Request r) throws Exception {
            boolean post = "POST".equals(r.method);
            if (down(r)) {
                return text(503, "text/plain", "Service unavailable");
            } else if ("GET".equals(r.method) && r.path.equals("/auth/authorize")) {
                String[] code = r.param("request_token") == null ? null : mCodes.get(r.param("request_token"));
                if (code == null) {
                    return text(400, "text/html", "<html><body>Unknown request token</body></html>");
                } else if (r.param("action") == null) {
                    return authorizePage(r, "Pocket");
                }
                code[1] = "allow".equals(r.param("action")) ? "allowed" : "denied";
                return backToApp(code[0]);
            } else if (!post || !form(r) || !r.path.startsWith("/v3/")) {
                return null;
            } else if (!POCKET_CONSUMER_KEY.equals(r.param("consumer_key"))) {
                return text(403, "text/plain", "Invalid consumer key.");
            } else if (r.path.equals("/v3/oauth/request")) {
                if (r.param("redirect_uri") == null || r.param("redirect_uri").isEmpty()) {
                    return text(400, "text/plain", "Missing redirect url.");
                }
                String code = UUID.randomUUID().toString();
                mCodes.put(code, new String[] { r.param("redirect_uri"), null });
                return text(200, "application/x-www-form-urlencoded", "code=" + code);
            } else if (r.path.equals("/v3/oauth/authorize")) {
                String[] code = r.param("code") == null ? null : mCodes.remove(r.param("code"));
                if (code == null || !"allowed".equals(code[1])) {
                    return text(403, "text/plain", code == null ? "Invalid code." : "User rejected code.");
                }
                String token = UUID.randomUUID().toString();
                mTokens.put(token, true);
                return text(200, "application/x-www-form-urlencoded", "access_token=" + token + "&username=" + enc(user("pocket").getString("username")));
            } else if (r.path.equals("/v3/add")) {
                String url = r.param("url");
                if (r.param("access_token") == null || !mTokens.containsKey(r.param("access_token"))) {
                    return text(401, "text/plain", "Invalid access token.");
                } else if (url == null || !url.matches("https?://\\S+")) {
                    return text(400, "text/plain", "Invalid URL.");
                }
                return json(200, new JSONObject().put("status", 1).put("item", new JSONObject().put("item_id", id())
                        .put("normal_url", url).put("resolved_url", url)));
            }
            return null;
        }
    }

    /**
     * graph.facebook.com (an optional /vX.Y version prefix and doubled slashes are ignored): POST
     * oauth/access_token (client_id = the app id, scope) -> {"access_token", "granted_scopes"};
     * with that access_token: POST me/feed (message, link) -> {"id"}; GET fql?q={"0":"SELECT ...
     * url = 'URL'",...} -> {"data":[{"name","fql_result_set"}]}; POST me/og.likes (object) ->
     * {"id"} or error 3501 when already liked; GET me/og.likes[?object=URL] -> {"data":[{"id",..}]};
     * DELETE LIKE_ID -> true. Errors are {"error":{"message","type","code"}} (190: bad token).
     */
    static final class Facebook implements StubServer.Site {
        private static final Pattern FQL = Pattern.compile("\"(\\d+)\"\\s*:\\s*\"SELECT user_id FROM url_like WHERE user_id = me\\(\\) AND url = '([^']*)'\"");
        private final Map<String, Boolean> mTokens = new ConcurrentHashMap<String, Boolean>();
        /** Liked URL -> like id. */
        private final Map<String, String> mLikes = new ConcurrentHashMap<String, String>();

        private static Reply error(int status, int code, String message) throws Exception {
            return json(status, new JSONObject().put("error", new JSONObject().put("message", message)
                    .put("type", "OAuthException").put("code", code)));
        }

        @Override
        public Reply handle(Request r) throws Exception {
            String path = r.path.replaceAll("/+", "/").replaceFirst("^/v\\d+\\.\\d+/", "/");
            String m = r.method;
            if (down(r)) {
                return error(503, 2, "Service temporarily unavailable");
            } else if (path.equals("/oauth/access_token") && m.equals("POST")) {
                // Only client_id is checked. Facebook's token endpoint also requires the app
                // secret and an authorization code or grant type. This stub reads none of these,
                // so any POST carrying the app id gets a token.
                if (!FACEBOOK_APP_ID.equals(r.param("client_id"))) {
                    return error(400, 101, "Error validating application. Invalid application ID.");
                }
                String token = "fb-" + UUID.randomUUID();
                mTokens.put(token, true);
                return json(200, new JSONObject().put("access_token", token).put("token_type", "bearer")
                        .put("granted_scopes", r.param("scope") == null ? "" : r.param("scope")));
            } else if (r.param("access_token") == null || !mTokens.containsKey(r.param("access_token"))) {
                return error(400, 190, "Invalid OAuth access token.");
            }
            String me = user("facebook").getString("id");
            if (path.equals("/me/feed") && m.equals("POST")) {
                if ((r.param("message") == null || r.param("message").isEmpty()) && r.param("link") == null) {
                    return error(400, 100, "Missing message or attachment.");
                }
                return json(200, new JSONObject().put("id", me + "_" + id()));
            } else if (path.equals("/fql") && m.equals("GET")) {
                JSONArray data = new JSONArray();
                // Only queries of exactly this url_like shape, each under a numeric key, are
                // recognised. Any other FQL query, which Facebook's fql endpoint would run, gets
                // error 601 here.
                Matcher q = FQL.matcher(r.param("q") == null ? "" : r.param("q"));
                while (q.find()) {
                    JSONArray set = new JSONArray();
                    if (mLikes.containsKey(q.group(2))) {
                        set.put(new JSONObject().put("user_id", me));
                    }
                    data.put(new JSONObject().put("name", q.group(1)).put("fql_result_set", set));
                }
                return data.length() == 0 ? error(400, 601, "Parser error: unexpected query") : json(200, new JSONObject().put("data", data));
            } else if (path.equals("/me/og.likes") && m.equals("POST")) {
                String url = r.param("object");
                if (url == null || url.isEmpty()) {
                    return error(400, 100, "The parameter object is required");
                } else if (mLikes.containsKey(url)) {
                    return error(400, 3501, "(#3501) User is already associated to the og:likes object on a unique action type Like. Original Action ID: " + mLikes.get(url));
                }
                // One map holds the likes for every access token, so each token sees and deletes
                // the same likes. Facebook keeps likes per user.
                String likeId = id();
                mLikes.put(url, likeId);
                return json(200, new JSONObject().put("id", likeId));
            } else if (path.equals("/me/og.likes") && m.equals("GET")) {
                JSONArray data = new JSONArray();
                for (Map.Entry<String, String> like : mLikes.entrySet()) {
                    if (r.param("object") == null || r.param("object").equals(like.getKey())) {
                        data.put(new JSONObject().put("id", like.getValue()).put("from", new JSONObject().put("id", me))
                                .put("data", new JSONObject().put("object", new JSONObject().put("url", like.getKey()))));
                    }
                }
                return json(200, new JSONObject().put("data", data));
            } else if (m.equals("DELETE") && path.matches("/\\d+")) {
                boolean removed = mLikes.values().remove(path.substring(1));
                return removed ? text(200, "application/json", "true") : error(400, 100, "Unsupported delete request.");
            }
            return null;
        }
    }
}
