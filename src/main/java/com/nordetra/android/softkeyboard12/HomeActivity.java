/*
 * Home screen for the keyboard app: it shows whether this package's input method is enabled and
 * set as the default, opens the system input settings and the keyboard picker, and links to the
 * store listing. It also binds checkboxes, a dwell-time field and a dictionary spinner to a
 * KeyboardSettings instance. onCreate first loads the stored values into the views and only then
 * attaches the listeners, so the initial values are not written back. The status labels are
 * refreshed in onActivityResult after the settings screen returns (request code 1000). After the
 * picker is shown, KeyboardPickerCallback runs one second later, because the picker gives no
 * result callback.
 */
package com.nordetra.android.softkeyboard12;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import java.util.List;

import settings.KeyboardSettings;
import ui.AutoCompleteListener;
import ui.DictionarySelectionListener;
import ui.DwellTimeWatcher;
import ui.KeyboardPickerCallback;
import ui.RootInsetsListener;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener{
    public static final int defaultValue = 0;
    public Spinner dictionarySpinner;
    public Toolbar toolbar;
    public TextView enabledKeyboardText;
    public TextView pressSelectKeyboardText;
    public TextView rateUsText;
    public CheckBox autoCompleteCheckBox, glideModeCheckBox;

    /**
     * Built when the activity is constructed, with the activity passed in; it is only attached to
     * the checkbox near the end of onCreate.
     */
    public final AutoCompleteListener autoCompleteListener = new AutoCompleteListener(this);

    /**
     * Returns true if any enabled input method belongs to this package, whichever of its services
     * that is, and false for an empty list.
     */
    public final boolean isKeyboardEnabled() {
        String packageName = getPackageName();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        List<InputMethodInfo> enabledInputMethods = imm.getEnabledInputMethodList();
        for (InputMethodInfo inputMethod : enabledInputMethods) {
            String enabledPackageName = inputMethod.getPackageName();
            Log.d("HomeActivity", "Enabled input method: " + enabledPackageName);
            if (enabledPackageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public final void updateEnabledTextColor() {
        if (isKeyboardEnabled()) {
            // The getColor overload that takes a Theme exists from API 23; older releases use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                enabledKeyboardText.setTextColor(getResources().getColor(R.color.success_color, null));
            } else {
                enabledKeyboardText.setTextColor(getResources().getColor(R.color.success_color));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                enabledKeyboardText.setTextColor(getResources().getColor(android.R.color.white, null));
            } else {
                enabledKeyboardText.setTextColor(getResources().getColor(android.R.color.white));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        Log.d("HomeActivity", "onClick: viewId=" + viewId);
        if (viewId == R.id.textViewEnabledKeyboard) {
            Log.d("HomeActivity", "Enable Keyboard button clicked");
            // Request code 1000 is the one onActivityResult checks before refreshing the enabled
            // and default labels.
            startActivityForResult(new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS), 1000);
        } else if (viewId == R.id.textViewPressSelectKeyboard) {
            Log.d("HomeActivity", "Select Keyboard button clicked");
            InputMethodManager imeManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imeManager.showInputMethodPicker();
            // Run a follow-up callback 1 second (1000ms) after showing the picker
            pressSelectKeyboardText.postDelayed(new KeyboardPickerCallback(this), 1000);
        } else if (viewId == R.id.textViewRateUs) {
            Log.d("HomeActivity", "Rate Us button clicked");
            Log.d("HomeActivity", "rateToMyApp called");
            try {
                // It tries the market: scheme first; if no activity handles it, it falls back to
                // the web store URL, and if that also fails it shows a toast.
                String packageUrl = "market://details?id=" + getPackageName();
                Intent goToMarket = new Intent("android.intent.action.VIEW", android.net.Uri.parse(packageUrl));
                startActivity(goToMarket);
            } catch (ActivityNotFoundException localActivityNotFoundException) {
                try {
                    Intent intent2 = new Intent("android.intent.action.VIEW",
                            android.net.Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent2);
                } catch (ActivityNotFoundException localActivityNotFoundException2) {
                    Toast.makeText(HomeActivity.this, "You don't have any app that can open this link", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Log.d("HomeActivity", "onCreate called");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Set status bar color to always match custom theme
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            TypedValue typedValue = new TypedValue();
            // With resolveRefs set to true, typedValue.data holds the resolved color value; the
            // status bar only uses it while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
            getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
            getWindow().setStatusBarColor(typedValue.data);
        }

        Log.d("HomeActivity", "initViews called");
        enabledKeyboardText = findViewById(R.id.textViewEnabledKeyboard);
        pressSelectKeyboardText = findViewById(R.id.textViewPressSelectKeyboard);
        rateUsText = findViewById(R.id.textViewRateUs);
        autoCompleteCheckBox = findViewById(R.id.chkAutoComplete);
        glideModeCheckBox = findViewById(R.id.chkGlideMode);
        dictionarySpinner = findViewById(R.id.spinnerDictionary);

        // Set stored dictionary spinner value in App Preferences as default on startup
        KeyboardSettings keyboardSettings = new KeyboardSettings(this, 1);
        Log.d("HomeActivity", "Loaded preferences");
        // --- Default logic ---
        String dictionaryType = PreferenceManager.getDefaultSharedPreferences(keyboardSettings.context).getString("pref_dictionary_type", "Roman");
        Log.d("MyNordetraPref", "getDictionaryType: " + dictionaryType);
        if (dictionaryType == null || !dictionaryType.equalsIgnoreCase("Roman")) {
            keyboardSettings.setDictionaryType("Roman");
            dictionaryType = "Roman";
        }
        autoCompleteCheckBox.setChecked(keyboardSettings.isAutoCompleteEnabled());
        glideModeCheckBox.setChecked(keyboardSettings.isGlideModeEnabled());
        // Each toggle is saved right away; the listener is attached after setChecked so the stored
        // value is not written back on start.
        glideModeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            keyboardSettings.setGlideModeEnabled(isChecked);
        });
        // Dwell Time EditText
        int defaultDwell = 300;
        int dwell = keyboardSettings.getDwellTime();
        // A stored value of zero or less is shown as 300 ms; it is only displayed, not saved.
        if (dwell <= 0) dwell = defaultDwell;
        EditText editDwellTime = findViewById(R.id.editTextDwellTime);
        TextView textDwellTimeValue = findViewById(R.id.textDwellTimeValue);
        editDwellTime.setText(String.valueOf(dwell));
        textDwellTimeValue.setText("ms");
        // The watcher is attached after setText, so filling in the initial value does not reach
        // KeyboardSettings; only edits by the user do.
        editDwellTime.addTextChangedListener(new DwellTimeWatcher(keyboardSettings));
        // Keyboard height
        int defaultKbHeightPercent = PreferenceManager.getDefaultSharedPreferences(keyboardSettings.context).getInt("pref_keyboard_height", 50);
        Log.d("MyNordetraPref", "getKeyboardHeightPercent: " + defaultKbHeightPercent);
        
        // Load dictionary preference
        boolean isRomanDefault = dictionaryType.equalsIgnoreCase("Roman");
        dictionarySpinner.setSelection(isRomanDefault ? 1 : 0);
        dictionarySpinner.setOnItemSelectedListener(new DictionarySelectionListener(keyboardSettings));
        // --- End default logic ---
        enabledKeyboardText.setText(isKeyboardEnabled() ? R.string.lbl_keyboard_enabled : R.string.lbl_enable_keyboard);
        updateEnabledTextColor();
        updateDefaultKeyboardText();
        Log.d("HomeActivity", "UI initialized");
        enabledKeyboardText.setOnClickListener(this);
        pressSelectKeyboardText.setOnClickListener(this);
        autoCompleteCheckBox.setOnCheckedChangeListener(autoCompleteListener);
        rateUsText.setOnClickListener(this);
        Log.d("HomeActivity", "Listeners set");
        Log.d("HomeActivity", "setupToolbar called");
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // The action bar is taken from the toolbar installed on the line above, which is what
        // makes it non-null here.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Set custom title text
        if (toolbar != null) {
            TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(R.string.lbl_how_to_install);
        }

        // Handle window insets for the root layout
        ConstraintLayout rootLayout = findViewById(R.id.root_layout);
        // RootInsetsListener receives the window insets applied to the root layout.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new RootInsetsListener());
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Log.d("HomeActivity", "onOptionsItemSelected: itemId=" + item.getItemId());
        int id = item.getItemId();
        // android.R.id.home is the up arrow enabled in onCreate; it behaves like the back button.
        if (id == android.R.id.home) {
            Log.d("HomeActivity", "Home (back) pressed");
            onBackPressed();
            return true;
        }
        if (id == R.id.action_help) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Help & User Manual");
            // Html.fromHtml turns the markup into styled text with clickable link spans; entities
            // such as &gt; become plain characters.
            CharSequence message = Html.fromHtml(
                "For full instructions, see the User Manual in the app or contact support at <a href=\"mailto:help@support.example\">help@support.example</a>.<br><br>" +
                "Main steps:<br>" +
                "1. Enable Nordetra Keyboard in Settings &gt; System &gt; Languages &amp; input &gt; On-screen keyboard &gt; Manage keyboards.<br>" +
                "2. Enable Auto-suggestion : Show word suggestion as you type.<br>" +
                "3. Dictionary : Choose the script(Roman/Nordetra) for suggestions.<br>" +
                "4. Enable Always Caps On : Keep all letters capitalized while typing.<br>" +
                "5. Dwell Time : Adjust the dwell time for glide typing.<br>" +
                "6. Set Nordetra Keyboard as default.<br>" +
                "7. For more help, see the User Manual or Installation Manual in the app folder."
            );
            builder.setMessage(message);
            builder.setPositiveButton("OK", null);
            AlertDialog dialog = builder.create();
            dialog.show();
            // The message TextView is looked up after show(), once the dialog's content is
            // installed; LinkMovementMethod makes the link spans respond to taps.
            TextView textView = dialog.findViewById(android.R.id.message);
            textView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
            return true;
        }
        if (id == R.id.action_troubleshoot) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Troubleshooting");
            CharSequence message = Html.fromHtml(
                "<b>Common Issues & Solutions</b><br><br>" +
                "<b>Keyboard not appearing?</b> Ensure Nordetra Keyboard is enabled and set as default in your device's input settings.<br>" +
                "<b>Cannot resize keyboard?</b> Some devices limit the minimum and maximum keyboard height for usability.<br>" +
                "<b>Glide typing not working?</b> Make sure Glide Mode is enabled in the app settings.<br>" +
                "<b>Newly added word not showing in suggestions?</b> Try restarting the app or device.<br><br>" +
                "For more help, see the <a href=\"mailto:team@feedback.example\">support email</a> or the <a href=\"file:///android_asset/NordetraKeyboard_UserManual.html\">User Manual</a>."
            );
            builder.setMessage(message);
            builder.setPositiveButton("OK", null);
            AlertDialog dialog = builder.create();
            dialog.show();
            TextView textView = dialog.findViewById(android.R.id.message);
            textView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
            return true;
        }
        // Items not handled here go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public final void updateDefaultKeyboardText() {
        // Get the default input method (IME ID)
        String defaultIme = android.provider.Settings.Secure.getString(
            getContentResolver(),
            android.provider.Settings.Secure.DEFAULT_INPUT_METHOD
        );
        // Get your app's package name
        String myPackage = getPackageName();
        // DEFAULT_INPUT_METHOD holds an id of the form package/service class, so a prefix match on
        // the package name detects that one of this app's services is the default; null means no
        // default is set.
        boolean isDefault = defaultIme != null && defaultIme.startsWith(myPackage);
        if (isDefault) {
            pressSelectKeyboardText.setText("\u2714 Is Now Default");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pressSelectKeyboardText.setTextColor(getResources().getColor(R.color.success_color, null));
            } else {
                pressSelectKeyboardText.setTextColor(getResources().getColor(R.color.success_color));
            }
        } else {
            pressSelectKeyboardText.setText(R.string.select_keyboard);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pressSelectKeyboardText.setTextColor(getResources().getColor(android.R.color.white, null));
            } else {
                pressSelectKeyboardText.setTextColor(getResources().getColor(android.R.color.white));
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("HomeActivity", "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Both labels are refreshed because the user may have enabled the keyboard or changed the
        // default while in the settings screen.
        if (requestCode == 1000) {
            enabledKeyboardText.setText(isKeyboardEnabled() ? R.string.lbl_keyboard_enabled : R.string.lbl_enable_keyboard);
            updateEnabledTextColor();
            updateDefaultKeyboardText();
        }
    }
}
