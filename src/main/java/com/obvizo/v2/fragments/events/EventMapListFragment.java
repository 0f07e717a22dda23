/*
 * Draws one subsection's events as markers on a Google map and opens an event's detail screen when
 * a marker's info window is tapped. refreshEventPoints rebuilds the markers and a
 * latitude/longitude bounding box, requests each pin icon from DataManager, and fits the camera.
 * imageRetrieved later swaps in the downloaded icon, matched by place id. mCurrentMarkers is the
 * shared index between drawing, icon updates and click handling, and mMap is only obtained in
 * onResume, so refreshEventPoints draws nothing before the fragment has resumed.
 */
package com.obvizo.v2.fragments.events;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.activities.EventDetailMapActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.GBMapMarkerKeeper;
import com.obvizo.v2.utils.UiUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventMapListFragment extends SupportMapFragment implements IDataManager.ImageListener, GoogleMap.InfoWindowAdapter {

    /**
     * Null until onResume assigns it; refreshEventPoints and updateMarker check it before drawing.
     */
    private GoogleMap mMap;
    /**
     * Bounding-box accumulators; 160 and -160 for latitudes, 180 and -180 for longitudes, are start
     * values that any real coordinate replaces, and they are reset on every refresh.
     */
    private float latMin = 160, lgMin = 180, latMax = -160, lgMax = -180;
    private String mSectionId = "";
    /**
     * Subsection of the last drawn list, passed to the detail screen; -1 until the first refresh.
     */
    private int mSubsectionIndex = -1;
    private float screenDensity = 1;
    /**
     * Keyed by place id in insertion order; if a place id appears twice in one list, only its
     * first occurrence gets a marker.
     */
    private Map<String, GBMapMarkerKeeper> mCurrentMarkers = new LinkedHashMap<String, GBMapMarkerKeeper>();


    private static String TAG = EventMapListFragment.class.getSimpleName();

    public EventMapListFragment() {
        super();

    }

    public EventMapListFragment(String sectionId) {
        super();
        mSectionId = sectionId;
        // Kept in the arguments too, which the system hands back when it recreates the fragment.
        Bundle args = new Bundle();
        args.putString("sectionId", sectionId);
        setArguments(args);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mSectionId = getArguments().getString("sectionId");

        return v;
    }

    @Override
    public void onResume() {

        screenDensity = getResources().getDisplayMetrics().density;
        // A density below 1, such as 0.75, truncates to 0 and is replaced by 1, so pins are never
        // scaled with a density under 1; 1.5 truncates to 1 and is kept.
        screenDensity = (int) screenDensity == 0 ? 1 : screenDensity;
        // If getMap returns null, no listeners are set and the else branch only logs it.
        mMap = this.getMap();

        if (mMap != null) {
            mMap.setMyLocationEnabled(true);

            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {

                    if (mCurrentMarkers != null) {

                        // Markers are keyed by place id, so look up the keeper holding this marker
                        GBMapMarkerKeeper gbMapMarkerWrapper = null;
                        for (GBMapMarkerKeeper keeper : mCurrentMarkers.values()) {
                            if (marker.equals(keeper.getMarker())) {
                                gbMapMarkerWrapper = keeper;
                                break;
                            }
                        }

                        if (gbMapMarkerWrapper != null) {
                            // The banner detail template opens EventDetailMapActivity; classic and
                            // any other template open EventDetailActivity.
                            SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);

                            Intent intent;
                            if (type == SettingsConstants.TemplateType.AGENDA_DETAIL_CLASSIC) {
                                intent = new Intent(getActivity(), EventDetailActivity.class);
                            } else if (type == SettingsConstants.TemplateType.AGENDA_DETAIL_BANNER) {
                                intent = new Intent(getActivity(), EventDetailMapActivity.class);
                            } else {
                                intent = new Intent(getActivity(), EventDetailActivity.class);
                            }

                            // The detail screen receives a one-event list, while selectedItem
                            // carries the event's position in the full list given to
                            // refreshEventPoints and sectionIndex carries the section id string.
                            ArrayList<GBEvent> eventClicked = new ArrayList<GBEvent>(1);
                            eventClicked.add(gbMapMarkerWrapper.getEvent());
                            intent.putParcelableArrayListExtra("items", eventClicked);
                            intent.putExtra("subsectionIndex", mSubsectionIndex);
                            intent.putExtra("selectedItem", gbMapMarkerWrapper.getItemPositionInList());
                            intent.putExtra("sectionIndex", mSectionId);

                            Activity activity = getActivity();
                            GBLog.w(TAG, activity.getClass().getName());
                            activity.startActivity(intent);
                            // overridePendingTransition is called right after startActivity so the
                            // slide animation applies to this transition.
                            activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);




                        }
                    }

                }
            });

        } else {

            GBLog.w(TAG, "Map is null");
        }

        super.onResume();
    }

    /**
     * Widens the box to include one point, and the first point after a reset sets both min and
     * max. For example, points (48.8, 2.3) then (43.3, 5.4) give latitudes 43.3 to 48.8 and
     * longitudes 2.3 to 5.4.
     */
    private void setMaxAndMinLatAndLg(float lat, float lg) {

        latMax = Math.max(lat, latMax);
        latMin = Math.min(lat, latMin);

        lgMax = Math.max(lg, lgMax);
        lgMin = Math.min(lg, lgMin);
    }


    /**
     * Replaces every marker with those built from eventsList. A null or empty list leaves the map
     * cleared, with mSubsectionIndex still updated.
     */
    public void refreshEventPoints(List<GBEvent> eventsList, int subsectionIndex) {
        if (mMap != null) {


            mSubsectionIndex = subsectionIndex;

            // just in case: we clear markers and bounding box
            mMap.clear();
            mCurrentMarkers.clear();

            latMin = 160;
            lgMin = 180;
            latMax = -160;
            lgMax = -180;

            if (eventsList == null || eventsList.size() == 0) {

                GBLog.w(TAG, "No places to draw");
                return;
            }

            final int nbPoints = eventsList.size();

            // Setting custom info box adapter
            mMap.setInfoWindowAdapter(this);

            for (int i = 0; i < nbPoints; i++) {

                GBEvent place = eventsList.get(i);
                // Coordinates arrive as strings; an event whose latitude and longitude are both 0
                // is treated as having no position and gets no marker and no share of the bounds.
                float longitude = Float.valueOf(place.getLongitude());
                float latitude = Float.valueOf(place.getLatitude());

                if (latitude != 0 || longitude != 0) {

                    LatLng POI = new LatLng(latitude, longitude);


                    if (mCurrentMarkers.get(place.getId()) == null) {
                        // If marker has not already been added, add it and add the
                        // id in markers ids

                        Marker marker = mMap.addMarker(new MarkerOptions()
                                .position(POI)
                                .title(place.getTitle()).snippet(place.getAddress()));

                        // Retain informations in the wrapper class

                        GBMapMarkerKeeper markerKeeper = new GBMapMarkerKeeper(marker, place.getId(),
                                i,
                                place.getPinIconUrl(),
                                place.getPinIconColor(),
                                place);

                        // i is the event's index in eventsList, kept as getItemPositionInList for
                        // the detail screen.
                        mCurrentMarkers.put(place.getId(), markerKeeper);

                        // Only placed markers widen the box. The icon request that follows passes
                        // the place id as the photo id, which imageRetrieved hands to updateMarker
                        // to find this keeper.
                        setMaxAndMinLatAndLg(latitude, longitude);

                        // Request the pin icon; the marker is updated in imageRetrieved

                        DataManager.instance().getItemPhoto(place.getId(), place.getPinIconUrl(), this, -1, -1);
                    }

                }
            }



            // No event has a place: there is no box to fit.
            if (mCurrentMarkers.isEmpty())
                return;

            // The southwest corner is the minima and the northeast corner the maxima.
            final LatLngBounds latLngBounds = new LatLngBounds(new LatLng(latMin, lgMin), new LatLng(latMax, lgMax));


            GBLog.d(TAG, "mins: " + String.valueOf(latMin) + " " + String.valueOf(lgMin)
                    + " maxs: " + String.valueOf(latMax) + " " + String.valueOf(lgMax));


            // Camera moves go through a one-shot listener: the scrollBy(1, 1) below fires
            // onCameraChange, which fits the camera and then removes itself, so later pans are not
            // overridden.
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {


                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                    // With one marker the camera centers on it at zoom 17, since latMax and lgMax
                    // then equal its coordinates; otherwise it fits the box with 70 px padding.
                    if (mCurrentMarkers.size() > 1) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 70));
                    } else {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latMax, lgMax), 17));
                    }

                    mMap.setOnCameraChangeListener(null);
                }

            });

            mMap.moveCamera(CameraUpdateFactory.scrollBy(1, 1));


        } else {
            GBLog.w(TAG, "Map is null");
        }

    }

    @Override
    public View getInfoContents(Marker marker) {
        // Because getInfoWindow returns null, the map wraps this view in its default info-window
        // frame; it shows the marker's title and address snippet with a gray-tinted icon.
        View v = getActivity().getLayoutInflater().inflate(R.layout.maps_infos_window, null);

        TextView title = (TextView) v.findViewById(R.id.maps_info_title);
        TextView subtitle = (TextView) v.findViewById(R.id.maps_info_subtitle);
        ImageView icon = (ImageView) v.findViewById(R.id.maps_info_icon);


        title.setText(marker.getTitle());
        subtitle.setText(marker.getSnippet());
        icon.setColorFilter(Color.GRAY);

        return v;
    }

    @Override
    public View getInfoWindow(Marker marker) {

        return null;
    }


    @Override
    public void imageRetrieved(String photoId, String absoluteUrl) {


        GBLog.i(TAG, "image retrieved: " + absoluteUrl + "    id = " + photoId);

        updateMarker(photoId, absoluteUrl);

    }

    /**
     * Linear search of mCurrentMarkers for the keeper whose place id equals markerId; an icon that
     * arrives after a refresh has dropped that place finds nothing and is ignored.
     */
    private void updateMarker(String markerId, String iconAbsoluteUrl) {

        if (mMap != null && !mCurrentMarkers.isEmpty()) {

            Iterator<GBMapMarkerKeeper> it = mCurrentMarkers.values().iterator();
            GBMapMarkerKeeper wrapperMarkerToUpdate = null;
            boolean markerFound = false;

            while (it.hasNext() && !markerFound) {

               wrapperMarkerToUpdate = it.next();

                if (markerId.contentEquals(wrapperMarkerToUpdate.getPlaceId())) {
                    markerFound = true;
                }

            }


            if (markerFound) {

                try {
                    // decodeFile returns null for an unreadable file; the exception this causes in
                    // createScaledPin is caught below, and the marker keeps its default icon.
                    Bitmap bitmap = BitmapFactory.decodeFile(iconAbsoluteUrl);


                    // The pin is scaled first, then tinted with the event's pin color.
                    wrapperMarkerToUpdate.getMarker()
                            .setIcon(BitmapDescriptorFactory.fromBitmap(
                                    UiUtils.createColoredBitmap(createScaledPin(bitmap), wrapperMarkerToUpdate.getPinIconColor())));
                    // Set the anchor to center picture at marker position
                    wrapperMarkerToUpdate.getMarker().setAnchor(0.5f, 0.5f);

                } catch (Exception e) {
                    GBLog.e(TAG, e.getMessage(), e);
                }
            }

        }

    }

    /**
     * This method scale markers image
     */
    private Bitmap createScaledPin(Bitmap bitmap) {

        // Both sides are scaled by density / 4.5: a 90 x 90 source becomes 40 x 40 px at density 2
        // and 20 x 20 px at density 1.
        int newPinImageWidth = (int) ((bitmap.getWidth() * screenDensity) / 4.5f);
        int newPinImageHeight = (int) ((bitmap.getHeight() * screenDensity) / 4.5f);

        return Bitmap.createScaledBitmap(bitmap, newPinImageWidth, newPinImageHeight, true);
    }

}
