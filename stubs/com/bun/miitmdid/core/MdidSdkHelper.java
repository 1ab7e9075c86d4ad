/*
 * Stand-in for the MSA OAID SDK (the phone's identifier service): it reports support at once with
 * an OAID that is random, made once and kept in SharedPreferences, and returns 0.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    public static int InitSdk(final Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                SharedPreferences prefs = context.getSharedPreferences("msa", Context.MODE_PRIVATE);
                String oaid = prefs.getString("oaid", null);
                if (oaid == null) {
                    oaid = UUID.randomUUID().toString();
                    prefs.edit().putString("oaid", oaid).apply();
                }
                return oaid;
            }

            @Override
            public void shutDown() {
            }
        });
        return 0;
    }
}
