/*
 * Static pass-through that installs a platform insets listener on a view.
 */
package viewcompat;

import android.view.View;

public final class InsetsCompat {
    private InsetsCompat() {
    }

    public static void setOnApplyWindowInsetsListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
