/*
 * Replaces all four paddings of the view with the system bars' insets each time insets arrive and
 * returns the insets unchanged, so children see them too. Any padding set in the layout is
 * overwritten.
 */
package ui;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads the setup screen's root by the system bars' insets, so its content stays clear of them.
 */
public class RootInsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }
}
