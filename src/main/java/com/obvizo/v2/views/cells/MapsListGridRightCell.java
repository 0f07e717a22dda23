/*
 * Fills one map-list grid cell from the maps_list_grid_right_cell layout. Each constructor
 * inflates that layout into mContent from CommonCell2, and initUI fixes the content height and
 * binds and styles the four texts. refresh then fills them from a GBMaps item: title, address,
 * upper-cased filter type, optional distance and headline marker, followed by the thumbnail.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.data.SettingsConstants.ThumbFormat;
import com.obvizo.v2.data.SettingsConstants.ThumbPosition;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MapsListGridRightCell extends CommonCell2 {

	private static final String TAG = MapsListGridRightCell.class.getSimpleName();
	
	public ImageView mIcon;
	protected TextView mTitle;
	protected TextView mSubtitle;
	protected TextView mMapInfos;
	private TextView mDistance;

	public MapsListGridRightCell(Context context) {
		super(context);
		// Every constructor inflates the same layout, so XML-built and code-built cells match.
		LayoutInflater.from(context).inflate(R.layout.maps_list_grid_right_cell, mContent, true);
	}

	public MapsListGridRightCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.maps_list_grid_right_cell, mContent, true);
	}

	public MapsListGridRightCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.maps_list_grid_right_cell, mContent, true);
	}

	public void initUI(Context pContext, int pDesiredCellSize, Typeface pTitleTypeface, int pTitleTextSize, int pTitleColor, Typeface pSubtitleTypeface, int pSubtitleTextSize, int pSubtitleColor, Typeface pTextTypeface,
			int pTextSize, int pTextColor, int pCellBackgroundColor, ThumbFormat pThumbFormat, ThumbPosition pThumbPosition, int pBorderColor, boolean pShowInfos, boolean pHasThumb, SeparatorType pSeparatorType,
			int pSeparatorColor, String pPlaceholder, boolean isRTL) {
		super.initUI(pContext, pBorderColor, pSeparatorType, pSeparatorColor, pPlaceholder, pCellBackgroundColor);

		// The cast needs mContent to sit in a FrameLayout; its height becomes pDesiredCellSize
		// pixels.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContent.getLayoutParams();
		params.height = pDesiredCellSize;
		mContent.setLayoutParams(params);

		mTitle = (TextView) findViewById(R.id.map_title);
		mDistance = (TextView) findViewById(R.id.map_distance);
		mSubtitle = (TextView) findViewById(R.id.map_subtitle);
		mMapInfos = (TextView) findViewById(R.id.map_infos);
		
		// In RTL mode all four texts are forced to RIGHT gravity; otherwise the layout's gravity
		// stays.
		if (isRTL) {
			mTitle.setGravity(Gravity.RIGHT);
			mSubtitle.setGravity(Gravity.RIGHT);
			mMapInfos.setGravity(Gravity.RIGHT);
			mDistance.setGravity(Gravity.RIGHT);
		}

		// Reset to VISIBLE on each init; the pShowInfos check below may make it INVISIBLE, which
		// keeps its space.
		mMapInfos.setVisibility(View.VISIBLE);
		mIcon = (ImageView) findViewById(R.id.map_icon);

		mTitle.setTextColor(pTitleColor);
		mTitle.setTypeface(pTitleTypeface);
		mTitle.setTextSize(pTitleTextSize);
		
		mDistance.setTextColor(pTextColor);
		mDistance.setTypeface(pTextTypeface);
		mDistance.setTextSize(pTextSize);
		
		mSubtitle.setTextColor(pSubtitleColor);
		mSubtitle.setTypeface(pSubtitleTypeface);
		mSubtitle.setTextSize(pSubtitleTextSize);
		
		mMapInfos.setTextColor(pTextColor);
		mMapInfos.setTypeface(pTextTypeface);
		mMapInfos.setTextSize(pTextSize);
		
		if (!pShowInfos) {
			mMapInfos.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * pItem must be a GBMaps, or the cast throws ClassCastException.
	 */
	public void refresh(GBItem pItem, Bitmap pDefaultIcon, int position) {
		GBMaps map = (GBMaps) pItem;
		mTitle.setText(map.getTitle());
		mSubtitle.setText(map.getAddress());
		JSONObject filtering = map.getFiltering();
		String filter = null;
		if (filtering != null)
			try {
				// A missing "type" key throws JSONException, which is only logged, so filter stays
				// null.
				filter = filtering.getString("type");
			} catch (JSONException e) {
				GBLog.e("error parsing filtering", e.toString());
			}
		// The test runs whether or not filtering exists, so null, empty and the text "null" all
		// clear the infos text. For example, "park" is shown as "PARK".
		if(filter != null && !filter.equals("") && !filter.equals("null"))
			mMapInfos.setText(filter.toUpperCase());
		else
			mMapInfos.setText("");
		
		// The distance view is GONE without a valid distance string, so it takes no space.
		if(Utils.isStringValid(map.getDistanceString())){
			GBLog.d(TAG, map.getDistanceString());
			mDistance.setVisibility(View.VISIBLE);
			mDistance.setText(map.getDistanceString());
		} else{
			GBLog.d(TAG, "NO GEOLOC");
			mDistance.setVisibility(View.GONE);
		}
		
		// Set in both branches, so a reused cell does not keep an older item's headline marker.
		if(map.isHeadLine()) { 
			findViewById(R.id.map_headline).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.map_headline).setVisibility(View.GONE);
		}
		
		// Loaded last; pDefaultIcon is passed as the fallback image.
		DataManager.instance().loadItemImage(map.getThumbnail(), mIcon, pDefaultIcon);
	}
}
