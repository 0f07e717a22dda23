// Stand-in for the app's content backend (backend.example) and its users feed (users.example).
// It works over the data files under stubs/server/data (see StubServer.dataFile): feeds with
// paging, search, distance filter, deactivation (app.json), images, fonts and form submissions.
package com.obvizo.stubserver;

import com.obvizo.stubserver.StubServer.Reply;
import com.obvizo.stubserver.StubServer.Request;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * URL rules:
 * <ul>
 * <li>GET backend.example/feeds/NAME.json[?page=N][&geoloc=LAT,LNG[&radius_km=R]] -> data/feeds/NAME.json, paged
 * (its "infos" object, if any, on every page)</li>
 * <li>GET backend.example/search?q=WORDS[&section=NAME][&page=N][&geoloc=..&radius_km=..] -> matching items, paged</li>
 * <li>GET backend.example/images/FILE, /fonts/FILE, /pages/FILE, /comments/FILE, /media/FILE, /geojson/FILE -> data/images/FILE, ... data/geojson/FILE;
 * POST /comments/FILE (a comment) -> {"stat":"ok"}</li>
 * <li>POST backend.example/apiv3/submitForm/SECTION/ and /apiv3/submitItemForm/SECTION/ -> form submission</li>
 * <li>GET users.example/docs/NAME.json[?page=N] -> data/users/NAME.json, paged</li>
 * </ul>
 * Feeds and search answer {"deactivated": true} while data/app.json says "deactivated": true.
 */
final class BackendSite implements StubServer.Site {

    private static final int DEFAULT_PAGE_SIZE = 10;
    private static final String NAME = "([\\w-][\\w.-]*)";
    private static final Pattern FEED = Pattern.compile("/feeds/" + NAME + "\\.json");
    private static final Pattern USERS = Pattern.compile("/docs/" + NAME + "\\.json");
    private static final Pattern FILE = Pattern.compile("/(images|fonts|pages|comments|media|geojson)/" + NAME);
    private static final Pattern SUBMIT = Pattern.compile("/apiv3/(submitForm|submitItemForm)/" + NAME + "/?");
    private static final Pattern SECTION = Pattern.compile(NAME);

    private final AtomicInteger mLastResponseId = new AtomicInteger();
    /** id_reponse given by submitForm -> its section id. */
    private final Map<String, String> mResponseSections = new ConcurrentHashMap<String, String>();

    @Override
    public Reply handle(Request r) throws Exception {
        boolean get = "GET".equals(r.method) || "HEAD".equals(r.method);
        Matcher m;
        if ("users.example".equals(r.host)) {
            m = USERS.matcher(r.path);
            return get && m.matches() ? feed(r, "users/" + m.group(1) + ".json") : null;
        }
        if (get && (m = FEED.matcher(r.path)).matches()) {
            return feed(r, "feeds/" + m.group(1) + ".json");
        }
        if (get && "/search".equals(r.path)) {
            return search(r);
        }
        if (get && (m = FILE.matcher(r.path)).matches()) {
            return Reply.file(StubServer.dataFile(m.group(1) + "/" + m.group(2)));
        }
        if ("POST".equals(r.method) && (m = FILE.matcher(r.path)).matches() && "comments".equals(m.group(1))) {
            return Reply.json(new JSONObject().put("stat", "ok")); // a posted comment: only recorded
        }
        if ("POST".equals(r.method) && UserApi.PATH.equals(r.path)) {
            return UserApi.login(r);
        }
        if ("POST".equals(r.method) && (m = SUBMIT.matcher(r.path)).matches()) {
            return "submitForm".equals(m.group(1)) ? submitForm(r, m.group(2)) : submitItemForm(r, m.group(2));
        }
        return null;
    }

    // ---------------------------------------------------------------- feeds and search

    private Reply feed(Request r, String dataPath) throws Exception {
        if (deactivated()) {
            return Reply.json(new JSONObject().put("deactivated", true));
        }
        File file = StubServer.dataFile(dataPath);
        if (!file.isFile()) {
            return null;
        }
        JSONObject data = readJson(file);
        Reply reply = page(r, geo(r, items(data)), data.optInt("page_size", DEFAULT_PAGE_SIZE));
        // a feed's "infos" object (the account or page it shows) goes with every page
        return data.has("infos") ? Reply.json(new JSONObject(new String(reply.body, StandardCharsets.UTF_8)).put("infos", data.get("infos"))) : reply;
    }

    /** Items of all feeds (or of the feed named by "section") whose title or description hold every word of q. */
    private Reply search(Request r) throws Exception {
        if (deactivated()) {
            return Reply.json(new JSONObject().put("deactivated", true));
        }
        String section = r.param("section");
        List<String> feeds = new ArrayList<String>();
        if (section != null && !section.isEmpty()) {
            if (!SECTION.matcher(section).matches() || !StubServer.dataFile("feeds/" + section + ".json").isFile()) {
                return null;
            }
            feeds.add(section + ".json");
        } else {
            for (String name : StubServer.dataFileNames("feeds")) {
                if (name.endsWith(".json")) {
                    feeds.add(name);
                }
            }
        }
        String q = r.param("q") == null ? "" : r.param("q");
        String[] words = q.toLowerCase(Locale.ROOT).trim().split("\\s+");
        int pageSize = DEFAULT_PAGE_SIZE;
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (String feed : feeds) {
            JSONObject data = readJson(StubServer.dataFile("feeds/" + feed));
            if (section != null && !section.isEmpty()) {
                pageSize = data.optInt("page_size", DEFAULT_PAGE_SIZE);
            }
            for (JSONObject item : items(data)) {
                String text = (item.optString("title") + " " + item.optString("description")).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : words) {
                    all &= text.contains(word);
                }
                if (all) {
                    found.add(item);
                }
            }
        }
        return page(r, geo(r, found), pageSize);
    }

    /**
     * With geoloc=LAT,LNG: items get "distance" (km, haversine) and are sorted by it; with
     * radius_km=R only items within R km are kept (items without coordinates are dropped; without
     * R they come last). An empty geoloc (the app's "[GEOLOC]" with no fix) filters nothing.
     */
    private static List<JSONObject> geo(Request r, List<JSONObject> items) throws JSONException {
        String geoloc = r.param("geoloc");
        if (geoloc == null || !geoloc.contains(",")) {
            return items;
        }
        String[] latLng = geoloc.split(",");
        double lat = Double.parseDouble(latLng[0].trim());
        double lng = Double.parseDouble(latLng[1].trim());
        String radiusText = r.param("radius_km");
        Double radius = radiusText == null || radiusText.isEmpty() ? null : Double.valueOf(radiusText);
        List<JSONObject> near = new ArrayList<JSONObject>();
        List<JSONObject> unplaced = new ArrayList<JSONObject>();
        for (JSONObject item : items) {
            double itemLat = item.optDouble("latitude");
            double itemLng = item.optDouble("longitude");
            if (Double.isNaN(itemLat) || Double.isNaN(itemLng)) {
                if (radius == null) {
                    unplaced.add(item);
                }
                continue;
            }
            double km = haversineKm(lat, lng, itemLat, itemLng);
            if (radius == null || km <= radius) {
                item.put("distance", Math.round(km * 1000) / 1000.0);
                near.add(item);
            }
        }
        near.sort(Comparator.comparingDouble(item -> item.optDouble("distance")));
        near.addAll(unplaced);
        return near;
    }

    private static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Page "page" (from 1) of the items: {"items":[...], "next_page": same URL with page+1, or null}. */
    private static Reply page(Request r, List<JSONObject> items, int pageSize) throws JSONException {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(r.param("page")));
        } catch (NumberFormatException e) {
            // no or bad page: the first one
        }
        pageSize = Math.max(1, pageSize);
        int from = (int) Math.min((long) (page - 1) * pageSize, items.size());
        int to = Math.min(from + pageSize, items.size());
        JSONArray pageItems = new JSONArray();
        for (JSONObject item : items.subList(from, to)) {
            pageItems.put(item);
        }
        Object next = JSONObject.NULL;
        if (to < items.size()) {
            StringBuilder url = new StringBuilder(r.scheme + "://" + r.host + r.path + "?");
            for (String pair : r.query == null ? new String[0] : r.query.split("&")) {
                if (!pair.isEmpty() && !pair.equals("page") && !pair.startsWith("page=")) {
                    url.append(pair).append('&');
                }
            }
            next = url.append("page=").append(page + 1).toString();
        }
        return Reply.json(new JSONObject().put("items", pageItems).put("next_page", next));
    }

    private static List<JSONObject> items(JSONObject data) throws JSONException {
        List<JSONObject> items = new ArrayList<JSONObject>();
        JSONArray array = data.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    /** data/app.json, read at each request. */
    private static boolean deactivated() throws Exception {
        File app = StubServer.dataFile("app.json");
        return app.isFile() && readJson(app).optBoolean("deactivated", false);
    }

    private static JSONObject readJson(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- forms

    /** Form fields: "datas" must be JSON. Answers {"stat":"ok","id_reponse":"N"} or {"stat":"error",...}. */
    private Reply submitForm(Request r, String sectionId) throws JSONException {
        Object datas = null;
        try {
            datas = r.param("datas") == null ? null : new JSONTokener(r.param("datas")).nextValue();
        } catch (JSONException e) {
            // stays null
        }
        if (!(datas instanceof JSONObject) && !(datas instanceof JSONArray)) {
            return Reply.json(new JSONObject().put("stat", "error").put("message", "datas missing or not JSON"));
        }
        String id = String.valueOf(mLastResponseId.incrementAndGet());
        mResponseSections.put(id, sectionId);
        r.record.put("_section", sectionId);
        r.record.put("_id_reponse", id);
        return Reply.json(new JSONObject().put("stat", "ok").put("id_reponse", id));
    }

    /** One file of a submitted form: needs a known id_reponse of the same section, id_field and a "file" part. */
    private Reply submitItemForm(Request r, String sectionId) throws JSONException {
        r.record.put("_section", sectionId);
        String error = !sectionId.equals(mResponseSections.get(r.param("id_reponse"))) ? "unknown id_reponse"
                : r.param("id_field") == null || r.param("id_field").isEmpty() ? "id_field missing"
                : !r.files.containsKey("file") ? "file missing"
                : null;
        return Reply.json(error == null ? new JSONObject().put("stat", "ok")
                : new JSONObject().put("stat", "error").put("message", error));
    }
}
