/*
 * Shows map content on a Mapbox map in two ways. refreshMapPoints rebuilds pin markers from a list
 * of places and records each one in mCurrentMarkers. Custom pin icons are downloaded
 * asynchronously and applied in imageRetrieved. setGeoJson turns a FeatureCollection into markers
 * and path overlays, and records a bounding region for each LineString. The info window shown for
 * a place marker reads mCurrentMarkers to open the detail screen at that place's position in the
 * list.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.GeoJSONObject;
import com.cocoahero.android.geojson.LineString;
import com.cocoahero.android.geojson.MultiLineString;
import com.cocoahero.android.geojson.MultiPoint;
import com.cocoahero.android.geojson.MultiPolygon;
import com.cocoahero.android.geojson.Point;
import com.cocoahero.android.geojson.Polygon;
import com.geonews.tv.R;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.GBMapboxMarkerKeeper;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.mapbox.mapboxsdk.geometry.CoordinateRegion;
import com.mapbox.mapboxsdk.geometry.CoordinateSpan;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Icon;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import com.mapbox.mapboxsdk.views.InfoWindow;
import com.mapbox.mapboxsdk.views.MapView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Map view that doubles as the image listener for pin icon downloads, so every download it
 * requests calls back into this same instance.
 */
public class MapboxGBView extends MapView implements IDataManager.ImageListener {

    private static String TAG = MapboxGBView.class.getSimpleName();

    private float latMin = 160F, lgMin = 160F, latMax = -160F, lgMax = -160F;

    private String mSectionId = "";
    private int mSubsectionIndex = -1;
    private float screenDensity = 1;

    /**
     * Maps each place marker to its keeper; the LinkedHashMap keeps insertion order, so iterating
     * it yields places in the order of the list given to refreshMapPoints, which the detail intent
     * relies on.
     */
    private Map<Marker, GBMapboxMarkerKeeper> mCurrentMarkers = new LinkedHashMap<Marker, GBMapboxMarkerKeeper>();

    /**
     * Rebuilt on every setGeoJson call, so it only ever holds the regions of the most recent
     * collection's LineStrings.
     */
    private List<CoordinateRegion> mPathsRegionsList = new ArrayList<CoordinateRegion>();

    public MapboxGBView(Context aContext) {
        super(aContext);
    }

    public MapboxGBView(Context aContext, AttributeSet attrs){
        super(aContext, attrs);
    }

    /**
     * The only constructor that sets the section id; the other two leave it as the empty string
     * for every Settings lookup.
     */
    public MapboxGBView(Context aContext, String sectionId) {
        super(aContext);
        mSectionId = sectionId;
        this.setUserLocationEnabled(true);
    }

    /**
     * Replaces all markers with one per place, and remembers subsectionIndex for the detail
     * intent; markers with a custom icon URL get their icon later, through imageRetrieved.
     */
    public void refreshMapPoints(List<GBMaps> placesList, int subsectionIndex){

        mSubsectionIndex = subsectionIndex;

        // Removing the previous place markers (clear() would also drop the GeoJSON markers) and
        // the keeper map first means a null or empty list leaves no stale pins.
        for (Marker oldMarker : mCurrentMarkers.keySet()) removeMarker(oldMarker);

        mCurrentMarkers.clear();

        latMin = 160F;
        lgMin = 160F;
        latMax = -160F;
        lgMax = -160F;

        if(placesList == null || placesList.size() == 0){
            GBLog.w(TAG, "No places to draw");
            return;
        }

        // Looked up once per refresh and shared by every place that has no icon URL of its own.
        Drawable defaultPin = null;
        if (Utils.isStringValid(Settings.getGbsettingsSectionsDefaultpiniconImageurl(mSectionId))){
            defaultPin = DataManager.instance().getSettingsDrawable(Settings.getGbsettingsSectionsDefaultpiniconImageurl(mSectionId));
        }

        int nbPoints  = placesList.size();
        for (int i = 0; i < nbPoints; i++) {

            GBMaps place = placesList.get(i);
            Marker marker;

            float longitude = place.getLongitude();
            float latitude = place.getLatitude();

            LatLng POI = new LatLng(latitude, longitude);
            marker = new Marker(this, place.getTitle(), place.getContent(), POI);

            // Each place marker gets its own custom info window, which provides the click-through
            // to the detail screen.
            marker.setToolTip(new MapBoxCustomInfoWindow(this));

            // The loop index i becomes the item's position, which later becomes the selectedItem
            // extra; the icon color is kept here so it can tint the downloaded bitmap.
            GBMapboxMarkerKeeper markerKeeper = new GBMapboxMarkerKeeper(marker, place.getId(), i, place.getPinIconUrl(),
                    place.getPinIconColor(), null);

            mCurrentMarkers.put(marker, markerKeeper);

            String pinIconUrl = place.getPinIconUrl();
            // With a custom URL, no drawable is set here; the marker waits for updateMarker, and
            // the request is keyed by place id so the callback can find it.
            if (Utils.isStringValid(pinIconUrl)){
                DataManager.instance().getItemPhoto(place.getId(), pinIconUrl, this,  -1, -1);
            }
            else if (defaultPin != null){
                marker.setMarker(defaultPin);
            }
            addMarker(marker);
        }

        GBLog.d(TAG, "mins: " + latMin + " " + lgMin + " maxs: " + latMax + " " + lgMax );
    }


    /**
     * Only a FeatureCollection is handled; any other GeoJSON object, or null, adds nothing.
     * Objects are appended to what is already on the map, since nothing is cleared first.
     */
    public void setGeoJson( GeoJSONObject geoJSON ) {
        if ( geoJSON != null && geoJSON instanceof FeatureCollection ) {

            GBLog.v(TAG, "GEO JSON PARSE START");

            try {
                ArrayList<Object> uiObjects =
                        createUIObjectsFromGeoJSONObjects((FeatureCollection )geoJSON);

                for ( Object obj : uiObjects ) {

                    if ( obj instanceof Marker ) {
                        addMarker( (Marker)obj );
                    }
                    else if ( obj instanceof PathOverlay ) {
                        getOverlays().add( (PathOverlay)obj );
                    }
                }

                // Redraws only when at least one marker or path was created.
                if ( uiObjects.size() > 0 ) {
                    invalidate();
                }


            } catch (Exception e) {
                // Any parse or cast failure aborts the whole collection, so nothing from it is
                // added to the map.
                GBLog.e(TAG, e.getMessage(), e);
            }
        }

        GBLog.v(TAG, "GEO JSON PARSE END");

    }

    @Override
    public void imageRetrieved(String photoId, String absoluteUrl) {
        GBLog.i(TAG, "image retrieved: " + absoluteUrl);

        updateMarker(photoId, absoluteUrl);
    }

    /**
     * Applies a downloaded icon to the first keeper whose place id equals markerId; if several
     * places share an id, only the first in list order is updated.
     */
    private void updateMarker(String markerId, String iconAbsoluteUrl){

        if (!mCurrentMarkers.isEmpty()){

            boolean markerFound = false;

            GBMapboxMarkerKeeper wrapperMarkerToUpdate = null;
            Iterator<GBMapboxMarkerKeeper> it = mCurrentMarkers.values().iterator();
            // Linear scan that stops at the first match; after the loop, wrapperMarkerToUpdate is
            // only used when markerFound is true.
            while (it.hasNext() && !markerFound){
                wrapperMarkerToUpdate = it.next();
                if (markerId.contentEquals(wrapperMarkerToUpdate.getPlaceId())){
                    markerFound = true;
                }
            }

            if (markerFound){

                try{
                    // The file is decoded from local storage, tinted with the place's pin color,
                    // and wrapped as the marker icon; any failure is logged and the marker keeps
                    // its current look.
                    Bitmap iconBitmap = BitmapFactory.decodeFile(iconAbsoluteUrl);
                    wrapperMarkerToUpdate.getMarker().setIcon(new Icon(new BitmapDrawable(getResources(), UiUtils.createColoredBitmap(iconBitmap, wrapperMarkerToUpdate.getPinIconColor()))));
                }catch (Exception e){
                    GBLog.e(TAG, e.getMessage(), e);
                }
            }
        }
    }



    /**
     * Converts each feature by geometry type into Marker or PathOverlay objects, reading raw
     * "coordinates" arrays. Each coordinate must parse as a Double, otherwise the cast throws
     * JSONException's caller-visible counterpart and the whole collection is dropped by
     * setGeoJson.
     */
    private ArrayList<Object> createUIObjectsFromGeoJSONObjects( FeatureCollection featureCollection ) throws JSONException {

        ArrayList<Object> uiObjects = new ArrayList<Object>();

        mPathsRegionsList.clear();

        for ( Feature f : featureCollection.getFeatures() ) {

            if ( f.getGeometry() instanceof Point ) {

                // GeoJSON stores positions as [longitude, latitude], so index 0 is read as lg and
                // index 1 as lat before building LatLng(lat, lg).
                JSONArray jsonArray = (JSONArray)f.getGeometry().toJSON().get("coordinates");

                double lg = (Double)jsonArray.get( 0 );
                double lat = (Double)jsonArray.get( 1 );

                uiObjects.add(	new Marker(	f.getProperties().optString("title"),
                        f.getProperties().optString("description"),
                        new LatLng( lat, lg ) ) );
            }
            else if ( f.getGeometry() instanceof MultiPoint ) {

                JSONArray jsonArray = (JSONArray)f.getGeometry().toJSON().get("coordinates");

                for ( int j = 0; j < jsonArray.length(); j++ ) {

                    JSONArray point = (JSONArray) jsonArray.get(j);

                    double lg = (Double)point.get( 0 );
                    double lat = (Double)point.get( 1 );

                    uiObjects.add(	new Marker(	f.getProperties().optString( "title" ),
                            f.getProperties().optString( "description" ),
                            new LatLng( lat, lg ) ) );
                }
            }
            else if ( f.getGeometry() instanceof LineString ) {

                // Inverted sentinels: the first point overwrites all four, so they only survive
                // for a line with no points.
                double minLat = Double.MAX_VALUE;
                double maxLat = -Double.MAX_VALUE;
                double minLg = Double.MAX_VALUE;
                double maxLg = -Double.MAX_VALUE;

                // Only LineStrings get this fixed color and 3-pixel width; MultiLineString and
                // polygon paths use the default PathOverlay paint.
                PathOverlay path = new PathOverlay(Color.parseColor("#FB6664"), 3.0f);

                JSONArray points = (JSONArray)f.getGeometry().toJSON().get("coordinates");

                for ( int j = 0; j < points.length(); j++ ) {
                    JSONArray point = (JSONArray) points.get(j);

                    double lg = (Double)point.get( 0 );
                    double lat = (Double)point.get( 1 );

                    maxLat = Math.max(lat, maxLat);
                    minLat = Math.min(lat, minLat);
                    maxLg = Math.max(lg, maxLg);
                    minLg = Math.min(lg, minLg);

                    path.addPoint( new LatLng( lat, lg ) );
                }

                // Records the line's bounding box as center plus span; e.g. points (lg 2, lat 10)
                // and (lg 4, lat 14) give center (12, 3) and span (4, 2). Empty lines add no
                // region.
                if (minLat != Double.MAX_VALUE && maxLat != -Double.MAX_VALUE && minLg != Double.MAX_VALUE && maxLg != -Double.MAX_VALUE){
                    mPathsRegionsList.add(new CoordinateRegion(new LatLng((minLat + maxLat)/2, (minLg + maxLg)/2), new CoordinateSpan(maxLat - minLat, maxLg - minLg)));
                }

                uiObjects.add( path );
            }
            else if ( f.getGeometry() instanceof MultiLineString ) {

                JSONArray jsonArray = (JSONArray)f.getGeometry().toJSON().get("coordinates");

                // Each line of a MultiLineString becomes its own overlay, so the lines are not
                // joined into one path.
                for ( int i = 0; i < jsonArray.length(); i++ ) {

                    PathOverlay path = new PathOverlay();

                    JSONArray points = (JSONArray) jsonArray.get(i);

                    for ( int j = 0; j < points.length(); j++) {

                        JSONArray point = (JSONArray)points.get( j );

                        double lg = (Double)point.get( 0 );
                        double lat = (Double)point.get(1);

                        path.addPoint( new LatLng( lat, lg ) );
                    }
                    uiObjects.add( path );
                }
            }
            else if ( f.getGeometry() instanceof Polygon ) {

                // One filled path receives the points of every ring of the polygon, in ring order.
                PathOverlay path = new PathOverlay();
                path.getPaint().setStyle( Paint.Style.FILL );

                JSONArray rings = (JSONArray) f.getGeometry().toJSON().get("coordinates");

                for ( int p = 0; p < rings.length(); p++ ) {

                    JSONArray points = (JSONArray)rings.get( p );

                    // The outer ring (p == 0) keeps its stored order when windingOrder is false
                    // and is reversed when true; holes get the opposite treatment, so outer ring
                    // and holes always end up with opposite orientation in the fill path.
                    if ( ( p == 0 && !windingOrder( points ) ) ||
                            ( p != 0 && windingOrder( points ) ) ) {

                        for ( int j = 0; j < points.length(); j++) {

                            JSONArray point = (JSONArray)points.get( j );

                            double lg = (Double)point.get( 0 );
                            double lat = (Double)point.get(1);

                            path.addPoint( new LatLng( lat, lg ) );
                        }
                    }
                    else {

                        for ( int j = points.length() - 1; j >= 0; j--) {

                            JSONArray point = (JSONArray)points.get( j );

                            double lg = (Double)point.get( 0 );
                            double lat = (Double)point.get(1);

                            path.addPoint( new LatLng( lat, lg ) );
                        }
                    }
                }
                // The path holds every ring, so it is added once.
                uiObjects.add(path);
            }
            else if ( f.getGeometry() instanceof MultiPolygon ) {

                PathOverlay path = new PathOverlay();
                path.getPaint().setStyle( Paint.Style.FILL );

                JSONArray polygons = (JSONArray)f.getGeometry().toJSON().get("coordinates");

                for ( int p = 0; p < polygons.length(); p++ ) {

                    JSONArray polygon = (JSONArray)polygons.get( p );

                    // Same orientation rule as Polygon, applied to each polygon's rings, with
                    // every ring of every polygon feeding the single shared path.
                    for ( int r = 0; r < polygon.length(); r++ ) {

                        JSONArray ring = (JSONArray)polygon.get(r);

                        if ( ( r == 0 && !windingOrder( ring ) ) ||
                                ( r != 0 && windingOrder( ring ) ) ) {

                            for ( int j = 0; j < ring.length(); j++ ) {

                                JSONArray coordinates = (JSONArray)ring.get( j );

                                double lg = (Double)coordinates.get( 0 );
                                double lat = (Double)coordinates.get(1);

                                path.addPoint( new LatLng( lat, lg ) );
                            }
                        }
                        else {

                            for ( int j = ring.length() - 1; j >= 0; j-- ) {

                                JSONArray coordinates = (JSONArray)ring.get( j );

                                double lg = (Double)coordinates.get( 0 );
                                double lat = (Double)coordinates.get(1);

                                path.addPoint( new LatLng( lat, lg ) );
                            }
                        }
                    }
                }
                uiObjects.add( path );
            }
        }

        return uiObjects;
    }

    /**
     * Returns the sign of a spherical ring area: for each edge it adds (lng2 - lng1 in radians) *
     * (2 + sin lat1 + sin lat2), and reports whether the total is positive. The result flips when
     * the ring's point order is reversed.
     */
    private static boolean windingOrder( JSONArray ring ) throws JSONException {

        float area = 0;
        // Rings with fewer than three positions skip the sum, keep area 0 and return false.
        if ( ring.length() > 2 ) {

            for ( int i = 0; i < ring.length() - 1; i++ ) {

                JSONArray p1 = (JSONArray)ring.get( i );
                JSONArray p2 = (JSONArray)ring.get( i + 1 );

                double rad = rad( (Double)p2.get( 0 ) - (Double)p1.get( 0 ) );
                double d = 2 + Math.sin( rad( (Double)p1.get( 1 ) ) );
                area += rad * ( d + Math.sin( rad( (Double)p2.get( 1 ) ) ) );
            }
        }

        return area > 0;
    }

    private static double rad( double d ) {

        return d * Math.PI / 180;
    }

    /**
     * Returns the live list rather than a copy, so its contents change on the next setGeoJson.
     */
    public List<CoordinateRegion> getPathsBoxes(){
        return mPathsRegionsList;
    }


    /**
     * Info window for place markers. It shows title and description, and when the section allows
     * it, opens the detail activity for the tapped place.
     */
    private class MapBoxCustomInfoWindow extends InfoWindow{

        /**
         * Constructor.
         *
         * @param mapView The MapView to which the info window will be attached.
         */
        public MapBoxCustomInfoWindow(MapView mapView) {
            super(R.layout.maps_infos_window, mapView);
            mView.setBackgroundColor(Color.WHITE);
            // Removes the window's touch listener, so taps are left to the click listener that
            // onOpen attaches.
            setOnTouchListener(null);
        }

        /**
         * Runs each time the window opens for a marker, so the click listener is re-bound to the
         * marker currently shown.
         */
        @Override
        public void onOpen(final Marker overlayItem) {
            TextView title = (TextView) mView.findViewById(R.id.maps_info_title);
            TextView subtitle = (TextView) mView.findViewById(R.id.maps_info_subtitle);
            ImageView icon = (ImageView) mView.findViewById(R.id.maps_info_icon);
            title.setText(overlayItem.getTitle());
            subtitle.setText(overlayItem.getDescription());
            icon.setColorFilter(Color.GRAY);
            icon.setVisibility(View.GONE);

            // Open the detail view on click only when it is enabled for the section
            if (!Settings.getGbsettingsSectionsDetaildisabled(mSectionId)){
                mView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                        GBLog.v(TAG, "click on marker");

                        if(mCurrentMarkers != null){

                            // GeoJSON markers and markers from an earlier refresh are not keys
                            // here, so tapping their window does nothing.
                            GBMapboxMarkerKeeper gbMapboxMarkerWrapper = mCurrentMarkers.get(overlayItem);

                            if (gbMapboxMarkerWrapper != null) {

                                Intent intent = new Intent(v.getContext(), MapsDetailClassicActivity.class);
                                int nbItems = mCurrentMarkers.size();
                                ArrayList<String> ids = new ArrayList<String>(nbItems);

                                // Collects every place id in insertion order, so the detail screen
                                // receives the full list and can page through it.
                                Iterator<Map.Entry<Marker, GBMapboxMarkerKeeper>> iterator = mCurrentMarkers.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    ids.add(iterator.next().getValue().getPlaceId());
                                }

                                intent.putStringArrayListExtra("items", ids);
                                intent.putExtra("subsectionIndex", mSubsectionIndex);
                                // The index recorded at creation matches this marker's position in
                                // the ids list; the section id is sent under the key sectionIndex.
                                intent.putExtra("selectedItem", gbMapboxMarkerWrapper.getItemPositionInList());
                                intent.putExtra("sectionIndex", mSectionId);

                                v.getContext().startActivity(intent);
                            }
                        }
                    }
                });
            }
        }
    }

}
