/*
 * Lists downloaded media and opens a tapped item in a video or sound detail screen. The screen is
 * chosen by the template of the section the item was downloaded with, not by this fragment's
 * section. The item-to-section map from GBDownloadManager is the shared state: getMediasList()
 * copies its keys for the click handler, and onResume reads the map again and installs a new
 * adapter. Tapping an item that is still in the download queue offers to cancel it instead, and
 * confirming deletes it and calls onResume to rebuild the list. The fragment also takes ad
 * callbacks that show, fill or hide mAdView.
 */
package com.obvizo.v2.fragments.downloads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.geonews.tv.R;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarUpActivity;
import com.obvizo.v2.activities.VideoDetailClassicActivity;
import com.obvizo.v2.activities.VideoDetailToolbarUpActivity;
import com.obvizo.v2.adapters.DownloadsListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadsListClassic extends SimpleNavbarFragment implements AdsManagerListener {
	
	private final static String TAG = DownloadsListClassic.class.getSimpleName();
	/**
	 * Maps each item to the section id it was downloaded with. It is taken when the fragment
	 * instance is created and again on each resume.
	 */
	private Map<GBItem, String> mDownloadsMap = GBDownloadManager.instance().getMediasDownloaded();
	private ListView downloadList;
	private RelativeLayout emptyContainer;
	
	public DownloadsListClassic() {
		super();
    }
	@SuppressLint("ValidFragment")
    public DownloadsListClassic(String pSectionId) {
        // A downloads list has no subsection, so -1 is passed as the subsection index.
        super(pSectionId, -1);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.downloads_list_classic_fragment, getContentView(), true);
		
		// The empty-state box takes all four section margins, but the list takes only the side
		// margins and puts the top and bottom ones into its padding.
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
        
        emptyContainer = (RelativeLayout) v.findViewById(R.id.downloads_empty);
        float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
        // The empty-state background is the section's list color with the section's opacity
        // applied.
        emptyContainer.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId), opacity));
        RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        emptyParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        emptyContainer.setLayoutParams(emptyParams);
        
        int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
        v.findViewById(R.id.cell_border_top).setBackgroundColor(borderColor);
        v.findViewById(R.id.cell_border_left).setBackgroundColor(borderColor);
        v.findViewById(R.id.cell_border_right).setBackgroundColor(borderColor);
        v.findViewById(R.id.cell_border_bottom).setBackgroundColor(borderColor);
        
        TextView tv = (TextView) v.findViewById(R.id.downloads_nocontent_text);
        tv.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId)));
        tv.setTextSize(Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId));
        tv.setTextColor(Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId));
        tv.setText("No podcast has been downloaded");
        
		downloadList = (ListView) v.findViewById(R.id.downloads_list);
		UiUtils.reinitListView(downloadList);
		
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        listParams.setMargins(marginLeft, 0, marginRight, 0);
        downloadList.setLayoutParams(listParams);
        // Top padding adds the navbar height to the top margin; with a 48px navbar and a top
        // margin of 10, the first row starts 58px down.
        downloadList.setPadding(0, this.getResources().getDimensionPixelOffset(R.dimen.navbar_height) + marginTop, 0, marginBottom);
		
		downloadList.setAdapter(new DownloadsListClassicAdapter(this, this.getActivity(), mSectionId));
		
		downloadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes a new copy of the map's keys with no header offset, so it
                // depends on the adapter listing items in that same order.
                final GBItem currentItem = getMediasList().get(position);
            	// This is the section the item was downloaded with, and both the detail template
            	// and the "sectionIndex" extra come from it.
            	final String sectionIdToUse = mDownloadsMap.get(currentItem);
            	// A result of -1 opens the detail screen; any other result shows the
            	// cancel-download dialog instead.
            	if(GBDownloadManager.instance().getReferenceOfItemIfInQueue(currentItem) == -1) {
            		GBLog.d(TAG, "Item " + currentItem.getId() + " sera ouvert avec la section " + sectionIdToUse);
            		
            		final SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(sectionIdToUse);
        			Class<?> detailClass = null;

        			switch (currentItem.getItemType()) {
        				case VIDEO:
        					if (type == SettingsConstants.TemplateType.VIDEO_DETAIL_TOOLBARUP)
        					{
        						detailClass = VideoDetailToolbarUpActivity.class;
        					}
        					else
        					{
        						detailClass = VideoDetailClassicActivity.class;
        					}
        					break;

        				case SOUND:
        					// Sound items accept either the sound or the article form of the swipe
        					// and Android toolbar templates; for example,
        					// ARTICLE_DETAIL_TOOLBAR_ANDROID opens the Android-toolbar podcast
        					// screen, and any other template opens the toolbar-up screen.
        					if (type == SettingsConstants.TemplateType.SOUND_DETAIL_TOOLBAR_SWIPE || type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE)
        					{
        						detailClass = SoundPodcastDetailToolbarSwipeActivity.class;
        					}
        					else if (type == SettingsConstants.TemplateType.SOUND_DETAIL_TOOLBAR_ANDROID || type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID)
        					{
        						detailClass = SoundPodcastDetailToolbarAndroidActivity.class;
        					}
        					else
        					{
        						detailClass = SoundPodcastDetailToolbarUpActivity.class;
        					}
        					break;
        				// Item types other than video and sound leave detailClass null, so a tap
        				// on them opens nothing.
        				default :
        					break;
        			}

        			if (detailClass != null) {
        				Intent i = new Intent(getActivity(), detailClass);
        				ArrayList<GBItem> itemsList = new ArrayList<GBItem>();
        				itemsList.add(currentItem);
        				// Only the tapped item is sent, as a one-element parcelable list, so
        				// "selectedItem" is always 0.
        				i.putParcelableArrayListExtra("items", itemsList);
        				i.putExtra("selectedItem", 0);
        				i.putExtra("sectionIndex", sectionIdToUse);
        				Activity activity = getActivity();
        				GBLog.w(TAG, activity.getClass().getName());
        				activity.startActivity(i);
        				activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
        			}
            	}
            	else
            		buildAlertDialogToRemovePodcast(getActivity(), currentItem).show();
            }
        });
		
		return v;
	}
	
	
	
	@Override
    public void onResume() {
	    super.onResume();
	    // The map is read again on each resume so that downloads finished or deleted meanwhile
	    // show up, and a new adapter is set so the list is rebuilt from it.
	    mDownloadsMap = GBDownloadManager.instance().getMediasDownloaded();
	    downloadList.setAdapter(new DownloadsListClassicAdapter(this, this.getActivity(), mSectionId));
	}

    public List<GBItem> getMediasList() {
    	// Returns a new list on each call, so its order follows the map's key set at the time of
    	// the call.
    	return new ArrayList<GBItem>(mDownloadsMap.keySet());
    }
    
    @SuppressLint("NewApi")
	private AlertDialog.Builder buildAlertDialogToRemovePodcast(Context c, final GBItem item) {
    	AlertDialog.Builder adb = null;
		// The Builder constructor that takes a theme needs API 11, so older devices get the
		// default dialog theme.
		if (Utils.hasHoneycomb_API11()) {
			adb = new AlertDialog.Builder(c, AlertDialog.THEME_HOLO_DARK);
		}
		else {
			adb = new AlertDialog.Builder(c);
		}
		adb.setMessage("Cancel downloading?");
		adb.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// After the item is deleted, onResume reads the download map again and resets the
				// adapter, so the item leaves the list.
				GBDownloadManager.instance().deleteItemFromDownloadsDirectory(item);
				onResume();
			}
		});
		adb.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return adb;
    }

	@Override
	public void onAdFailed() {
		// A failed ad hides the ad container entirely.
		mAdView.setVisibility(View.GONE);
	}

	@Override
	public void onAdExists(View v) {
		mAdView.removeAllViews();
		mAdView.addView(v);
		mAdView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAdExists(NativeAd ad) {
	}
}
