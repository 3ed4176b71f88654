/*
 * Keeps static category tables for the navigation drawer, reading strings through a Context
 * assigned from outside. setMenuItems uses APICONFIG.Language to choose three parallel arrays:
 * category ids, their display titles, and the preference keys that switch each one on or off, all
 * in drawer order. instantiateMenuItems builds a separate list in which the index is the category
 * id and the value is its title. Both methods read context, so it must be set before either runs,
 * and setMenuItems must run after APICONFIG.Language has been set.
 */
package com.rennomex.rtk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MenuItems {

    /**
     * Ids, Titles and SettingIds are parallel: position i of each describes the same category, so
     * any edit must change all three in the same order.
     */
    static int Ids[];
    static String Titles[];
    /**
     * Indexed by category id, not by drawer position. Ids without a category hold the placeholder
     * UNDEFINED.
     */
    static List<String> MenuWithIDs;
    /**
     * Set by MainActivity.onCreate to the activity. Every title here is read through it, so the
     * titles follow that activity's locale at the time of the call.
     */
    static Context context;
    /**
     * Keys in the default shared preferences that NavigationDrawerFragment.addMenuItems checks. A
     * key that is not set counts as shown.
     */
    static String SettingIds[];

    public static void setMenuItems() {
        // Albanian gets the full set of twenty categories. sq is the only code stored without the
        // -new suffix that MainActivity.setLocale appends to others.
        if (APICONFIG.Language.equals("sq")) {
            Ids = new int[]{5, 3, 6, 7, 1, 8, 2, 9, 10, 11, 12, 13, 16, 17, 18, 14, 4,20,21,22};
            Titles = new String[]{
                    context.getString(R.string.actual),//5
                    context.getString(R.string.sport),//3
                    context.getString(R.string.national),//6
                    context.getString(R.string.blackChronicle),//7
                    context.getString(R.string.economy),//1
                    context.getString(R.string.culture),//8
                    context.getString(R.string.interview),// 2
                    context.getString(R.string.bookIdea),// 9
                    context.getString(R.string.regionWorld),//10
                    context.getString(R.string.magazine),//11
                    context.getString(R.string.lifestyle),//12
                    context.getString(R.string.curiosity),//13
                    context.getString(R.string.albanian),//16
                    context.getString(R.string.world),//17
                    context.getString(R.string.history),//18
                    context.getString(R.string.tech),//14
                    context.getString(R.string.auto),//4
                    context.getString(R.string.bugajski),//20
                    context.getString(R.string.health),//21
                    context.getString(R.string.kitchen)//22

            };
            SettingIds = new String[]{
                    "settings_actual",
                    "settings_sport",
                    "settings_national",
                    "settings_blackChronicle",
                    "settings_economy",
                    "settings_culture",
                    "settings_interview",
                    "settings_bookIdea",
                    "settings_regionWorld",
                    "settings_magazine",
                    "settings_lifestyle",
                    "settings_curiosity",
                    "settings_albanian",
                    "settings_world",
                    "settings_history",
                    "settings_tech",
                    "settings_auto",
                    "settings_bugajski",
                    "settings_health",
                    "settings_kitchen"
            };
        } else if (APICONFIG.Language.equals("en-new")) {
            // English has six categories, including id 15, which the Albanian list leaves out.
            Ids = new int[]{5, 1, 3, 8, 18,15};
            Titles = new String[]{context.getString(R.string.actual),
                    context.getString(R.string.economy),
                    context.getString(R.string.sport),
                    context.getString(R.string.culture),
                    context.getString(R.string.history),
                    context.getString(R.string.rtk)

            };
            SettingIds = new String[]{
                    "settings_actual",
                    "settings_economy",
                    "settings_sport",
                    "settings_culture",
                    "settings_history",
                    "settings_rtk"
            };
        } else if (APICONFIG.Language.equals("sr-new")) {
            // Serbian has six categories in its own order, so ids, titles and keys must be kept
            // aligned within this branch.
            Ids = new int[]{5, 3, 6, 1, 2, 8};
            Titles = new String[]{context.getString(R.string.actual),
                    context.getString(R.string.sport),
                    context.getString(R.string.national),
                    context.getString(R.string.economy),
                    context.getString(R.string.interview),// 2
                    context.getString(R.string.culture),
            };
            SettingIds = new String[]{
                    "settings_actual",
                    "settings_sport",
                    "settings_national",
                    "settings_economy",
                    "settings_interview",
                    "settings_culture",

            };
        } else {
            // Any other language gets only the actual category. SettingIds is not assigned in this
            // branch, so it keeps whatever it held before.
            Ids = new int[]{5};
            Titles = new String[]{context.getString(R.string.actual)

            };
        }
    }

    public static void instantiateMenuItems() {
        // Creates a fresh list on each call, so repeated calls do not append to an older list.
        MenuWithIDs = new ArrayList<>();
        // Live sits at 0 and each category at its id, for example economy at 1.
        MenuWithIDs.add(context.getString(R.string.live));
        MenuWithIDs.add(context.getResources().getString(R.string.economy));
        MenuWithIDs.add(context.getResources().getString(R.string.interview));
        MenuWithIDs.add(context.getResources().getString(R.string.sport));
        MenuWithIDs.add(context.getResources().getString(R.string.auto));
        MenuWithIDs.add(context.getResources().getString(R.string.actual));
        MenuWithIDs.add(context.getResources().getString(R.string.national));
        MenuWithIDs.add(context.getResources().getString(R.string.blackChronicle));
        MenuWithIDs.add(context.getResources().getString(R.string.culture));
        MenuWithIDs.add(context.getResources().getString(R.string.bookIdea));
        MenuWithIDs.add(context.getResources().getString(R.string.regionWorld));
        MenuWithIDs.add(context.getResources().getString(R.string.magazine));
        MenuWithIDs.add(context.getResources().getString(R.string.lifestyle));
        MenuWithIDs.add(context.getResources().getString(R.string.curiosity));
        MenuWithIDs.add(context.getResources().getString(R.string.tech));
        MenuWithIDs.add(context.getResources().getString(R.string.rtk));
        MenuWithIDs.add(context.getResources().getString(R.string.albanian));
        MenuWithIDs.add(context.getResources().getString(R.string.world));
        MenuWithIDs.add(context.getResources().getString(R.string.history));
        MenuWithIDs.add("UNDEFINED"); // no category has id 19
        MenuWithIDs.add(context.getResources().getString(R.string.bugajski));
        MenuWithIDs.add(context.getResources().getString(R.string.health));
        MenuWithIDs.add(context.getResources().getString(R.string.kitchen));
        // Ids 23-49 have no category. The list then holds exactly 50 entries, so the two adds
        // below put last at 50 and recommended at 51.
        for (int a = MenuWithIDs.size(); a < 50; a++) MenuWithIDs.add("UNDEFINED");
        MenuWithIDs.add(50, context.getResources().getString(R.string.last));
        MenuWithIDs.add(51, context.getResources().getString(R.string.recommended));

    }
}
