/*
 * Maps a spinner position to a dictionary type string and saves it at once through
 * KeyboardSettings; position 0 picks the first type and every other position the second.
 */
package ui;

import android.view.View;
import android.widget.AdapterView;

import settings.KeyboardSettings;

/**
 * Saves the dictionary spinner's choice: item 0 is Nordetra, item 1 Roman.
 */
public class DictionarySelectionListener implements AdapterView.OnItemSelectedListener {
    private final KeyboardSettings settings;

    public DictionarySelectionListener(KeyboardSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        settings.setDictionaryType(position == 0 ? "Nordetra" : "Roman");
    }

    /**
     * Leaves the saved type unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
