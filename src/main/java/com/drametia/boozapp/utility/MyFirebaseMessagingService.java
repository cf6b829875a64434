package com.drametia.boozapp.utility;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("newToken", s);
        // Saved under "fb" in the "_" file, which getSavedToken reads back; the same token also goes
        // to the "notification" file below.
        getSharedPreferences("_", MODE_PRIVATE).edit().putString("fb", s).apply();
        MyApplication.editor_notification.putString("notification", s);
        // commit writes synchronously, unlike the apply above.
        MyApplication.editor_notification.commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

    // Returns the stored push token, or "empty" if none has been received yet.
    public static String getSavedToken(Context context) {
        return context.getSharedPreferences("_", MODE_PRIVATE).getString("fb", "empty");
    }
}
