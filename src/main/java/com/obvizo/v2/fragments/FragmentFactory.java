package com.obvizo.v2.fragments;

import android.support.v4.app.Fragment;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.fragments.facebook.FacebookListClassic;
import com.obvizo.v2.fragments.twitter.TwitterListNewClassic;
import com.obvizo.v2.fragments.twitter.TwitterListNewPhoto;
import com.obvizo.v2.fragments.forms.FormClassic;
import com.obvizo.v2.fragments.map.MapboxListPagerFragment;
import com.obvizo.v2.fragments.map.MapsListPagerFragment;
import com.obvizo.v2.fragments.articles.ArticleListCheckerboard;
import com.obvizo.v2.fragments.downloads.DownloadsListClassic;
import com.obvizo.v2.fragments.events.EventListClassic;
import com.obvizo.v2.fragments.events.EventListMapPagerFragment;
import com.obvizo.v2.fragments.live.LivePlusRadioNewClassic;
import com.obvizo.v2.fragments.nodes.NodeListScratch;
import com.obvizo.v2.fragments.sound.SoundListClassic;
import com.obvizo.v2.fragments.nodes.NodeListSlideshow;
import com.obvizo.v2.fragments.photo.PhotoListInstagramNew;
import com.obvizo.v2.fragments.profile.ProfileClassic;
import com.obvizo.v2.fragments.settings.SettingsListClassic;
import com.obvizo.v2.fragments.social.UserLoginFragment;
import com.obvizo.v2.fragments.social.UserLoginFragment.GBUserApiLoginListener;
import com.obvizo.v2.fragments.social.UserNotAuthorizedClassicFragment;
import com.obvizo.v2.fragments.social.UserNotAuthorizedClassicFragment.NotAuthorizedLogoutListener;
import com.obvizo.v2.fragments.video.VideosListGridUne;
import com.obvizo.v2.fragments.users.UsersListPagerFragment;

import java.util.Locale;

/**
 * The screens of the sections. A section's list template (settings "template", one of the list
 * templates of its module type) picks the fragment; a template whose screen is not in the app
 * gives null. A list shown page by page (one page per subsection) is a SimpleNavbarPagerFragment
 * whose pages come from createPageFragment.
 */
public class FragmentFactory {

	/** The screen of a section, opened on subsectionIndex (-1: the section itself); null when the app has none for it. */
	public static SimpleNavbarFragment createFragment(String sectionId, int subsectionIndex) {
		TemplateType template = getListTemplate(sectionId);
		if (template == null) {
			return null;
		}
		switch (template) {
		case TWITTER_LIST_NEW_CLASSIC:
		case TWITTER_LIST_NEW_PHOTO:
			return new SimpleNavbarPagerFragment(sectionId, subsectionIndex);
		case FACEBOOK_LIST_CLASSIC:
			return new FacebookListClassic(sectionId, subsectionIndex);
		case VIDEO_LIST_GRID_UNE:
			return new SimpleNavbarPagerFragment(sectionId, subsectionIndex);
		case ARTICLE_LIST_CHECKERBOARD:
			return new SimpleNavbarPagerFragment(sectionId, subsectionIndex);
		case SOUND_LIST_CLASSIC:
		case SOUNDCLOUD_LIST_CLASSIC:
			return new SimpleNavbarPagerFragment(sectionId, subsectionIndex);
		case LIVEPLUS_RADIO_NEW_CLASSIC:
			return new LivePlusRadioNewClassic(sectionId);
		case DOWNLOADS_LIST_CLASSIC:
			return new DownloadsListClassic(sectionId);
		case NODE_LIST_SCRATCH:
			return new NodeListScratch(sectionId);
		case NODE_LIST_SLIDESHOW:
			return new NodeListSlideshow(sectionId);
		case SETTINGS_LIST_CLASSIC:
			return new SettingsListClassic(sectionId);
		case PROFILE_CLASSIC:
			return new ProfileClassic(sectionId);
		case PHOTO_LIST_INSTAGRAM_NEW:
			return new PhotoListInstagramNew(sectionId, subsectionIndex);
		case FORM_CLASSIC:
			return new FormClassic(sectionId);
		case AGENDA_LIST_CLASSIC:
			return new SimpleNavbarPagerFragment(sectionId, subsectionIndex);
		case AGENDA_LIST_MAP:
			return new EventListMapPagerFragment(sectionId, subsectionIndex, template);
		case USERS_LIST_CLASSIC:
		case USERS_LIST_GRID:
			return new UsersListPagerFragment(sectionId, subsectionIndex, template);
		case MAPBOX_LIST_CLASSIC:
		case MAPBOX_LIST_GRID:
			return new MapboxListPagerFragment(sectionId, subsectionIndex, template);
		case MAPS_LIST_CLASSIC:
		case MAPS_LIST_GRID:
			return new MapsListPagerFragment(sectionId, subsectionIndex, template);
		default:
			return null;
		}
	}

	/** One page (a subsection, or -1 for the section itself) of a section shown by a SimpleNavbarPagerFragment; null when the app has none. */
	public static Fragment createPageFragment(String sectionId, int subsectionIndex) {
		TemplateType template = getListTemplate(sectionId);
		if (template == null) {
			return null;
		}
		switch (template) {
		case ARTICLE_LIST_CHECKERBOARD:
			return new ArticleListCheckerboard(sectionId, subsectionIndex);
		case TWITTER_LIST_NEW_CLASSIC:
			return new TwitterListNewClassic(sectionId, subsectionIndex);
		case TWITTER_LIST_NEW_PHOTO:
			return new TwitterListNewPhoto(sectionId, subsectionIndex);
		case VIDEO_LIST_GRID_UNE:
			return new VideosListGridUne(sectionId, subsectionIndex);
		case SOUND_LIST_CLASSIC:
		case SOUNDCLOUD_LIST_CLASSIC:
			return new SoundListClassic(sectionId, subsectionIndex);
		case AGENDA_LIST_CLASSIC:
			return new EventListClassic(sectionId, subsectionIndex);
		default:
			return null;
		}
	}

	/** The login form (as an overlay: no menu button; a back button only when showBackButton). */
	public static SimpleNavbarFragment createLoginFragment(String sectionId, GBUserApiLoginListener listener, boolean showBackButton) {
		UserLoginFragment fragment = new UserLoginFragment(sectionId, listener);
		fragment.showMenuButton(false);
		fragment.showBackButton(showBackButton);
		return fragment;
	}

	/** The not-authorised screen (as an overlay: no menu button; a back button only when showBackButton). */
	public static SimpleNavbarFragment createNotAuthorizedFragmentNavbarFragment(String sectionId, boolean showBackButton,
			NotAuthorizedLogoutListener listener) {
		UserNotAuthorizedClassicFragment fragment = new UserNotAuthorizedClassicFragment(sectionId, listener);
		fragment.showMenuButton(false);
		fragment.showBackButton(showBackButton);
		return fragment;
	}

	/** The section's list template, or null when it has none or an unknown one. */
	private static TemplateType getListTemplate(String sectionId) {
		String template = Settings.getGbsettingsSectionsTemplateString(sectionId);
		try {
			return template == null ? null : TemplateType.valueOf(template.toUpperCase(Locale.US));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
