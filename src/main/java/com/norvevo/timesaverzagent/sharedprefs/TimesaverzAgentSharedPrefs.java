package com.norvevo.timesaverzagent.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. initialize must run first (the Application does it in
 * onCreate).
 *
 * getEditor always hands out the same Editor. Some callers put values without calling apply;
 * those values are written by the next apply or commit on this editor, whoever makes it.
 */
public class TimesaverzAgentSharedPrefs {

    private static final String PREFS_NAME = "TimesaverzAgentSharedPrefs";

    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    /**
     * Opens the preferences file in private mode and creates the shared editor. Calling it again
     * (a new Application, as in tests) replaces both.
     */
    public static synchronized void initialize(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public static SharedPreferences getInstance() {
        return sharedPreferences;
    }

    /**
     * Returns the one shared editor, created in initialize and reused for the life of the process.
     */
    public static synchronized SharedPreferences.Editor getEditor() {
        if (editor == null && sharedPreferences != null) {
            editor = sharedPreferences.edit();
        }
        return editor;
    }
}
