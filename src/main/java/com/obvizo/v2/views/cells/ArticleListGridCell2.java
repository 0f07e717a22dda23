/*
 * Builds one list row holding two article cells side by side, separated by a spacer of spacing
 * pixels, with the same gap as bottom padding between rows. initUI must run before refresh: it
 * sizes the row from a dimension chosen by showThumbnail, then creates and styles both InnerCells.
 * Each InnerCell renders either one article or a native ad from the Facebook ads library as a
 * single TextView whose spans give title and subtitle their own size, typeface and color. Taps on
 * an article cell report its stored position to the GridUneListener, while an ad cell is
 * registered with the ad library until reused for an article.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.geonews.tv.R;
import com.obvizo.v2.adapters.VideosListGridUneAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.utils.CustomTypefaceSpan;
import com.obvizo.v2.utils.UiUtils;

public class ArticleListGridCell2 extends LinearLayout {

    /**
     * Created only by initUI, so refresh must not be called before it.
     */
    private InnerCell mLeftCell;
    private InnerCell mRightCell;

    /**
     * Kept from initUI and passed to each half's refresh for formatSubtitle.
     */
    private String mSectionId;
    
    public ArticleListGridCell2(Context context) {
        super(context);

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ArticleListGridCell2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public ArticleListGridCell2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumbnail,
            int cesureOffset, Typeface titleFont, int titleFontSize, int titleFontColor, Typeface subtitleFont, int subtitleFontSize,
            int subtitleFontColor, int cellBackgroundColor, int separatorColor, SettingsConstants.SeparatorType typeSeparator,
            int separatorColor2, int spacing, VideosListGridUneAdapter.GridUneListener pListener, String sectionId, boolean isRTL) {

        mSectionId = sectionId;
        // Rows with thumbnails and rows without use two separate height dimensions.
        int cellHeight;
        if (showThumbnail)
            cellHeight = c.getResources().getDimensionPixelSize(R.dimen.article_grid_cell_h);
        else
            cellHeight = c.getResources().getDimensionPixelSize(R.dimen.article_grid_cell_nothumb_h);
        
        // AbsListView params make the row a full-width child of a list or grid view at the chosen
        // height.
        AbsListView.LayoutParams lpGlobal = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, cellHeight);
        setLayoutParams(lpGlobal);
        setOrientation(HORIZONTAL);

        mLeftCell = new InnerCell(c);
        mLeftCell
                .initUI(c, showInfos, showSummary, showThumbnail, cesureOffset, titleFont, titleFontSize, titleFontColor, subtitleFont,
                        subtitleFontSize, subtitleFontColor, cellBackgroundColor, separatorColor, typeSeparator, separatorColor2, pListener, isRTL);
        // Both halves have weight 1, so the width left after their own wrap_content sizes and the
        // spacer is shared evenly.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
        mLeftCell.setLayoutParams(llp);
        addView(mLeftCell);

        // A blank view of spacing pixels keeps the two halves apart.
        View spacer = new View(c);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(spacing,
                LayoutParams.MATCH_PARENT);
        spacer.setLayoutParams(lp);
        addView(spacer);

        mRightCell = new InnerCell(c);
        mRightCell
                .initUI(c, showInfos, showSummary, showThumbnail, cesureOffset, titleFont, titleFontSize, titleFontColor, subtitleFont,
                        subtitleFontSize, subtitleFontColor, cellBackgroundColor, separatorColor, typeSeparator, separatorColor2, pListener, isRTL);
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
        mRightCell.setLayoutParams(rlp);
        addView(mRightCell);

        setBackgroundColor(Color.TRANSPARENT);
        // Bottom padding of spacing gives the same gap below each row as between its two cells.
        setPadding(0, 0, 0, spacing);
    }

    /**
     * Either article may be null, for example in the last row of an odd count, which hides that
     * half; the positions are what the listener receives on a tap.
     */
    public void refresh(GBArticle leftArticle, GBArticle rightArticle, Bitmap defaultIcon,
            int leftPosition, int rightPosition) {

        mLeftCell.refresh(leftArticle, defaultIcon, leftPosition, mSectionId);
        mRightCell.refresh(rightArticle, defaultIcon, rightPosition, mSectionId);
    }

    public InnerCell getLeftCell() {
        return mLeftCell;
    }

    public InnerCell getRightCell() {
        return mRightCell;
    }

    /**
     * One half of the row. A refresh with an article resets text, image, sponsored container and
     * ad registration, since the cell may have shown another article or ad before.
     */
    public class InnerCell extends RelativeLayout {
        public ImageView mIcon;
        private TextView mTitleAndDescription;
        private boolean mShowInfos;
        private boolean mShowSummary;

        /**
         * Span objects are built once in initUI and attached to each new text on refresh.
         */
        private CustomTypefaceSpan mTitleCustomTypefaceSpan;
        private AbsoluteSizeSpan mTitleAbsoluteSizeSpan;
        private ForegroundColorSpan mTitleForegroundColorSpan;
        private Context mContext;

        /**
         * Read by the click listener at tap time, so it reports the latest article's position.
         */
        private int mPosition;

        private View mSponsoredContainer;
        /**
         * Set while the cell shows a native ad, so a later article refresh can unregister it.
         */
        private NativeAd mAd;
        private ImageView mSponsored;
        /**
         * Kept so it can be set again once an ad is unregistered.
         */
        private OnClickListener mClickListener;

        private CustomTypefaceSpan mSubtitleCustomTypefaceSpan;
        private AbsoluteSizeSpan mSubtitleAbsoluteSizeSpan;
        private ForegroundColorSpan mSubtitleForegroundColorSpan;

        private int mCesureOffset;

        /**
         * Color applied to the sponsored badge in ad cells.
         */
        private int mTitleColor;
        
        public InnerCell(Context context) {
            super(context);

            // The cell's views come from this layout, inflated into the cell itself.
            LayoutInflater.from(context).inflate(R.layout.article_list_3_grid_cell, this, true);
        }

        public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumbnail,
                int cesureOffset, Typeface titleFont, int titleFontSize, int titleFontColor, Typeface subtitleFont,
                int subtitleFontSize, int subtitleFontColor, int cellBackgroundColor, int separatorColor,
                SettingsConstants.SeparatorType typeSeparator, int separatorColor2,
                final VideosListGridUneAdapter.GridUneListener pListener, boolean isRTL) {

            // Kept for decoding the sponsored drawable in refresh.
            mContext = c;
            setBackgroundResource(R.drawable.gridshadow_patch);

            mTitleAndDescription = (TextView) findViewById(R.id.article_title_and_description);
            mIcon = (ImageView) findViewById(R.id.article_icon);
            mSponsoredContainer = findViewById(R.id.article_sponsored_container);
            mSponsored = (ImageView) findViewById(R.id.article_sponsored);
            
            mShowInfos = showInfos;
            mShowSummary = showSummary;
            mCesureOffset = cesureOffset;

            mTitleColor = titleFontColor;
            
            // With true, the sizes are read as dip, so they scale with screen density.
            mTitleAbsoluteSizeSpan = new AbsoluteSizeSpan(titleFontSize, true);
            mTitleCustomTypefaceSpan = new CustomTypefaceSpan("", titleFont);
            mTitleForegroundColorSpan = new ForegroundColorSpan(titleFontColor);

            mSubtitleAbsoluteSizeSpan = new AbsoluteSizeSpan(subtitleFontSize, true);
            mSubtitleCustomTypefaceSpan = new CustomTypefaceSpan("", subtitleFont);
            mSubtitleForegroundColorSpan = new ForegroundColorSpan(subtitleFontColor);
            
            if (isRTL) {
                mTitleAndDescription.setGravity(Gravity.RIGHT);
            }
            
            // Driven by the same showThumbnail flag that chose the row height in the outer initUI.
            if (showThumbnail) {
                mIcon.setVisibility(VISIBLE);
            } else {
                mIcon.setVisibility(GONE);
            }

            // The text area and the sponsored strip share the cell background color; the cell
            // itself keeps the shadow drawable.
            mTitleAndDescription.setBackgroundColor(cellBackgroundColor);
            mSponsoredContainer.setBackgroundColor(cellBackgroundColor);

            // The listener reads mPosition when tapped, so one listener serves every article the
            // cell shows.
            setOnClickListener(mClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    pListener.onClickItem(mPosition);
                }
            });
            
            // All four borders take separatorColor.
            findViewById(R.id.cell_border_top).setBackgroundColor(separatorColor);
            findViewById(R.id.cell_border_left).setBackgroundColor(separatorColor);
            findViewById(R.id.cell_border_right).setBackgroundColor(separatorColor);
            findViewById(R.id.cell_border_bottom).setBackgroundColor(separatorColor);
            
        }

        public void refresh(GBArticle article, Bitmap defaultIcon, int position, String sectionId) {
            // A null article only hides the cell while keeping its space, so a lone left cell
            // stays half width; nothing else is reset.
            if (article == null) {
                setVisibility(INVISIBLE);
            } else {
                mPosition = position;
                
                setVisibility(VISIBLE);
                // Articles without a native ad take this branch; the other branch shows the ad.
                if (article.getNativeAd() == null) {
                    // A reused cell that showed an ad takes it back from the ad library, with its
                    // own taps.
                    if (mAd != null) {
                        mAd.unregisterView();
                        mAd = null;
                        setOnClickListener(mClickListener);
                    }
                    mSponsoredContainer.setVisibility(View.GONE);

                    SpannableStringBuilder articleDescription;
                    // Infos mode puts the formatted infos first and the title after a newline. For
                    // example, infos of 10 characters get subtitle spans on 0 to 10 and title
                    // spans from 10 to the end, newline included.
                    if (mShowInfos) {
                        articleDescription = new SpannableStringBuilder(article.formatSubtitle(sectionId));

                        int infosLength = articleDescription.length();
                        articleDescription.append("\n" + article.getTitle());

                        // Empty infos get no subtitle spans and leave the text starting with a
                        // bare newline; the title range always holds at least that newline.
                        if (infosLength != 0) {
                            articleDescription.setSpan(mSubtitleAbsoluteSizeSpan, 0, infosLength,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            articleDescription.setSpan(mSubtitleCustomTypefaceSpan, 0, infosLength,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            articleDescription.setSpan(mSubtitleForegroundColorSpan, 0, infosLength,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        
                        articleDescription.setSpan(mTitleAbsoluteSizeSpan, infosLength, articleDescription.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        articleDescription.setSpan(mTitleCustomTypefaceSpan, infosLength, articleDescription.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        articleDescription.setSpan(mTitleForegroundColorSpan, infosLength, articleDescription.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    } else {
                        // Otherwise the title comes first, followed by a newline and the summary
                        // only when mShowSummary is set.
                        articleDescription = new SpannableStringBuilder(article.getTitle());

                        int titleLength = articleDescription.length();
                        if (mShowSummary) {
                            articleDescription.append("\n" + article.getSummaryWithCesure(mCesureOffset));
                        }

                        // An empty title gets no title spans; the subtitle spans then start at 0.
                        if (titleLength != 0) {
                            articleDescription.setSpan(mTitleAbsoluteSizeSpan, 0, titleLength,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            articleDescription.setSpan(mTitleCustomTypefaceSpan, 0, titleLength,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            articleDescription.setSpan(mTitleForegroundColorSpan, 0, titleLength,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                       
                        // Without a summary, titleLength is the full length, so this range is
                        // empty.
                        articleDescription.setSpan(mSubtitleAbsoluteSizeSpan, titleLength, articleDescription.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        articleDescription.setSpan(mSubtitleCustomTypefaceSpan, titleLength, articleDescription.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        articleDescription.setSpan(mSubtitleForegroundColorSpan, titleLength, articleDescription.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    mTitleAndDescription.setText(articleDescription);
                    // The ordinary thumbnail, not the large one, fills the icon here.
                    DataManager.instance().loadItemImage(article.getThumbnail(), mIcon, defaultIcon);
                } else {
                    // Stored so the next article refresh can unregister it.
                    mAd = article.getNativeAd();
                    mSponsoredContainer.setVisibility(View.VISIBLE);
                    
                    // The ad's cover image URL goes through the same loader as article thumbnails.
                    DataManager.instance().loadItemImage(article.getNativeAd().getAdCoverImage().getUrl(), mIcon, defaultIcon);
                    // From here the ad library records impressions and handles taps on the whole
                    // cell.
                    article.getNativeAd().registerViewForInteraction(this);
                    // Ad text is the ad title, a newline and the ad body, styled like an article
                    // title and summary.
                    SpannableStringBuilder articleDescription = new SpannableStringBuilder(article.getTitle());

                    int titleLength = articleDescription.length();
                    articleDescription.append("\n" + article.getBody());

                    articleDescription.setSpan(mTitleAbsoluteSizeSpan, 0, titleLength,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    articleDescription.setSpan(mTitleCustomTypefaceSpan, 0, titleLength,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    articleDescription.setSpan(mTitleForegroundColorSpan, 0, titleLength,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    
                    articleDescription.setSpan(mSubtitleAbsoluteSizeSpan, titleLength, articleDescription.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    articleDescription.setSpan(mSubtitleCustomTypefaceSpan, titleLength, articleDescription.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    articleDescription.setSpan(mSubtitleForegroundColorSpan, titleLength, articleDescription.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    mTitleAndDescription.setText(articleDescription);
                    // The sponsored drawable is decoded on each ad refresh and passed with the
                    // title color to UiUtils.createColoredBitmap to make the badge.
                    mSponsored.setImageBitmap(UiUtils.createColoredBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.sponsored), mTitleColor));
                }
            }
        }
        
        /**
         * Null unless this cell shows a native ad.
         */
        public NativeAd getAd() {
            return mAd;
        }
    }

}
