/*
 * Shows a section as a swipeable slideshow of its target sections, one page per target.
 * NodeListSlideshowAdapter builds the pages from the section id and template string, and a tap on
 * a page opens the target whose index matches the current page. Arguments are restored in onCreate
 * before the parent's setup runs.
 */
package com.obvizo.v2.fragments.nodes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.geonews.tv.R;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.adapters.NodeListSlideshowAdapter;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;

public class NodeListSlideshow extends SimpleNavbarFragment {

	private static final String TAG = NodeListSlideshow.class.getSimpleName();

	//Datas
	private ViewPager							nodePager;
	private NodeListSlideshowAdapter	pagerAdapter;

	public NodeListSlideshow() {
		super();
		recoverBundle(getArguments());
	}

	public NodeListSlideshow(String pSectionId) {
		super(pSectionId, -1);
		Bundle args = createOrGetBundle();
		// The arguments bundle is attached so that the section id can be restored after the
		// fragment is recreated.
		setArguments(args);
	}

	/**
	 * recover fragment's arguments when the fragment was destroyed
	 */
	@Override
	protected void recoverBundle(Bundle b)
	{
		super.recoverBundle(b);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Saved state takes priority over the original arguments, and it is restored before
		// super.onCreate so that the parent sees the recovered section id.
		recoverBundle(savedInstanceState != null ? savedInstanceState : 
			getArguments());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.node_list_slideshow, getContentView(), true);
		mNavBarEffect = Settings.getGbsettingsSectionsNavbarEffect(mSectionId);
		mNavbar.setNavbarEffect(mNavBarEffect, mSectionId);
		// INVISIBLE hides the area under the navbar but keeps its space in the layout.
		mUnderNavbar.setVisibility(View.INVISIBLE);
		String templateToken = Settings.getGbsettingsSectionsTemplateString(mSectionId);
		
		nodePager = (ViewPager) v.findViewById(R.id.view_pager_items);
		pagerAdapter = new NodeListSlideshowAdapter(mSectionId, templateToken,
				this);
		pagerAdapter.setOnPagerListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page index is used directly as an index into the section's targets, so page
				// n must correspond to the nth target.
				final String targetId = Settings.getGbsettingsSectionsTargets(mSectionId)[nodePager.getCurrentItem()];
				// Click-to targets go to GBLinksManager; any other target opens HomeRootActivity
				// with the sectionId extra.
				if(Settings.getGbsettingsSectionsType(targetId) == SettingsConstants.ModuleType.CLICKTO)
				{
					GBLinksManager.instance().manageClickToCallLink(
							getActivity(), targetId);
				}
				else
				{
					Intent intent = new Intent(getActivity(), HomeRootActivity.class);
					intent.putExtra("sectionId", targetId);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
				}
			}
		});
		nodePager.setAdapter(pagerAdapter);
		return v;
	}
}
