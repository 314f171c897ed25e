/*
 * Forwards a received broadcast to the PicPaint activity, but only when the default shared
 * preference "default_photo_app" is true. In that case it also cancels the ordered broadcast, so
 * later receivers never see it.
 */
package com.welsalin.picpaint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CameraBroadcastReceiver extends BroadcastReceiver {
    public static final String PicPaint = "com.welsalin.picpaint";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent cameraIntent = new Intent(context, PicPaint.class);
        cameraIntent.putExtra("camerabuttonStart", true);
        // A receiver's context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        if ( mPrefs.getBoolean("default_photo_app", false) ) {
            abortBroadcast();
            context.startActivity( cameraIntent );
            System.gc();
        }
    }
}
