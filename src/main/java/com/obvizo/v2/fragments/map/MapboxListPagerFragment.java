/*
 * Shows a list pager and a Mapbox map side by side in a horizontally scrolled container, switching
 * between them by scrolling the container by one screen width. At creation the map takes its tiles
 * from a downloaded offline database if one exists for the map id, otherwise from a bundled
 * mbtiles asset, falling back to the online layer. List pages report their points through a
 * listener; the points are stored per subsection, and the map shows those of the current page.
 * When a GeoJSON url is configured, it is loaded in the background and drawn. The user may then be
 * offered an offline download, whose progress and completion arrive through the downloader
 * listener callbacks and end by switching the map to the downloaded tiles.
 */
package com.obvizo.v2.fragments.map;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cocoahero.android.geojson.GeoJSONObject;
import com.geonews.tv.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.adapters.MapsListPagerAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.GBMapOfflineDownloader;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.MapboxGBView;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.CoordinateRegion;
import com.mapbox.mapboxsdk.geometry.CoordinateSpan;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.offline.OfflineMapDatabase;
import com.mapbox.mapboxsdk.overlay.OfflineMapTileProvider;
import com.mapbox.mapboxsdk.overlay.TilesOverlay;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MBTilesLayer;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MapboxTileLayer;
import com.mapbox.mapboxsdk.tileprovider.tilesource.TileLayer;
import com.mapbox.mapboxsdk.util.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class creates the fragment embedding the mapbox map and the list, it extends SimpleNavbarPagerFragment so it contains a pager for sub-tabs if needed.
 * 
 * It handles the loading of local map and the tiles.
 */
public class MapboxListPagerFragment extends SimpleNavbarPagerFragment implements GBMapOfflineDownloader.GBMapOfflineMapDownloaderListener {
    
    private static final String TAG = MapboxListPagerFragment.class.getSimpleName();

    /**
     * Created in onCreateView after the pager adapter is set, so code reached from list pages
     * checks it for null.
     */
    private MapboxGBView mMapboxView;
    private GeoJSONObject mGeoJson;
    private LinearLayout mFragmentContainer;
    /**
     * Screen width in pixels: both the width of the map container and the scroll offset at which
     * the map is fully in view.
     */
    private int mDeviceWidth;
    /** Height of the under-navbar spacer with the categories shown, given back when they show again. */
    private int mUnderNavbarHeight;

    /**
     * Points reported by each list page, keyed by subsection index; the no-subsection case (-1) is
     * stored under 0.
     */
    private SparseArray<List<GBMaps>> mMapsListItemsBySubsection = new SparseArray<List<GBMaps>>();
    private SettingsConstants.TemplateType mTemplateType;
    
    /**
     * Created only when the user accepts the download, and then shown, updated and dismissed by
     * the downloader callbacks.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Fragments need a public no-argument constructor; this one leaves mTemplateType null.
     */
    public MapboxListPagerFragment() { }
    
    /**
     * Creates the MapboxListPagerFragment with the required parameters
     * @param pSectionId The section ID
     * @param pSubsectionIndex The subsection Index
     * @param template The implyed template
     */
    public MapboxListPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType template) {
        super(pSectionId, pSubsectionIndex);
        // Passed on to the MapsListPagerAdapter built in onCreateView.
        mTemplateType = template;
    }
    
    /**
     * This method is responsible of creating the relative view and its children views.
     * Will call some inherited methods of the super class that handles subsection UI
     * So we don't lose time by duplicating the code contained in these methods.
     * 
     * @param inflater the inflater that allows us to inflate the interface 
     * @param container the container to attach the created fragment
     * @param savedInstanceState To restore an instance
     * 
     * @return the inflated fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GBLog.i(TAG, "onCreateView");
        // The superclass builds the navbar, the under-navbar spacer and the content view used
        // below, so it must run first.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Saved before anything hides the categories, so showOrHideCategorie can restore the full
        // height later.
        mUnderNavbarHeight = mUnderNavbar.getLayoutParams().height;
        inflater.inflate(R.layout.maps_list_pager_fragment, getContentView(), true);
        mFragmentContainer = (LinearLayout) v.findViewById(R.id.horizontal_scroll_content);
        FrameLayout mapContainer = (FrameLayout) v.findViewById(R.id.map_container);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mDeviceWidth = dm.widthPixels;
        mPager = (ViewPager) v.findViewById(R.id.multicat_pager);
        // The adapter gets mMapsListListener so each page can send its points back for the map.
        FragmentStatePagerAdapter adapter = new MapsListPagerAdapter(getChildFragmentManager(), mSectionId, mTemplateType, mMapsListListener);
        mPager.setAdapter(adapter);

        
        // Making the map exactly one screen wide is what lets a scroll of mDeviceWidth reveal it
        // completely.
        mapContainer.setLayoutParams(new LinearLayout.LayoutParams(mDeviceWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        mMapboxView = new MapboxGBView(getActivity(), mSectionId);

        mMapboxView.setAccessToken(CommonConstants.MAPBOX_ACCESSTOKEN);
        mMapboxView.setDiskCacheEnabled(true);
        
        // Use the downloaded offline database if there is one, otherwise the preloaded tiles
        final GBMapOfflineDownloader offlineMapDownloader = GBMapOfflineDownloader.getOfflineMapDownloader(getActivity());
        if(offlineMapDownloader.isMapIdAlreadyAnOfflineMapDatabase(CommonConstants.MAPBOX_ID)){
            loadDownloadedTiles();
        }else{
            loadPreloadedTiles();
        }

        // Added only after its tile source is chosen.
        mapContainer.addView(mMapboxView);

        // With list display enabled, a two-state navbar button toggles list and map; otherwise the
        // screen starts on the map with no toggle.
        if (Settings.getGbsettingsSectionsDisplaylist(mSectionId)) {

            boolean displayListFirst = Settings.getGbsettingsSectionsDisplaylistfirst(mSectionId);
            final CommonNavbarButton rightButton = CommonNavbarButton.createTwoStatesButton(getActivity(), mSectionId, R.drawable.maps_list_icon, R.drawable.maps_point_icon);
            // Showing the map first means the button starts selected, so that its state matches
            // what is on screen.
            if (!displayListFirst) {
                scrollToMapWithoutAnim();
                rightButton.setSelected(true);
            }
            mNavbar.addRightButton(rightButton, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleMapAndList();
                    // Each click flips the button state in step with the scroll direction chosen
                    // by toggleMapAndList.
                    v.setSelected(!v.isSelected());

                }
            });
        } else
            scrollToMapWithoutAnim();
        
        // Runs after the adapter is set, since the listener it installs reads the pager positions.
        initPagerBehaviour();
        
        // The download prompt is only reached through this task's completion, so without a GeoJSON
        // url the user is never offered an offline map.
        if(Utils.isStringValid(Settings.getGbsettingsSectionGeojsonurl(mSectionId))){
            new LoadGeojsonAsyncTask().execute();
        }

        return v;
    }
    
    @Override
    protected void initPagerBehaviour() {
        super.initPagerBehaviour();

        // On each page selection, the inherited selection UI is updated and the map redraws the
        // points stored for that page.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int position) {
                setSelection(position);

                // If the page has not reported its points yet, the stored list is null and that
                // null is passed to the map view.
                refreshMarkersOnMap(position);

            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * A non-zero scroll means the map is showing, so it animates back to 0 (the list); otherwise
     * it animates from 0 to mDeviceWidth. On a 1080-pixel screen that is 1080 to 0, or 0 to 1080.
     */
    private void toggleMapAndList(){

        ScrollAnim ani;
        if(mFragmentContainer.getScrollX()!= 0){
            ani = new ScrollAnim(mFragmentContainer.getScrollX(),0);
            // Categories matter only with more than one subsection; they reappear once the slide
            // back to the list has ended.
            if(Settings.getGbsettingsSectionsSubsectionsCount(mSectionId)>1){
            	ani.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation arg0) { }
                    @Override public void onAnimationRepeat(Animation arg0) { }
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                    	showOrHideCategorie(true);
                    }
                });
            }
        }else{
            ani = new ScrollAnim(0,mDeviceWidth);
            if(Settings.getGbsettingsSectionsSubsectionsCount(mSectionId)>1){
                // When going to the map, categories are hidden immediately, before the slide
                // starts.
                showOrHideCategorie(false);
            }
        }

        // A 300 ms slide that slows toward the end, starting at once.
        ani.setDuration(300);
        ani.setInterpolator(new DecelerateInterpolator());
        ani.setStartOffset(0);
        mFragmentContainer.startAnimation(ani);
    }
    
    /**
     * The category view to toggle depends on mCategoryTemplate; for any other template only the
     * spacer height changes.
     */
    private void showOrHideCategorie(boolean toVisible) {
    	
        switch (mCategoryTemplate) {
        case CIRCLEBAND:
        	mCircleBand.setVisibility(toVisible ? View.VISIBLE : View.GONE);
            break;
        case PAGER:
        	mCategoryPagerIndicator.setVisibility(toVisible ? View.VISIBLE : View.GONE);
            break;
        case DROPDOWN:
        	mCategorieDropdown.setVisibility(toVisible ? View.VISIBLE : View.GONE);
            break;
        default:
            break;
        }

        // Sets the content position into right place
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mUnderNavbar.getLayoutParams();
        // With the categories hidden, the under-navbar spacer shrinks to the navbar height so
        // the content starts right below the navbar; shown again, they get back their height.
        params.height = toVisible ? mUnderNavbarHeight : mNavbar.getHeight();
        mUnderNavbar.setLayoutParams(params);
    }

    // Scrolls straight to the map, then hides the categories after a delay
    private void scrollToMapWithoutAnim() {
        mFragmentContainer.scrollTo(mDeviceWidth, 0);
        // Unlike toggleMapAndList, this hides the categories whatever the subsection count, after
        // a 1200 ms delay on the thread that created the Handler.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
            	showOrHideCategorie(false);
            }
        }, 1200);
    }
    
    /**
     * Loads the GeoJSON off the UI thread into the outer mGeoJson, behind a spinner dialog the
     * user cannot dismiss.
     */
    private class LoadGeojsonAsyncTask extends AsyncTask<Void, Void, Void>{

        ProgressDialog mLoadingGeojsonDialog;
        
        @Override
        protected void onPreExecute() {
            mLoadingGeojsonDialog =  new ProgressDialog(MapboxListPagerFragment.this.getActivity());
            mLoadingGeojsonDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mLoadingGeojsonDialog.setIndeterminate(true);
            mLoadingGeojsonDialog.setCancelable(false);
            mLoadingGeojsonDialog.setMessage("Chargement des sentiers...");
            mLoadingGeojsonDialog.show();
        };
        
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any failure is only logged, leaving mGeoJson unchanged, so nothing is drawn.
                mGeoJson = DataManager.instance().getGeojson(Settings.getGbsettingsSectionGeojsonurl(mSectionId));
            } catch (Exception e) {
                GBLog.e(TAG, e.getMessage(), e);
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(Void param) {
            // The dialog is dismissed and the download prompt is checked whether or not loading
            // succeeded.
            if(mGeoJson != null){
                mMapboxView.setGeoJson(mGeoJson);
            }
            mLoadingGeojsonDialog.dismiss();
            
            askForDownloadIfNecessary();
        }
        
    }
    
    /**
     * Drives the container's scrollX instead of the Transformation. With initial 0, target 1080
     * and interpolated time 0.5, the scroll is 0 + 1080 * 0.5 = 540.
     */
    private class ScrollAnim extends Animation {
        private int mInitialX, mTargetedX;

        public ScrollAnim(int initialX, int targetedX) {
            mInitialX = initialX;
            mTargetedX = targetedX;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int newScrollX = (int) (mInitialX + ((mTargetedX - mInitialX) * interpolatedTime));
            mFragmentContainer.scrollTo(newScrollX, 0);
        }
    }
    
    private MapsListPagerAdapter.MapsListListener mMapsListListener = new MapsListPagerAdapter.MapsListListener() {
        @Override
        public void refreshMapPlaces(ArrayList<GBMaps> pointsList, int subsectionIndex) {
            // Without subsections (-1) the points are stored under index 0
            int subsection = subsectionIndex == -1 ? 0 : subsectionIndex;
            mMapsListItemsBySubsection.put(subsection, pointsList);

            // Reports from pages other than the current one are stored but not drawn;
            // onPageSelected draws them later.
            if ((subsectionIndex == -1 || mPager.getCurrentItem() == subsectionIndex) && mMapboxView != null) {
                mMapboxView.refreshMapPoints(mMapsListItemsBySubsection.get(subsection), subsectionIndex);
            }
        }

    };
    
    /**
     * The pager position is used directly as the key, which matches the index-0 storage used for
     * the no-subsection case.
     */
    private void refreshMarkersOnMap(int subsectionIndex) {
        if(mMapboxView != null){
            mMapboxView.refreshMapPoints(mMapsListItemsBySubsection.get(subsectionIndex), subsectionIndex);
        }
    }
    
    /**
     * The dialog cannot be cancelled by back or outside taps; only its two buttons close it.
     */
    private void showDownloadDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
 
        alertDialogBuilder.setTitle("Téléchargement");
        alertDialogBuilder
            .setMessage("Voulez-vous télécharger la carte afin de la rendre disponible hors connexion ? (Le téléchargement prend environ une dizaine de minutes)")
            .setCancelable(false)
            .setPositiveButton(Languages.getYes(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // The progress dialog must exist before startTilesDownload, which shows it
                    // right after starting the download.
                    initProgressDialog();
                    startTilesDownload();
                }
            })
            .setNegativeButton(Languages.getCancel(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        alertDialogBuilder.show();
    }

    private void initProgressDialog(){
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
    }
    
    /**
     * Skipped when the fragment is detached, since the downloader and dialogs need the activity.
     */
    private void startTilesDownload(){
        if(getActivity() != null){
            final GBMapOfflineDownloader offlineMapDownloader = GBMapOfflineDownloader.getOfflineMapDownloader(getActivity());
            // This fragment receives the state, progress and completion callbacks below.
            offlineMapDownloader.addOfflineMapDownloaderListener(this);
            BoundingBox boundingBox = mMapboxView.getTileProvider().getBoundingBox();
            // The download region is the current tile provider's bounding box, described by its
            // center and its latitude and longitude spans.
            CoordinateSpan coordinateSpan = new CoordinateSpan(boundingBox.getLatitudeSpan(), boundingBox.getLongitudeSpan());
            CoordinateRegion coordinateRegion = new CoordinateRegion(boundingBox.getCenter(), coordinateSpan);
            offlineMapDownloader.beginDownloadingMapID(CommonConstants.MAPBOX_ID, 
                coordinateRegion,
                10, // minimum zoom level
                12, // maximum zoom level
                true,
                true,
                mMapboxView.getPathsBoxes(),
                13, // minimum zoom level for path
                15); // maximum zoom level for path
            
            mProgressDialog.show();
        }
    }

    @Override
    public void stateChanged(GBMapOfflineDownloader.MBXGBMapOfflineDownloaderState newState) {
        GBLog.i(TAG, "stateChanged to " + newState);
    }

    @Override
    public void initialCountOfFiles(Integer numberOfFiles) {
        GBLog.i(TAG, "stateChanged with number of files = " + numberOfFiles);
    }

    /**
     * Updates may arrive off the UI thread, so the dialog is changed inside runOnUiThread; the
     * maximum is reset on each update from the expected count.
     */
    @Override
    public void progressUpdate(final Integer numberOfFilesWritten, final Integer numberOfFilesExpected) {
        GBLog.i(TAG, "progressUpdate: files written = " + numberOfFilesWritten + " files expected = " + numberOfFilesExpected);

        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mProgressDialog.setMax(numberOfFilesExpected);
                    mProgressDialog.setProgress(numberOfFilesWritten);
                }
            });
        }
    }

    @Override
    public void httpStatusError(Throwable error) {
        GBLog.i(TAG, "httpStatusError:" + error);

    }

    @Override
    public void completionOfOfflineDatabaseMap(OfflineMapDatabase offlineMapDatabase) {
        GBLog.i(TAG, "completionOfOfflineDatabaseMap");
        mProgressDialog.dismiss();
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    loadDownloadedTiles();
                }
            });
        }
    }

    @Override
    public void completionOfDownloadWithErrors() {
        mProgressDialog.dismiss();
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MapboxListPagerFragment.this.getActivity(),
                            "Something wrong happened during download. Please trly later", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    
    /**
     * Uses the online Mapbox layer as the base and puts the first offline database's tiles above
     * it as overlay index 1. Called at creation when a database exists, and after a completed
     * download.
     */
    public void loadDownloadedTiles(){
        GBLog.d(TAG, "loadDownloadedTiles");
        mMapboxView.setTileSource(new MapboxTileLayer(CommonConstants.MAPBOX_ID));
        final GBMapOfflineDownloader offlineMapDownloader = GBMapOfflineDownloader.getOfflineMapDownloader(getActivity());
        final ArrayList<OfflineMapDatabase> offlineMapDatabases = offlineMapDownloader.getMutableOfflineMapDatabases();
        if(offlineMapDatabases != null && offlineMapDatabases.size() > 0){
            // Only the first database in the list is used.
            OfflineMapDatabase db = offlineMapDatabases.get(0);
            OfflineMapTileProvider tileProvider = new OfflineMapTileProvider(getActivity(), db);
            final TilesOverlay overlay = new TilesOverlay(tileProvider);
            overlay.setDrawLoadingTile(false);
            overlay.setOverlayIndex(1);
            mMapboxView.getOverlays().add(overlay);
            try{
                float regionLatitude = Float.parseFloat(db.sqliteMetadataForName("region_latitude"));
                float regionLongitude = Float.parseFloat(db.sqliteMetadataForName("region_longitude"));
                // Half deltas give the bounds around the stored center. For example, latitude 45.0
                // with a delta of 0.4 gives 45.2 north and 44.8 south.
                float halfRegionLatDelta = Float.parseFloat(db.sqliteMetadataForName("region_latitude_delta")) / 2;
                float halfRegionLongDelta = Float.parseFloat(db.sqliteMetadataForName("region_longitude_delta")) / 2;
                // Zoom 10 to 15 covers both the region range (10 to 12) and the path range (13 to
                // 15) requested in startTilesDownload.
                mMapboxView.setMinZoomLevel(10);
                mMapboxView.setMaxZoomLevel(15);
                
                // The user's position is preferred over the region center when it is known.
                if(mMapboxView.getUserLocation() != null){
                    GBLog.v(TAG, "getUserLocation and set it as center");
                    mMapboxView.setCenter(mMapboxView.getUserLocation());
                }else{
                    mMapboxView.setCenter(new LatLng(regionLatitude, regionLongitude));
                }
                
                // BoundingBox takes north, east, south and west in that order.
                mMapboxView.setScrollableAreaLimit(new BoundingBox(regionLatitude + halfRegionLatDelta, 
                        regionLongitude + halfRegionLongDelta, 
                        regionLatitude - halfRegionLatDelta, 
                        regionLongitude - halfRegionLongDelta)); 
                mMapboxView.setZoom(12);
            }catch(Exception e){
                GBLog.e(TAG, e.getMessage(), e);
            }
            GBLog.d(TAG,"cached tiles are loaded and displayed");
        }else{
            GBLog.e(TAG, "Error while loading cached tiles");
        }
    }
    
    /**
     * Searches the root of the app assets for the bundled map.mbtiles file.
     */
    private void loadPreloadedTiles() {
        GBLog.d(TAG,"loading preloaded title");
        boolean isMapInassets = false;
        try {
            String[] assets = getResources().getAssets().list("");
            if(assets != null){
                for(String assetName : assets){
                    if(assetName.contentEquals("map.mbtiles")){
                        isMapInassets = true;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(isMapInassets){
            final TileLayer mbTileLayer = new MBTilesLayer(getActivity(), "map.mbtiles");
            mMapboxView.setTileSource(mbTileLayer);
            // Scrolling is limited to the bundled file's bounds, and the zoom range follows what
            // its tile provider reports.
            BoundingBox box = mbTileLayer.getBoundingBox();
            mMapboxView.setScrollableAreaLimit(box);
            mMapboxView.setMinZoomLevel(mMapboxView.getTileProvider().getMinimumZoomLevel());
            mMapboxView.setMaxZoomLevel(mMapboxView.getTileProvider().getMaximumZoomLevel());
            
            if(mMapboxView.getUserLocation() != null){
                GBLog.v(TAG, "getUserLocation and set it as center");
                mMapboxView.setCenter(mMapboxView.getUserLocation());
            }else{
                mMapboxView.setCenter(box.getCenter());
            }

            mMapboxView.setZoom(12);
            
            // When online, the live Mapbox layer is added on top of the bundled tiles.
            if(NetworkUtils.isNetworkAvailable(getActivity())){
                mMapboxView.addTileSource(new MapboxTileLayer(CommonConstants.MAPBOX_ID));
            }
            
        }else{
            // With no bundled file, the map depends entirely on the online layer.
            mMapboxView.setTileSource(new MapboxTileLayer(CommonConstants.MAPBOX_ID));
        }
    }
    
    /**
     * The offer is made only when the fragment is attached, a network is available and no offline
     * database exists yet for the map id.
     */
    private void askForDownloadIfNecessary(){
        if(getActivity() != null &&
                NetworkUtils.isNetworkAvailable(getActivity()) && 
                   !GBMapOfflineDownloader.getOfflineMapDownloader(getActivity())
                                          .isMapIdAlreadyAnOfflineMapDatabase(CommonConstants.MAPBOX_ID)){
            showDownloadDialog();
        }
    }
}
