/*
 * Dropdown adapter for form fields: each string is shown in a freshly inflated
 * form_custom_dropdown row whose text and optional arrow take the colour and size given to the
 * constructor.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.geonews.tv.R;

import java.util.List;

public class FormsDrowpdownCustomAdapter extends ArrayAdapter<String>{
	
	private LayoutInflater inflater;
	private int mTextColor;
	private int mTextSize;
	private Typeface mTextTypeface;
	private boolean mShowArrow = true;
	
	public FormsDrowpdownCustomAdapter(Context context, int textViewResourceId, List<String> objects, 
			int pTextColor, int pTextSize, Typeface pTypeface, boolean pShowArrow) {
		super(context, textViewResourceId, objects);
		
		mTextColor = pTextColor;
		mTextSize = pTextSize;
		mTextTypeface = pTypeface;
		mShowArrow = pShowArrow;
		
		inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
 
        // The closed spinner and its rows share one layout because getView routes through
        // getCustomView.
        return getCustomView(position, convertView, parent);
    }
	
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call; convertView is not reused.
		View row = inflater.inflate(R.layout.form_custom_dropdown, parent, false);
		TextView tv = (TextView)row.findViewById(R.id.spinner_dropdown_text);
		tv.setTextColor(mTextColor);
		// TextView.setTextSize(float) reads the int as scaled pixels.
		tv.setTextSize(mTextSize);
		// TODO Font
		tv.setText(getItem(position));
		
		if (mShowArrow) {
			ImageView imageView = (ImageView)row.findViewById(R.id.spinner_dropdown_image);
			// MULTIPLY tints the arrow image with the text colour.
			imageView.setColorFilter(mTextColor, PorterDuff.Mode.MULTIPLY);
		} else {
			((ImageView)row.findViewById(R.id.spinner_dropdown_image)).setVisibility(View.GONE);
		}
		return row;
	}
	
	
	
}
