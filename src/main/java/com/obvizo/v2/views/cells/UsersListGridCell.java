/*
 * Lays out one grid row of three user tiles with equal weight, separated by spacers as wide as
 * spacingBetween. initUI builds the row and its tiles once. refresh gives each tile a user and the
 * adapter position that a tile click reports to the listener. A null user hides its tile but keeps
 * its place in the row.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.adapters.UsersListGridAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.models.GBUser;

public class UsersListGridCell extends LinearLayout {

	private InnerCell mLeftCell;
	private InnerCell mCenteredCell;
	private InnerCell mRightCell;
	private String mSectionId;

	public UsersListGridCell(Context context) {
		super(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public UsersListGridCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UsersListGridCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initUI(Context context, 
			boolean showThumb, 
			Typeface titleTypeface, 
			int titleSize, 
			int titleColor, 
			int backgroundColor, 
			int borderColor, 
			int spacingBetween,
			final UsersListGridAdapter.UserGridListener pListener, 
			String sectionId, 
			boolean isRtl) {


		mSectionId = sectionId;

		// The row height depends on whether thumbnails are shown, and each tile fills that height.
		int cellHeight = context.getResources().getDimensionPixelSize(showThumb ? R.dimen.article_grid_cell_h : R.dimen.article_grid_cell_nothumb_h);

		// AbsListView params are used because the row itself is an item of an adapter-backed list.
		AbsListView.LayoutParams lpGlobal = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, cellHeight);
		setLayoutParams(lpGlobal);
		setOrientation(LinearLayout.HORIZONTAL);
		
		mLeftCell=new InnerCell(context);
		mLeftCell.initUI(titleTypeface, titleSize, titleColor, backgroundColor, borderColor, pListener, isRtl);
		// All three tiles have weight 1, so any width left over after the spacers is split evenly
		// between them.
		android.widget.LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		llp.weight=1.f;
		mLeftCell.setLayoutParams(llp);
		addView(mLeftCell);
		
		View spacer = new View(context);
		// Both spacers share this one LayoutParams object, so they always have the same width.
		LayoutParams lp = new LayoutParams(spacingBetween,LayoutParams.MATCH_PARENT);
		spacer.setLayoutParams(lp);
		addView(spacer);
		
		mCenteredCell=new InnerCell(context);
		mCenteredCell.initUI(titleTypeface, titleSize, titleColor, backgroundColor, borderColor, pListener, isRtl);
		LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		clp.weight=1.f;
		mCenteredCell.setLayoutParams(clp);
		addView(mCenteredCell);
		
		View spacer1 = new View(context);
		spacer1.setLayoutParams(lp);
		addView(spacer1);
		
		mRightCell=new InnerCell(context);
		mRightCell.initUI(titleTypeface, titleSize, titleColor, backgroundColor, borderColor, pListener, isRtl);
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		rlp.weight=1.f;
		mRightCell.setLayoutParams(rlp);
		addView(mRightCell);
		
		setBackgroundColor(Color.TRANSPARENT);
		// Bottom padding equal to the tile spacing gives the same gap between rows as between
		// tiles.
		setPadding(0, 0, 0, spacingBetween);
	}

	public InnerCell getLeftCell() {
		return mLeftCell;
	}
	
	public InnerCell getCenteredCell() {
		return mCenteredCell;
	}
	
	public InnerCell getRightCell() {
		return mRightCell;
	}
		  
	  /**
	   * Each tile is refreshed on its own. A short last row, such as two users, passes null for
	   * the right tile.
	   */
	  public void refresh(GBUser itemLeft, 
			  					GBUser itemCentered, 
			  					GBUser itemRight, 
			  					Bitmap defaultIcon,
			  					final int leftPosition,
			  					final int centeredPosition,
			  					final int rightPosition) {
		  
		  mLeftCell.refresh(itemLeft, defaultIcon, leftPosition);
		  mCenteredCell.refresh(itemCentered, defaultIcon, centeredPosition);
		  mRightCell.refresh(itemRight, defaultIcon, rightPosition);

	  }

		
   /**
    * An inner (non-static) class: one tile showing a user's photo and display name, plus four
    * border strips.
    */
   public class InnerCell extends RelativeLayout {
	   private TextView mDisplayName;
	   private ImageView mUserPhoto;
	   private int mPosition;
	    
	    public InnerCell(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.users_list_grid_cell, this, true);
		}
	    
		/**
		 * pListener is captured once, and the click handler reads mPosition when the click
		 * happens, so refresh only has to update mPosition.
		 */
		public void initUI(Typeface titleTypeface, 
				int titleSize, 
				int titleColor, 
				int backgroundColor, 
				int borderColor, 
				final UsersListGridAdapter.UserGridListener pListener, 
				boolean isRtl) {
			
			setBackgroundResource(R.drawable.gridshadow_patch);		
			mDisplayName = (TextView) findViewById(R.id.user_displayname);
			mUserPhoto = (ImageView) findViewById(R.id.user_photo);

			mDisplayName.setTypeface(titleTypeface);
			mDisplayName.setTextSize(titleSize);
			mDisplayName.setTextColor(titleColor);
			if (isRtl) {
				mDisplayName.setGravity(Gravity.RIGHT);
			}
			mDisplayName.setBackgroundColor(backgroundColor);
			

			this.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pListener.onClickItem(mPosition);
				}
			});
			
			// The four border views are coloured separately from the shadow background set above.
			findViewById(R.id.cell_border_top).setBackgroundColor(borderColor);
			findViewById(R.id.cell_border_left).setBackgroundColor(borderColor);
			findViewById(R.id.cell_border_right).setBackgroundColor(borderColor);
			findViewById(R.id.cell_border_bottom).setBackgroundColor(borderColor);

		}
		
		
		/**
		 * A null item makes the tile INVISIBLE rather than GONE, so it still takes its share of
		 * the width. Its position is not updated, but an invisible view receives no clicks.
		 */
		public void refresh(GBUser item, Bitmap defaultIcon, int position) {
			
			if (item==null)
				this.setVisibility(INVISIBLE);
			else
			{
				mPosition=position;
				this.setVisibility(VISIBLE);
				mDisplayName.setText(item.getDisplayName());
				DataManager.instance().loadItemImage(item.getUrlPhoto(), mUserPhoto, defaultIcon);
				
			}
	    }
   }
}
