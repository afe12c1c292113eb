/*
 * Keeps the star chart's display preferences and passes each change on to an attached client. The
 * options a gesture can toggle are held twice: the stored preference from the synced DataMap, and
 * the value in effect after toggles. Only the effective value is sent to the client.
 * readSettingsFromDataMap writes every value and sets the touch and long-press actions last; their
 * setters call derivedInducedValues, which drops toggled states that no gesture can reach any
 * more. processShortPress and processLongPress send the configured action names to the toggles.
 */
package de.talmenex.starchart.main;

import com.google.android.gms.wearable.DataMap;

public class Settings {

    /**
     * StarChartActivity attaches its StarChartFragment as this client.
     */
    public interface StarChartSettingsClient {
        public void setUseCompass(boolean use);
        public void setCompassMode(String mode);
        public void setShowConstellations(boolean show);
        public void setHighlightZodiac(boolean show);
        public void setShowConstellationNames(boolean show);
        public void setConstellationNames(String value);

        public void setFastForward(boolean fast);
        public void toggleFastForward();
    }

    private StarChartSettingsClient mStarChartSettingsClient;


    /**
     * The plain field is the stored preference; the _current field is the effective value and is
     * what clients receive.
     */
    private boolean use_compass = true;
    private boolean use_compass_current = true;
    private String  compass_mode = "0";

    private boolean show_constellations = true;
    private boolean show_constellations_current = true;
    private boolean highlight_zodiac = true;
    private String  constellation_names = "local";
    private boolean show_constellation_names = true;


    private String  touch_action = "timelapse";
    private String  longpress_action = "use_compass";


    /**
     * Replays the effective state to a newly attached client so it starts in sync; the touch
     * actions and fast-forward are not replayed. Passing null detaches it, and after that the
     * setters only update fields.
     */
    void setStarChartSettingsClient(StarChartSettingsClient client) {
        mStarChartSettingsClient = client;

        if (client != null) {
            client.setUseCompass(use_compass_current);
            client.setCompassMode(compass_mode);
            client.setShowConstellations(show_constellations_current);
            client.setHighlightZodiac(highlight_zodiac);
            client.setConstellationNames(constellation_names);
            client.setShowConstellationNames(show_constellation_names);
        }
    }


    /**
     * True when the action is bound to neither gesture; if either action is null, the result is
     * true even when the other one matches. With touch "timelapse" and long press "use_compass",
     * it gives true for "show_constellations" and false for "timelapse".
     */
    private boolean haveNoAction(String action) {
        return (touch_action == null ||
                longpress_action == null ||
                !touch_action.equals(action) && !longpress_action.equals(action));
    }


    /**
     * Once an action is unbound its toggled state could not be flipped back, so the effective
     * value returns to the stored preference and fast-forward is switched off.
     */
    private void derivedInducedValues() {
        if (haveNoAction("use_compass")) {
            if (use_compass != use_compass_current) {
                use_compass_current = use_compass;
                if (mStarChartSettingsClient != null) {
                    mStarChartSettingsClient.setUseCompass(use_compass_current);
                }
            }
        }

        if (haveNoAction("show_constellations")) {
            if (show_constellations != show_constellations_current) {
                show_constellations_current = show_constellations;
                if (mStarChartSettingsClient != null) {
                    mStarChartSettingsClient.setShowConstellations(show_constellations_current);
                }
            }
        }

        if (haveNoAction("timelapse")) {
            if (mStarChartSettingsClient != null) {
                mStarChartSettingsClient.setFastForward(false);
            }
        }

    }


    /**
     * A changed stored value, or specialcase on the initial read, overwrites the toggled state; an
     * unchanged value keeps it. Example: stored true, and a long press sets the effective value to
     * false. A resync still carrying true leaves it false, one carrying false sets false, and a
     * later true then sets true.
     */
    void setUseCompass(boolean use, boolean specialcase) {
        if (use != use_compass || specialcase) { use_compass_current = use; }

        use_compass = use;
        if (mStarChartSettingsClient != null) {
            mStarChartSettingsClient.setUseCompass(use_compass_current);
        }
    }


    void setCompassMode(String mode)
    {
        compass_mode = mode;
        if (mStarChartSettingsClient != null) {
            mStarChartSettingsClient.setCompassMode(compass_mode);
        }
    }


    /**
     * Follows the same stored-versus-effective rule as setUseCompass.
     */
    void setShowConstellations(boolean show, boolean specialcase) {
        if (show != show_constellations || specialcase) { show_constellations_current = show; }

        show_constellations = show;
        if (mStarChartSettingsClient != null) {
            mStarChartSettingsClient.setShowConstellations(show_constellations_current);
        }
    }


    void setShowConstellationNames(boolean show, boolean specialcase) {
        show_constellation_names = show;
        if (mStarChartSettingsClient != null) {
            mStarChartSettingsClient.setShowConstellationNames(show_constellation_names);
        }
    }


    void setConstellationNames(String value) {
        constellation_names = value;
        if (mStarChartSettingsClient != null) {
            mStarChartSettingsClient.setConstellationNames(constellation_names);
        }
    }


    void setHighlightZodiac(boolean highlight, boolean specialcase) {
        highlight_zodiac = highlight;
        if (mStarChartSettingsClient != null) {
            mStarChartSettingsClient.setHighlightZodiac(highlight_zodiac);
        }
    }


    void setTouchAction(String action) {
        touch_action = action;
        derivedInducedValues();
    }


    void setLongpressAction(String action) {
        longpress_action = action;
        derivedInducedValues();
    }


    /**
     * specialcase is true for the initial fetch and false for later change events. A missing
     * boolean key reads as false and a missing string as null, and a null action binds nothing.
     * The actions are set last so that derivedInducedValues compares against the newly stored
     * booleans.
     */
    public void readSettingsFromDataMap(DataMap map, boolean specialcase) {
        setUseCompass(map.getBoolean("use_compass"), specialcase);

        setHighlightZodiac(map.getBoolean("highlight_zodiac"), specialcase);

        setShowConstellations(map.getBoolean("show_constellations"), specialcase);

        setShowConstellationNames(map.getBoolean("show_constellation_names"), specialcase);

        setCompassMode(map.getString("compass_mode"));

        setConstellationNames(map.getString("constellation_names"));

        setTouchAction(map.getString("touch_action"));
        setLongpressAction(map.getString("longpress_action"));
    }

    /**
     * Flips only the effective value; the stored preference is untouched, so a changed preference
     * or an unbinding later restores it.
     */
    public void toggleUseCompass() {
        use_compass_current = !use_compass_current;
        if (mStarChartSettingsClient != null) {
            mStarChartSettingsClient.setUseCompass(use_compass_current);
        }
    }

    public void toggleShowConstellations() {
        show_constellations_current = !show_constellations_current;
        if (mStarChartSettingsClient != null) {
            mStarChartSettingsClient.setShowConstellations(show_constellations_current);
        }
    }

    public void processShortPress() {
        processAction(touch_action);
    }

    public void processLongPress() {
        processAction(longpress_action);
    }

    /**
     * A null or unknown action name does nothing.
     */
    public void processAction(String action) {
        if (action != null) {
            if (action.equals("timelapse")) mStarChartSettingsClient.toggleFastForward();
            else if (action.equals("use_compass")) toggleUseCompass();
            else if (action.equals("show_constellations")) toggleShowConstellations();
        }
    }
}
