package com.game.sdk.util;

import android.content.Context;

/**
 * Looks resources up by name in the host app's package, so the SDK needs no R class.
 */
public class MResource {

    public static int getIdentifier(Context context, String type, String name) {
        // Resources must be in the host app's package, and getIdentifier returns 0 for an unknown
        // name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutID(Context context, String name) {
        return getIdentifier(context, Constants.Resouce.LAYOUT, name);
    }

    public static int getColorInt(Context context, String name) {
        // An unknown colour name gives id 0, which getColor rejects.
        return context.getResources().getColor(getIdentifier(context, Constants.Resouce.COLOR, name));
    }
}
