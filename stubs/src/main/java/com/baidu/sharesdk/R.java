package com.baidu.sharesdk;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Baidu share SDK's resource helpers: drawables are looked up by name in the
 * app's own resources.
 */
public final class R {

    public static final class DrawableUtils {
        /** Null when the app has no drawable of that name. */
        public static Drawable getDrawable(Context context, String name) {
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            return id == 0 ? null : context.getResources().getDrawable(id);
        }
    }
}
