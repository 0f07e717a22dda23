// Stand-in for Google Play services Maps v2 (a renderer): the map fragment. Its view is a plain frame
// that draws no map; getMap() answers the GoogleMap that keeps the state the app sets.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(inflater.getContext());
		mMap = new GoogleMap(frame);
		return frame;
	}

	/** The map, or null while the fragment has no view. */
	public final GoogleMap getMap() {
		return getView() != null ? mMap : null;
	}
}
