package com.obvizo.v2.fragments.articles;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBArticle;

/**
 * The banner page with the section's infos (its "infoscontenttype" template: title, date...) written
 * over the header image; the page below holds the content only. Without a header image the base
 * class puts the infos above the content.
 */
public class ArticleDetailBannerInfosFragment extends ArticleDetailBannerFragment {

	private static final String CONTENT_ONLY = "<div class=\"content\">[CONTENT]</div>";

	public ArticleDetailBannerInfosFragment() {
	}

	public ArticleDetailBannerInfosFragment(String sectionId, GBArticle article, int textFontSize, int paddingBottom) {
		super(sectionId, article, textFontSize, paddingBottom, CONTENT_ONLY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (v.findViewById(R.id.image_header_container).getVisibility() == View.VISIBLE) {
			String infos = Settings.getGbsettingsSectionsDetailInfoscontenttype(mSectionId).replace("\\n", "<br/>")
					.replace("[TITLE]", "<big><b>[TITLE]</b></big>");
			TextView infosView = (TextView) v.findViewById(R.id.image_header_infos);
			infosView.setText(Html.fromHtml(mArticle.replaceTagsInString(infos)));
			infosView.setVisibility(View.VISIBLE);
		}
		return v;
	}
}
