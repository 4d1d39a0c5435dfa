/*
 * Holds app-wide constants and static state: key names for last-seen, settings and game times, the
 * two subscription product ids, the cached user record, subscription flags, and a helper that
 * swaps the fragment shown in the main navigation frame. Every field and method is static, so all
 * callers read and write the same values.
 */
package com.ixrorix.globals;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixrorix.R;
import com.ixrorix.db.models.UserDbModel;

public class Globals {
    public static final String YEAR_LAST = "year_last";
    public static final String DAY_LAST = "day_last";
    public static final String MONTH_LAST = "month_last";
    public static final String MINUTE_LAST = "minute_last";
    public static final String HOUR_LAST = "hour_last";
    public static final String NOTIFICATION_SETTINGS_YEAR = "settings_year";
    public static final String NOTIFICATION_SETTINGS_DAY = "settings_day";
    public static final String NOTIFICATION_SETTINGS_MONTH = "settings_month";
    public static final String NOTIFICATION_SETTINGS_MINUTE = "settings_minute";
    public static final String NOTIFICATION_SETTINGS_HOUR = "settings_hour";
    public static final String NOTIFICATION_GAME_YEAR = "game_year";
    public static final String NOTIFICATION_GAME_DAY = "game_day";
    public static final String NOTIFICATION_GAME_MONTH = "game_month";
    public static final String NOTIFICATION_GAME_MINUTE = "game_minute";
    public static final String NOTIFICATION_GAME_HOUR = "game_hour";

    /* Purchase Items */

    public static final String SUB_WEEK_ID = "subscription_week";
    public static final String SUB_MONTH_ID = "subscription_month";

    /* User Info from Local DB */
    public static UserDbModel userDb;

    /**
     * Codes compared with subMode. Its starting value 0 matches neither of them.
     */
    public static final int SUB_MODE_TRIAL = 2;
    public static final int SUB_MODE_BOUGHT = 1;

    public static int subMode = 0;
    public static boolean unlimitedGames = false;

    /**
     * Replaces whatever occupies nav_main_frame with the given fragment and adds the swap to the
     * back stack under an empty name, so Back restores the previous fragment. context must be a
     * FragmentActivity, or the cast throws ClassCastException.
     */
    public static void initializeFragment(Fragment fragment, Context context) {

        Log.d("Hellos", "21");

        Log.d("Hellos", "22");

        androidx.fragment.app.FragmentTransaction ft = ((FragmentActivity)context)
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.nav_main_frame, fragment)
                .addToBackStack("");

        // commit() schedules the transaction to run later on the main thread rather than applying
        // it immediately.
        ft.commit();
        Log.d("Hellos", "23");
        Log.d("Hellos", "24");
    }

    public static boolean isTransactionSafe;
}
