/*
 * Implements an on-screen keyboard as an Android input method that turns on-screen keys, swipes
 * and hardware keys into text on the current InputConnection. Typed letters collect in mLetters as
 * composing text. Each change runs updateCandidates, which queries a SQLite word table, filters
 * the rows in two normalization passes and hands the result to setSuggestions for the candidate
 * strip. A separator key, a picked suggestion or a moved cursor ends the word, and the top or
 * chosen suggestion goes to WordRules.learnWord under the dictionary type read from shared
 * preferences. The three LatinKeyboard layouts built in onInitializeInterface are shared by
 * onCreateInputView, onStartInput and the shift and mode-change keys.
 */
package com.nordetra.android.softkeyboard12;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.MetaKeyKeyListener;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import compat.ResourceCompat;

import database.BaseDbHelper;

import java.util.ArrayList;

import settings.KeyboardSettings;

import ui.CandidateView;
import ui.InsetsListener;
import ui.LatinKeyboard;

import viewcompat.InsetsCompat;

import words.WordDatabaseHelper;
import words.WordRules;

/**
 * Acts as its own OnKeyboardActionListener, so key codes, text keys and swipes from the keyboard
 * view all arrive at onKey, onText and the swipe callbacks of this same object.
 */
public class SoftKeyboard extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener {
    private static final String TAG = "SoftKeyboard";

    public static final int DEFAULT_FLAG = 0;

    private static final int AppVersionVal = 1;

    /**
     * Set in onCreate and read in onStartInputView to fetch the current subtype for the space key.
     */
    public InputMethodManager mInputMethodManager;
    public LatinKeyboardView mInputView;
    public CandidateView mCandidateView;
    /**
     * The editor's completions, stored by onDisplayCompletions while mCompletionOn is set.
     * pickSuggestionManually indexes this array directly. onStartInput resets it to null.
     */
    public CompletionInfo[] mCompletions;

    /**
     * mLetters mirrors the editor's composing text for typed letters. mSwipeLetters holds a swiped
     * word and is read only while mSwipeEngaged is set.
     */
    public final StringBuilder mLetters = new StringBuilder();
    public final StringBuilder mSwipeLetters = new StringBuilder();

    public boolean mSwipeEngaged = false; // This flag is set during an ongoing swipe
    /**
     * Set in onStartInput, true only for text fields that are not password, email, URI, filter or
     * auto-complete fields. It decides whether characters compose in mLetters or are committed at
     * once, and whether hardware keys are translated here.
     */
    public boolean mPredictionOn;
    /**
     * True unless the settings report a hardware keyboard; auto-complete fields instead use
     * isFullscreenMode(). When set, pickSuggestionManually and swipeRight prefer the editor's
     * completions.
     */
    public boolean mCompletionOn;
    /**
     * Loaded once in onCreate; updateShiftState reads the pref_auto_caps preference directly
     * rather than this field.
     */
    public boolean mAutoCaps = true;

    /**
     * Separator characters from resources with the dash forms removed, so hyphenated words keep
     * composing instead of being split.
     */
    public String mWordSeparators;

    /**
     * Hardware meta-key state threaded through MetaKeyKeyListener in translateKeyDown and onKeyUp.
     * onStartInput resets it to 0 only when the input is not restarting.
     */
    public long mMetaState;

    public LatinKeyboard mSymbolsKeyboard;
    public LatinKeyboard mSymbolsShiftKeyboard;
    public LatinKeyboard mQwertyKeyboard;
    /**
     * Chosen in onStartInput from the field's input class and applied to the view in
     * onStartInputView. onFinishInput sets it back to the qwerty layout.
     */
    public LatinKeyboard mCurKeyboard;
    /**
     * Width from getMaxWidth that onInitializeInterface compares against; an unchanged width skips
     * rebuilding the layouts.
     */
    public int mLastDisplayWidth;
    /**
     * Raw list holding only Strings, as built by updateCandidates. Its positions match the
     * candidate strip for pickSuggestionManually, and entry 0 is what saveWordToDb learns.
     */
    public ArrayList mSuggestions;
    public int mSwipeTimeout = 300;
    public KeyboardSettings mSettings;
    /**
     * One-shot shift on the qwerty layout. handleShift toggles it, and onKey clears it after
     * uppercasing one character.
     */
    public boolean mShifted = false;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate called");
        super.onCreate();
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The dash forms are stripped from the separator set so they stay inside words. For
        // example, a resource value of " .,-" becomes " .,".
        mWordSeparators = getResources()
                .getString(R.string.word_separators)
                .replace("-", "")
                .replace("\u2010", "") // hyphen
                .replace("\u2011", "") // non-breaking hyphen
                .replace("\u2012", "") // figure dash
                .replace("\u2013", "") // en dash
                .replace("\u2014", "") // em dash
                .replace("\u2212", "") // minus sign
                .replace("\u2043", "") // hyphen bullet
                .replace("\u00AD", "");
        // Auto-caps and swipe timeout are read only here, so these two fields keep their values
        // for the life of the service.
        mSettings = new KeyboardSettings(getApplicationContext(), AppVersionVal);
        mAutoCaps = mSettings.getAutoCaps();
        mSwipeTimeout = mSettings.getSwipeTimeout();
    }

    public static String normalizeDashes(String input) {
        if (input == null) return null;
        return input
                .replace('-', '\u2011')  // normal hyphen-minus -> non-breaking hyphen
                .replace('\u2010', '\u2011')
                .replace('\u2012', '\u2011')
                .replace('\u2013', '\u2011')
                .replace('\u2014', '\u2011')
                .replace('\u2212', '\u2011')
                .replace('\u2043', '\u2011')
                .replace('\u00AD', '\u2011')
                .replace("\u02C8", "")   // ˈ
                .replace("\u02CC", "")   // ˌ
                .replace("\u00B4", "");  // ´
    }

    /**
     * Commits mLetters as final text with the cursor after it, empties the buffer and refreshes
     * the strip. With no pending letters nothing happens, not even a candidates refresh.
     */
    public final void commitComposing(InputConnection ic) {
        if (mLetters.length() > 0) {
            ic.commitText(mLetters, 1);
            mLetters.setLength(0);
            updateCandidates();
        }
    }

    /**
     * Works on the composing buffer first and only falls back to a real delete key. Composing
     * "cat" becomes "ca" and is re-set as composing text. A single "c" is cleared by committing an
     * empty string over the composing region. An empty buffer sends a DEL press to the editor.
     * Shift state is refreshed in every case.
     */
    public final void handleBackspace() {
        Log.d(TAG, "handleBackspace called");
        int len = mLetters.length();

        if (len > 1) {
            // More than one char left → delete last char
            mLetters.delete(len - 1, len);
            InputConnection ic = getCurrentInputConnection();
            ic.setComposingText(mLetters, 1);
            updateCandidates(); // refresh suggestions for new partial word
        } else if (len > 0) {
            // Only one char left → clear it
            mLetters.setLength(0);
            InputConnection ic = getCurrentInputConnection();
            ic.commitText("", 0); // commit empty string to clear composing
            updateCandidates();
        } else {
            // Nothing left in buffer → fallback to delete key
            sendKeyPress(KeyEvent.KEYCODE_DEL);
        }

        updateShiftState(getCurrentInputEditorInfo());
    }

    /**
     * The dash codes are rejected first, so they never count as separators. Any other code is a
     * separator only if its char form appears in mWordSeparators. onKey calls this before checking
     * any special key code.
     */
    public final boolean isWordSeparator(int code) {
        if (code == '-' ||
                code == 8208 || // HYPHEN
                code == 8209 || // NON-BREAKING HYPHEN
                code == 8210 || // FIGURE DASH
                code == 8211 || // EN DASH
                code == 8212 || // EM DASH
                code == 8722 || // MINUS SIGN
                code == 8259 || // HYPHEN BULLET
                code == 173) { // SOFT HYPHEN
            return false;
        }
        return mWordSeparators.contains(String.valueOf((char) code));
    }

    /**
     * Sends a matching down and up event so the editor sees one complete key press.
     */
    public final void sendKeyPress(int keyEventCode) {
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
    }


    /**
     * A swiped word is committed directly rather than as composing text, followed by a space
     * unless its last character is a separator. mSwipeEngaged is cleared even when no word was
     * pending, so later updateCandidates calls read mLetters again.
     */
    public final void onSwipeEnd() {
        Log.d(TAG, "onSwipeEnd called");
        if (mSwipeEngaged) {
            if (mSwipeLetters.length() > 0) {
                String word = mSwipeLetters.toString();
                Log.d(TAG, "Swipe word: " + word);
                getCurrentInputConnection().commitText(word, 1);

                int len = word.length();
                if (len > 0 && !isWordSeparator(word.charAt(len - 1))) {
                    getCurrentInputConnection().commitText(" ", 1);
                }

                mSwipeLetters.setLength(0);
                updateCandidates();
            }
        }
        mSwipeEngaged = false;
    }

    /**
     * With mCompletionOn set, index 0 comes from the editor's completions if any were received;
     * otherwise pickSuggestionManually falls back to mSuggestions.
     */
    @Override
    public void swipeRight() {
        if (mCompletionOn) {
            pickSuggestionManually(0);
        }
    }

    /**
     * A left swipe behaves exactly like the delete key.
     */
    @Override
    public void swipeLeft() {
        handleBackspace();
    }

    /**
     * A downward swipe commits any pending word and hides the keyboard.
     */
    @Override
    public void swipeDown() {
        handleClose();
    }

    /**
     * Required by OnKeyboardActionListener; upward swipes, presses and releases have no effect
     * here.
     */
    @Override
    public void swipeUp() {
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    /**
     * Takes one of two sources. In completion mode with an in-range index, the editor's
     * CompletionInfo is committed and the strip is reset in place. Otherwise the word from
     * mSuggestions is committed with a trailing space, learned into the word store, and the
     * composing buffer and strip are cleared. Out-of-range indices do nothing.
     */
    public final void pickSuggestionManually(int index) {
        Log.d(TAG, "pickSuggestionManually: index=" + index);
        if (mCompletionOn && mCompletions != null && index >= 0
                && index < mCompletions.length) {
            CompletionInfo ci = mCompletions[index];
            getCurrentInputConnection().commitCompletion(ci);
            CandidateView candidateView = mCandidateView;
            if (candidateView != null) {
                Log.d("CandidateView", "clear called");
                // Same reset as the start of setSuggestions: empty list, no selection, no touch
                // position, then a redraw.
                candidateView.mSuggestions = CandidateView.EMPTY_LIST;
                candidateView.mSelectedIndex = -1;
                candidateView.mTouchX = -1;
                candidateView.invalidate();
            }
            updateShiftState(getCurrentInputEditorInfo());
        } else if (mSuggestions != null && index >= 0 && index < mSuggestions.size()) {
            String suggestion = (String) mSuggestions.get(index);
            // commitText replaces the active composing region, so the typed prefix is not
            // duplicated. Composing "hel" and picking "hello" leaves "hello " in the field.
            getCurrentInputConnection().commitText(suggestion + " ", 1);

            Context appContext = getApplicationContext();
            Log.d("MyNordetraPref", "Constructor called");
            // The dictionary type defaults to "Roman" and is compared ignoring case. A Roman type
            // passes the word as learnWord's second argument with flag true; any other type passes
            // it as the first argument with flag false.
            String dictionaryType = PreferenceManager.getDefaultSharedPreferences(appContext)
                    .getString("pref_dictionary_type", "Roman");
            Log.d("MyNordetraPref", "getDictionaryType: " + dictionaryType);
            boolean roman = dictionaryType.equalsIgnoreCase("Roman");

            String finalWord = suggestion.trim();

            if (roman) {
                WordRules.learnWord(null, finalWord, true);
            } else {
                WordRules.learnWord(finalWord, null, false);
            }

            mLetters.setLength(0);
            updateCandidates();
        }
    }

    /**
     * Learns only entry 0 of mSuggestions. After updateCandidates, that is the raw typed word when
     * no dictionary row normalizes to it, and otherwise the first matching dictionary row. It is
     * called before a separator commits the word and from onUpdateSelection. Argument order
     * follows pickSuggestionManually.
     */
    public final void saveWordToDb() {
        Log.d(TAG, "saveWordToDb called");
        if (mSuggestions == null || mSuggestions.isEmpty()) return;

        String firstSuggestion = (String) mSuggestions.get(0);
        // Only save suggestions with length > 1
        if (firstSuggestion.trim().length() <= 1) return;

        Context appContext = getApplicationContext();
        Log.d("MyNordetraPref", "Constructor called");
        String dictionaryType = PreferenceManager.getDefaultSharedPreferences(appContext)
                .getString("pref_dictionary_type", "Roman");
        Log.d("MyNordetraPref", "getDictionaryType: " + dictionaryType);
        boolean roman = dictionaryType.equalsIgnoreCase("Roman");
        WordRules.learnWord(
                roman ? null : firstSuggestion.trim(),
                roman ? firstSuggestion.trim() : null,
                roman
        );
    }

    /**
     * The strip is shown when there is a non-empty list or the extract view is visible, since &&
     * binds tighter than ||. The view is always reset first, then given a copy of at most 32
     * entries, so later changes to the caller's list do not reach it. For example, 40 suggestions
     * show only the first 32. The completions flag is stored as mTypedWordValid, and scrolling
     * returns to the start.
     */
    public final void setSuggestions(ArrayList suggestions, boolean completions) {
        Log.d(TAG, "setSuggestions called: suggestions=" + suggestions);
        setCandidatesViewShown(suggestions != null && suggestions.size() > 0 || isExtractViewShown());
        CandidateView candidateView = mCandidateView;
        if (candidateView != null) {
            Log.d("CandidateView", "setSuggestions called with: " + suggestions);

            // Always clear previous suggestions first, even if suggestions == null
            Log.d("CandidateView", "clear called");
            candidateView.mSuggestions = CandidateView.EMPTY_LIST;
            candidateView.mSelectedIndex = -1;
            candidateView.mTouchX = -1;
            candidateView.invalidate();

            if (suggestions != null) {
                // Limit to max slots
                int maxSlots = 32;
                if (suggestions.size() > maxSlots) {
                    candidateView.mSuggestions = new ArrayList(suggestions.subList(0, maxSlots));
                } else {
                    candidateView.mSuggestions = new ArrayList(suggestions);
                }
            }
            Log.d("CandidateView", "setSuggestions: " + candidateView.mSuggestions);
            candidateView.mTypedWordValid = completions;
            candidateView.scrollTo(0, 0);
            candidateView.mTargetScrollX = 0;
            candidateView.invalidate();
            candidateView.requestLayout();
        }
    }

    /**
     * Rebuilds the suggestion list for the current composing word. An ongoing swipe word in
     * mSwipeLetters takes precedence over mLetters. An empty word clears the strip and leaves
     * mSuggestions as an empty list, never null.
     */
    public final void updateCandidates() {
        Log.d(TAG, "[DEBUG] updateCandidates called");

        String composingText = (mSwipeEngaged && mSwipeLetters.length() > 0)
                ? mSwipeLetters.toString()
                : mLetters.toString();

        Log.d(TAG, "[DEBUG] Composing text: '" + composingText + "'");

        // An empty word stores an empty list and passes null, which hides the strip unless the
        // extract view is shown.
        if (composingText.length() == 0) {
            mSuggestions = new ArrayList<>();
            setSuggestions(null, false);
            return;
        }

        Context appContext = getApplicationContext();
        Log.d("MyNordetraPref", "Constructor called");
        String dictionaryType = PreferenceManager.getDefaultSharedPreferences(appContext)
                .getString("pref_dictionary_type", "Roman");
        Log.d("MyNordetraPref", "getDictionaryType: " + dictionaryType);
        // A Roman dictionary type reads the C_ENGLISH column; any other type reads the other word
        // column.
        boolean useEnglish = dictionaryType.equalsIgnoreCase("Roman");
        Log.d(TAG, "[DEBUG] useEnglish: " + useEnglish);

        // Two normalizations are kept apart. normalizedInput, the dash form, drives the second
        // filter. searchTerm, passed through WordRules.normalize, drives the SQL prefix and the
        // first filter.
        String normalizedInput = normalizeDashes(composingText.toLowerCase());
        Log.d(TAG, "[DEBUG] Normalized input: '" + normalizedInput + "'");

        String searchTerm = composingText.toLowerCase();
        Log.d("Word", "[DEBUG] getAllWordsMatches called. useEnglish=" + useEnglish
                + ", like='" + searchTerm + "'");

        // Load dictionary words whose normalized form shares the first characters of the input
        BaseDbHelper dbHelper = new WordDatabaseHelper(this);
        ArrayList<String> dictionaryWords = new ArrayList<>();
        // Only the column name is concatenated into the SQL text, and it is one of two fixed
        // names; the prefix pattern is bound as a parameter.
        String column = useEnglish ? "C_ENGLISH" : "C_NORDETRA";
        String normalizedSearch = WordRules.normalize(searchTerm.toLowerCase());
        String prefix;
        // Only the first one or two characters of the WordRules.normalize form are used in SQL, as
        // a coarse filter. The exact prefix match is done in Java below. If WordRules.normalize
        // returns an empty string, the query takes the first 500 rows unfiltered.
        if (normalizedSearch.length() >= 2) {
            prefix = normalizedSearch.substring(0, 2);
        } else if (normalizedSearch.length() == 1) {
            prefix = normalizedSearch.substring(0, 1);
        } else {
            prefix = "";
        }
        String query;
        String[] queryArgs;
        if (!prefix.isEmpty()) {
            // At most 500 rows reach the Java filters, so matches beyond them are never suggested.
            // COLLATE NOCASE makes the LIKE prefix ignore ASCII case. A normalized input starting
            // "he" binds the pattern "he%".
            query = "SELECT " + column + ", normalized FROM EKA_WORD_TABLE WHERE normalized LIKE ?"
                    + " COLLATE NOCASE LIMIT 500";
            queryArgs = new String[] {prefix + "%"};
        } else {
            query = "SELECT " + column + ", normalized FROM EKA_WORD_TABLE LIMIT 500";
            queryArgs = null;
        }
        Log.d("Word", "[DEBUG] SQL Query: " + query);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, queryArgs);
        // The cursor and database are closed even if reading a row throws.
        try {
            if (cursor.moveToFirst()) {
                do {
                    String word = cursor.getString(0);
                    Log.d("Word", "[DEBUG] Found word: " + word + " | normalized: " + cursor.getString(1));
                    // Null or empty column values are skipped, so the first filter only sees real
                    // words.
                    if (word != null && !word.isEmpty()) {
                        dictionaryWords.add(word);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            db.close();
        }

        // Filter results using normalized form
        ArrayList<String> filteredList = new ArrayList<>();
        Log.d("Word", "[DEBUG] Normalized input: '" + normalizedSearch + "'");

        int logged = 0;
        for (String str : dictionaryWords) {
            String normalizedStr = WordRules.normalize(str.toLowerCase());

            // Only the first ten candidates are logged, to bound log output per keystroke.
            if (logged < 10) {
                Log.d("Word", "[DEBUG] Candidate: '" + str + "' | Normalized: '" + normalizedStr + "'");
                logged++;
            }

            // This keeps only rows whose WordRules.normalize form starts with the full
            // WordRules.normalize form of the input, not just the two-character SQL prefix.
            if (normalizedStr.startsWith(normalizedSearch)) {
                filteredList.add(str);
            }
        }

        // Ensure just-typed word is at top
        if (searchTerm.length() > 0) {
            String typedWord = composingText;
            boolean found = false;
            for (String s : filteredList) {
                // The match uses WordRules.normalize equality, so a dictionary spelling that
                // normalizes the same as the input suppresses the raw typed word.
                if (WordRules.normalize(s.toLowerCase()).equals(normalizedSearch)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Inserting at index 0 makes the typed word the entry that saveWordToDb learns.
                filteredList.add(0, typedWord);
                Log.d("Word", "[DEBUG] Added just-typed word to suggestions: '" + typedWord + "'");
            }
        }

        Log.d("Word", "[DEBUG] Final filteredList: " + filteredList);
        Log.d(TAG, "[DEBUG] dictionaryDataList: " + filteredList);

        // Keep only words whose dash-normalized form starts with the normalized input
        ArrayList<String> suggestionWords = new ArrayList<>();
        for (String word : filteredList) {
            String normalizedWord = normalizeDashes(word.toLowerCase());
            Log.d(TAG, "[DEBUG] Candidate: '" + word + "' | Normalized: '" + normalizedWord + "'");
            if (normalizedWord.startsWith(normalizedInput)) {
                suggestionWords.add(word);
            }
        }

        Log.d(TAG, "[DEBUG] Final suggestionWordsList: " + suggestionWords);

        // Fallback: if no suggestions found, add the raw typed text
        if (suggestionWords.isEmpty()) {
            String trimmed = composingText.trim();
            // The raw, untrimmed text is added only if it holds a character matched by \w; a
            // composing word of only punctuation leaves the list empty.
            if (!trimmed.isEmpty() && trimmed.matches(".*\\w.*")) {
                suggestionWords.add(composingText);
            }
        }

        // The stored list and the one passed on are the same object; setSuggestions copies it for
        // the view.
        mSuggestions = suggestionWords;
        setSuggestions(mSuggestions, true);
    }


    /**
     * While pref_auto_caps is on, which is the default, nothing changes. With it off, an editor
     * present and the qwerty layout showing, the view's shift is turned off. mShifted is left as
     * it is.
     */
    public final void updateShiftState(EditorInfo attr) {
        Log.d("MyNordetraPref", "Constructor called");
        boolean isAutoCapsValue = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("pref_auto_caps", true);
        Log.d("MyNordetraPref", "isAutoCapsValue: " + isAutoCapsValue);
        // Shift is only reset here while auto-caps is off
        if (isAutoCapsValue) return;

        final LatinKeyboardView keyboardView = mInputView;
        if (attr != null
                && keyboardView != null && mQwertyKeyboard == keyboardView.getKeyboard()) {
            // Only do special capitalization if the field isn't empty
            EditorInfo currentInfo = getCurrentInputEditorInfo();
            if (currentInfo != null && currentInfo.inputType != InputType.TYPE_NULL) {
                getCurrentInputConnection().getCursorCapsMode(attr.inputType);
            }

            // Disable automatic shift
            keyboardView.setShifted(false);
        }
    }

    /**
     * The pending word is committed before hiding so it is not lost. closing() then dismisses any
     * popup the keyboard view still shows.
     */
    private void handleClose() {
        Log.d(TAG, "handleClose called");
        commitComposing(getCurrentInputConnection());
        requestHideSelf(0);
        mInputView.closing();
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

        Log.d(TAG, "onKey: primaryCode=" + primaryCode);

        // Separator path: the typed word is saved and the pending word committed first, then the
        // separator itself is sent.
        if (isWordSeparator(primaryCode)) {
            // The word is saved before the commit, while mSuggestions still describes the word
            // being ended.
            saveWordToDb();
            if (mLetters.length() > 0) {
                commitComposing(getCurrentInputConnection());
                mLetters.setLength(0);
            }
            // Handle separator
            if (primaryCode == '\n') {
                sendKeyPress(KeyEvent.KEYCODE_ENTER);
            } else if (primaryCode >= '0' && primaryCode <= '9') {
                // Digits go out as key events. For example, '7' (55) minus '0' (48) is 7, and
                // KEYCODE_0 plus 7 is KEYCODE_7.
                sendKeyPress(primaryCode - '0' + KeyEvent.KEYCODE_0);
            } else {
                // Any other separator is committed as its character.
                getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
            }

            updateShiftState(getCurrentInputEditorInfo());
            // mLetters is empty by now, so this clears the strip.
            updateCandidates();
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            handleBackspace();
        } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            handleShift();
        } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            // Handle Close button
            handleClose();
        } else if (primaryCode == -102) {
            // Key code -102 opens the system keyboard picker dialog.
            InputMethodManager imm =
                    (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
            imm.showInputMethodPicker(); // Opens keyboard selection dialog
        } else if (primaryCode == -100) {
            // No action for this key
        } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && mInputView != null) {
            // Keyboard switch action
            Keyboard currentKeyboard = mInputView.getKeyboard();
            Keyboard nextKeyboard;

            // Toggle between symbol and main keyboard
            if (currentKeyboard == mSymbolsKeyboard || currentKeyboard == mSymbolsShiftKeyboard) {
                nextKeyboard = mQwertyKeyboard;
            } else {
                nextKeyboard = mSymbolsKeyboard;
            }

            mInputView.setKeyboard(nextKeyboard);

            if (nextKeyboard == mSymbolsKeyboard) {
                nextKeyboard.setShifted(false);
            }
        } else {
            Log.d(TAG, "handleCharacter: primaryCode=" + primaryCode);

            // A character is uppercased when the view is shifted or the one-shot mShifted is set.
            // Only mShifted is cleared afterwards, so a shift set on the view some other way stays
            // on.
            if (isInputViewShown() && (mInputView.isShifted() || mShifted)) {
                primaryCode = Character.toUpperCase(primaryCode);
                if (mShifted) {
                    mShifted = false;
                    mInputView.setShifted(mShifted);
                }
            }
            // Handle character
            mSwipeEngaged = false;
            mSwipeLetters.setLength(0);

            // In prediction mode the character joins the composing word and the strip is
            // refreshed. Otherwise it is committed at once and the strip is hidden.
            if (mPredictionOn) {
                mLetters.append((char) primaryCode);
                getCurrentInputConnection().setComposingText(mLetters, 1);
                updateShiftState(getCurrentInputEditorInfo());
                updateCandidates();
                if (mLetters.length() > 0) {
                    setCandidatesViewShown(true);
                }
            } else {
                getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
                setCandidatesViewShown(false);
            }
        }
    }


    @Override
    public void onText(CharSequence text) {
        Log.d(TAG, "onText: " + text);
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;

        // The batch edit groups committing the pending word and the new text, so the editor
        // applies them together.
        ic.beginBatchEdit();

        if (mLetters.length() > 0) {
            commitComposing(ic);
        }

        ic.commitText(text, 0); // commit non-composing text
        ic.endBatchEdit();

        updateShiftState(getCurrentInputEditorInfo());
    }


    /**
     * On qwerty, shift toggles mShifted and the view together. On the symbols layouts, shift swaps
     * between the plain and shifted symbol layouts. On any other layout nothing happens.
     */
    private void handleShift() {
        Log.d(TAG, "handleShift called");
        if (mInputView == null) return;

        Keyboard current = mInputView.getKeyboard();

        // QWERTY toggle
        if (mQwertyKeyboard == current) {
            if (mShifted) {
                mShifted = false;
                mInputView.setShifted(false);
            } else {
                mShifted = true;
                mInputView.setShifted(true);
            }
        }
        // Symbols toggle
        else if (current == mSymbolsKeyboard) {
            mSymbolsKeyboard.setShifted(true);
            mInputView.setKeyboard(mSymbolsShiftKeyboard);
            mSymbolsShiftKeyboard.setShifted(true);
        }
        // Shifted Symbols back to normal symbols
        else if (current == mSymbolsShiftKeyboard) {
            mSymbolsShiftKeyboard.setShifted(false);
            mInputView.setKeyboard(mSymbolsKeyboard);
            mSymbolsKeyboard.setShifted(false);
        }
    }

    @Override
    public void onInitializeInterface() {
        // The first call, before any layout exists, always builds. Later calls rebuild only when
        // getMaxWidth differs from mLastDisplayWidth.
        if (mQwertyKeyboard != null) {
            // Configuration changes can happen after the keyboard gets recreated,
            // so we need to be able to re-build the keyboards if the available
            // space has changed.
            int displayWidth = getMaxWidth();
            if (displayWidth == mLastDisplayWidth) return;
            mLastDisplayWidth = displayWidth;
        }
        mQwertyKeyboard = new LatinKeyboard(this, R.xml.qwerty);
        mSymbolsKeyboard = new LatinKeyboard(this, R.xml.symbols);
        mSymbolsShiftKeyboard = new LatinKeyboard(this, R.xml.symbols_shift);
    }

    /**
     * A fresh view is inflated on each call, with this service as its listener and key previews
     * off. It starts on the qwerty layout built in onInitializeInterface. The insets listener is
     * installed only on Lollipop and later.
     */
    @Override
    public View onCreateInputView() {
        // Inflate keyboard view
        View view = getLayoutInflater().inflate(R.layout.input, null);
        mInputView = view.findViewById(R.id.keyboard);
        mInputView.setOnKeyboardActionListener(this);
        mInputView.setKeyboard(mQwertyKeyboard);
        mInputView.setPreviewEnabled(false);
        mInputView.setService(this);
        // Apply shift state logic
        updateShiftState(getCurrentInputEditorInfo());

        // Install the window insets listener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            InsetsCompat.setOnApplyWindowInsetsListener(
                    mInputView,
                    new InsetsListener()
            );
        }

        return view;
    }

    /**
     * The CandidateView is created in code and added to the words container of the inflated
     * layout, filling its width. The reference kept in mCandidateView is what setSuggestions and
     * pickSuggestionManually update.
     */
    @Override
    public View onCreateCandidatesView() {
        View view = ((LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.custom_candidate_view, null);
        ViewGroup words = view.findViewById(R.id.words);
        mCandidateView = new CandidateView(this);
        mCandidateView.setService(this);
        mCandidateView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        words.addView(mCandidateView);
        return view;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        Log.d(TAG, "onStartInput called: restarting=" + restarting);
        super.onStartInput(attribute, restarting);

        // Reset all state
        mLetters.setLength(0);
        // With mLetters just emptied, this clears any suggestions from the previous field.
        updateCandidates();
        setCandidatesViewShown(true);

        if (!restarting) {
            mMetaState = 0;
        }

        mPredictionOn = false;
        mCompletionOn = !mSettings.isHardwareKeyboard(); // only if NOT a hardware keyboard
        mCompletions = null;

        // Set current keyboard and check for auto-caps
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_TEXT:
                mCurKeyboard = mQwertyKeyboard;
                mPredictionOn = true;

                int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    mPredictionOn = false;
                }

                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_URI
                        || variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
                    mPredictionOn = false;
                }

                // Auto-complete fields rely on the editor's completions instead of this keyboard's
                // prediction, and only while fullscreen.
                if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    mPredictionOn = false;
                    mCompletionOn = isFullscreenMode();
                }

                updateShiftState(attribute);
                break;

            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
            case InputType.TYPE_CLASS_PHONE:
                mCurKeyboard = mSymbolsKeyboard;
                break;

            default:
                mCurKeyboard = mQwertyKeyboard;
                updateShiftState(attribute);
                break;
        }

        // Customize Enter key icon/text based on IME options
        LatinKeyboard keyboard = mCurKeyboard;
        Resources res = getResources();
        int imeOptions = attribute.imeOptions;
        Log.d("LatinKeyboard", "setImeOptions called: options=" + imeOptions);
        String result;
        if (keyboard.mEnterKey == null) {
            result = "setImeOptions: mEnterKey is null";
        } else {
            // IME_FLAG_NO_ENTER_ACTION is kept in the mask, so a field with that flag set never
            // equals an action constant. For example, GO plus that flag falls to the default
            // return icon.
            int action = imeOptions & (EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_MASK_ACTION);
            Log.d("LatinKeyboard", "setImeOptions: action=" + action);
            Keyboard.Key enterKey = keyboard.mEnterKey;
            switch (action) {
                case EditorInfo.IME_ACTION_GO:
                    // GO, SEND and NEXT show a text label with no icon; SEARCH and the default
                    // show an icon with no label.
                    enterKey.iconPreview = null;
                    enterKey.icon = null;
                    enterKey.label = res.getText(R.string.label_go_key);
                    result = "setImeOptions: GO";
                    break;
                case EditorInfo.IME_ACTION_SEARCH:
                    enterKey.icon = ResourceCompat.getDrawable(keyboard.mContext, R.drawable.sym_keyboard_search);
                    enterKey.label = null;
                    result = "setImeOptions: SEARCH";
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    enterKey.iconPreview = null;
                    enterKey.icon = null;
                    enterKey.label = res.getText(R.string.label_send_key);
                    result = "setImeOptions: SEND";
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    enterKey.iconPreview = null;
                    enterKey.icon = null;
                    enterKey.label = res.getText(R.string.label_next_key);
                    result = "setImeOptions: NEXT";
                    break;
                default:
                    enterKey.icon = ResourceCompat.getDrawable(keyboard.mContext, R.drawable.sym_keyboard_return);
                    enterKey.label = null;
                    result = "setImeOptions: DEFAULT";
                    break;
            }
        }
        Log.d("LatinKeyboard", result);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The InputMethodService already takes care of the back
                // key for us, to dismiss the input method if it is shown.
                // However, our keyboard could be showing a pop-up window
                // that back should dismiss, so we first allow it to do that.
                if (event.getRepeatCount() == 0 && mInputView != null) {
                    if (mInputView.handleBack()) {
                        return true;
                    }
                }
                break;

            // Delete is taken over only while a word is composing, routing through onKey to
            // handleBackspace. Otherwise the editor handles it.
            case KeyEvent.KEYCODE_DEL:
                // Special handling of the delete key
                if (mLetters.length() > 0) {
                    onKey(Keyboard.KEYCODE_DELETE, null);
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_ENTER:
                // Let the underlying text editor always handle these.
                return false;

            default:
                // Alt + Space types the word "ANDROID"
                if (keyCode == KeyEvent.KEYCODE_SPACE && (event.getMetaState() & KeyEvent.META_ALT_ON) != 0) {
                    InputConnection ic = getCurrentInputConnection();
                    if (ic != null) {
                        ic.clearMetaKeyStates(KeyEvent.META_ALT_ON);
                        sendKeyPress(KeyEvent.KEYCODE_A);
                        sendKeyPress(KeyEvent.KEYCODE_N);
                        sendKeyPress(KeyEvent.KEYCODE_D);
                        sendKeyPress(KeyEvent.KEYCODE_R);
                        sendKeyPress(KeyEvent.KEYCODE_O);
                        sendKeyPress(KeyEvent.KEYCODE_I);
                        sendKeyPress(KeyEvent.KEYCODE_D);
                        return true;
                    }
                }
                // The translated character is handed to onKey, which has handled the event
                if (mPredictionOn && translateKeyDown(keyCode, event)) {
                    return true;
                }
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // If we want to do transformations on text being entered with a hard
        // keyboard, we need to process the up events to update the meta key
        // state we are tracking.
        if (mPredictionOn) {
            // Only prediction mode tracks meta state, matching translateKeyDown, which runs only
            // then.
            mMetaState = MetaKeyKeyListener.handleKeyUp(mMetaState, keyCode, event);
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onComputeInsets(Insets insets) {
        super.onComputeInsets(insets);

        // Outside fullscreen, the content inset is moved up to the visible top, so the
        // application's content area ends above the candidate strip as well as the keyboard.
        if (!isFullscreenMode()) {
            insets.contentTopInsets = insets.visibleTopInsets;
        }
    }

    private boolean translateKeyDown(int keyCode, KeyEvent event) {
        // The meta state is updated for this key, used to resolve the character, then adjusted so
        // one-shot modifiers clear after the press. A result of 0 means no character, and the key
        // goes to default handling.
        mMetaState = MetaKeyKeyListener.handleKeyDown(mMetaState, keyCode, event);
        int i = event.getUnicodeChar(MetaKeyKeyListener.getMetaState(mMetaState));
        mMetaState = MetaKeyKeyListener.adjustMetaAfterKeypress(mMetaState);
        InputConnection ic = getCurrentInputConnection();
        if (i == 0 || ic == null) {
            return false;
        }

        // A dead accent key reports the combining bit; masking leaves the accent code itself,
        // which is appended like a letter.
        if ((i & KeyCharacterMap.COMBINING_ACCENT) != 0) {
            i = i & KeyCharacterMap.COMBINING_ACCENT_MASK;
        }

        // If the last composing character is an accent that the platform combines with this one,
        // the accent is removed from mLetters and the combined character is used instead.
        if (mLetters.length() > 0) {
            char accent = mLetters.charAt(mLetters.length() - 1);
            int composed = KeyEvent.getDeadChar(accent, i);

            if (composed != 0) {
                i = composed;
                mLetters.setLength(mLetters.length() - 1);
            }
        }
        // The character goes through onKey, so separators, shift and composing apply exactly as
        // for on-screen keys.
        onKey(i, null);
        return true;
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        Log.d(TAG, "onStartInputView called: restarting=" + restarting);
        super.onStartInputView(attribute, restarting);
        // A new input view replaces the old one on every start. mCurKeyboard from onStartInput
        // then overrides the qwerty layout set during creation.
        setInputView(onCreateInputView());
        mInputView.setKeyboard(mCurKeyboard);
        mInputView.closing();
        final InputMethodSubtype subtype = mInputMethodManager.getCurrentInputMethodSubtype();
        // The current subtype is shown on the space key, and the candidate strip is made visible
        // for the new field.
        mInputView.setSubtypeOnSpaceKey(subtype);
        setCandidatesViewShown(true);
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
        Log.d(TAG, "onCurrentInputMethodSubtypeChanged called");
        // Defensive null check
        if (mInputView != null) {
            // Only the space-key label changes; the layouts stay as built.
            mInputView.setSubtypeOnSpaceKey(subtype);
        } else {
            Log.w(TAG, "mInputView is null in onCurrentInputMethodSubtypeChanged");
        }
    }

    @Override
    public void onFinishInput() {
        Log.d(TAG, "onFinishInput called");
        super.onFinishInput();
        // The composing word is discarded here, not committed. The strip is cleared and hidden,
        // and the next field starts from the qwerty layout.
        mLetters.setLength(0);
        updateCandidates();
        setCandidatesViewShown(false);

        mCurKeyboard = mQwertyKeyboard;
        if (mInputView != null) {
            mInputView.closing();
        }

    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        // Ignored unless completion mode is on. The array is kept for pickSuggestionManually, and
        // its texts are shown with null entries skipped.
        if (mCompletionOn) {
            mCompletions = completions;
            if (completions == null) {
                setSuggestions(null, false);
                return;
            }

            ArrayList<String> stringList = new ArrayList<>();
            for (int i = 0; i < completions.length; i++) {
                CompletionInfo ci = completions[i];
                if (ci != null) stringList.add(ci.getText().toString());
            }
            setSuggestions(stringList, true);
        }
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                  int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        Log.d(TAG, "onUpdateSelection: oldSelStart=" + oldSelStart + ", newSelStart=" + newSelStart);
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);
        // If the current selection in the text view changes, we should
        // clear whatever candidate text we have.
        if (mLetters.length() > 0 && (newSelStart != candidatesEnd
                || newSelEnd != candidatesEnd)) {
            mLetters.setLength(0);
            updateCandidates();
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
        } else {
            // With no composing word but suggestions still present, entry 0 is learned before the
            // strip is hidden.
            if (mLetters == null || mLetters.length() > 0) {
                return;
            }
            if (mSuggestions == null || mSuggestions.size() < 1) {
                return;
            }
            saveWordToDb();
        }
        // Reached after the composing reset and after saveWordToDb; both hide the strip.
        setCandidatesViewShown(false);
    }
}
