/*
 * The countries (ISO 3166 codes) with their names in the device language, for the address field.
 */
package com.obvizo.v2.utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocalizedCountries {

	private static LocalizedCountries sInstance;

	private final Locale mLocale;
	private final List<String> mNames = new ArrayList<String>();
	private final Map<String, String> mCodes = new HashMap<String, String>();

	private LocalizedCountries() {
		mLocale = Locale.getDefault();
		for (String code : Locale.getISOCountries()) {
			String name = new Locale("", code).getDisplayCountry(mLocale);
			if (!mCodes.containsKey(name)) {
				mCodes.put(name, code);
				mNames.add(name);
			}
		}
		Collections.sort(mNames, Collator.getInstance(mLocale));
	}

	/** The list for the current device language (built again when the language changed). */
	public static synchronized LocalizedCountries getInstance() {
		if (sInstance == null || !sInstance.mLocale.equals(Locale.getDefault())) {
			sInstance = new LocalizedCountries();
		}
		return sInstance;
	}

	/** The country names, sorted for the device language. */
	public List<String> getCountryNamesSorted() {
		return new ArrayList<String>(mNames);
	}

	/** The ISO code (upper case, e.g. "FR") of a name of getCountryNamesSorted; null for another name. */
	public String getCodeByCountryName(String name) {
		return mCodes.get(name);
	}
}
