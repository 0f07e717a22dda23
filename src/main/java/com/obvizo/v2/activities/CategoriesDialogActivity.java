/*
 * Shows a section's subsection titles as a list and returns the position the user taps to the
 * caller. onCreate reads the "sectionId" extra and copies each subsection title into an array. An
 * inline adapter draws that array in a ListView, styled light or dark by the section's category
 * filter setting. onItemClick puts the tapped position in the result intent under
 * "clickedPosition" and finishes. onStart and onStop keep the shared application counter and stats
 * tracking in step, and stop tracking when the counter returns to zero.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.CategoryFilterType;
import com.obvizo.v2.data.stats.StatsManager;

public class CategoriesDialogActivity extends Activity implements OnItemClickListener{
  

    /**
     * Read once in onCreate, before setAdapter, so the adapter's getView always finds it set when
     * it picks the text colour.
     */
    private CategoryFilterType typeFilter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        
        setContentView(R.layout.category_popup);
      
        
        String sectionId = getIntent().getStringExtra("sectionId");
        
        int nbSubsections = Settings.getGbsettingsSectionsSubsectionsCount(sectionId);
        
        // Sized by the configured count, so a count of zero gives an empty list and nothing can be
        // clicked.
        final CharSequence[] subsections = new CharSequence[nbSubsections];

        for(int i=0; i<nbSubsections; i++)
        {
            subsections[i] = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, i);
        }
        
        ListView list = (ListView)findViewById(R.id.list_categories);
        
        typeFilter= Settings.getGbsettingsSectionsCategoriesFilter(sectionId);
        
        // Only LIGHT gets the light background; every other filter value falls through to the dark
        // one, matching the divider and text colour choices below.
        switch (typeFilter) {
        case LIGHT:
            list.setBackgroundResource(R.drawable.filtersbackground_light);
            break;
        default:
            list.setBackgroundResource(R.drawable.filtersbackground_dark);
            break;
        }
        
        list.setDivider((typeFilter==CategoryFilterType.LIGHT) ? getResources().getDrawable(R.drawable.filtersseparator_light) : getResources().getDrawable(R.drawable.filtersseparator_dark));
        list.setOnItemClickListener(this);
        

        list.setAdapter(new BaseAdapter(){

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                TextView tv;
                // A recycled convertView was built by this same branch, so its padding, gravity
                // and colour are already right and only its text needs resetting; the colour
                // cannot go stale because typeFilter does not change after onCreate.
                if(convertView==null)
                {
                    tv = new TextView(CategoriesDialogActivity.this);
                    int padding = getResources().getDimensionPixelOffset(R.dimen.common_padding);
                    tv.setPadding(0, padding, 0, padding);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor((typeFilter==CategoryFilterType.LIGHT) ? Color.BLACK : Color.LTGRAY);
                }
                else
                {
                    tv = (TextView)convertView;
                }

                tv.setText(subsections[position]);
                
                return tv;
            }

            @Override
            public long getItemId(int position) {
                // The id is the position itself, so onItemClick receives equal position and id
                // values.
                return position;
            }

            @Override
            public Object getItem(int position) {
                return subsections[position];
            }

            @Override
            public int getCount() {
                return subsections.length;
            }
            
        });


    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent=new Intent();
        // The position indexes the same subsection order read from Settings, so the caller can map
        // it back to a subsection title.
        intent.putExtra("clickedPosition", position);
        setResult(Activity.RESULT_OK, intent);
        finish();   
    }

    
    @Override
    public void onStart() 
    {
    	// The counter goes up before the tracking check, and onStop lowers it and stops tracking
    	// when it reaches zero, so tracking keeps running while any activity using this pattern is
    	// started.
    	GBApplication.incrementCounter();
    	
    	if(!StatsManager.getInstance().getIfStatManagerIsTracking())
    	{
    		StatsManager.getInstance().startTracking();
    	}

        StatsManager.getInstance().startTrackingExternStats(this);
        super.onStart();
    }

    @Override
    public void onStop() 
    {
    	GBApplication.decrementCounter();
    	
    	// Zero means no counted activity sits between onStart and onStop, which the code treats as
    	// the app being in the background.
    	if(GBApplication.getCounterStateForBackground() == 0)
    	{
    		StatsManager.getInstance().stopTracking();
    	}

        StatsManager.getInstance().stopTrackingExternStats(this);
        super.onStop();
    }
    
    public void onResume()
	{
		super.onResume();
		
		StatsManager.getInstance().trackPageView("CategoriesDalog");
	}

}
