package com.obvizo.v2.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.Utils;

import java.util.ArrayList;

/**
 * A SimpleMulticatListFragment whose section may be searched: when the section has a search URL
 * (settings "searchurl", with [KEYWORDS]), mSearchLL is a search bar the list shows as its row 1,
 * right after the spacer row. search(keywords) loads the results into the list itself; a subclass
 * may show them elsewhere. The items are kept in getmItemsList(); manageNoContentImageDisplay()
 * tells the user when there are none.
 */
public abstract class SearchMulticatListFragment extends SimpleMulticatListFragment {

	public boolean mSearchEnabled;
	/** The search bar (a list row), null when the section has no search. */
	public View mSearchLL;

	private ArrayList<GBItem> mItemsList = new ArrayList<GBItem>();
	private TextView mNoContent;

	public SearchMulticatListFragment() {
		super();
	}

	public SearchMulticatListFragment(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		mSearchEnabled = Utils.isStringValid(getSearchUrlPattern());
		mSearchLL = null;
		if (mSearchEnabled) {
			mSearchLL = inflater.inflate(R.layout.search_multicat_bar, null, false);
			mSearchLL.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelSize(R.dimen.search_bar_height)));
			final EditText field = (EditText) mSearchLL.findViewById(R.id.search_field);
			field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						submitSearch(field);
						return true;
					}
					return false;
				}
			});
			mSearchLL.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					submitSearch(field);
				}
			});
		}

		mNoContent = (TextView) inflater.inflate(R.layout.no_content_view, getContentView(), false);
		((FrameLayout.LayoutParams) mNoContent.getLayoutParams()).topMargin = getCategoryOffset();
		((FrameLayout.LayoutParams) mNoContent.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
		mNoContent.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(mSectionId));
		mNoContent.setVisibility(View.GONE);
		getContentView().addView(mNoContent);
		return v;
	}

	public ArrayList<GBItem> getmItemsList() {
		return mItemsList;
	}

	/** The section's search URL, with [KEYWORDS] (and maybe [GEOLOC]) to fill; null without search. */
	public String getSearchUrlPattern() {
		return Settings.getGbsettingsSectionsSearchurl(mSectionId);
	}

	/** Lists the section's items matching keywords. */
	public void search(String keywords) {
		String url = getSearchUrlPattern().replace("[KEYWORDS]", Uri.encode(keywords)).replace("[GEOLOC]", "");
		DataManager.instance().getItems(this, url, mSectionId, mSubsectionIndex, true, false, false, true);
	}

	/** Shows the no-content message while the list has no item. */
	protected void manageNoContentImageDisplay() {
		mNoContent.bringToFront();
		mNoContent.setVisibility(getmItemsList().isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void submitSearch(EditText field) {
		String keywords = field.getText().toString().trim();
		if (keywords.length() > 0) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
			search(keywords);
		}
	}
}
