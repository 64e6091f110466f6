/*
 * Draws a list of suggestion strings in one row and turns a touch into a pick. Each word takes its
 * text width plus X_GAP on both sides; onDraw and indexAt walk the list with that same width, so a
 * hit always matches what was drawn. Touches highlight the word under the finger, and ACTION_UP
 * hands its index to the service's pickSuggestionManually.
 */
package ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.nordetra.android.softkeyboard12.SoftKeyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggestion strip: the suggestions drawn left to right; a tap on one picks it.
 */
public class CandidateView extends View {
    /**
     * One list shared by every view as the default, so anything added to it would show in all of
     * them.
     */
    public static final List<String> EMPTY_LIST = new ArrayList<>();
    private static final int X_GAP = 20;

    public List<String> mSuggestions = EMPTY_LIST;
    /**
     * -1 means no word is highlighted.
     */
    public int mSelectedIndex = -1;
    /**
     * The last touch x in view coordinates, before any scroll is added.
     */
    public int mTouchX = -1;
    public boolean mTypedWordValid;
    public int mTargetScrollX;

    private SoftKeyboard mService;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CandidateView(Context context) {
        super(context);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        setBackgroundColor(Color.DKGRAY);
    }

    public void setService(SoftKeyboard service) {
        mService = service;
    }

    private float wordWidth(int index) {
        // E.g. a word measuring 60 px takes 100 px.
        return mPaint.measureText(mSuggestions.get(index)) + 2 * X_GAP;
    }

    /**
     * The index of the suggestion drawn at x, or -1 past the last one.
     */
    private int indexAt(float x) {
        // E.g. widths 100 and 80: x 50 gives 0, x 150 gives 1, x 200 gives -1; an empty list
        // always gives -1.
        float left = 0;
        for (int i = 0; i < mSuggestions.size(); i++) {
            left += wordWidth(i);
            if (x < left) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is twice the text size; width comes from the parent only when it measures
        // exactly, otherwise it resolves to 0.
        int height = (int) (mPaint.getTextSize() * 2);
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = 0;
        // Centres the text vertically since ascent is negative; e.g. height 40, ascent -14,
        // descent 4 gives baseline 25, so the glyphs span 11 to 29.
        float y = (getHeight() - mPaint.ascent() - mPaint.descent()) / 2;
        for (int i = 0; i < mSuggestions.size(); i++) {
            mPaint.setColor(i == mSelectedIndex ? Color.CYAN : Color.WHITE);
            canvas.drawText(mSuggestions.get(i), x + X_GAP, y, mPaint);
            x += wordWidth(i);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouchX = (int) event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Adding getScrollX moves to content coordinates, so a scrolled strip still hits
                // the right word.
                mSelectedIndex = indexAt(event.getX() + getScrollX());
                break;
            case MotionEvent.ACTION_UP:
                int index = indexAt(event.getX() + getScrollX());
                // The highlight is cleared before the pick; a lift past the last word or with no
                // service picks nothing.
                mSelectedIndex = -1;
                if (index >= 0 && mService != null) {
                    mService.pickSuggestionManually(index);
                }
                break;
            default:
                // Cancel and any other action drop the highlight.
                mSelectedIndex = -1;
        }
        invalidate();
        // Every touch is consumed, so the strip never passes one on.
        return true;
    }
}
