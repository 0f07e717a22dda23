package com.obvizo.v2;

import static com.obvizo.v2.AppUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.Overlay;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import com.mapbox.mapboxsdk.overlay.TilesOverlay;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MBTilesLayer;
import com.mapbox.mapboxsdk.views.MapView;
import com.obvizo.stubserver.StubServer;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.utils.GBMapOfflineDownloader;
import com.obvizo.v2.views.MapboxGBView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** Issue 6 job 5: the trails section on its Mapbox map, and the map downloaded for offline use. */
@RunWith(AppTestRunner.class)
public class MapboxTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.clearReceived();
        ShadowAlertDialog.reset();
        // the downloader is a process-wide singleton: a fresh one for this test's app data
        Field f = GBMapOfflineDownloader.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Job 5: bundled map, GeoJSON trail and places drawn; offline download offered, done, then read. */
    @Test
    public void trailsMapDownloadedForOfflineUse() throws Exception {
        RootActivity root = openSection("trails");
        MapboxGBView map = (MapboxGBView) views(root.getWindow().getDecorView(), MapboxGBView.class).get(0);
        // the bundled plain map: its box and zoom range read from assets/map.mbtiles
        assertTrue(layers(map).get(0) instanceof MBTilesLayer);
        BoundingBox box = map.getTileProvider().getBoundingBox();
        assertLatLng(45.93, 6.89, box.getCenter());
        assertEquals(0.06, box.getLatitudeSpan(), 1e-9);
        assertEquals(10f, (Float) field(map, "mMinZoomLevel"), 0);
        assertEquals(12f, (Float) field(map, "mMaxZoomLevel"), 0);
        assertEquals(box, field(map, "mScrollableAreaLimit"));

        // once the trails are loaded, the offer to download the map
        await(() -> offer() != null);
        AlertDialog offer = offer();
        assertTrue(shadowOf(offer).getMessage().toString().contains("hors connexion"));
        // the trails drawn: two paths, the GeoJSON points and the section's places as markers
        List<PathOverlay> paths = new ArrayList<PathOverlay>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof PathOverlay) paths.add((PathOverlay) o);
        }
        assertEquals(2, paths.size());
        assertEquals(5, ((List<?>) field(paths.get(0), "mPoints")).size());
        assertEquals(4, ((List<?>) field(paths.get(1), "mPoints")).size());
        assertEquals(Color.parseColor("#FB6664"), paths.get(0).getPaint().getColor());
        await(() -> titles(map).size() == 4);
        assertEquals("[Départ des Chalets, Départ du Lac, Lac Vert, Refuge du Col]", titles(map).toString());
        int pinned = 0;
        for (Object m : (List<?>) field(map, "mMarkers")) pinned += field(m, "mMarker") != null ? 1 : 0;
        assertEquals(2, pinned); // the places wear the section's default pin

        // yes: the region's tiles (zoom 10-12) and the paths' tiles (13-15) go into the offline database
        ShadowAlertDialog.reset();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        await(() -> !progress.isShowing());
        List<Map<String, String>> got = StubServer.received("/v4/app.map");
        assertEquals(41, got.size()); // TileJSON, markers, 9 region tiles, 30 path tiles
        assertEquals(41, progress.getProgress());
        assertEquals(41, progress.getMax());
        for (Map<String, String> r : got) {
            assertEquals("a.tiles.mapbox.com", r.get("_host"));
            assertEquals("pk.app", r.get("access_token"));
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("app.map").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT COUNT(*), SUM(LENGTH(data) > 0) FROM resources WHERE url LIKE '%@2x.png%'", null)) {
            c.moveToFirst();
            assertEquals(39, c.getInt(0));
            assertEquals(39, c.getInt(1));
        } finally {
            db.close();
        }

        // the map now reads the offline database: over the online layer, within its region
        await(() -> tilesOverlay(map) != null);
        assertLatLng(45.93, 6.89, (LatLng) field(map, "mCenter"));
        assertEquals(10f, (Float) field(map, "mMinZoomLevel"), 0);
        assertEquals(15f, (Float) field(map, "mMaxZoomLevel"), 0);
        assertEquals(12f, (Float) field(map, "mZoom"), 0);

        // opened again, the section reads the downloaded map at once and offers nothing
        ShadowAlertDialog.reset();
        MapboxGBView again = (MapboxGBView) views(openSection("trails").getWindow().getDecorView(), MapboxGBView.class).get(0);
        assertTrue(tilesOverlay(again) != null);
        await(() -> paths(again) == 2);
        settle();
        assertNull(offer());
    }

    private static AlertDialog offer() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && "Téléchargement".equals(String.valueOf(shadowOf(d).getTitle()))
                && d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().equals(Languages.getYes()) ? d : null;
    }

    private static TilesOverlay tilesOverlay(MapView map) {
        for (Overlay o : map.getOverlays()) {
            if (o instanceof TilesOverlay) return (TilesOverlay) o;
        }
        return null;
    }

    private static int paths(MapView map) {
        int n = 0;
        for (Overlay o : map.getOverlays()) n += o instanceof PathOverlay ? 1 : 0;
        return n;
    }

    private static TreeSet<String> titles(MapView map) {
        TreeSet<String> titles = new TreeSet<String>();
        for (Object m : (List<?>) field(map, "mMarkers")) titles.add(((Marker) m).getTitle());
        return titles;
    }

    private static List<?> layers(MapView map) {
        return (List<?>) field(map.getTileProvider(), "mTileLayers");
    }

    private static void assertLatLng(double lat, double lng, LatLng point) {
        assertEquals(lat, point.getLatitude(), 1e-6);
        assertEquals(lng, point.getLongitude(), 1e-6);
    }

    /** A private field of the stand-ins (they keep what the app set on them). */
    private static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (ReflectiveOperationException e) {
                // in a superclass
            }
        }
        throw new AssertionError("no field " + name);
    }
}
