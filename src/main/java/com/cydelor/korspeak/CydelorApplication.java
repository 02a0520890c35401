/*
 * Holds app-wide state for its activities: a static transcription-mode flag, a list of registered
 * activities that finishAllActivities closes and empties in one call, and a started-activity
 * counter that callers raise and reset themselves.
 */
package com.cydelor.korspeak;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class CydelorApplication extends Application {

    /**
     * Static and mutable; MainActivity reads it to decide whether to show its mode label.
     */
    public static boolean isTranscriptionMode = false;

    /**
     * Activities are added until finishAllActivities finishes them and empties the list; one
     * finished before that is finished again then.
     */
    private List<AppCompatActivity> activities = new ArrayList<>();

    private int startedActivityCount = 0;

    public void registerActivity(AppCompatActivity activity) {
        activities.add(activity);
    }

    public void finishAllActivities() {
        for(AppCompatActivity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    public int getStartedActivityCount() {
        return startedActivityCount;
    }

    public void resetStartedActivityCount() {
        startedActivityCount = 0;
    }

    public void incrementStartedActivityCount() {
        startedActivityCount++;
    }
}
