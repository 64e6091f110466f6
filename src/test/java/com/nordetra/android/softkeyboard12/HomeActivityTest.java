/*
 * Checks the setup screen through its views and Robolectric shadows, with PickerShadow installed
 * for the input-method picker. The tests cover the toolbar and label texts and colours, the enable
 * button's round trip to input-method settings, and the picker button's delayed refresh. They also
 * cover the rate link's fallbacks, saving the checkbox, spinner and dwell-time values, and the
 * links in the menu dialogs. JUnit makes a new instance per test, so the field initializer builds
 * a fresh activity each time.
 */
package com.nordetra.android.softkeyboard12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.util.concurrent.TimeUnit;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import settings.KeyboardSettings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PickerShadow.class)
public class HomeActivityTest {
    /**
     * setup takes the activity through create, start, resume and visible, so views and listeners
     * are wired before each test.
     */
    private final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

    private int color(int id) {
        // Resolves a colour resource with no theme, to compare with what views report.
        return activity.getResources().getColor(id, null);
    }

    @Test
    public void opensWithToolbarAndLabels() {
        TextView title = activity.findViewById(R.id.toolbar_title);
        assertEquals(activity.getString(R.string.lbl_how_to_install), title.getText().toString());
        // Home-as-up is on and the action bar's own title is off, so the toolbar's text view shows
        // the title.
        int options = activity.getSupportActionBar().getDisplayOptions();
        assertTrue((options & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(0, options & ActionBar.DISPLAY_SHOW_TITLE);
        assertEquals(color(R.color.colorPrimaryDark), activity.getWindow().getStatusBarColor());
        assertEquals(activity.getString(R.string.lbl_enable_keyboard), activity.enabledKeyboardText.getText().toString());
        assertEquals(color(android.R.color.white), activity.enabledKeyboardText.getCurrentTextColor());
        assertEquals(activity.getString(R.string.select_keyboard), activity.pressSelectKeyboardText.getText().toString());
    }

    @Test
    public void enableKeyboardOpensSettingsAndRefreshesOnReturn() {
        activity.enabledKeyboardText.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());
        // An InputMethodInfo for this package's SoftKeyboard, registered as enabled while the
        // settings screen is open.
        InputMethodInfo ours = new InputMethodInfo(activity.getPackageName(), SoftKeyboard.class.getName(), "Nordetra", null);
        shadowOf(activity.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(Collections.singletonList(ours));
        // Even a cancelled result refreshes the label, since the enabled list is what decides it.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.lbl_keyboard_enabled), activity.enabledKeyboardText.getText().toString());
        assertEquals(color(R.color.success_color), activity.enabledKeyboardText.getCurrentTextColor());
    }

    @Test
    public void selectKeyboardShowsPickerAndRefreshesASecondLater() {
        // PickerShadow.shown is static, so it is reset before the click.
        PickerShadow.shown = false;
        activity.pressSelectKeyboardText.performClick();
        assertTrue(PickerShadow.shown);
        // Makes this package's SoftKeyboard the default after the picker opens.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                activity.getPackageName() + "/.SoftKeyboard");
        // At 900 ms the label is unchanged; 100 ms later, at 1000 ms, the scheduled refresh has
        // run and shows the default label.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertEquals(activity.getString(R.string.select_keyboard), activity.pressSelectKeyboardText.getText().toString());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("\u2714 Is Now Default", activity.pressSelectKeyboardText.getText().toString());
    }

    @Test
    public void rateUsOpensTheStoreElseTheWebElseSaysSo() {
        // checkActivities makes starting an intent that no activity resolves fail, so the first
        // click, with no resolvers, ends in the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.rateUsText.performClick();
        assertEquals("You don't have any app that can open this link", ShadowToast.getTextOfLatestToast());
        // With only a web resolver, the click opens the http link.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, resolver("browser"));
        activity.rateUsText.performClick();
        assertEquals("http", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // Once the store intent resolves too, it is preferred over the web one.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, resolver("store"));
        activity.rateUsText.performClick();
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    /**
     * A minimal ResolveInfo naming a made-up package and activity, enough for the package manager
     * to report a match.
     */
    private static ResolveInfo resolver(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = name;
        info.activityInfo.name = name + ".Main";
        return info;
    }

    @Test
    public void checkboxesSpinnerAndDwellTimeSaveTheirValues() {
        activity.autoCompleteCheckBox.performClick();
        activity.glideModeCheckBox.performClick();
        activity.dictionarySpinner.setSelection(0);
        // The spinner reports its selection later, so the looper is idled before reading the saved
        // type.
        ShadowLooper.idleMainLooper();
        EditText dwell = activity.findViewById(R.id.editTextDwellTime);
        // Setting text fires afterTextChanged, which saves 450 at once.
        dwell.setText("450");
        KeyboardSettings saved = new KeyboardSettings(activity, 1);
        assertTrue(saved.isAutoCompleteEnabled());
        assertTrue(saved.isGlideModeEnabled());
        assertEquals("Nordetra", android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("pref_dictionary_type", null));
        assertEquals(450, saved.getSwipeTimeout());
        // An empty field saves nothing, so 450 stays.
        dwell.setText("");
        assertEquals(450, new KeyboardSettings(activity, 1).getDwellTime());
    }

    @Test
    public void menuDialogsHaveWorkingLinksAndUpGoesBack() throws Exception {
        // The help dialog's first link must be a mail link.
        assertEquals("mailto:help@support.example", firstLink(R.id.action_help));
        String manual = firstLinkTo(R.id.action_troubleshoot, "file:");
        // The troubleshoot manual link points into the app's assets; without the asset prefix it
        // must name a file that opens.
        assertNotNull(activity.getAssets().open(manual.substring("file:///android_asset/".length())));
        // The home (up) item finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    private String firstLink(int menuItem) {
        return links(menuItem)[0].getURL();
    }

    private String firstLinkTo(int menuItem, String scheme) {
        for (URLSpan link : links(menuItem)) {
            if (link.getURL().startsWith(scheme)) {
                return link.getURL();
            }
        }
        // Fails the test when no link has the scheme.
        throw new AssertionError("no " + scheme + " link");
    }

    private URLSpan[] links(int menuItem) {
        // Opens the menu item's dialog and returns every URLSpan in its message; the message must
        // use LinkMovementMethod so the links respond to taps.
        shadowOf(activity).clickMenuItem(menuItem);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        // The cast fails unless the message text is Spanned.
        Spanned text = (Spanned) message.getText();
        return text.getSpans(0, text.length(), URLSpan.class);
    }
}
