/*
 * Draws one map marker per user and fits the camera around them. mMap is only fetched in onResume,
 * so refreshMapPoints has no effect until the fragment has resumed. refreshMapPoints clears the
 * map, adds a marker per user while widening a latitude/longitude box, asks DataManager for each
 * user's photo, and schedules a one-time camera move to the box. When a photo arrives,
 * imageRetrieved finds the marker keeper with that id and swaps the pin for a scaled, colored
 * bitmap of the file. getInfoContents fills the marker popup from its title and snippet.
 */
package com.obvizo.v2.fragments.users;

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
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.fragments.map.MapListFragment;
import com.obvizo.v2.models.GBUser;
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

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UsersListMapFragment extends SupportMapFragment implements IDataManager.ImageListener, GoogleMap.InfoWindowAdapter {
	private static String TAG = MapListFragment.class.getSimpleName();

	private GoogleMap mMap;
	/**
	 * Bounding box of the drawn points; refreshMapPoints resets it before any point is added, so
	 * these starting values are never read.
	 */
	private float latMin = 160.0f;
	private float lgMin = 160.0f;
	private float latMax = -160.0f;
	private float lgMax = -160.0f;
	private String mSectionId = "";
	/**
	 * -1 until refreshMapPoints records the subsection it is drawing.
	 */
	private int mSubsectionIndex = -1;
	
	private float screenDensity = 1.0f;
	
	/**
	 * LinkedHashMap keeps insertion order, so updateMarker's linear search returns the earliest
	 * keeper with a matching id.
	 */
	private Map<Marker, GBMapMarkerKeeper> mCurrentMarkers = new LinkedHashMap<Marker, GBMapMarkerKeeper>();
	
	public UsersListMapFragment () {};
	public UsersListMapFragment(String sectionId) {
		mSectionId = sectionId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		screenDensity = getResources().getDisplayMetrics().density;
		// A density that truncates to 0 (below 1.0, e.g. 0.75) becomes 1, so createScaledPin never
		// scales by less than 1/4.5.
		screenDensity = ((int) screenDensity == 0 ?1 :screenDensity);
		
		// Fetched on every resume; the other methods check mMap for null because getMap can return
		// null.
		mMap = getMap();
		if(mMap != null) {
			mMap.setMyLocationEnabled(true);
			mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					if (mCurrentMarkers != null) {
						GBMapMarkerKeeper gbMapMarkerWrapper = mCurrentMarkers.get(marker);
					}					
				}
			});
		} else {
			GBLog.w(TAG, "Map is null");
		}
		super.onResume();
	}
	
	private void setMaxAndMinLatAndLg(float lat, float lg)
	{
		// Widens the box just enough to include one point.
		latMax = Math.max(lat, latMax);
		latMin = Math.min(lat, latMin);
		lgMax = Math.max(lg, lgMax);
		lgMin = Math.min(lg, lgMin);
	}
	

	
	public void refreshMapPoints(List<GBUser> userList, int subsectionIndex)
	{
		if(mMap != null)
		{
			mSubsectionIndex = subsectionIndex;
			// Every marker and keeper is dropped, and the box is inverted (latMin 160, lgMin 180)
			// so the first point sets both ends.
			mMap.clear();
			mCurrentMarkers.clear();
			latMin = 160.0f;
			lgMin = 180.0f;
			latMax = -160.0f;
			lgMax = -180.0f;
			
			if(userList != null && userList.size() != 0)
			{
				final int nbPoints = userList.size();
				// The info window adapter is only installed when there is at least one point.
				mMap.setInfoWindowAdapter(this);
				
				for(int i = 0 ; i < nbPoints ; i++)
				{
					GBUser user = userList.get(i);

					float longitude = user.getLongitude();
					float latitude = user.getLatitude();

					LatLng POI = new LatLng(latitude, longitude);
					Marker marker = mMap.addMarker(new MarkerOptions()
					.position(POI)
					.title(user.getName())
					.snippet(user.getDescription()));
					// The user id given here is also the id getItemPhoto reports back, which
					// updateMarker matches against each keeper's getPlaceId().
					GBMapMarkerKeeper markerKeeper = new GBMapMarkerKeeper(marker, user.getId(), i , user.getUrlPhoto(), 0 , null);
					mCurrentMarkers.put(marker, markerKeeper);
					setMaxAndMinLatAndLg(latitude , longitude);
					DataManager.instance().getItemPhoto(user.getId(), user.getUrlPhoto(), this, -1, -1);
				}
				// Example: users at (48.8, 2.3) and (45.7, 4.8) give southwest (45.7, 2.3) and
				// northeast (48.8, 4.8).
				final LatLngBounds latLngBounds = new LatLngBounds(new LatLng(latMin, lgMin), new LatLng(latMax, lgMax));

				GBLog.d(TAG, "mins: " + String.valueOf(latMin) + " " + String.valueOf(lgMin) 
						+ " maxs: " + String.valueOf(latMax) + " " + String.valueOf(lgMax));

				// The camera fit runs on the next camera change, which the 1-pixel scrollBy below
				// triggers, and the listener then removes itself so it runs once. With one point
				// min equals max, so it zooms to level 17 on that point instead of fitting a
				// zero-size box with 70 px padding.
				mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

					@Override
					public void onCameraChange(CameraPosition arg0) {
						if(nbPoints > 1)
							mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 70));
						else
							mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latMax ,  lgMax), 17));
						mMap.setOnCameraChangeListener(null);
					}
				});	

				mMap.moveCamera(CameraUpdateFactory.scrollBy(1, 1));		
			} else {
				GBLog.w(TAG, "No places to draw");
			}
		} else {
			GBLog.w(TAG, "Map is null");
		}
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		// A new view is inflated each time a popup is shown, with its icon tinted gray.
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
	public View getInfoWindow(Marker arg0) {
		// Returning null makes the map draw its default window frame around getInfoContents.
		return null;
	}
	@Override
	public void imageRetrieved(String photoId, String absoluteUrl) {
		GBLog.i(TAG, "image retrieved: " + absoluteUrl);
		// photoId is the user id passed to getItemPhoto; absoluteUrl is read below as a local file
		// path.
		updateMarker(photoId, absoluteUrl);
	}
	
	private void updateMarker(String markerId, String iconAbsoluteUrl) {
		if(mMap != null && !mCurrentMarkers.isEmpty()) {
			Iterator<GBMapMarkerKeeper> it = mCurrentMarkers.values().iterator();
			GBMapMarkerKeeper wrapperMarkerToUpdate = null;
			boolean markerFound = false;
			// The search stops at the first keeper whose id matches; an image with no matching
			// marker is ignored.
			while(it.hasNext() && !markerFound) {
				wrapperMarkerToUpdate = it.next();
				if(markerId.contentEquals(wrapperMarkerToUpdate.getPlaceId())) {
					markerFound = true;
				}
			}
			if(markerFound) {
				try {
					// decodeFile returns null for an unreadable file, and the resulting exception
					// is only logged, leaving the default pin.
					Bitmap bitmap = BitmapFactory.decodeFile(iconAbsoluteUrl);
					wrapperMarkerToUpdate.getMarker().setIcon(BitmapDescriptorFactory.fromBitmap(UiUtils.createColoredBitmap(createScaledPin(bitmap), wrapperMarkerToUpdate.getPinIconColor())));
					// Centers the new icon on the point instead of anchoring it at the bottom.
					wrapperMarkerToUpdate.getMarker().setAnchor(0.5f, 0.5f);
				} catch (Exception e) {
					GBLog.e(TAG, e.getMessage(), e);
				}
			}
		}
	}
	
	private Bitmap createScaledPin(Bitmap bitmap) {
		// Example: a 180-pixel-wide image at density 2.0 becomes 180 × 2 / 4.5 = 80 pixels wide.
		int width = (int) (bitmap.getWidth() * screenDensity/4.5f);
		int height =  (int) (bitmap.getHeight() * screenDensity/4.5f);
		return Bitmap.createScaledBitmap(bitmap,width,height,true);
	}
}
