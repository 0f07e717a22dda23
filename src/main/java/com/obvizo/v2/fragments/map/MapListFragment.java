/*
 * Shows a list of places as markers on a Google map and opens a detail screen when a marker's info
 * window is tapped. refreshMapPoints clears the map, adds one marker per place and records it in
 * mCurrentMarkers with its place id and list position. It also requests each pin icon and fits the
 * camera to the bounding box of the points. When DataManager answers through imageRetrieved,
 * updateMarker finds the marker by place id and gives it a scaled, colored icon. onResume must run
 * first because it fetches mMap; until then refreshMapPoints and updateMarker do nothing.
 */
package com.obvizo.v2.fragments.map;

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
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.models.GBMaps;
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
import java.util.Map.Entry;
import java.util.Set;

public class MapListFragment extends SupportMapFragment implements IDataManager.ImageListener, GoogleMap.InfoWindowAdapter {
    private static String TAG = MapListFragment.class.getSimpleName();

    /**
     * Bounding box of the drawn points, widened one point at a time by setMaxAndMinLatAndLg.
     */
    private float latMin;
    private float lgMin;
    private float latMax;
    private float lgMax;
    private GoogleMap mMap;

    private String mSectionId = "";
    private int mSubsectionIndex = -1;
    private float screenDensity = 1;

    /*
     * Markers currently drawn for the subsection, kept so that each of them can be
     * updated when the associated image is fetched
     */
    private Map<Marker, GBMapMarkerKeeper> mCurrentMarkers = new LinkedHashMap<Marker, GBMapMarkerKeeper>();

    /**
     * The bounds start inverted, with each min above its max, so the first real coordinate
     * replaces both ends.
     */
    public MapListFragment() {
        latMin = 160;
        lgMin = 160;
        latMax = -160;
        lgMax = -160;
    }

    public MapListFragment(String sectionId) {
        latMin = 160;
        lgMin = 160;
        latMax = -160;
        lgMax = -160;

        mSectionId = sectionId;
        // Kept in the arguments too, which the system hands back when it recreates the fragment.
        Bundle args = new Bundle();
        args.putString("sectionId", sectionId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Needs arguments holding "sectionId", as set by the one-argument constructor; the
        // no-argument constructor sets no arguments.
        mSectionId = getArguments().getString("sectionId");

        return v;
    }

    @Override
    public void onResume() {
        @SuppressWarnings("deprecation")
        float density = getResources().getDisplayMetrics().density;
        // Casting to int truncates densities below 1 to 0, so a density of 0.75 becomes 1 here
        // while 1.5 stays 1.5; createScaledPin relies on this value.
        screenDensity = ((int)density) == 0 ? 1 : density;

        // When getMap returns null, mMap stays null and no click listener is set, so later
        // refreshes and icon updates are skipped.
        mMap = getMap();
        if(mMap != null) {

            mMap.setMyLocationEnabled(true);

            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {
                    if(mCurrentMarkers != null) {
                        // A marker missing from mCurrentMarkers, such as one from a cleared list,
                        // opens nothing.
                        final GBMapMarkerKeeper gbMapMarkerWrapper = mCurrentMarkers.get(marker);
                        if(gbMapMarkerWrapper != null) {
                            //if the marker is not in our list, don't do anything

                            Intent i = new Intent(getActivity(), MapsDetailClassicActivity.class);
                            int nbItems = mCurrentMarkers.size();
                            ArrayList<String> ids = new ArrayList<String>(nbItems);
                            Set<Entry<Marker, GBMapMarkerKeeper>> entries = mCurrentMarkers.entrySet();

                            // LinkedHashMap keeps insertion order, which is list order, so the
                            // position stored in each keeper indexes into this ids list.
                            for (Entry<Marker, GBMapMarkerKeeper> entry : entries) {
                                GBMapMarkerKeeper wrapper = entry.getValue();
                                ids.add(wrapper.getPlaceId());
                            }

                            i.putStringArrayListExtra("items", ids);
                            i.putExtra("selectedItem", gbMapMarkerWrapper.getItemPositionInList());
                            i.putExtra("subsectionIndex", mSubsectionIndex);
                            // The extra named sectionIndex carries the section id string.
                            i.putExtra("sectionIndex", mSectionId);

                            Activity activity = getActivity();
                            GBLog.w(TAG, activity.getClass().getName());
                            activity.startActivity(i);
                            // Called right after startActivity so the new screen slides in from
                            // the right.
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
     * Widens the bounding box just enough to include this point.
     */
    private void setMaxAndMinLatAndLg(float lat,float lg) {
        latMax = Math.max(lat, latMax);
        latMin = Math.min(lat, latMin);
        lgMax = Math.max(lg, lgMax);
        lgMin = Math.min(lg, lgMin);
    }

    public void refreshMapPoints(final List<GBMaps> placesList, int subsectionIndex) {
        if(mMap != null) {
            mSubsectionIndex = subsectionIndex;

            // Both are cleared together so every entry in mCurrentMarkers belongs to the markers
            // on screen; icons still arriving for the old list can only match a new marker with
            // the same place id.
            mMap.clear();
            mCurrentMarkers.clear();

            latMax = -160;
            latMin = 160;
            lgMax = -180;
            lgMin = 180;

            // On an empty or null list the map stays blank and mSubsectionIndex still takes the
            // new value.
            if(placesList == null || placesList.size() == 0) {
                //Nothing to draw, leave the handler
                GBLog.w(TAG, "No places to draw");
                return;
            }

            final int nbPoints = placesList.size();
            mMap.setInfoWindowAdapter(this);

            Marker marker;
            for(int i =0; i< nbPoints; i++) {
                final GBMaps place = placesList.get(i);

            	float longitude = place.getLongitude();
            	float latitude = place.getLatitude();
            	final LatLng POI = new LatLng(latitude, longitude);

                marker = mMap.addMarker(new MarkerOptions().position(POI).title(place.getTitle()).snippet(place.getAddress()));
                // The keeper keeps position i, which the click handler sends as selectedItem.
                final GBMapMarkerKeeper markerKeeper = new GBMapMarkerKeeper(marker, place.getId(), i, place.getPinIconUrl(), place.getPinIconColor(), null);
            	mCurrentMarkers.put(marker, markerKeeper);

            	setMaxAndMinLatAndLg(latitude, longitude);

                // The icon arrives later through imageRetrieved, possibly after another refresh
                // has replaced these markers.
                DataManager.instance().getItemPhoto(place.getId(), place.getPinIconUrl(), this, -1, -1);
            }

            final LatLngBounds latLngBounds = new LatLngBounds(new com.google.android.gms.maps.model.LatLng(latMin, lgMin), new com.google.android.gms.maps.model.LatLng(latMax, lgMax));

            GBLog.d(TAG, "mins: " + String.valueOf(latMin) + " " + String.valueOf(lgMin) + " maxs: " + String.valueOf(latMax) + " " + String.valueOf(lgMax));

            // Fit the camera to the drawn points once, on the first camera change
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                @Override
                public void onCameraChange(CameraPosition position) {

                    // With several points the camera fits the box with 70 pixels of padding; with
                    // a single point the max and min both equal that point, so the camera centres
                    // on it at zoom 17.
                    if(nbPoints > 1) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 70));
                    } else {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latMax, lgMax), 17));
                    }

                    // Removing the listener makes the fit happen once, so later pans by the user
                    // do not snap back.
                    mMap.setOnCameraChangeListener(null);
                }
            });

            // A one-pixel scroll changes the camera, which fires the listener above and performs
            // the fit.
            mMap.moveCamera(CameraUpdateFactory.scrollBy(1, 1));
        } else {
            GBLog.w(TAG, "Map is null");
        }
    }

    @Override
    public View getInfoContents(Marker marker) {

        // Getting view from the layout file maps_infos_window
        View v = getActivity().getLayoutInflater().inflate(R.layout.maps_infos_window, null);

        // Getting reference to the TextView to set the title and the snippet
        TextView tvTitle = (TextView)v.findViewById(R.id.maps_info_title);
        TextView tvsubTitle = (TextView)v.findViewById(R.id.maps_info_subtitle);

        ImageView markerIcon = (ImageView)v.findViewById(R.id.maps_info_icon);
        // Setting the title
        tvTitle.setText(marker.getTitle());

        // Setting the snippet
        String address = marker.getSnippet();
        tvsubTitle.setText(address);

        // Every info window icon is tinted gray, whatever the marker.
        markerIcon.setColorFilter(Color.GRAY);

        // Returning the view containing InfoWindow content
        return v;
    }

    /**
     * Returning null makes the map keep its default window frame and fill it with getInfoContents.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        //Don't do anything
        return null;
    }


	@Override
	public void imageRetrieved(String photoId, String absoluteUrl) {
		GBLog.i(TAG, "image retrieved: " + absoluteUrl);
		updateMarker(photoId, absoluteUrl);
	}

    /**
     * Linear search by place id; with duplicate ids only the first matching marker, in list order,
     * gets the icon.
     */
    private void updateMarker(String markerId, String iconAbsoluteUrl) {
        if(mMap != null) {
            //If we've already leave this fragment, don't do anything.
            if(!mCurrentMarkers.isEmpty()) {

                Iterator<GBMapMarkerKeeper> iter = mCurrentMarkers.values().iterator();
                GBMapMarkerKeeper wrapperMarkerToUpdate = null;
                boolean markerFound = false;

                while (iter.hasNext() && !markerFound) {
                    wrapperMarkerToUpdate = iter.next();
                    if(markerId.contentEquals(wrapperMarkerToUpdate.getPlaceId())) {
                        markerFound = true;
                    }
                }

                if(markerFound) {
    				try {
    					//decode the retrieved icon file
    					Bitmap bitmap = BitmapFactory.decodeFile(iconAbsoluteUrl);

    					//set the retrieved icon to the marker
    					wrapperMarkerToUpdate.getMarker().setIcon(BitmapDescriptorFactory.fromBitmap(UiUtils.createColoredBitmap(createScaledPin(bitmap), wrapperMarkerToUpdate.getPinIconColor())));
    					// Anchors the icon at its centre instead of the default bottom-centre, so
    					// the icon's middle sits on the place's coordinates.
    					wrapperMarkerToUpdate.getMarker().setAnchor(0.5f, 0.5f); //Set the maker in the center
    				} catch (Exception e) {
    					GBLog.e(TAG, e.getMessage(), e);
    				}
                }
            }
        }
    }

    private Bitmap createScaledPin(Bitmap bitmap) {
        // Scales by density over 4.5: a 90-pixel-wide image at density 3 becomes 90*3/4.5 = 60
        // pixels wide; at density 1 it becomes 20.
        int width = (int)(((bitmap.getWidth())*screenDensity)/4.5f);
        int height = (int)(((bitmap.getHeight())*screenDensity)/4.5f);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
