// Stand-in for the Mapbox tile host (a.tiles.mapbox.com, API v4) that the offline map download
// reads. It works over the data files data/tiles/ID.json (the map's TileJSON: "bounds" [west,
// south, east, north], "minzoom", "maxzoom"), ID.features.json (its markers) and ID.png (the plain
// picture of each of its tiles).
package com.obvizo.stubserver;

import com.obvizo.stubserver.StubServer.Reply;
import com.obvizo.stubserver.StubServer.Request;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * URL rules (each needs a non-empty access_token, else 401):
 * <ul>
 * <li>GET /v4/ID.json -> data/tiles/ID.json</li>
 * <li>GET /v4/ID/features.json -> data/tiles/ID.features.json</li>
 * <li>GET /v4/ID/Z/X/Y[@2x].png -> data/tiles/ID.png when Z is within the map's zoom range and the
 * tile overlaps its bounds, else 404</li>
 * </ul>
 */
final class TileSite implements StubServer.Site {

    private static final String NAME = "([\\w-][\\w.-]*)";
    private static final Pattern TILEJSON = Pattern.compile("/v4/" + NAME + "\\.json");
    private static final Pattern FEATURES = Pattern.compile("/v4/" + NAME + "/features\\.json");
    private static final Pattern TILE = Pattern.compile("/v4/" + NAME + "/(\\d+)/(\\d+)/(\\d+)(@2x)?\\.png");

    @Override
    public Reply handle(Request r) throws Exception {
        if (!"GET".equals(r.method)) {
            return null;
        }
        if (r.param("access_token") == null || r.param("access_token").isEmpty()) {
            return new Reply(401, "application/json; charset=utf-8",
                    "{\"message\":\"Not Authorized - No Token\"}".getBytes(StandardCharsets.UTF_8));
        }
        Matcher m;
        if ((m = FEATURES.matcher(r.path)).matches()) {
            return Reply.file(StubServer.dataFile("tiles/" + m.group(1) + ".features.json"));
        }
        if ((m = TILEJSON.matcher(r.path)).matches()) {
            return Reply.file(StubServer.dataFile("tiles/" + m.group(1) + ".json"));
        }
        if ((m = TILE.matcher(r.path)).matches()) {
            File tileJson = StubServer.dataFile("tiles/" + m.group(1) + ".json");
            if (!tileJson.isFile()) {
                return null;
            }
            JSONObject map = new JSONObject(new String(Files.readAllBytes(tileJson.toPath()), StandardCharsets.UTF_8));
            int z = Integer.parseInt(m.group(2));
            int x = Integer.parseInt(m.group(3));
            int y = Integer.parseInt(m.group(4));
            JSONArray b = map.getJSONArray("bounds");
            double n = Math.pow(2, z);
            boolean overlaps = x / n * 360 - 180 < b.getDouble(2) && (x + 1) / n * 360 - 180 > b.getDouble(0)
                    && latitude(y + 1, n) < b.getDouble(3) && latitude(y, n) > b.getDouble(1);
            if (z < map.getInt("minzoom") || z > map.getInt("maxzoom") || !overlaps) {
                return null;
            }
            return Reply.file(StubServer.dataFile("tiles/" + m.group(1) + ".png"));
        }
        return null;
    }

    /** Latitude of the north edge of tile row y (Web Mercator, n tiles a side). */
    private static double latitude(int y, double n) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / n))));
    }
}
