package com.obvizo.v2.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.activities.CategoriesDialogActivity;
import com.obvizo.v2.adapters.SubsectionsPagerAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.CategoryTemplate;

/**
 * A section whose subsections are the pages of a ViewPager under the navbar, with the category
 * widget the section's categories template names: a circle band or a pager indicator (a row of
 * the subsection titles; a tap shows that page), or a dropdown (the current title; a tap opens
 * CategoriesDialogActivity to choose). The widget shows only with subsections enabled and more
 * than one of them. The pages run behind the navbar and the category bar (each list starts with
 * a spacer row of their height).
 * A subclass inflates its own layout into getContentView(), sets mPager with its adapter and
 * calls initPagerBehaviour(). Used as it is, the fragment builds a pager whose pages are
 * FragmentFactory.createPageFragment(sectionId, subsection).
 */
public class SimpleNavbarPagerFragment extends SimpleNavbarFragment {

	private static final int REQUEST_CATEGORY = 1;

	protected ViewPager mPager;

	public SimpleNavbarPagerFragment() {
		super();
	}

	public SimpleNavbarPagerFragment(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		getContentView().setPadding(0, 0, 0, 0);
		mPager = null;
		initCategories();
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// No subclass set a pager of its own: the subsections' pages.
		if (mPager == null) {
			LayoutInflater.from(getActivity()).inflate(R.layout.simple_navbar_pager_fragment, getContentView(), true);
			mPager = (ViewPager) view.findViewById(R.id.multicat_pager);
			mPager.setAdapter(new PagesAdapter(getChildFragmentManager()));
			initPagerBehaviour();
		}
	}

	/** Ties mPager (set by now) and the category widget together, and opens the fragment's subsection. */
	protected void initPagerBehaviour() {
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setSelection(position);
			}
		});
		if (mSubsectionIndex > 0 && mPager.getAdapter() != null && mSubsectionIndex < mPager.getAdapter().getCount()) {
			mPager.setCurrentItem(mSubsectionIndex, false);
		}
		setSelection(mPager.getCurrentItem());
	}

	/** Shows position as the selected subsection in the category widget. */
	public void setSelection(int position) {
		ViewGroup band = mCategoryTemplate == CategoryTemplate.CIRCLEBAND ? mCircleBand
				: mCategoryTemplate == CategoryTemplate.PAGER ? mCategoryPagerIndicator : null;
		if (band != null && band.getVisibility() == View.VISIBLE) {
			ViewGroup row = (ViewGroup) band.getChildAt(0);
			for (int i = 0; i < row.getChildCount(); i++) {
				row.getChildAt(i).setSelected(i == position);
			}
			if (position >= 0 && position < row.getChildCount()) {
				((HorizontalScrollView) band).smoothScrollTo(row.getChildAt(position).getLeft(), 0);
			}
		}
		if (mCategorieDropdown.getVisibility() == View.VISIBLE) {
			((TextView) mCategorieDropdown.findViewById(R.id.category_dropdown_title)).setText(Settings.getGbsettingsSectionsSubsectionsTitle(mSectionId, position));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CATEGORY && resultCode == Activity.RESULT_OK && data != null && mPager != null) {
			mPager.setCurrentItem(data.getIntExtra("clickedPosition", 0));
		}
	}

	/** Shows the category widget of the section and sizes the strip under the navbar to the navbar plus that widget. */
	private void initCategories() {
		int count = Settings.getGbsettingsSectionsSubsectionsCount(mSectionId);
		if (!Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) || count <= 1) {
			return;
		}
		switch (mCategoryTemplate) {
		case CIRCLEBAND:
			fillCategoryRow(mCircleBand, count, R.drawable.category_circle_background);
			break;
		case PAGER:
			fillCategoryRow(mCategoryPagerIndicator, count, R.drawable.category_item_background);
			break;
		case DROPDOWN:
			mCategorieDropdown.setVisibility(View.VISIBLE);
			mCategorieDropdown.setBackgroundColor(Settings.getGbsettingsSectionsNavbarBackgroundcolor(mSectionId));
			mCategorieDropdown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), CategoriesDialogActivity.class);
					i.putExtra("sectionId", mSectionId);
					startActivityForResult(i, REQUEST_CATEGORY);
				}
			});
			break;
		default:
			return;
		}
		mUnderNavbar.getLayoutParams().height = getHeaderHeight(mSectionId);
	}

	/** One title per subsection in the band's row; a tap shows that page. */
	private void fillCategoryRow(ViewGroup band, int count, int itemBackground) {
		band.setVisibility(View.VISIBLE);
		band.setBackgroundColor(Settings.getGbsettingsSectionsNavbarBackgroundcolor(mSectionId));
		LinearLayout row = (LinearLayout) band.getChildAt(0);
		row.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < count; i++) {
			TextView item = (TextView) inflater.inflate(R.layout.category_band_item, row, false);
			item.setText(Settings.getGbsettingsSectionsSubsectionsTitle(mSectionId, i));
			item.setBackgroundResource(itemBackground);
			final int index = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPager != null) {
						mPager.setCurrentItem(index);
					}
				}
			});
			row.addView(item);
		}
	}

	/** The pages of a section used without a subclass: one per subsection, or the section itself. */
	private class PagesAdapter extends SubsectionsPagerAdapter {

		PagesAdapter(FragmentManager fm) {
			super(fm, SimpleNavbarPagerFragment.this.mSectionId);
		}

		@Override
		protected Fragment getPage(int subsectionIndex) {
			Fragment page = FragmentFactory.createPageFragment(mSectionId, subsectionIndex);
			return page != null ? page : new Fragment();
		}
	}
}
