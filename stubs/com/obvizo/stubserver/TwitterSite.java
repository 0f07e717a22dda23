// Stand-in for Twitter (api.twitter.com) as LoginTwitterActivity and TwitterSharer call it: the
// OAuth 1.0a sign-in of SocialSites.OAuth1Site (request token, authorize page, access token: a new
// token per login), then the REST API 1.1: tweet or reply, ask whether the user follows an
// account, follow and unfollow. Every call must be signed with the app's consumer key
// (res/values/sharing.xml) and a token the sign-in issued; the account is social.json's "twitter".
package com.obvizo.stubserver;

import static com.obvizo.stubserver.SocialSites.down;
import static com.obvizo.stubserver.SocialSites.json;
import static com.obvizo.stubserver.SocialSites.user;

import com.obvizo.stubserver.StubServer.Reply;
import com.obvizo.stubserver.StubServer.Request;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <ul>
 * <li>POST /oauth/request_token (with oauth_callback), GET /oauth/authorize?oauth_token= (the
 * page; allow goes back to the callback with oauth_verifier, deny without one), POST
 * /oauth/access_token (checks the verifier)</li>
 * <li>POST /1.1/statuses/update.json, form field status (at most 280 characters) -> the tweet
 * {"id_str", "text", "in_reply_to_screen_name", "user"}; the record gets "_screen_name", the
 * author</li>
 * <li>GET /1.1/friendships/show.json?target_screen_name=X -> {"relationship": {"source":
 * {"screen_name", "following"}, "target": {...}}}</li>
 * <li>POST /1.1/friendships/create.json and destroy.json, form field screen_name -> the user
 * {"screen_name", "following"}</li>
 * </ul>
 * A bad signature, an unknown consumer key or token answers 401 (Twitter's error code 32); a
 * refused call 403 with {"errors": [{"code", "message"}]}; stub.down 503.
 */
final class TwitterSite extends SocialSites.OAuth1Site {

    private static final Pattern API = Pattern.compile("POST /1\\.1/statuses/update\\.json|GET /1\\.1/friendships/show\\.json|POST /1\\.1/friendships/(create|destroy)\\.json");

    /** The accounts the user follows. */
    private final Set<String> mFollowing = ConcurrentHashMap.newKeySet();
    private final AtomicLong mIds = new AtomicLong(100000);

    @Override
    public Reply handle(Request r) throws Exception {
        boolean post = "POST".equals(r.method);
        if (down(r)) {
            return error(503, 130, "Over capacity");
        } else if (post && r.path.equals("/oauth/request_token")) {
            return requestToken(r);
        } else if ("GET".equals(r.method) && r.path.equals("/oauth/authorize")) {
            return authorize(r, "Twitter");
        } else if (post && r.path.equals("/oauth/access_token")) {
            return accessToken(r);
        } else if (!API.matcher(r.method + " " + r.path).matches()) {
            return null;
        }
        Map<String, String> oauth = verify(r, mAccessTokens);
        return oauth == null ? error(401, 32, "Could not authenticate you.") : api(r, oauth);
    }

    @Override
    Reply api(Request r, Map<String, String> oauth) throws Exception {
        String me = user("twitter").getString("screen_name");
        r.record.put("_screen_name", me);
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
                    .put("user", new JSONObject().put("screen_name", me)));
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
                .put("source", new JSONObject().put("screen_name", me).put("following", following).put("followed_by", false))
                .put("target", new JSONObject().put("screen_name", target).put("following", false).put("followed_by", following))));
    }

    private static Reply error(int status, int code, String message) throws Exception {
        return json(status, new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message))));
    }
}
