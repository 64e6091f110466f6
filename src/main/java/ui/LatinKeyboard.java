/*
 * Builds a Keyboard from an XML layout and, as each key is parsed, remembers the key whose first
 * code is 10 in mEnterKey.
 */
package ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

/**
 * A keyboard layout that keeps its enter key (code 10), whose label or icon follows the field.
 */
public class LatinKeyboard extends Keyboard {
    public Context mContext;
    public Key mEnterKey;

    public LatinKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
        // Set only after super returns; createKeyFromXml runs inside the superclass constructor,
        // so mContext is still null there.
        mContext = context;
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        Key key = super.createKeyFromXml(res, parent, x, y, parser);
        // With several such keys the last one parsed wins; with none, mEnterKey stays null.
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;
    }
}
