/*
 * Fills a live radio section from DataManager.getItems. itemsRetrieved keeps the GBLivePlus items,
 * trims them to the last one when history is off, takes the stream URL from that last song and
 * moves the pager to the last page. Page changes reach showSong for the labels. SoundManager is a
 * shared singleton, so refreshState marks the on-air cell as playing or loading only while the
 * player's source is this section's stream. Playback runs from onPlayClicked through prepareAsync
 * to onReadyToPlay, which starts it.
 */
package com.obvizo.v2.fragments.live;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.adapters.LiveplusNewClassicInfosCellAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBLivePlus;
import com.obvizo.v2.utils.media.SoundManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A live radio section: the song on air (the last of the section's feed) and, when the section's
 * history is on, the songs before it, one page each, with the shown song's title and artist under
 * the pager. The play button of the song on air plays or stops the radio's stream (its
 * "stream_url") through SoundManager.
 */
public class LivePlusRadioNewClassic extends SimpleNavbarFragment implements IDataManager, SoundManager.MediaPlayerListener {

	/**
	 * The shared player instance, which may hold another source; refreshState compares sources for
	 * that reason.
	 */
	private final SoundManager mp = SoundManager.instance();
	/**
	 * Songs in feed order, with the song on air last.
	 */
	private final List<GBLivePlus> mSongs = new ArrayList<GBLivePlus>();
	private LiveplusNewClassicInfosCellAdapter mAdapter;
	private ViewPager mPager;
	private TextView mTitle;
	private TextView mArtist;
	/**
	 * Null until a retrieval brings at least one song; until then onPlayClicked cannot start
	 * anything.
	 */
	private String mStreamUrl;

	public LivePlusRadioNewClassic() {
		super();
	}

	@SuppressLint("ValidFragment")
	public LivePlusRadioNewClassic(String sectionId) {
		super(sectionId, -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.liveplus_radio_new_classic, getContentView(), true);
		DataManager dm = DataManager.instance();
		mTitle = (TextView) v.findViewById(R.id.liveplus_song_title);
		mTitle.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(mSectionId));
		mTitle.setTextSize(Settings.getGbsettingsSectionsTitlefontSize(mSectionId));
		mTitle.setTypeface(dm.getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId)));
		mArtist = (TextView) v.findViewById(R.id.liveplus_song_artist);
		mArtist.setTextColor(Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId));
		mArtist.setTextSize(Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId));
		mArtist.setTypeface(dm.getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId)));
		mAdapter = new LiveplusNewClassicInfosCellAdapter(this, Settings.getGbsettingsSectionDetailPlayertintcolor(mSectionId),
				Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId), dm.getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId)),
				Settings.getGbsettingsSectionsHistoryenabled(mSectionId), Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId));
		mPager = (ViewPager) v.findViewById(R.id.liveplus_pager);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showSong(position);
			}
		});
		// Results arrive in itemsRetrieved or itemsNotRetrieved.
		DataManager.instance().getItems(this, mSectionId, -1, true);
		return v;
	}

	@Override
	public void itemsRetrieved(ItemsContainer container) {
		mSongs.clear();
		for (GBItem item : container.items) {
			if (item instanceof GBLivePlus) {
				mSongs.add((GBLivePlus) item);
			}
		}
		// Without songs, the pager, the labels and the stream URL are left as they were.
		if (mSongs.isEmpty()) {
			return;
		}
		// With three songs and history off, only the third stays and the pager shows one page;
		// with history on all three stay and the pager opens on page 2.
		GBLivePlus onAir = mSongs.get(mSongs.size() - 1);
		if (!Settings.getGbsettingsSectionsHistoryenabled(mSectionId)) {
			mSongs.clear();
			mSongs.add(onAir);
		}
		mStreamUrl = DataManager.instance().getItemsAbsoluteUrl(onAir.getStreamUrl());
		mAdapter.refresh(mSongs);
		mAdapter.notifyDataSetChanged();
		// Shows the on-air page without animation, then fills the labels from the page now
		// current.
		mPager.setCurrentItem(mAdapter.getCount() - 1, false);
		showSong(mPager.getCurrentItem());
		refreshState();
	}

	@Override
	public void itemsNotRetrieved() {
	}

	private void showSong(int position) {
		// A position past the list blanks both labels.
		GBLivePlus song = position < mSongs.size() ? mSongs.get(position) : null;
		mTitle.setText(song != null ? song.getTitle() : "");
		mArtist.setText(song != null ? song.getArtist() : "");
	}

	/** The play button of the song on air: stops the stream if it plays, else starts it. */
	public void onPlayClicked() {
		// A tap while this stream plays stops it; otherwise it prepares the stream, and the cell
		// shows loading until onReadyToPlay.
		if (mp.isPlaying(mStreamUrl)) {
			mp.stop();
		} else if (mStreamUrl != null) {
			// The listener is set before prepareAsync so the readiness callback reaches this
			// fragment.
			mp.setMediaPlayerListener(this);
			mp.prepareAsync(mStreamUrl);
		}
		refreshState();
	}

	private void refreshState() {
		boolean stream = mStreamUrl != null && mStreamUrl.equals(mp.getDataSource());
		mAdapter.refreshCurrentSongCellUI(stream && mp.isPlaying(), stream && mp.isLoading());
	}

	@Override
	public void onReadyToPlay() {
		mp.start();
		refreshState();
	}

	@Override
	public void onCompletion() {
		// When the stream ends, the player is stopped and the button goes back to idle.
		mp.stop();
		refreshState();
	}

	@Override
	public void onError(String errorMessage) {
		// Errors only refresh the cell; the state shown is read from the player.
		refreshState();
	}

	@Override
	public void onBufferingStart() {
	}

	@Override
	public void onBufferingEnd() {
	}
}
