/*
 * The app's configuration, read once from assets/settings.json.
 *
 * A getter's name maps mechanically onto its JSON path: drop "get", then every capital letter
 * starts a new key, lower-cased. "Gbsettings" is the JSON root; "Sections" (or "Section") plus a
 * section id parameter is the entry of the "sections" array whose "id" is that id. Examples:
 *   getGbsettingsRootMenuBackgroundimageImageUrl()      -> root.menu.backgroundimage.image.url
 *   getGbsettingsSectionsNavbarButtonbackgroundcolor(id) -> sections[id].navbar.buttonbackgroundcolor
 *   getGbsettingsSectionDetailTitlefontSize(id)          -> sections[id].detail.titlefont.size
 * Special cases:
 *   - a section key absent from the section is read from the "sectiondefaults" object (also for
 *     unknown ids such as "none"), so shared styles are written once;
 *   - subsections: sections[id].subsections is {"enabled": bool, "items": [...]}; an indexed getter
 *     (id, index) reads items[index] (e.g. ...SubsectionsContentUrl -> items[index].content.url),
 *     and ...SubsectionsCount is the number of items;
 *   - fields: sections[id].fields is an array of objects; a String field id picks the field with
 *     that "id", an int picks fields[index];
 *   - getGbsettingsSectionsTemplateString(id) is the raw "template" string (the list template);
 *   - getMobileUrl() -> app.mobileurl; getProfileSectionId() is the id of the first PROFILE section;
 *     isModulePresent(type) tells whether any section has that type.
 * Values: colours are "#RRGGBB" / "#AARRGGBB" strings, enums the lower-case constant names (see
 * SettingsConstants). Absent keys give null for strings and URLs, 0 for colours, sizes and ints
 * (-1 for the sizes callers test against -1), 1 for opacities, false for flags, an empty array for
 * lists, and the documented default constant for enums. A margin getter's boolean asks for pixels
 * (the JSON holds dp); false returns the dp value as is (used for CSS px in HTML pages).
 */
package com.obvizo.v2.data;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.SettingsConstants.CategoryFilterType;
import com.obvizo.v2.data.SettingsConstants.CategoryTemplate;
import com.obvizo.v2.data.SettingsConstants.ExpandableMode;
import com.obvizo.v2.data.SettingsConstants.FormsFieldFileType;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.SettingsConstants.NavbarEffect;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.data.SettingsConstants.StartExpandableMode;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.data.SettingsConstants.ThumbFormat;
import com.obvizo.v2.data.SettingsConstants.ThumbPosition;
import com.obvizo.v2.utils.GBLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Every getter is static and combines one lookup with one converter. The lookup is g for global
 * paths, s for section paths with the sectiondefaults fallback, or f for form fields. The
 * converter is str, integer, flt, bool, color, strings, en or dp. A getter's absent value
 * therefore follows from the converter it ends in, not from the getter. Nothing is cached per
 * getter: each call walks the parsed JSON again from the root.
 */
public class Settings {

    /**
     * Log tag, used only by load() when the asset cannot be read or parsed.
     */
    private static final String TAG = Settings.class.getSimpleName();

    /**
     * The parsed settings.json. It is null only until the first root() call, then set once and
     * never replaced. A failed read therefore leaves an empty object for the rest of the process,
     * and the read is not retried.
     */
    private static JSONObject sRoot;
    /**
     * The sections keyed by their "id", built in the same synchronized step as sRoot. It is read
     * only through sections(), which initialises both first.
     */
    private static Map<String, JSONObject> sSections;

    // ---------------------------------------------------------------- app and global styles

    public static String getGbsettingsAppBaseurl() { return str(g("app", "baseurl")); }
    public static String getMobileUrl() { return str(g("app", "mobileurl")); }
    /**
     * An absent or malformed colour gives 0, which in Android's ARGB ints is fully transparent
     * black.
     */
    public static int getGbsettingsBackgroundcolor() { return color(g("backgroundcolor")); }
    /**
     * bool() takes a JSON true or the string "true" in any case. Every other value, including 1 or
     * "yes", reads as false.
     */
    public static boolean getGbsettingsCompilationSharingAuthdisabled() { return bool(g("compilation", "sharing", "authdisabled")); }
    public static boolean getGbsettingsIsrestricted() { return bool(g("isrestricted")); }
    public static boolean getGbsettingsIsrtl() { return bool(g("isrtl")); }
    /**
     * With inPixels the dp value is scaled by the screen density and rounded. For example, 8 dp at
     * density 2.625 gives 21 px, and 5 dp at density 1.5 gives 7.5, rounded to 8.
     */
    public static int getGbsettingsMarginLeft(boolean inPixels) { return dp(g("margin", "left"), inPixels); }
    public static int getGbsettingsMarginTop(boolean inPixels) { return dp(g("margin", "top"), inPixels); }
    public static int getGbsettingsMarginRight(boolean inPixels) { return dp(g("margin", "right"), inPixels); }
    public static int getGbsettingsMarginBottom(boolean inPixels) { return dp(g("margin", "bottom"), inPixels); }
    public static int getGbsettingsNavbarButtoniconcolor() { return color(g("navbar", "buttoniconcolor")); }

    // ---------------------------------------------------------------- login

    public static int getGbsettingsLoginBackgroundcolor() { return color(g("login", "backgroundcolor")); }
    public static boolean getGbsettingsLoginHookuserprofile() { return bool(g("login", "hookuserprofile")); }
    public static String getGbsettingsLoginTerms() { return str(g("login", "terms")); }
    public static int getGbsettingsLoginTextfontColor() { return color(g("login", "textfont", "color")); }
    public static String getGbsettingsLoginTextfontFonttype() { return str(g("login", "textfont", "fonttype")); }
    /**
     * integer() truncates fractions toward zero and also accepts numeric strings, so 14.7 and
     * "14.7" both give 14. A non-numeric string gives the 0 default.
     */
    public static int getGbsettingsLoginTextfontSize() { return integer(g("login", "textfont", "size"), 0); }
    public static String getGbsettingsLoginTextfontUrl() { return str(g("login", "textfont", "url")); }

    // ---------------------------------------------------------------- root screens

    public static String[] getGbsettingsRootTargets() { return strings(g("root", "targets")); }
    public static String getGbsettingsRootTemplate() { return str(g("root", "template")); }
    public static int getGbsettingsRootHeaderBackgroundcolor() { return color(g("root", "header", "backgroundcolor")); }
    public static String getGbsettingsRootHeaderBackgroundimageImageurl() { return str(g("root", "header", "backgroundimage", "imageurl")); }
    public static String getGbsettingsRootHeaderTitle() { return str(g("root", "header", "title")); }
    public static int getGbsettingsRootHeaderTitlefontColor() { return color(g("root", "header", "titlefont", "color")); }
    public static int getGbsettingsRootHeaderTitlefontShadowColor() { return color(g("root", "header", "titlefont", "shadow", "color")); }
    /**
     * flt() takes numbers and numeric strings alike. Anything unparsable gives the 0 default.
     */
    public static float getGbsettingsRootHeaderTitlefontShadowOrientationleft() { return flt(g("root", "header", "titlefont", "shadow", "orientationleft"), 0); }
    public static float getGbsettingsRootHeaderTitlefontShadowOrientationtop() { return flt(g("root", "header", "titlefont", "shadow", "orientationtop"), 0); }
    public static float getGbsettingsRootHeaderTitlefontShadowSize() { return flt(g("root", "header", "titlefont", "shadow", "size"), 0); }
    public static int getGbsettingsRootHeaderTitlefontSize() { return integer(g("root", "header", "titlefont", "size"), 0); }
    public static String getGbsettingsRootHeaderTitlefontUrl() { return str(g("root", "header", "titlefont", "url")); }
    public static String getGbsettingsRootHeaderTitleimageImageurl() { return str(g("root", "header", "titleimage", "imageurl")); }
    public static int getGbsettingsRootMenuBackgroundcolor() { return color(g("root", "menu", "backgroundcolor")); }
    public static String getGbsettingsRootMenuBackgroundimageImageUrl() { return str(g("root", "menu", "backgroundimage", "image", "url")); }
    /** In dp; -1 when unset. */
    public static int getGbsettingsRootMenuCellheight() { return integer(g("root", "menu", "cellheight"), -1); }
    public static int getGbsettingsRootMenuSeparatorcolor() { return color(g("root", "menu", "separatorcolor")); }
    /**
     * en() upper-cases the JSON string, so "none" maps to NONE. An unknown name falls back to NONE
     * instead of throwing.
     */
    public static SeparatorType getGbsettingsRootMenuSeparatortype() { return en(SeparatorType.class, g("root", "menu", "separatortype"), SeparatorType.NONE); }
    /** In px; -1 when unset. */
    public static int getGbsettingsRootMenuWidth() { return integer(g("root", "menu", "width"), -1); }
    public static int getGbsettingsRootMiniGridBackgroundcolor() { return color(g("root", "mini", "grid", "backgroundcolor")); }
    public static String getGbsettingsRootMiniGridBackgroundimageUrl() { return str(g("root", "mini", "grid", "backgroundimage", "url")); }
    public static String getGbsettingsRootMiniGridHeaderImageUrl() { return str(g("root", "mini", "grid", "header", "image", "url")); }
    public static int getGbsettingsRootMiniGridIconColor() { return color(g("root", "mini", "grid", "icon", "color")); }
    /**
     * Opacities default to 1 (fully opaque), so an absent key leaves the icon colour as is.
     */
    public static float getGbsettingsRootMiniGridIconOpacity() { return flt(g("root", "mini", "grid", "icon", "opacity"), 1); }
    public static String getGbsettingsRootMiniGridIconTextureImageurl() { return str(g("root", "mini", "grid", "icon", "texture", "imageurl")); }
    public static int getGbsettingsRootMiniGridTextfontSize() { return integer(g("root", "mini", "grid", "textfont", "size"), 0); }
    public static int getGbsettingsRootMiniGridTitlefontColor() { return color(g("root", "mini", "grid", "titlefont", "color")); }
    public static String getGbsettingsRootMiniGridTitlefontUrl() { return str(g("root", "mini", "grid", "titlefont", "url")); }

    // ---------------------------------------------------------------- sections: general

    public static ModuleType getGbsettingsSectionsType(String id) { return en(ModuleType.class, s(id, "type"), null); }
    public static String getGbsettingsSectionsTitle(String id) { return str(s(id, "title")); }
    /**
     * Read through s() like the other section keys, so a "template" in sectiondefaults applies to
     * every section that lacks its own.
     */
    public static String getGbsettingsSectionsTemplateString(String id) { return str(s(id, "template")); }
    public static String getGbsettingsSectionsContentUrl(String id) { return str(s(id, "content", "url")); }
    /** A CLICKTO section's action: "call", "mail", "sms" or "url", and its number/address/URL. */
    public static String getGbsettingsSectionsClicktoType(String id) { return str(s(id, "clickto", "type")); }
    /**
     * The value is returned as written. GBLinksManager adds the tel:, mailto: or smsto: scheme
     * only when the value does not already start with it.
     */
    public static String getGbsettingsSectionsClicktoValue(String id) { return str(s(id, "clickto", "value")); }
    /** The section's search URL pattern with [KEYWORDS] (and maybe [GEOLOC]); null when the section has no search. */
    public static String getGbsettingsSectionsSearchurl(String id) { return str(s(id, "searchurl")); }
    public static String getGbsettingsSectionsControllerurl(String id) { return str(s(id, "controllerurl")); }
    public static String getGbsettingsSectionGeojsonurl(String id) { return str(s(id, "geojsonurl")); }
    public static String[] getGbsettingsSectionsTargets(String id) { return strings(s(id, "targets")); }
    /**
     * The path repeats "image", so the JSON must nest icon.image.image.url for this to resolve;
     * otherwise the result is null.
     */
    public static String getGbsettingsSectionsIconImageImageUrl(String id) { return str(s(id, "icon", "image", "image", "url")); }
    public static boolean getGbsettingsSectionsIsrtl(String id) { return bool(s(id, "isrtl")); }
    public static boolean getGbsettingsSectionsAllowavatar(String id) { return bool(s(id, "allowavatar")); }
    public static boolean getGbsettingsSectionsSaveimageenabled(String id) { return bool(s(id, "saveimageenabled")); }
    public static boolean getGbsettingsSectionsDetaildisabled(String id) { return bool(s(id, "detaildisabled")); }
    public static boolean getGbsettingsSectionsDisplaylist(String id) { return bool(s(id, "displaylist")); }
    public static boolean getGbsettingsSectionsDisplaylistfirst(String id) { return bool(s(id, "displaylistfirst")); }
    public static boolean getGbsettingsSectionsDisqusenabled(String id) { return bool(s(id, "disqusenabled")); }
    public static String getGbsettingsSectionsDisqusshortname(String id) { return str(s(id, "disqusshortname")); }
    public static boolean getGbsettingsSectionsDownloaddisabled(String id) { return bool(s(id, "downloaddisabled")); }
    public static boolean getGbsettingsSectionsHistoryenabled(String id) { return bool(s(id, "historyenabled")); }
    public static boolean getGbsettingsSectionsRepeatevents(String id) { return bool(s(id, "repeatevents")); }
    public static boolean getGbsettingsSectionsSharerecommendappurl(String id) { return bool(s(id, "sharerecommendappurl")); }
    public static String getGbsettingsSectionsSharetext(String id) { return str(s(id, "sharetext")); }
    public static boolean getGbsettingsSectionsShowinfos(String id) { return bool(s(id, "showinfos")); }
    public static boolean getGbsettingsSectionsShowprofilepic(String id) { return bool(s(id, "showprofilepic")); }
    public static boolean getGbsettingsSectionsShowsummary(String id) { return bool(s(id, "showsummary")); }
    public static boolean getGbsettingsSectionsShowthumb(String id) { return bool(s(id, "showthumb")); }
    public static boolean getGbsettingsSectionsUsefirstarrayasbanner(String id) { return bool(s(id, "usefirstarrayasbanner")); }
    public static int getGbsettingsSectionsCesuresummary(String id) { return integer(s(id, "cesuresummary"), 0); }
    /**
     * An unknown or absent thumbformat falls back to SQUARE rather than null, so callers can
     * switch on the result without a null check.
     */
    public static ThumbFormat getGbsettingsSectionsThumbformat(String id) { return en(ThumbFormat.class, s(id, "thumbformat"), ThumbFormat.SQUARE); }
    public static ThumbPosition getGbsettingsSectionsThumbposition(String id) { return en(ThumbPosition.class, s(id, "thumbposition"), ThumbPosition.LEFT); }
    public static ExpandableMode getGbsettingsSectionsExpandablemode(String id) { return en(ExpandableMode.class, s(id, "expandablemode"), ExpandableMode.INDEPENDENT); }
    public static StartExpandableMode getGbsettingsSectionsStartexpandablemode(String id) { return en(StartExpandableMode.class, s(id, "startexpandablemode"), StartExpandableMode.FIRST_OPENED); }
    public static String getGbsettingsSectionsDefaultpiniconImageurl(String id) { return str(s(id, "defaultpinicon", "imageurl")); }
    public static String getGbsettingsSectionsDefaultthumbImageUrl(String id) { return str(s(id, "defaultthumb", "image", "url")); }
    /** -1 when unset. */
    public static float getGbsettingsSectionsCornerRadius(String id) { return flt(s(id, "corner", "radius"), -1); }
    public static float getGbsettingsSectionsProfilepicradius(String id) { return flt(s(id, "profilepicradius"), 0); }

    // ---------------------------------------------------------------- sections: colours, margins, fonts

    public static int getGbsettingsSectionsBackgroundcolor(String id) { return color(s(id, "backgroundcolor")); }
    public static String getGbsettingsSectionsBackgroundimageImageurl(String id) { return str(s(id, "backgroundimage", "imageurl")); }
    public static int getGbsettingsSectionsBordercolor(String id) { return color(s(id, "bordercolor")); }
    public static int getGbsettingsSectionsCellselectedcolor(String id) { return color(s(id, "cellselectedcolor")); }
    public static int getGbsettingsSectionsListbackgroundcolor(String id) { return color(s(id, "listbackgroundcolor")); }
    public static float getGbsettingsSectionsListbackgroundopacity(String id) { return flt(s(id, "listbackgroundopacity"), 1); }
    public static int getGbsettingsSectionsSeparatorcolor(String id) { return color(s(id, "separatorcolor")); }
    public static SeparatorType getGbsettingsSectionsSeparatortype(String id) { return en(SeparatorType.class, s(id, "separatortype"), SeparatorType.NONE); }
    /**
     * Same conversion as the global margins. A non-numeric margin reads as 0 dp, which stays 0
     * after scaling.
     */
    public static int getGbsettingsSectionsMarginLeft(String id, boolean inPixels) { return dp(s(id, "margin", "left"), inPixels); }
    public static int getGbsettingsSectionsMarginTop(String id, boolean inPixels) { return dp(s(id, "margin", "top"), inPixels); }
    public static int getGbsettingsSectionsMarginRight(String id, boolean inPixels) { return dp(s(id, "margin", "right"), inPixels); }
    public static int getGbsettingsSectionsMarginBottom(String id, boolean inPixels) { return dp(s(id, "margin", "bottom"), inPixels); }
    /**
     * The sectiondefaults fallback works per leaf, not per object. s() walks the full path in the
     * section first and only then in the defaults. A section with titlefont.color but no
     * titlefont.size therefore gets its own colour and the size from
     * sectiondefaults.titlefont.size.
     */
    public static int getGbsettingsSectionsTitlefontColor(String id) { return color(s(id, "titlefont", "color")); }
    public static int getGbsettingsSectionsTitlefontSize(String id) { return integer(s(id, "titlefont", "size"), 0); }
    public static String getGbsettingsSectionsTitlefontUrl(String id) { return str(s(id, "titlefont", "url")); }
    public static int getGbsettingsSectionsSubtitlefontColor(String id) { return color(s(id, "subtitlefont", "color")); }
    public static int getGbsettingsSectionsSubtitlefontSize(String id) { return integer(s(id, "subtitlefont", "size"), 0); }
    public static String getGbsettingsSectionsSubtitlefontUrl(String id) { return str(s(id, "subtitlefont", "url")); }
    public static int getGbsettingsSectionsTextfontColor(String id) { return color(s(id, "textfont", "color")); }
    public static int getGbsettingsSectionsTextfontSize(String id) { return integer(s(id, "textfont", "size"), 0); }
    public static String getGbsettingsSectionsTextfontUrl(String id) { return str(s(id, "textfont", "url")); }

    // ---------------------------------------------------------------- sections: navbar

    public static int getGbsettingsSectionsNavbarBackgroundcolor(String id) { return color(s(id, "navbar", "backgroundcolor")); }
    public static int getGbsettingsSectionsNavbarButtonbackgroundcolor(String id) { return color(s(id, "navbar", "buttonbackgroundcolor")); }
    public static float getGbsettingsSectionsNavbarButtonbackgroundopacity(String id) { return flt(s(id, "navbar", "buttonbackgroundopacity"), 1); }
    public static String getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(String id) { return str(s(id, "navbar", "buttonbackgroundtexture", "image", "url")); }
    /**
     * An absent or unknown effect reads as NONE.
     */
    public static NavbarEffect getGbsettingsSectionsNavbarEffect(String id) { return en(NavbarEffect.class, s(id, "navbar", "effect"), NavbarEffect.NONE); }
    public static String getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(String id) { return str(s(id, "navbar", "effectbackgroundimage", "image", "url")); }

    // ---------------------------------------------------------------- sections: swipe menu cell

    public static int getGbsettingsSectionsMenuCellbackgroundcolor(String id) { return color(s(id, "menu", "cellbackgroundcolor")); }
    public static String getGbsettingsSectionsMenuCellbackgroundimageImageurl(String id) { return str(s(id, "menu", "cellbackgroundimage", "imageurl")); }
    public static int getGbsettingsSectionsMenuIconNormalcolor(String id) { return color(s(id, "menu", "icon", "normalcolor")); }
    public static String getGbsettingsSectionsMenuIconNormaltextureImageurl(String id) { return str(s(id, "menu", "icon", "normaltexture", "imageurl")); }
    public static int getGbsettingsSectionsMenuIconSelectedcolor(String id) { return color(s(id, "menu", "icon", "selectedcolor")); }
    public static String getGbsettingsSectionsMenuIconSelectedtextureImageurl(String id) { return str(s(id, "menu", "icon", "selectedtexture", "imageurl")); }
    public static int getGbsettingsSectionsMenuSelectedbackgroundcolor(String id) { return color(s(id, "menu", "selectedbackgroundcolor")); }
    public static String getGbsettingsSectionsMenuSelectedbackgroundimageImageUrl(String id) { return str(s(id, "menu", "selectedbackgroundimage", "image", "url")); }
    public static int getGbsettingsSectionsMenuSelectedtextcolor(String id) { return color(s(id, "menu", "selectedtextcolor")); }
    public static int getGbsettingsSectionsMenuTextfontColor(String id) { return color(s(id, "menu", "textfont", "color")); }
    public static int getGbsettingsSectionsMenuTextfontSize(String id) { return integer(s(id, "menu", "textfont", "size"), 0); }
    public static String getGbsettingsSectionsMenuTextfontUrl(String id) { return str(s(id, "menu", "textfont", "url")); }

    // ---------------------------------------------------------------- sections: subsections and categories

    public static boolean getGbsettingsSectionsSubsectionsEnabled(String id) { return bool(s(id, "subsections", "enabled")); }
    /**
     * Counts the items array of the section, else the one in sectiondefaults. The result is 0 when
     * neither holds an array there, so a loop over 0..count-1 with the indexed getters below does
     * no work for such a section.
     */
    public static int getGbsettingsSectionsSubsectionsCount(String id) { return size(s(id, "subsections", "items")); }
    /**
     * The int index is boxed to Integer, which walk() applies to the items array. (id, 2) walks
     * sections[id] → subsections → items → items[2] → title. An index past the end gives null from
     * JSONArray.opt, so the title is null rather than an exception.
     */
    public static String getGbsettingsSectionsSubsectionsTitle(String id, int index) { return str(s(id, "subsections", "items", index, "title")); }
    public static String getGbsettingsSectionsSubsectionsContentUrl(String id, int index) { return str(s(id, "subsections", "items", index, "content", "url")); }
    public static CategoryTemplate getGbsettingsSectionsCategoriesTemplate(String id) { return en(CategoryTemplate.class, s(id, "categories", "template"), CategoryTemplate.NONE); }
    /**
     * An absent or unknown filter name reads as DARK.
     */
    public static CategoryFilterType getGbsettingsSectionsCategoriesFilter(String id) { return en(CategoryFilterType.class, s(id, "categories", "filter"), CategoryFilterType.DARK); }
    public static int getGbsettingsSectionsCategoriesExpandableCellbackgroundcolor(String id) { return color(s(id, "categories", "expandable", "cellbackgroundcolor")); }
    public static String getGbsettingsSectionsCategoriesExpandableCellbackgroundimageImageurl(String id) { return str(s(id, "categories", "expandable", "cellbackgroundimage", "imageurl")); }
    public static int getGbsettingsSectionsCategoriesExpandableSelectedbackgroundcolor(String id) { return color(s(id, "categories", "expandable", "selectedbackgroundcolor")); }
    public static String getGbsettingsSectionsCategoriesExpandableSelectedbackgroundimageImageurl(String id) { return str(s(id, "categories", "expandable", "selectedbackgroundimage", "imageurl")); }
    public static int getGbsettingsSectionsCategoriesExpandableSelectedtextcolor(String id) { return color(s(id, "categories", "expandable", "selectedtextcolor")); }
    public static int getGbsettingsSectionsCategoriesExpandableSeparatorcolor(String id) { return color(s(id, "categories", "expandable", "separatorcolor")); }
    public static SeparatorType getGbsettingsSectionsCategoriesExpandableSeparatortype(String id) { return en(SeparatorType.class, s(id, "categories", "expandable", "separatortype"), SeparatorType.NONE); }
    public static int getGbsettingsSectionsCategoriesExpandableTextcolor(String id) { return color(s(id, "categories", "expandable", "textcolor")); }

    // ---------------------------------------------------------------- sections: detail screens

    public static TemplateType getGbsettingsSectionDetailTemplate(String id) { return en(TemplateType.class, s(id, "detail", "template"), null); }
    public static String getGbsettingsSectionDetailHtmltemplate(String id) { return str(s(id, "detail", "htmltemplate")); }
    public static String getGbsettingsSectionDetailCustomcss(String id) { return str(s(id, "detail", "customcss")); }
    /**
     * Gives "" instead of null when absent, so callers can compare or concatenate the result
     * without a null check.
     */
    public static String getGbsettingsSectionsDetailInfoscontenttype(String id) { return str(s(id, "detail", "infoscontenttype"), ""); }
    public static boolean getGbsettingsSectionDetailCommentsenabled(String id) { return bool(s(id, "detail", "commentsenabled")); }
    public static boolean getGbsettingsSectionDetailShareenabled(String id) { return bool(s(id, "detail", "shareenabled")); }
    public static boolean getGbsettingsSectionDetailCoverbordersenabled(String id) { return bool(s(id, "detail", "coverbordersenabled")); }
    public static boolean getGbsettingsSectionDetailHidegradient(String id) { return bool(s(id, "detail", "hidegradient")); }
    public static boolean getGbsettingsSectionDetailShownavbartitle(String id) { return bool(s(id, "detail", "shownavbartitle")); }
    public static int getGbsettingsSectionDetailLinkcolor(String id) { return color(s(id, "detail", "linkcolor")); }
    public static int getGbsettingsSectionDetailListbackgroundcolor(String id) { return color(s(id, "detail", "listbackgroundcolor")); }
    public static float getGbsettingsSectionDetailListbackgroundopacity(String id) { return flt(s(id, "detail", "listbackgroundopacity"), 1); }
    public static int getGbsettingsSectionDetailPlayertintcolor(String id) { return color(s(id, "detail", "playertintcolor")); }
    public static int getGbsettingsSectionDetailEqualizerColor(String id) { return color(s(id, "detail", "equalizer", "color")); }
    public static boolean getGbsettingsSectionDetailEqualizerEnabled(String id) { return bool(s(id, "detail", "equalizer", "enabled")); }
    public static float getGbsettingsSectionDetailEqualizerOpacity(String id) { return flt(s(id, "detail", "equalizer", "opacity"), 1); }
    public static String getGbsettingsSectionDetailTitlefontAlign(String id) { return str(s(id, "detail", "titlefont", "align")); }
    public static int getGbsettingsSectionDetailTitlefontColor(String id) { return color(s(id, "detail", "titlefont", "color")); }
    public static String getGbsettingsSectionDetailTitlefontFonttype(String id) { return str(s(id, "detail", "titlefont", "fonttype")); }
    public static int getGbsettingsSectionDetailTitlefontSize(String id) { return integer(s(id, "detail", "titlefont", "size"), 0); }
    public static String getGbsettingsSectionDetailTitlefontUrl(String id) { return str(s(id, "detail", "titlefont", "url")); }
    public static String getGbsettingsSectionDetailSubtitlefontAlign(String id) { return str(s(id, "detail", "subtitlefont", "align")); }
    public static int getGbsettingsSectionDetailSubtitlefontColor(String id) { return color(s(id, "detail", "subtitlefont", "color")); }
    public static String getGbsettingsSectionDetailSubtitlefontFonttype(String id) { return str(s(id, "detail", "subtitlefont", "fonttype")); }
    public static int getGbsettingsSectionDetailSubtitlefontSize(String id) { return integer(s(id, "detail", "subtitlefont", "size"), 0); }
    public static String getGbsettingsSectionDetailSubtitlefontUrl(String id) { return str(s(id, "detail", "subtitlefont", "url")); }
    public static String getGbsettingsSectionDetailTextfontAlign(String id) { return str(s(id, "detail", "textfont", "align")); }
    public static int getGbsettingsSectionDetailTextfontColor(String id) { return color(s(id, "detail", "textfont", "color")); }
    public static String getGbsettingsSectionDetailTextfontFonttype(String id) { return str(s(id, "detail", "textfont", "fonttype")); }
    public static int getGbsettingsSectionDetailTextfontSize(String id) { return integer(s(id, "detail", "textfont", "size"), 0); }
    public static String getGbsettingsSectionDetailTextfontUrl(String id) { return str(s(id, "detail", "textfont", "url")); }

    // ---------------------------------------------------------------- sections: Twitter banner and icons

    public static int getGbsettingsSectionsBannerbackgroundcolor(String id) { return color(s(id, "bannerbackgroundcolor")); }
    public static int getGbsettingsSectionsBannerinfosfontColor(String id) { return color(s(id, "bannerinfosfont", "color")); }
    public static int getGbsettingsSectionsBannerinfosfontSize(String id) { return integer(s(id, "bannerinfosfont", "size"), 0); }
    public static String getGbsettingsSectionsBannerinfosfontUrl(String id) { return str(s(id, "bannerinfosfont", "url")); }
    public static int getGbsettingsSectionsBannersubtitlefontColor(String id) { return color(s(id, "bannersubtitlefont", "color")); }
    public static int getGbsettingsSectionsBannersubtitlefontSize(String id) { return integer(s(id, "bannersubtitlefont", "size"), 0); }
    public static String getGbsettingsSectionsBannersubtitlefontUrl(String id) { return str(s(id, "bannersubtitlefont", "url")); }
    public static int getGbsettingsSectionsBannertitlefontColor(String id) { return color(s(id, "bannertitlefont", "color")); }
    public static int getGbsettingsSectionsBannertitlefontSize(String id) { return integer(s(id, "bannertitlefont", "size"), 0); }
    public static String getGbsettingsSectionsBannertitlefontUrl(String id) { return str(s(id, "bannertitlefont", "url")); }
    public static int getGbsettingsSectionsFollowbuttoncoloroff(String id) { return color(s(id, "followbuttoncoloroff")); }
    public static int getGbsettingsSectionsFollowbuttoncoloron(String id) { return color(s(id, "followbuttoncoloron")); }
    public static int getGbsettingsSectionsFollowbuttonfillcolor(String id) { return color(s(id, "followbuttonfillcolor")); }
    public static String getGbsettingsSectionsTwittericonImageImageUrl(String id) { return str(s(id, "twittericon", "image", "image", "url")); }
    public static int getGbsettingsSectionsTwittericonNormalcolor(String id) { return color(s(id, "twittericon", "normalcolor")); }
    public static String getGbsettingsSectionsTwittericonNormaltextureImageurl(String id) { return str(s(id, "twittericon", "normaltexture", "imageurl")); }

    // ---------------------------------------------------------------- sections: event timeline

    public static int getGbsettingsSectionsTimelinebackgroundcolor(String id) { return color(s(id, "timelinebackgroundcolor")); }
    public static String getGbsettingsSectionsTimelinebackgroundimageImageurl(String id) { return str(s(id, "timelinebackgroundimage", "imageurl")); }
    public static int getGbsettingsSectionsTimelinefontColor(String id) { return color(s(id, "timelinefont", "color")); }
    public static String getGbsettingsSectionsTimelinefontFonturl(String id) { return str(s(id, "timelinefont", "fonturl")); }
    public static int getGbsettingsSectionsTimelinefontSize(String id) { return integer(s(id, "timelinefont", "size"), 0); }
    public static int getGbsettingsSectionsTimelineoncolor(String id) { return color(s(id, "timelineoncolor")); }
    public static int getGbsettingsSectionsInfostimelinefontColor(String id) { return color(s(id, "infostimelinefont", "color")); }
    public static String getGbsettingsSectionsInfostimelinefontUrl(String id) { return str(s(id, "infostimelinefont", "url")); }
    public static int getGbsettingsSectionsInfostimelineoncolor(String id) { return color(s(id, "infostimelineoncolor")); }

    // ---------------------------------------------------------------- sections: form and profile fields

    /** The placeholder, with " *" added for a required field; null when the field has none. */
    public static String getGbsettingsSectionsFieldsPlaceholder(String id, String field, boolean isRequired) { return required(str(f(id, field, "placeholder")), isRequired); }
    /**
     * Field getters go through f(), which looks only inside the section's own "fields" array.
     * Unlike other section keys, they never fall back to sectiondefaults.
     */
    public static boolean getGbsettingsSectionsFieldsPlaceholderontop(String id, String field) { return bool(f(id, field, "placeholderontop")); }
    public static String getGbsettingsSectionsFieldsPlaceholderaddress(String id, String field) { return str(f(id, field, "placeholderaddress")); }
    public static String getGbsettingsSectionsFieldsPlaceholderaddress2(String id, String field) { return str(f(id, field, "placeholderaddress2")); }
    public static String getGbsettingsSectionsFieldsPlaceholdercity(String id, String field) { return str(f(id, field, "placeholdercity")); }
    public static String getGbsettingsSectionsFieldsPlaceholderstate(String id, String field) { return str(f(id, field, "placeholderstate")); }
    public static String getGbsettingsSectionsFieldsPlaceholderzipcode(String id, String field) { return str(f(id, field, "placeholderzipcode")); }
    public static boolean getGbsettingsSectionsFieldsAutocompletiongeoloc(String id, String field) { return bool(f(id, field, "autocompletiongeoloc")); }
    public static int getGbsettingsSectionsFieldsGeolocbuttoncolor(String id, String field) { return color(f(id, field, "geolocbuttoncolor")); }
    public static int getGbsettingsSectionsFieldsGeolocbuttonbackgroundcolor(String id, String field) { return color(f(id, field, "geolocbuttonbackgroundcolor")); }
    /** An ISO 3166 region code such as "FR"; "" when absent. */
    public static String getGbsettingsSectionsFieldsDefaultcountry(String id, String field) { return str(f(id, field, "defaultcountry"), ""); }
    /** yyyy-MM-dd, or null. */
    public static String getGbsettingsSectionsFieldsDefaultdate(String id, String field) { return str(f(id, field, "defaultdate")); }
    /**
     * This overload picks the field by its "id"; the next one picks it by position in the array.
     * Both give an empty array when the field or its "choices" are missing.
     */
    public static String[] getGbsettingsSectionsFieldsChoices(String id, String field) { return strings(f(id, field, "choices")); }
    public static String[] getGbsettingsSectionsFieldsChoices(String id, int fieldIndex) { return strings(f(id, fieldIndex, "choices")); }
    /**
     * An absent defaultchoice reads as 0, which cannot be told apart from choosing the first
     * entry.
     */
    public static int getGbsettingsSectionsFieldsDefaultchoice(String id, String field) { return integer(f(id, field, "defaultchoice"), 0); }
    public static String getGbsettingsSectionsFieldsName(String id, int fieldIndex) { return str(f(id, fieldIndex, "name")); }
    public static String getGbsettingsSectionsFieldsCurrencyglyph(String id, String field) { return str(f(id, field, "currencyglyph")); }
    /**
     * An absent or unknown filetype reads as PHOTO.
     */
    public static FormsFieldFileType getGbsettingsSectionsFieldsFiletype(String id, String field) { return en(FormsFieldFileType.class, f(id, field, "filetype"), FormsFieldFileType.PHOTO); }
    public static String getGbsettingsSectionsFieldsSendbuttontext(String id, String field) { return str(f(id, field, "sendbuttontext")); }
    public static int getGbsettingsSectionsFieldsSendbuttontextfontColor(String id, String field) { return color(f(id, field, "sendbuttontextfont", "color")); }
    public static int getGbsettingsSectionsFieldsSendbuttontextfontSize(String id, String field) { return integer(f(id, field, "sendbuttontextfont", "size"), 0); }
    public static String getGbsettingsSectionFieldsSendbuttontextfontUrl(String id, String field) { return str(f(id, field, "sendbuttontextfont", "url")); }
    public static int getGbsettingsSectionsFieldsSendbuttonbackgroundcolor(String id, String field) { return color(f(id, field, "sendbuttonbackgroundcolor")); }
    public static int getGbsettingsSectionsFieldsSendbuttonbordercolor(String id, String field) { return color(f(id, field, "sendbuttonbordercolor")); }
    public static boolean getGbsettingsSectionsFieldsSendbuttonrounded(String id, String field) { return bool(f(id, field, "sendbuttonrounded")); }
    /**
     * Reads the section's own fields array only. An unknown id, or a section without fields, gives
     * 0, so the index-based getters are only called in range by a 0..count-1 loop.
     */
    public static int getGbsettingsSectionsFieldsCount(String id) { return size(walk(sections().get(id), "fields")); }
    /**
     * Together with the count, this lets callers go through fields by index and then use the
     * id-based getters on each id.
     */
    public static String getGbsettingsSectionsFieldsId(String id, int fieldIndex) { return str(f(id, fieldIndex, "id")); }
    /** "address", "date", "dropdown", "file", "price"... */
    public static String getGbsettingsSectionsFieldsType(String id, String field) { return str(f(id, field, "type")); }
    public static boolean getGbsettingsSectionsFieldsRequired(String id, String field) { return bool(f(id, field, "required")); }
    public static String getGbsettingsSectionsFieldsInstructions(String id, String field) { return str(f(id, field, "instructions")); }

    // ---------------------------------------------------------------- derived from the sections

    /** The id of the first PROFILE section, or null. */
    public static String getProfileSectionId() { for (String id : sections().keySet()) if (getGbsettingsSectionsType(id) == ModuleType.PROFILE) return id; return null; }
    /**
     * Walks the sections in file order and stops at the first match. Because
     * getGbsettingsSectionsType falls back to sectiondefaults, a section without its own "type"
     * counts as the type given there.
     */
    public static boolean isModulePresent(ModuleType type) { for (String id : sections().keySet()) if (getGbsettingsSectionsType(id) == type) return true; return false; }

    /** The "languages" entry for key (used by Languages), or "" when absent. */
    static String language(String key) { return str(g("languages", key), ""); }

    // ---------------------------------------------------------------- helpers

    private static synchronized JSONObject root() {
        // The method is synchronized on the class. The first caller loads and indexes the file
        // while other threads wait, so the asset is parsed only once even when several threads ask
        // at the same time.
        if (sRoot == null) {
            // load() never returns null (on failure it returns an empty object), so after this
            // line sRoot stays set and later calls skip loading.
            sRoot = load();
            // optJSONArray gives null when "sections" is missing or is not an array. byId then
            // returns an empty map, so section getters find no section but still read
            // sectiondefaults.
            sSections = byId(sRoot.optJSONArray("sections"));
        }
        return sRoot;
    }

    /**
     * Not synchronized itself. Calling root() first builds the map if needed, and because root()
     * takes the class lock, the map written there is visible to this thread before it is returned.
     */
    private static Map<String, JSONObject> sections() {
        root();
        return sSections;
    }

    private static JSONObject load() {
        try {
            // Needs the application context already in place; any failure to get the context or to
            // open the asset lands in the catch below.
            InputStream in = GBApplication.getAppContext().getAssets().open("settings.json");
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies the asset in 8 KB chunks until read reports the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                // The bytes are collected first and decoded once as UTF-8, so a multi-byte
                // character split across two chunks still decodes correctly.
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                // Closes the asset whether parsing succeeds or throws.
                in.close();
            }
        } catch (Exception e) {
            GBLog.e(TAG, "settings.json not readable: " + e);
            return new JSONObject();
        }
    }

    /** The sections in file order, keyed by id. */
    private static Map<String, JSONObject> byId(JSONArray array) {
        // Insertion order keeps the file's order of sections, which getProfileSectionId and
        // isModulePresent rely on to find the first match.
        Map<String, JSONObject> map = new LinkedHashMap<String, JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // Array entries that are not objects are skipped.
            JSONObject section = array.optJSONObject(i);
            // A section without "id" is stored under "", optString's default. With duplicate ids,
            // the later section replaces the earlier one's value but keeps the earlier position in
            // iteration order.
            if (section != null) map.put(section.optString("id"), section);
        }
        return map;
    }

    /** Walks objects by String keys and arrays by Integer keys; null when a step is missing. */
    private static Object walk(Object node, Object... path) {
        // Key types must match node types: a String step reads an object and an Integer step reads
        // an array. A mismatch, a missing step or a null node ends in null rather than an
        // exception. For example, walk(section, "subsections", "items", 2, "title") passes object,
        // object, array, element 2, then its "title".
        for (Object key : path) {
            if (node instanceof JSONObject && key instanceof String) node = ((JSONObject) node).opt((String) key);
            else if (node instanceof JSONArray && key instanceof Integer) node = ((JSONArray) node).opt((Integer) key);
            else return null;
        }
        // JSON null becomes Java null so that converters apply their absent default. Otherwise
        // str() would return the text "null" that JSONObject.NULL prints.
        return node == JSONObject.NULL ? null : node;
    }

    /** A global value. */
    private static Object g(Object... path) { return walk(root(), path); }

    /** A section value, else the "sectiondefaults" value. */
    private static Object s(String id, Object... path) {
        // For an unknown id, get() returns null and walk() turns that into null, so the lookup
        // moves on to sectiondefaults.
        Object value = walk(sections().get(id), path);
        // Falls back only when the section has no value at all on this path. A present but
        // malformed value, such as a colour "blue", is kept and converted to the default; it is
        // not replaced by the sectiondefaults value.
        return value != null ? value : walk(root().optJSONObject("sectiondefaults"), path);
    }

    /** A value of the field whose "id" is field. */
    private static Object f(String id, String field, Object... path) {
        // Fields come from the section itself only, so neither this overload nor the index one
        // sees sectiondefaults.
        Object fields = walk(sections().get(id), "fields");
        // Linear search in which the first field with a matching id wins, so a later field with
        // the same id cannot be reached through this overload.
        for (int i = 0; i < size(fields); i++) {
            Object candidate = walk(fields, i);
            // optString("id") gives "" for a field without an id. A null field name matches
            // nothing, because equals(null) is false.
            if (candidate instanceof JSONObject && ((JSONObject) candidate).optString("id").equals(field)) return walk(candidate, path);
        }
        return null;
    }

    /** A value of the field at index. */
    private static Object f(String id, int index, Object... path) { return walk(walk(sections().get(id), "fields", index), path); }

    /**
     * Turns any JSON value into text: numbers in decimal form (12 → "12"), booleans as "true" or
     * "false", and nested objects or arrays as their JSON text.
     */
    private static String str(Object value) { return value == null ? null : value.toString(); }

    private static String str(Object value, String absent) { return value == null ? absent : value.toString(); }

    private static int integer(Object value, int absent) {
        // Number.intValue truncates toward zero, so 14.7 gives 14 and -1.5 gives -1.
        if (value instanceof Number) return ((Number) value).intValue();
        // Strings are parsed as double and then cast, so "16.0" gives 16, while "abc" or "" gives
        // absent. Values beyond the int range saturate at Integer.MAX_VALUE or MIN_VALUE through
        // the cast.
        try { return value == null ? absent : (int) Double.parseDouble(value.toString()); } catch (NumberFormatException e) { return absent; }
    }

    private static float flt(Object value, float absent) {
        if (value instanceof Number) return ((Number) value).floatValue();
        // Strings such as "0.5" parse to 0.5f; unparsable text gives absent instead of throwing.
        try { return value == null ? absent : Float.parseFloat(value.toString()); } catch (NumberFormatException e) { return absent; }
    }

    /**
     * A JSON boolean is used directly. Any other value is compared as text, so "TRUE" is true and
     * 1 or "yes" are false. null gives false, because equalsIgnoreCase(null) is false.
     */
    private static boolean bool(Object value) { return value instanceof Boolean ? (Boolean) value : "true".equalsIgnoreCase(str(value)); }

    /** "#RRGGBB" (opaque) or "#AARRGGBB" to an ARGB int; 0 when absent or malformed. */
    private static int color(Object value) {
        String text = str(value);
        // Values without a leading "#", such as "red" or "336699", give 0.
        if (text == null || !text.startsWith("#")) return 0;
        try {
            // Parsed as a long because an eight-digit value with alpha 80 or higher overflows
            // Integer.parseInt. "#FF336699" is 4281558681, which the int cast below wraps to the
            // negative ARGB int Android expects.
            long argb = Long.parseLong(text.substring(1), 16);
            // Seven characters means no alpha, so 0xFF is OR'ed in: "#336699" becomes 0xFF336699.
            // Nine characters are used as is. Any other length, such as "#FFF", gives 0.
            return text.length() == 7 ? (int) (argb | 0xff000000L) : text.length() == 9 ? (int) argb : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String[] strings(Object value) {
        // A missing or non-array value gives a zero-length array instead of null.
        JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray();
        String[] result = new String[array.length()];
        // optString turns numeric entries into text, so [1, 2] yields "1" and "2".
        for (int i = 0; i < result.length; i++) result[i] = array.optString(i);
        return result;
    }

    /**
     * Gives 0 for anything other than an array, which also keeps the loop in f() from running when
     * a section has no fields.
     */
    private static int size(Object value) { return value instanceof JSONArray ? ((JSONArray) value).length() : 0; }

    /** The constant named by the upper-cased JSON string, else absent. */
    private static <E extends Enum<E>> E en(Class<E> type, Object value, E absent) {
        // Locale.US keeps the upper-casing independent of the device language; in a Turkish
        // locale, "i" would otherwise become a dotted İ and miss the constant. "square" gives
        // SQUARE. A name with no constant makes Enum.valueOf throw IllegalArgumentException, which
        // is turned into absent.
        try { return value == null ? absent : Enum.valueOf(type, value.toString().toUpperCase(Locale.US)); } catch (IllegalArgumentException e) { return absent; }
    }

    /** A dp value, converted to pixels when asked. */
    private static int dp(Object value, boolean inPixels) {
        // A missing or non-numeric margin is 0 dp and stays 0 in pixels.
        int dp = integer(value, 0);
        // Math.round on a float returns an int rounded half up, so 3 dp at density 2.75 gives
        // 8.25, which becomes 8.
        return inPixels ? Math.round(dp * GBApplication.getAppContext().getResources().getDisplayMetrics().density) : dp;
    }

    private static String required(String placeholder, boolean isRequired) {
        // Appends " *" only for a required, non-empty placeholder: ("Name", true) gives "Name *".
        // null and "" pass through unchanged, so a required field without a placeholder gets no
        // lone asterisk.
        return placeholder == null || placeholder.length() == 0 || !isRequired ? placeholder : placeholder + " *";
    }
}
