/*
 * Shows one article as a fixed-height list cell with a title, an optional subtitle and a
 * thumbnail, using the checkerboard left-image layout inflated into mContent of CommonCell2.
 * initUI must run once before refresh, because it finds the text and image views, stores the
 * display flags and works out how many title lines fit in the cell. refresh fills the views for
 * each article. Once the title is laid out, refresh gives the subtitle the lines the title leaves
 * free.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;

public class ArticleListCheckboardLeftImage extends CommonCell2 {

    public ImageView mIcon;

    protected boolean mShowInfos;
    protected boolean mShowSummary;
    /**
     * Passed to getSummaryWithCesure when the summary is shown.
     */
    protected int mCesureOffset;

    protected TextView mTitle;
    protected TextView mSubtitle;

    /**
     * Line budget for title and subtitle together, counted in title lines; -1 until initUI sets
     * it.
     */
    private int mTitleMaxLines = -1;
    private String mSectionId;
    
    public ArticleListCheckboardLeftImage(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.article_list_checkerboard_left_image, mContent, true);
    }

    public ArticleListCheckboardLeftImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.article_list_checkerboard_left_image, mContent, true);
    }

    public ArticleListCheckboardLeftImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.article_list_checkerboard_left_image, mContent, true);
    }

    public void initUI(Context c, int height, Typeface titleTypeface, int titleSize, int titleForegroundColor,
            Typeface subtitleTypeface, int subtitleSize, int subtitleForegroundColor, int backgroundColor, int separatorColor,
            boolean showInfos, boolean showSummary, int cesureOffset, SettingsConstants.SeparatorType separatorType, int separatorColor2, String sectionId,
            boolean isRTL) {
        super.initUI(c, separatorColor, separatorType, separatorColor2,sectionId,backgroundColor);
        // The cast needs mContent to carry FrameLayout params already; only the height is
        // replaced.
        FrameLayout.LayoutParams paramsContent = (FrameLayout.LayoutParams) mContent.getLayoutParams();
        paramsContent.height = height;
        mContent.setLayoutParams(paramsContent);

        mTitle = (TextView) findViewById(R.id.article_title);
        mSubtitle = (TextView) findViewById(R.id.article_subtitle);

        mShowInfos = showInfos;
        mShowSummary = showSummary;
        mCesureOffset = cesureOffset;
        mSectionId = sectionId;
        
        if (isRTL) {
            mTitle.setGravity(Gravity.RIGHT);
            mSubtitle.setGravity(Gravity.RIGHT);
        }
        
        mIcon = (ImageView) findViewById(R.id.article_icon);

        mTitle.setTextColor(titleForegroundColor);
        mTitle.setTypeface(titleTypeface);
        mTitle.setTextSize(titleSize);

        mSubtitle.setTextColor(subtitleForegroundColor);
        mSubtitle.setTypeface(subtitleTypeface);
        mSubtitle.setTextSize(subtitleSize);

        // Four cell margins and 1 dp are taken from the height, and the rest is divided by the
        // title line height. For example, height 200 px, margin 10 px, 1 dp as 2 px and line
        // height 30 px give (200 - 40 - 2) / 30 = 5 lines. A line height of 0 would divide by
        // zero, so 4 is used instead.
        if (mTitle.getLineHeight() > 0)
            mTitleMaxLines = (height - getResources()
                    .getDimensionPixelSize(R.dimen.article_checkerboard_cell_margin) * 4 - UiUtils
                    .convertDpToPixel(1, getContext())) / mTitle.getLineHeight();
        else
            mTitleMaxLines = 4;

        mTitle.setMaxLines(mTitleMaxLines);

        // The separator takes the title's color, not separatorColor.
        findViewById(R.id.article_separator).setBackgroundColor(titleForegroundColor);
    }

    public void refresh(GBItem item, Bitmap defaultIcon) {
        // item must be a GBArticle, or the cast throws.
        GBArticle article = (GBArticle) item;

        mTitle.setText(article.getTitle());

        // Infos win when both flags are set; with neither flag set, the subtitle is removed from
        // the layout.
        if (mShowInfos) {
            mSubtitle.setText(article.formatSubtitle(mSectionId));
            mSubtitle.setVisibility(VISIBLE);
        } else if (mShowSummary) {
            mSubtitle.setText(article.getSummaryWithCesure(mCesureOffset));
            mSubtitle.setVisibility(VISIBLE);
        } else {
            mSubtitle.setVisibility(GONE);
        }

        // The title's line count is known once it is laid out, which a new cell is not yet, so
        // the lines are shared out after its layout.
        mTitle.post(new Runnable() {
            @Override
            public void run() {
                int subtitleMaxLines = -1;

                // The title's unused lines become subtitle lines by height. For example, 5 lines
                // of 30 px with 2 used leave 90 px, which is 4 subtitle lines at 20 px each. If
                // the title's count exceeds the budget, the result is negative and is not applied.
                if (mSubtitle.getLineHeight() > 0 && (mShowInfos || mShowSummary)) {
                    subtitleMaxLines = (mTitleMaxLines - mTitle.getLineCount()) * mTitle.getLineHeight()
                            / mSubtitle.getLineHeight();
                }

                // No lines left (0) hides the subtitle's lines; -1 (no subtitle shown) leaves its
                // max lines in place.
                if (subtitleMaxLines >= 0) {
                    mSubtitle.setMaxLines(subtitleMaxLines);
                }
            }
        });

        // The large thumbnail is loaded into mIcon, with defaultIcon handed to the loader as well.
        DataManager.instance().loadItemImage(article.getLargeThumbnail(), mIcon, defaultIcon);
    }

}
