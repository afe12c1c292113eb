/*
 * Shared keys and values for the preferences, the wearable data map and their defaults. The eight
 * PREF_ keys match the literals that SettingsSender puts under "/prefs" and that
 * StarChartPrefsActivity checks. Changing a string on one side only would break that matching.
 */
package de.talmenex.starchart.lib;

public class StarChartConstants {

	public static final boolean ENABLE_DEBUGGING = false;

	/**
	 * Each key is also the data-map key that SettingsSender uses for the same preference.
	 */
	public static final String PREF_USE_COMPASS = "use_compass";
	public static final String PREF_SHOW_CONSTELLATIONS = "show_constellations";
	public static final String PREF_SHOW_CONSTELLATION_NAMES = "show_constellation_names";
	public static final String PREF_HIGHLIGHT_ZODIAC = "highlight_zodiac";
	public static final String PREF_CONSTELLATION_NAMES = "constellation_names";
	public static final String PREF_COMPASS_MODE = "compass_mode";
	public static final String PREF_TOUCH_ACTION = "touch_action";
	public static final String PREF_LONGPRESS_ACTION = "longpress_action";

	/**
	 * These are the stored values of constellation_names that StarChartPrefsActivity maps to
	 * summaries.
	 */
	public static final String  PREF_CONSTELLATION_NAMES_LOCAL = "local";
	public static final String  PREF_CONSTELLATION_NAMES_LATIN = "latin";
	public static final String  PREF_CONSTELLATION_NAMES_ABBREV = "abbreviations";

	/**
	 * The compass modes are strings, not numbers, because list preferences store strings;
	 * setSummary compares them with equals.
	 */
	public static final String  PREF_COMPASS_MODE_0 = "0";
	public static final String  PREF_COMPASS_MODE_45 = "45";
	public static final String  PREF_COMPASS_MODE_90 = "90";

	/**
	 * These are values of touch_action and longpress_action. Two of them are spelled the same as
	 * preference keys but are used only as values.
	 */
	public static final String  ACTION_USE_COMPASS = "use_compass";
	public static final String  ACTION_SHOW_CONSTELLATIONS = "show_constellations";
	public static final String  ACTION_TIME_LAPSE = "timelapse";
	public static final String  ACTION_EXIT = "exit";

	public static final String DATAMAP_LOCATION_LONGITUDE = "longitude";
	public static final String DATAMAP_LOCATION_LATITUDE  = "latitude";

  /**
   * Fallback coordinates in decimal degrees, with the same sign convention as Location.getLatitude
   * and getLongitude.
   */
  public static final double default_latitude = 39;
  public static final double default_longitude = -94;

	/**
	 * The boolean defaults equal the true fallback that SettingsSender passes to getBoolean.
	 */
	public static final boolean  DEFAULT_use_compass = true;
	public static final boolean  DEFAULT_show_constellations = true;
	public static final boolean  DEFAULT_show_constellation_names = true;
	public static final boolean  DEFAULT_highlight_zodiac = true;
	public static final String   DEFAULT_constellation_names = PREF_CONSTELLATION_NAMES_LOCAL;
	public static final String   DEFAULT_compass_mode = PREF_COMPASS_MODE_0;
	public static final String   DEFAULT_touch_action = ACTION_TIME_LAPSE;
	public static final String   DEFAULT_longpress_action = ACTION_USE_COMPASS;
}
