package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

/**
 * Stand-in for the device-id (OAID) SDK, a device service that no package registry serves. It
 * gives this device one advertising id, made once per process from a random UUID, and answers
 * through the listener before it returns 0 (success).
 */
public class MdidSdkHelper {

    private static String oaid;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
        }
        // Always reports support and ignores isLogOn, unlike the real SDK, which can report no
        // support.
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return 0;
    }
}
