/*
 * Reacts to the media unmounted broadcast by launching ActivityNoSdCard; any other action is
 * ignored.
 */
package com.teltato.gallery.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltato.gallery.ActivityNoSdCard;

public class ReceiverSdCard extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("11111", "32323232");
        if (intent.getAction()
                .equals(Intent.ACTION_MEDIA_UNMOUNTED)) {// SDcard removed
            Intent intentNoSdCard = new Intent(context, ActivityNoSdCard.class);
            // NEW_TASK is needed because a receiver's context is not an activity.
            intentNoSdCard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentNoSdCard);
        }

    }
}
