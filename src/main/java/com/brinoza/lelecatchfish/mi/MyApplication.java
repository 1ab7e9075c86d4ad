/*
 * The app's Application, named in the manifest. At start it asks MiitHelper for the OAID and keeps
 * it; MiitHelper turns OAID support off when the SDK reports an error code, and getDeviceID then
 * falls back to ANDROID_ID.
 */
package com.brinoza.lelecatchfish.mi;

import android.app.Application;

import androidx.annotation.NonNull;

public class MyApplication extends Application {
    private static boolean isSupportOaid = true;
    private static String oaid;

    public static boolean isSupportOaid() {
        return isSupportOaid;
    }

    public static void setIsSupportOaid(boolean isSupport) {
        isSupportOaid = isSupport;
    }

    public static String getOaid() {
        return oaid;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new MiitHelper(new MiitHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(@NonNull String ids) {
                oaid = ids;
            }
        }).getDeviceIds(this);
    }
}
