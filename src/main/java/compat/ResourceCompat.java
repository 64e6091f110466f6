/*
 * Loads a drawable resource with the context's theme applied, through a static helper on a class
 * that cannot be instantiated.
 */
package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ResourceCompat {
    private ResourceCompat() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId, context.getTheme());
    }
}
