/*
 * The enumerated values of the settings file (assets/settings.json). In the JSON a value is the
 * lower-case name of its constant, e.g. "article_detail_toolbarup" for ARTICLE_DETAIL_TOOLBARUP or
 * "maps_distant" for MAPS_DISTANT; Settings turns it into the constant with fromString semantics
 * (upper-cased valueOf) and falls back to the getter's default for an absent or unknown value.
 */
package com.obvizo.v2.data;

public class SettingsConstants {

    /** A section's module ("type" of a section). */
    public enum ModuleType {
        ARTICLE, VIDEO, SOUND, SOUNDCLOUD, LIVEPLUS, AGENDA, MAPS_DISTANT, USERS, TWITTER, FACEBOOK,
        PHOTO, FORM, BOOKMARK, SEARCH, NODE, SETTINGS, PROFILE, CLICKTO
    }

    /** A section's list template ("template") or detail template ("detail.template"). */
    public enum TemplateType {
        // list templates
        ARTICLE_LIST_CHECKERBOARD, VIDEO_LIST_GRID_UNE, SOUND_LIST_CLASSIC, SOUNDCLOUD_LIST_CLASSIC,
        LIVEPLUS_RADIO_NEW_CLASSIC, AGENDA_LIST_CLASSIC, AGENDA_LIST_MAP, MAPS_LIST_CLASSIC,
        MAPS_LIST_GRID, MAPBOX_LIST_CLASSIC, MAPBOX_LIST_GRID, USERS_LIST_CLASSIC, USERS_LIST_GRID,
        TWITTER_LIST_NEW_CLASSIC, TWITTER_LIST_NEW_PHOTO, FACEBOOK_LIST_CLASSIC,
        PHOTO_LIST_INSTAGRAM_NEW, FORM_CLASSIC, DOWNLOADS_LIST_CLASSIC, SEARCH_LIST_WITH_MAP,
        NODE_LIST_SCRATCH, NODE_LIST_SLIDESHOW, SETTINGS_LIST_CLASSIC, PROFILE_CLASSIC,
        // detail templates
        ARTICLE_DETAIL_CLASSIC, ARTICLE_DETAIL_BANNER, ARTICLE_DETAIL_BANNER_INFOS,
        ARTICLE_DETAIL_TOOLBARUP, ARTICLE_DETAIL_TOOLBAR_SWIPE, ARTICLE_DETAIL_TOOLBAR_ANDROID,
        VIDEO_DETAIL_CLASSIC, VIDEO_DETAIL_BANNER, VIDEO_DETAIL_TOOLBARUP, VIDEO_DETAIL_TOOLBAR_SWIPE,
        VIDEO_DETAIL_TOOLBAR_ANDROID, SOUND_DETAIL_TOOLBARUP, SOUND_DETAIL_TOOLBAR_SWIPE,
        SOUND_DETAIL_TOOLBAR_ANDROID, SOUNDCLOUD_DETAIL_CLASSIC, AGENDA_DETAIL_CLASSIC,
        AGENDA_DETAIL_BANNER, MAPS_DETAIL_CLASSIC, TWITTER_DETAIL_CLASSIC, PHOTO_DETAIL_CLASSIC
    }

    /** How the subsections of a section are offered ("categories.template"); NONE when absent. */
    public enum CategoryTemplate {
        NONE, PAGER, CIRCLEBAND, DROPDOWN, EXPANDABLE
    }

    /** Look of the subsection chooser dialog ("categories.filter"); DARK when absent. */
    public enum CategoryFilterType {
        LIGHT, DARK
    }

    /** List and menu separators; NONE when absent. */
    public enum SeparatorType {
        NONE, PLAIN, DOTTED, DASHED
    }

    /** Thumbnail shape in list cells; SQUARE when absent. */
    public enum ThumbFormat {
        SQUARE, WIDE
    }

    /** Thumbnail side in list cells; LEFT when absent. */
    public enum ThumbPosition {
        LEFT, RIGHT
    }

    /** Navbar behaviour over a section's content; NONE when absent. */
    public enum NavbarEffect {
        NONE, HIDE, TRANSPARENT
    }

    /** What a tap on a date group of an expandable event list does; INDEPENDENT when absent. */
    public enum ExpandableMode {
        INDEPENDENT, OPENING_ONE_OPENS_ALL, OPENING_ONE_CLOSE_OTHERS
    }

    /** Which date groups of an expandable event list start open; FIRST_OPENED when absent. */
    public enum StartExpandableMode {
        FIRST_OPENED, NONE_OPENED, ALL_OPENED
    }

    /** Title placement in slideshow cells. */
    public enum VerticalAlign {
        TOP, CENTER, BOTTOM
    }

    public enum HorizontalAlign {
        LEFT, CENTER, RIGHT
    }

    /** Effect behind slideshow cell titles. */
    public enum EffectImage {
        NONE, BLUR, GRADIENT
    }

    /** What a form file field accepts ("filetype"); PHOTO when absent. */
    public enum FormsFieldFileType {
        PHOTO, VIDEO
    }
}
