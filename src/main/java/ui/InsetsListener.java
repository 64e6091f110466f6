/*
 * Sets the view's bottom padding to the system-window bottom inset whenever insets are applied,
 * keeping the other three paddings, and passes the insets on unconsumed.
 */
package ui;

import android.view.View;
import android.view.WindowInsets;

/**
 * Keeps the keyboard clear of the navigation bar: its bottom padding is the bar's inset.
 */
public class InsetsListener implements View.OnApplyWindowInsetsListener {
    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                insets.getSystemWindowInsetBottom());
        return insets;
    }
}
