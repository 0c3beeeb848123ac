/*
 * Wraps Firebase Remote Config behind reflection checks so the rest of the code still runs when
 * those libraries are absent. init initializes the default FirebaseApp and, when Remote Config is
 * present, starts a background fetch whose completion activates the values on another thread;
 * getRemoteBoolean then reads activated values.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

class RemoteConfigHelper {

    static boolean isFirebaseAvailable() {
        //判断FirebaseSDK是否集成
        String className = "com.google.firebase.FirebaseApp";
        return AnalyticsUtils.isClassAvailable(className);
    }

    static boolean isRemoteConfigAvailable() {
        String className = "com.google.firebase.remoteconfig.FirebaseRemoteConfig";
        return AnalyticsUtils.isClassAvailable(className);
    }

    static void init(Context context) {
        FirebaseApp.initializeApp(context);

        if (isRemoteConfigAvailable()) {
            fetchRemoteConfig();
        }
    }

    private static void fetchRemoteConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                // Cached values younger than 60 seconds are reused; activation runs whether the
                // fetch succeeded or failed, since the task result is not checked.
                firebaseRemoteConfig.fetch(60).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FirebaseRemoteConfig.getInstance().activate();
                            }
                        }).start();
                    }
                });
            }
        }).start();
    }

    static boolean getRemoteBoolean(String key) {
        try {
            // Missing keys read as false, and any exception, such as Firebase not being
            // initialized, also gives false.
            return FirebaseRemoteConfig.getInstance().getBoolean(key);
        } catch (Exception ignore) {}
        return false;
    }
}
