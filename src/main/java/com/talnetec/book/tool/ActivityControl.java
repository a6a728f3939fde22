/*
 * Keeps a static list of activities that callers register and unregister, so code without an
 * activity reference can get the newest one, look one up by class name, or finish them all.
 */
package com.talnetec.book.tool;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the live activities, the most recently created one last.
 */
public class ActivityControl {

    /**
     * Duplicates are allowed, and removeActivity drops only the first matching entry.
     */
    private static final List<Activity> activities = new ArrayList<>();

    private ActivityControl() {
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Returns null when nothing is registered.
     */
    public static Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Returns the first match in list order, so with several instances of one class it gives the
     * oldest.
     */
    public static Activity getStrActivity(String simpleName) {
        for (Activity activity : activities) {
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                return activity;
            }
        }
        return null;
    }

    public static void finishAll() {
        // Iterating over a copy keeps the loop valid if removeActivity runs while it is still
        // going.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
