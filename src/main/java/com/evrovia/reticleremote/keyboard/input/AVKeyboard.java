/*
 * Models an on-screen keyboard as rows of keys and computes every key's size and position. The
 * keys come either from an XML layout resource or from a plain string of characters. After
 * construction, setup() must be called: it loads the icons, parses the layout, numbers keys and
 * rows, and computes the widths. onLayoutChanged() reruns only the width pass. The keyboard also
 * tracks shift and alt state, sets the enter key for the editor's action, and draws the space
 * bar's language name and auto-completion indicator. isInside corrects touches using the space-bar
 * drag, preferred-letter frequencies and nearby keys. The context, display size and key gap are
 * static, so every instance shares them.
 */
package com.evrovia.reticleremote.keyboard.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.evrovia.reticleremote.R;
import com.evrovia.reticleremote.keyboard.view.AVKeyboardView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>Represents an on-screen keyboard made of rows of {@link AVKey}s.</p> <p>It tracks the "Shift" and "Alt" key states, the
 * space bar language switching and the auto-completion indicator.</p> <p>It also corrects touch positions so that touches
 * are matched to the intended keys.</p>
 *
 * @see AVKeyboardView
 */
public class AVKeyboard {
    // when shift key pressed is no longer on
    private static final int SHIFT_OFF = 0;
    // shift key is on
    private static final int SHIFT_ON = 1;
    // shift key is locked on
    private static final int SHIFT_LOCKED = 2;
    // how much gap between keys by default in pixels
    private static int KEY_GAP = 40;
    private static final int IMAGE_PADDING = 20;
    private static final int MAX_KEY_WIDTH = 60;
    /**
     * Fraction of the space key width that a horizontal drag must reach before
     * getLanguageChangeDirection reports a direction; a 500 px space bar needs a drag of 400 px.
     */
    private static final float SPACEBAR_DRAG_THRESHOLD = 0.8f;
    /**
     * Used in isInside when the touched key is itself a preferred letter. A neighbour overrides it
     * only if its centre lies within this fraction of the neighbour's width and its frequency is
     * more than three times higher.
     */
    private static final float OVERLAP_PERCENTAGE_LOW_PROB = 0.70f;
    /**
     * Used in isInside when the touched key gives no match. A preferred neighbour wins if its
     * centre lies within this fraction of its width, so a 100 px key accepts touches up to 84 px
     * from its centre.
     */
    private static final float OVERLAP_PERCENTAGE_HIGH_PROB = 0.85f;
    /**
     * Width of the auto-completion indicator as a percentage of the space bar width; a 400 px bar
     * gets a 320 px indicator.
     */
    private static final int SPACE_LED_LENGTH_PERCENT = 80;
    /**
     * Multiplied by the default key width and then squared to give mProximityThreshold. It is
     * static and not final, so changing it affects keyboards created later.
     */
    protected static float SEARCH_DISTANCE = 1.8f;
    private static final String TAG = "AVKeyboard";
    private static final String TAG_KEYBOARD = "Keyboard";
    private static final String TAG_ROW = "Row";
    private static final String TAG_KEY = "Key";
    /**
     * Static and overwritten by each constructor, so all keyboards use the context of the most
     * recently created one. The static helpers getTextWidth and layoutSpaceBar read it for the
     * screen density.
     */
    public static Context mContext;
    private static final int OPACITY_FULLY_OPAQUE = 255;
    /**
     * Pixels added to the touch y before hit-testing the space key; loaded from a dimension
     * resource in setup().
     */
    private static int sSpacebarVerticalCorrection;
    /**
     * In layoutSpaceBar, if fitting the full language name would shrink the text below this share
     * of its theme size, the short language code is shown instead.
     */
    private static final float MINIMUM_SCALE_OF_LANGUAGE_NAME = 0.8f;
    /**
     * Text baseline and arrow bottom on the space bar, as a fraction of the bar's height.
     */
    private static final float SPACEBAR_LANGUAGE_BASELINE = 0.6f;
    /**
     * The sliding language preview is at least this fraction of getMinWidth() wide, even when the
     * space key is narrower.
     */
    private static final float SPACEBAR_POPUP_MIN_RATIO = 0.4f;
    private boolean debugging = false;
    private boolean debug_width = false;
    /**
     * Refreshed by the constructor and again by setKeyWidths from the current window metrics;
     * shared by all instances.
     */
    protected static int displayWidth;
    protected static int displayHeight;
    private Resources mRes;
    /**
     * Layout resource parsed by setup(); both constructors store it, but only setup() reads it.
     */
    protected int xmlLayoutResId;
    /**
     * setupKeyboard drops rows whose nonzero mode differs from this value; rows with mode 0 are
     * kept in every mode.
     */
    protected int mKeyboardMode;
    // Default horizontal gap between keys
    protected int defaultHorizontalGap;
    // Default key width
    protected int defaultWidth;
    // Default key vertical gap from one row to another
    protected int defaultVerticalGap;
    // Override default height (with non-zero value)
    protected int defaultHeight;
    // Maximum height of the keyboard
    protected int totalHeight;
    // Maximum width of the keyboard
    protected int totalWidth;
    // Rows of the keyboard
    protected List<KeyRow> rows = new ArrayList<KeyRow>();
    // List of the keys
    protected List<AVKey> keys = new ArrayList<AVKey>();
    // Keys that can be held down Examples include SHIFT, ALT, etc.
    protected List<AVKey> modifierKeys = new ArrayList<AVKey>();
    // padding variables
    protected int paddingLeft;
    /**
     * Together with paddingLeft and paddingBottom, these are read by setupKeyboard and
     * setKeyWidths. Values set after setup() take effect only on the next onLayoutChanged().
     */
    protected int paddingTop;
    protected int paddingRight;
    protected int paddingBottom;
    // row and key will be dependent on which key/row they are currently on. 0 indicates top left-hand key
    protected int currentKeyIndex = 0;
    /**
     * These current-position fields are only stored and returned through their accessors; this
     * class's layout code does not read them.
     */
    protected int currentRowIndex = 0;
    protected int currentKeyColumnIndex = 0;
    // This is useful for when a keyboard contains only one type of text AND it is an IME (input method). It allows
    // an InputMethodService or Activity class to know which type of keyboard is being used.
    protected IKeyConstants.KeyboardType keyboardType = IKeyConstants.KeyboardType.NORMAL_QWERTY;
    // The maximum key width, mostly for a display label
    protected int maxKeyWidth = MAX_KEY_WIDTH;
    // When set, the keys are widened so the rows fill the display width.
    protected boolean fillWidth = true;
    // Squared distance within which a key counts as near a touch
    protected int mProximityThreshold;
    // The index of the key that is to be treated as the shift key
    protected int mShiftKeyIndex = -1;
    /**
     * Sizes both hint arrays. Slot i holds the key and the icon for digit i.
     */
    private int NUMBER_HINT_COUNT = 10;
    private AVKey mSpaceKey;
    private AVKey mAltKey;
    private AVKey m123Key;
    private CharSequence m123Label;
    private AVKey mShiftKey;
    private AVKey mVoiceKey;
    private AVKey mDotCom;
    private AVKey mEnterKey;
    private AVKey mAltPunctuationKey;
    /**
     * Filled by setupKeys with keys whose popup characters begin or end with a digit, indexed by
     * that digit.
     */
    private AVKey[] mNumberHintKeys = new AVKey[NUMBER_HINT_COUNT];
    private Drawable[] mNumberHintIcons = new Drawable[NUMBER_HINT_COUNT];
    /**
     * One of SHIFT_OFF, SHIFT_ON or SHIFT_LOCKED; changed only by setShiftLocked and setShifted.
     */
    private int mShiftState = SHIFT_OFF;
    // Arrow keys
    private AVKey topArrow;
    private AVKey bottomArrow;
    private AVKey leftArrow;
    private AVKey rightArrow;
    private Drawable mShiftLockIcon, mShiftOnIcon, mShiftLockPreviewIcon, m123MicIcon, m123MicPreviewIcon,
            mMicIcon, mMicPreviewIcon, mButtonArrowLeftIcon, mButtonArrowRightIcon;
    private Drawable mSpaceIcon, mSpacePreviewIcon, mSpaceAutoCompletionIndicator, mHintIcon;
    private Drawable mShiftIcon;
    private boolean mIsAlphaKeyboard;
    private boolean mHasVoiceButton;
    private boolean mVoiceEnabled;
    private boolean mIsBlackSym;
    private LanguageSwitcher mLanguageSwitcher;
    private Locale mLocale;
    /**
     * Touch x at which the current space-bar drag began; each drag offset is measured from here.
     */
    private int mSpaceDragStartX;
    /**
     * Latest drag offset in pixels, positive to the right. keyReleased resets it to 0 and
     * getLanguageChangeDirection reads it.
     */
    private int mSpaceDragLastDiff;
    /**
     * True from the first touch inside the space key, when more than one locale is available,
     * until keyReleased. While it is true, isInside accepts any point for the space key and
     * rejects keys that reach its final check.
     */
    private boolean mCurrentlyInSpace;
    private SlidingLocaleDrawable mSlidingLocaleIcon;
    /**
     * Position of the space key in keys, as found by indexOf at the moment setup() runs; -1 if
     * none is found there.
     */
    private int[] mSpaceKeyIndexArray;
    /**
     * Frequency per key code, set by setPreferredLetters. A positive entry marks a probable
     * letter. While null, isInside skips touch correction.
     */
    private int[] mPrefLetterFrequencies;
    /**
     * Key code chosen by isInside for the touch at mPrefLetterX/mPrefLetterY; 0 means no choice
     * has been made yet.
     */
    private int mPrefLetter;
    private int mPrefLetterX;
    private int mPrefLetterY;
    /**
     * Horizontal distance of the best candidate found so far; Integer.MAX_VALUE when there is
     * none.
     */
    private int mPrefDistance;

    /**
     * Creates a keyboard from the given xml key layout file.
     *
     * @param context          the current application or service context
     * @param xmlLayoutResId   the resource file that contains the keyboard layout and keys.
     * @param modeId           keyboard mode identifier
     * @param fillWidth        The style flag used to enable padding to fill the keyboard's width. This allows one to use a smaller
     *                         width for XML layout design, but have the key width proportionally grow to fill up the full screen
     *                         width.
     */
    public AVKeyboard(Context context, int xmlLayoutResId, int modeId, boolean fillWidth) {
        this.xmlLayoutResId = xmlLayoutResId;
        mContext = context;
        mKeyboardMode = modeId;
        mRes = context.getResources();
        this.fillWidth = fillWidth;
        // The display size goes into static fields, so creating any keyboard changes the size seen
        // by all others.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;

        Log.v(TAG, "keyboard's display metrics:" + dm);

        defaultHorizontalGap = 0;
        // Defaults come from the display width: on a 1080 px wide screen, keys are 108 px wide
        // and, with defaultHeight set equal, 108 px tall.
        defaultWidth = displayWidth / 10;
        defaultVerticalGap = 0;
        defaultHeight = defaultWidth;
        // With the defaults, 108 * 1.8 = 194.4 is truncated to 194 and squared to 37636.
        // getNearestKeys compares squared distances against this value, so no square root is
        // needed.
        mProximityThreshold = (int) (defaultWidth * SEARCH_DISTANCE);
        // Square it for comparison
        mProximityThreshold = mProximityThreshold * mProximityThreshold;
        Log.d(TAG, "mProximityThreshold: " + mProximityThreshold + " defaultWidth: " + defaultWidth);
    }

    /**
     * Creates a keyboard from the given xml key layout file. Uses mode 0 and fills the display width.
     *
     * @param context        the current application or service context
     * @param xmlLayoutResId the resource file that contains the keyboard layout and keys.
     */
    public AVKeyboard(Context context, int xmlLayoutResId) {
        // Mode 0 keeps only rows that declare no mode or mode 0. fillWidth true lets setKeyWidths
        // stretch keys across the display.
        this(context, xmlLayoutResId, 0, true);
    }

    /**
     * <p>Creates a keyboard from the list of characters specified in 'characters', with a 'Delete' key appended if
     * 'addDelete' is set to true. When a line reaches 'columns' keys or the display width, the next key wraps to a new
     * line.</p>
     *
     * @param context             the current application or service context
     * @param layoutTemplateResId the layout resource stored for this keyboard
     * @param columns             the number of columns for this keyboard; if 'columns' == -1, infinite columns will be made. Else,
     *                            the columns in the resulting layout where characters are processed will not be greater than this
     *                            value
     * @param width               the desired width for the keys in this keyboard
     * @param height              the desired height for the keys in this keyboard
     * @param fillWidth           flag determining whether this layout should expand to fill the width of the screen
     * @param addDelete           flag to add a 'Delete' key to the keyboard layout
     * @param characters          the string of characters or symbols to display
     */
    public AVKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int width,
                      int height, boolean fillWidth, boolean addDelete) {
        // Delegating first gives the defaults from the display size; the wrapping check below
        // relies on defaultWidth and defaultHeight.
        this(context, layoutTemplateResId);
        int x = 0;
        int y = 0;
        int column = 0;
        totalWidth = 0;
        int keyIndex = 0;
        this.fillWidth = fillWidth;
        // A single row holds every key, even after wrapping. Only the key's y changes, so
        // setKeyWidths later treats them all as one row.
        KeyRow row = new KeyRow(this);
        row.rowHeight = height;
        row.rowWidth = width;
        row.defaultHeight = height;
        row.defaultWidth = width;
        row.defaultHorizontalGap = defaultHorizontalGap;
        row.verticalGap = defaultVerticalGap;
        row.rowEdgeFlags = IKeyConstants.EDGE_TOP | IKeyConstants.EDGE_BOTTOM;
        rows.add(row);
        // A columns value of -1 means wrapping happens only when the display width is reached.
        final int maxColumns = columns == -1 ? Integer.MAX_VALUE : columns;
        for (int i = 0; i < characters.length(); i++) {
            char c = characters.charAt(i);
            // The wrap test uses defaultWidth (a tenth of the display), not the width argument,
            // and moves down by defaultHeight. With columns 3, the fourth character starts again
            // at x 0 one default height lower.
            if (column >= maxColumns || x + defaultWidth > displayWidth) {
                x = 0;
                y += defaultVerticalGap + defaultHeight;
                column = 0;
            }
            final AVKey key = new AVKey(row);
            row.addKey(key);
            key.x = x;
            key.y = y;
            key.width = width;
            key.height = height;
            key.widthSet = true;
            key.label = String.valueOf(c);
            // The key sends the character's own UTF-16 value as its code.
            key.codes = new int[]{c};
            key.setColIndex(column);
            key.setKeyIndex(keyIndex++);
            column++;
            // The static gap becomes a tenth of the display for every keyboard. With width 100 on
            // a 1080 px display, keys start at x 0, 208, 416 and so on.
            KEY_GAP = displayWidth / 10;
            x += key.width + KEY_GAP;
            keys.add(key);
            // totalWidth records the farthest x reached, including the gap after the last key.
            if (x > totalWidth) {
                totalWidth = x;
            }
        }
        if (addDelete) {
            // The delete code comes from an integer resource, so it matches whatever code the rest
            // of the app handles for deletion.
            int c = mContext.getResources().getInteger(R.integer.key_delete);
            if (column >= maxColumns || x + defaultWidth > displayWidth) {
                x = 0;
                y += defaultVerticalGap + defaultHeight;
                column = 0;
            }
            AVKey key = new AVKey(row);
            row.addKey(key);
            key.x = x;
            key.y = y;
            key.setIcon(mContext.getResources().getDrawable(R.drawable.delete_black));
            key.height = height;
            // The delete key takes its icon's intrinsic width instead of the width argument, so it
            // can differ from the character keys.
            key.width = key.getIconWidth();
            key.widthSet = true;
            key.setIconPreview(mContext.getResources().getDrawable(
                R.drawable.popup_delete_black));
            key.codes = new int[]{c};
            key.setColIndex(column);
            key.setKeyIndex(keyIndex++);
            column++;
            KEY_GAP = displayWidth / 10;
            x += key.width + KEY_GAP;
            keys.add(key);
            if (x > totalWidth) {
                totalWidth = x;
            }
        }
        // The height runs to the bottom of the last line: its top y plus one key height.
        totalHeight = y + height;
    }

    /**
     * Must run once after a constructor and before drawing or touch handling. The icons are loaded
     * first because setupKeyboard, through createKeyFromXml, gives the shift key mShiftIcon while
     * parsing. Layout parsing, then numbering and widths, follow in that order because each step
     * reads what the previous one built.
     */
    public void setup() {
        mShiftIcon = mRes.getDrawable(R.drawable.capslock);
        mShiftLockIcon = mRes.getDrawable(R.drawable.popup_capslock_on_white);
        mShiftOnIcon = mRes.getDrawable(R.drawable.popup_capslock_on_white);
        mShiftLockPreviewIcon = mRes.getDrawable(R.drawable.popup_capslock_off_black);
        // Preview drawables get bounds equal to their intrinsic size here, because a Drawable
        // draws nothing useful without bounds.
        setDefaultBounds(mShiftLockPreviewIcon);
        mSpaceIcon = mRes.getDrawable(R.drawable.space);
        mSpaceAutoCompletionIndicator = mRes.getDrawable(R.drawable.sym_keyboard_space_led);
        mSpacePreviewIcon = mRes.getDrawable(R.drawable.popup_space_black);
        mMicIcon = mRes.getDrawable(R.drawable.key_mic);
        mMicPreviewIcon = mRes.getDrawable(R.drawable.sym_keyboard_feedback_mic);
        setDefaultBounds(mMicPreviewIcon);
        mButtonArrowLeftIcon = mRes.getDrawable(R.drawable.sym_keyboard_language_arrows_left);
        mButtonArrowRightIcon = mRes.getDrawable(R.drawable.sym_keyboard_language_arrows_right);
        m123MicIcon = mRes.getDrawable(R.drawable.key_mic);
        m123MicPreviewIcon = mRes.getDrawable(R.drawable.sym_keyboard_feedback_123_mic);
        mHintIcon = mRes.getDrawable(R.drawable.hint_popup);
        setDefaultBounds(m123MicPreviewIcon);
        sSpacebarVerticalCorrection = mRes
            .getDimensionPixelOffset(R.dimen.spacebar_vertical_correction);
        // Index of the space key
        mSpaceKeyIndexArray = new int[] { indexOf(IKeyConstants.KEYCODE_SPACE) };
        initializeNumberHintResources(mContext);
        // setupKeyboard closes the parser itself, even after a parse error.
        setupKeyboard(mContext, mContext.getResources().getXml(xmlLayoutResId));
        // Must follow parsing: setupKeys fills rows from the parsed keys, and setKeyWidths
        // iterates those rows.
        setupKeys();
    }

    /**
     * Sets the keyboard type of the current {@link AVKeyboard} object
     *
     * @param keyboardType The {@link IKeyConstants.KeyboardType} of this keyboard, describing the format of the characters displayed
     */
    public void setKeyboardType(IKeyConstants.KeyboardType keyboardType) {
        this.keyboardType = keyboardType;
    }

    /**
     * Walks the keys in list order, assigning running key indices and per-row column indices. A
     * row is added to rows, with the next row index, the first time one of its keys appears. At
     * that point the column count restarts. For example, Q and W in one row followed by A and S in
     * the next give Q key 0 col 0, W key 1 col 1, A key 2 col 0 in row 1, and S key 3 col 1. The
     * character constructor has already added its row, so that row keeps its index unset here.
     */
    private void setupKeys() {
        int rowIndex = 0;
        int keyIndex = 0;
        int keyColumnIndex = 0;
        for (AVKey key : keys) {
            int hintNumber = -1;
            if (AVKeyboardView.isNumberAtLeftmostPopupChar(key)) {
                // Subtracting '0' turns a digit character into its value: '7' gives 7. The range
                // check below ensures only 0 to 9 are stored.
                hintNumber = key.popupCharacters.charAt(0) - '0';
            } else if (AVKeyboardView.isNumberAtRightmostPopupChar(key)) {
                hintNumber = key.popupCharacters.charAt(key.popupCharacters.length() - 1) - '0';
            }
            if (hintNumber >= 0 && hintNumber <= 9) {
                mNumberHintKeys[hintNumber] = key;
            }
            if (key != null) {
                if (!keys.contains(key)) {
                    keys.add(key);
                }
                KeyRow parent = key.getParent();
                if (rows.contains(parent)) {
                    key.setColIndex(keyColumnIndex);
                    key.setKeyIndex(keyIndex);
                    keyColumnIndex++;
                    keyIndex++;
                } else {
                    parent.setRowIndex(rowIndex);
                    rows.add(parent);
                    rowIndex++;
                    keyColumnIndex = 0;
                    key.setColIndex(keyColumnIndex);
                    key.setKeyIndex(keyIndex);
                    keyColumnIndex++;
                    keyIndex++;
                }
            }
        }
        // Widths are computed only after every row has been collected, because setKeyWidths works
        // row by row.
        setKeyWidths();
    }

    /**
     * Recomputes each key's width and x and each row's height and width, using the current window
     * size. Keys in a row fall into three groups: fixed width, unset width, and fractional width.
     * Fixed keys are summed first. Unset keys then get an equal share of what remains, capped at
     * maxKeyWidth. Fractional keys take a percentage of what is still left. With fillWidth, any
     * shortfall is spread over the non-fixed keys before x positions are assigned left to right.
     */
    private void setKeyWidths() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Reads live window metrics so that a rotation or resize followed by onLayoutChanged()
        // lays keys out for the new size.
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;
        displayWidth = screenWidth;
        displayHeight = screenHeight;
        // Space available to one row, excluding horizontal padding.
        int keyRowWidth = displayWidth - paddingLeft - paddingRight;
        totalWidth = 0;
        int totalRowHeight = 0;
        int verticalGap = 0;
        if (debug_width) {
            Log.d(TAG, "displayWidth: " + displayWidth + " displayHeight: " + displayHeight);
        }
        for (KeyRow row : rows) {
            row.setDisplayWidth(displayWidth);
            row.setDisplayHeight(displayHeight);
            int rowWidth = 0;
            int localizedRowWidth = 0; // Width left for the keys that don't have a fixed width set, in pixels
            int numKeysWithOutWidth = 0; // Number of keys that need to have their width set
            int dynamicMaxKeyWidth = 0;
            int keyWidth = 0;
            int rowHeight = 0;
            int rowGap = 0;
            Iterator<AVKey> iter = row.iterator();
            while (iter.hasNext()) {
                AVKey key = iter.next();
                // Every key gets a gap of one hundredth of the display width (10 px at 1080 px),
                // and rowGap counts it for every key in the row.
                KEY_GAP = displayWidth / 100;
                key.gap = KEY_GAP;
                rowGap += KEY_GAP;
                // Fixed keys are those with a set, non-fractional width. Their width plus gap is
                // reserved in both keyWidth and rowWidth.
                if (key.isWidthSet() && !key.isFractionalWidth()) {
                    keyWidth += key.width + KEY_GAP;
                    rowWidth += key.width + KEY_GAP;
                    if (debugging) {
                        Log.d(TAG, "Setting Fixed width for key: " + key.toString() + " to width: " + key.width);
                        Log.d(TAG, "setWidthKeysWidth: " + keyWidth);
                    }
                    // verticalGap is declared outside the row loop, so the first row that supplies
                    // one sets it for the final height calculation. rowHeight is reset for each
                    // row and taken from the first key examined.
                    if (verticalGap == 0) {
                        verticalGap = row.verticalGap;
                    }
                    if (rowHeight == 0) {
                        rowHeight = verticalGap + key.height;
                    }
                } else {
                    numKeysWithOutWidth++;
                }
            }
            // Example: keyRowWidth 1080, one fixed key of 200 (keyWidth 210) and ten keys in all
            // (rowGap 100) leave 1080 - 210 - 100 = 770. Fractional keys count among
            // numKeysWithOutWidth, so nine such keys each get a share of 85.
            localizedRowWidth = keyRowWidth - keyWidth - rowGap;
            if (numKeysWithOutWidth > 0) {
                dynamicMaxKeyWidth = localizedRowWidth / numKeysWithOutWidth;
            }
            // widthLeft shrinks as fillWidth sizes each key. Fractional keys in the next pass take
            // their percentage of whatever remains.
            int widthLeft = localizedRowWidth;
            if (debug_width) {
                Log.d(TAG, "Number of keys for this row: " + row.getRowSize());
                Log.d(TAG, "numKeysWithOutWidth: " + numKeysWithOutWidth);
                Log.d(TAG, "setWidthKeysWidth: " + keyWidth);
                Log.d(TAG, "widthDifference: " + localizedRowWidth);
                Log.d(TAG, "widthForKeysNotSet: " + dynamicMaxKeyWidth);
                Log.d(TAG, "gapAmount: " + rowGap);
            }
            iter = row.iterator();
            while (iter.hasNext()) {
                AVKey key = iter.next();
                if (!key.isWidthSet() && !key.isFractionalWidth()) {
                    if (fillWidth) {
                        // Icon keys get their icon width plus 20 px, capped at maxKeyWidth + 20: a
                        // 48 px icon gives 68 and a 100 px icon gives 80. The result is clamped to
                        // the remaining width and never goes negative.
                        if (key.icon != null) {
                            key.width = Math.min(maxKeyWidth + 20, 20 + key.getIconWidth());
                            if (widthLeft - key.width < 0) {
                                key.width = Math.max(widthLeft, 0);
                            }
                            widthLeft = widthLeft - key.width;
                            if (debug_width) {
                                Log.d(TAG, "Setting width based on ICON for key code: " + key.toString() + " width: " + key.width);
                                Log.d(TAG, "widthUsed: " + widthLeft + " getIconWidth: " + key.getIconWidth());
                            }
                        } else {
                            // Text keys take the smaller of maxKeyWidth and the equal share; with
                            // the example share of 85 and the default maximum of 60, each gets 60.
                            key.width = Math.min(maxKeyWidth, dynamicMaxKeyWidth);
                            widthLeft = widthLeft - key.width;
                            if (debug_width) {
                                Log.d(TAG, "Setting width for key: " + key.toString() + " based on max key width: " + key.width);
                                Log.d(TAG, "widthUsed: " + widthLeft);
                            }
                        }
                    } else {
                        // Without fillWidth, the same widths are computed but widthLeft is not
                        // reduced, so fractional keys later take percentages of the full remaining
                        // row width.
                        if (key.icon != null) {
                            key.width = Math.min(maxKeyWidth + 20, 20 + key.getIconWidth());
                            if (debug_width) {
                                Log.d(TAG, "Setting width based on ICON for key code: " + key.toString() + " width: " + key.width);
                            }
                        } else {
                            key.width = Math.min(maxKeyWidth, dynamicMaxKeyWidth);
                            if (debug_width) {
                                Log.d(TAG, "Setting width for key: " + key.toString() + " based on max key width: " + key.width);
                            }
                        }
                    }
                    KEY_GAP = displayWidth / 100;
                    rowWidth += key.width + KEY_GAP;
                }
                // Rows without fixed keys get their vertical gap and height here, from their first
                // key.
                if (verticalGap == 0) {
                    verticalGap = row.verticalGap;
                }
                if (rowHeight == 0) {
                    rowHeight = verticalGap + key.height;
                }
            }
            iter = row.iterator();
            while (iter.hasNext()) {
                AVKey key = iter.next();
                if (key.isFractionalWidth()) {
                    // fractionalWidth is a percentage. With widthLeft 500, a 50 key gets 250;
                    // under fillWidth, a second 50 key then gets 50% of the remaining 250, which
                    // is 125.
                    int fractionalWidth = (int) (widthLeft * key.fractionalWidth / 100.0f);
                    if (fillWidth) {
                        if (key.icon != null) {
                            // An icon key with a fractional width is never narrower than its icon
                            // plus 20 px.
                            key.width = Math.max(key.getIconWidth() + 20, fractionalWidth);
                            widthLeft = widthLeft - key.width;
                            if (debug_width) {
                                Log.d(TAG, "Setting fractional width based on ICON for key code: " + key.toString() + " width: " + key
                                    .width);
                                Log.d(TAG, "widthUsed: " + widthLeft + " getIconWidth: " + key.getIconWidth());
                            }
                        } else {
                            key.width = fractionalWidth;
                            widthLeft = widthLeft - key.width;
                            if (debug_width) {
                                Log.d(TAG, "Setting width for key: " + key.toString() + " based on max key width: " + key.width);
                                Log.d(TAG, "widthUsed: " + widthLeft);
                            }
                        }
                    } else {
                        if (key.icon != null) {
                            key.width = Math.max(key.getIconWidth() + 20, fractionalWidth);
                            if (debug_width) {
                                Log.d(TAG, "Setting fractional width based on ICON for key code: " + key.toString() + " width: "
                                    + key.width);
                            }
                        } else {
                            key.width = fractionalWidth;
                            if (debug_width) {
                                Log.d(TAG, "Setting fractional width for key: " + key.toString() + " based on max key width: "
                                    + key.width);
                            }
                        }
                    }
                    KEY_GAP = displayWidth / 100;
                    rowWidth += key.width + KEY_GAP;
                }
                if (verticalGap == 0) {
                    verticalGap = row.verticalGap;
                }
                if (rowHeight == 0) {
                    rowHeight = verticalGap + key.height;
                }
            }
            int x = paddingLeft;
            // Spread the unused row width over the keys without a fixed width.
            if (fillWidth && rowWidth < keyRowWidth) {
                int widthDiff = keyRowWidth - rowWidth;
                int widthForKeysNotSet = 0;
                if (numKeysWithOutWidth > 0) {
                    widthForKeysNotSet = widthDiff / numKeysWithOutWidth;
                }
                if (debug_width) {
                    Log.d(TAG, "Adding additional Width");
                    Log.d(TAG, "allKeysWidth: " + rowWidth);
                    Log.d(TAG, "widthDiff: " + widthDiff);
                    Log.d(TAG, "extraWidthForEachKey: " + widthForKeysNotSet);
                }
                iter = row.iterator();
                while (iter.hasNext()) {
                    AVKey key = iter.next();
                    if (!key.isWidthSet() || key.isFractionalWidth()) {
                        key.width = key.width + widthForKeysNotSet;
                    }
                }
            }
            row.setRowHeight(rowHeight);
            totalRowHeight += rowHeight;
            iter = row.iterator();
            // Keys are placed from the left padding, each advancing x by its width plus its gap.
            // The row width excludes the padding but includes the last key's gap.
            int currentRowWidth = 0;
            while (iter.hasNext()) {
                AVKey key = iter.next();
                key.x = x;
                int keyAndGapWidth = key.width + key.gap;
                x += keyAndGapWidth;
                currentRowWidth += keyAndGapWidth;
            }
            row.setRowWidth(currentRowWidth);
            if (currentRowWidth > totalWidth) {
                totalWidth = currentRowWidth;
            }
        }
        // Sums all row heights, removes one vertical gap and adds the vertical padding. For
        // example, four rows of 10 gap + 90 key give 400 - 10 = 390 plus padding.
        totalHeight = totalRowHeight - verticalGap + paddingTop + paddingBottom;
        Log.d(TAG, "totalWidth: " + totalWidth);
        Log.d(TAG, "totalHeight: " + totalHeight);
    }

    /**
     * Only the next setup() or onLayoutChanged() uses these values; calling this alone moves no
     * keys.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /**
     * <p>Given an inflated XML, it will perform the setting up of the row, key, and key padding sizes, etc.</p>
     *
     * @param context        The context this keyboard is running in.
     * @param parser         The XmlResourceParser of the XML file that defines this keyboard; it is
     *                       closed once read
     */
    protected void setupKeyboard(Context context, XmlResourceParser parser) {
        // Pull-parses the layout. Each Row start resets x to the left padding. Each Key end
        // advances x by that key's gap and width. Each Row end advances y by the row's vertical
        // gap and default height. Keys are appended to keys in document order and attached to
        // their row by createKeyFromXml; the rows are collected into rows later by setupKeys. The
        // inKey and inRow flags decide which element an end tag closes.
        int event;
        boolean inKey = false;
        boolean inRow = false;
        int x = 0;
        int row = 0;
        int y = paddingTop;
        AVKey key = null;
        KeyRow currentRow = null;
        Resources res = context.getResources();
        try {
            while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (event == XmlResourceParser.START_TAG) {
                    String tag = parser.getName();
                    if (TAG_ROW.equals(tag)) {
                        inRow = true;
                        x = paddingLeft;
                        currentRow = createRowFromXml(res, parser);
                        boolean skipRow = false;
                        // Mode 0 rows are kept for every keyboard mode. A row with another mode is
                        // kept only when it equals mKeyboardMode.
                        if (currentRow.mode != 0 && currentRow.mode != mKeyboardMode) {
                            skipRow = true;
                        } else {
                            skipRow = false;
                        }
                        if (skipRow) {
                            // skipToEndOfRow consumes the row's own end tag. Clearing inRow keeps
                            // the skipped row from advancing y.
                            skipToEndOfRow(parser);
                            inRow = false;
                        }
                    } else if (TAG_KEY.equals(tag)) {
                        inKey = true;
                        key = createKeyFromXml(res, currentRow, x, y, parser);
                        keys.add(key);
                        if (key.codes[0] == IKeyConstants.KEYCODE_SHIFT) {
                            // Remember the shift key and its index
                            mShiftKey = key;
                            // Relies on setup() having loaded mShiftIcon before parsing; otherwise
                            // the shift key would get a null icon.
                            mShiftKey.icon = mShiftIcon;
                            // The key was just appended, so size - 1 is its position in keys;
                            // enableShiftLock checks this value.
                            mShiftKeyIndex = keys.size() - 1;
                            modifierKeys.add(key);
                        } else if (key.codes[0] == IKeyConstants.KEYCODE_ALT) {
                            // The Alt key is tracked as a modifier too
                            modifierKeys.add(key);
                        }
                    } else if (TAG_KEYBOARD.equals(tag)) {
                        // These attributes replace the default key sizes, gaps and proximity
                        // threshold for everything parsed after the Keyboard start tag.
                        parseKeyboardAttributes(res, parser);
                    }
                } else if (event == XmlResourceParser.END_TAG) {
                    if (inKey) {
                        inKey = false;
                        x += key.gap + key.width;
                        if (x > totalWidth) {
                            totalWidth = x;
                        }
                    } else if (inRow) {
                        inRow = false;
                        y += currentRow.verticalGap;
                        y += currentRow.defaultHeight;
                        row++;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends parsing early. Keys read so far stay in keys, and the finally
            // block still closes the parser.
            Log.e(TAG, "Parse error:" + e);
            e.printStackTrace();
        } finally {
            parser.close();
        }
        // setupKeys later runs setKeyWidths, which replaces this height with one computed from the
        // row heights.
        totalHeight = y - defaultVerticalGap + paddingTop + paddingBottom;
    }

    /**
     * Reads events until the first Row end tag or the end of the document, leaving the parser just
     * past that row.
     */
    private void skipToEndOfRow(XmlResourceParser parser) throws XmlPullParserException, IOException {
        int event;
        while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
            if (event == XmlResourceParser.END_TAG && parser.getName().equals(TAG_ROW)) {
                break;
            }
        }
    }

    private void parseKeyboardAttributes(Resources res, XmlResourceParser parser) {
        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
        // Sizes may be given in dimension units or as fractions of the display. Absent values
        // default to a tenth of the display width for keys, 50 px for height, and 0 for both gaps.
        defaultWidth = getDimensionOrFraction(a, R.styleable.Keyboard_keyWidth, displayWidth, displayWidth / 10);
        defaultHeight = getDimensionOrFraction(a, R.styleable.Keyboard_keyHeight, displayHeight, 50);
        defaultHorizontalGap = getDimensionOrFraction(a, R.styleable.Keyboard_horizontalGap, displayWidth, 0);
        defaultVerticalGap = getDimensionOrFraction(a, R.styleable.Keyboard_verticalGap, displayHeight, 0);
        // The threshold is recomputed because the default key width may have just changed; it is
        // squared like the one in the constructor.
        mProximityThreshold = (int) (defaultWidth * SEARCH_DISTANCE);
        // Square it for comparison
        mProximityThreshold = mProximityThreshold * mProximityThreshold;
        // Recycling returns the TypedArray to the framework pool, so it must not be read after
        // this line.
        a.recycle();
    }

    /**
     * Returns the keyboard type of the current {@link AVKeyboard} object
     *
     * @return This keyboard's {@link IKeyConstants.KeyboardType}
     */
    public IKeyConstants.KeyboardType getKeyboardType() {
        return keyboardType;
    }

    /**
     * A dimension becomes a pixel offset. A fraction is applied to base and rounded: 10% with base
     * 1080 gives 108. A missing attribute or any other value type returns defValue.
     */
    protected static int getDimensionOrFraction(TypedArray a, int index, int base, int defValue) {
        TypedValue value = a.peekValue(index);
        if (value == null) {
            return defValue;
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return a.getDimensionPixelOffset(index, defValue);
        }
        if (value.type == TypedValue.TYPE_FRACTION) {
            return Math.round(a.getFraction(index, base, base, defValue));
        }
        return defValue;
    }

    /**
     * True only when the attribute exists and holds a fraction value.
     */
    protected static boolean isFraction(TypedArray a, int index) {
        TypedValue value = a.peekValue(index);
        if (value == null) {
            return false;
        }
        if (value.type == TypedValue.TYPE_FRACTION) {
            return true;
        }
        return false;
    }

    /**
     * Like getDimensionOrFraction, but returns the fraction of base without rounding, and ignores
     * dimension values.
     */
    protected static float getFraction(TypedArray a, int index, int base, float defValue) {
        TypedValue value = a.peekValue(index);
        if (value == null) {
            return defValue;
        }
        if (value.type == TypedValue.TYPE_FRACTION) {
            return a.getFraction(index, base, base, defValue);
        }
        return defValue;
    }

    /**
     * <p>Gets the minimum width of this keyboard.</p> <p>If 'fillWidth' is set to true, then this method will return the width
     * of the display, as this {@link AVKeyboard} is designed to expand to fit the entire width of the display, varying the
     * actual key widths.</p> <p>If 'fillWidth' is set to false, then it will return the total width of the widest
     * {@link KeyRow}.</p>
     */
    public int getMinWidth() {
        if (fillWidth) {
            return displayWidth;
        } else {
            return totalWidth;
        }
    }

    public int getHeight() {
        return totalHeight;
    }

    protected int getHorizontalGap() {
        return defaultHorizontalGap;
    }

    protected int getKeyHeight() {
        return defaultHeight;
    }

    protected int getKeyWidth() {
        return defaultWidth;
    }

    protected int getVerticalGap() {
        return defaultVerticalGap;
    }

    protected void setHorizontalGap(int gap) {
        defaultHorizontalGap = gap;
    }

    protected void setKeyHeight(int height) {
        defaultHeight = height;
    }

    protected void setKeyWidth(int width) {
        defaultWidth = width;
    }

    protected void setVerticalGap(int gap) {
        defaultVerticalGap = gap;
    }

    /**
     * Slot i holds the icon for digit i, matching the mNumberHintKeys slot that
     * updateNumberHintKeys pairs it with.
     */
    private void initializeNumberHintResources(Context context) {
        Resources r = context.getResources();
        mNumberHintIcons[0] = r.getDrawable(R.drawable.keyboard_hint_0);
        mNumberHintIcons[1] = r.getDrawable(R.drawable.keyboard_hint_1);
        mNumberHintIcons[2] = r.getDrawable(R.drawable.keyboard_hint_2);
        mNumberHintIcons[3] = r.getDrawable(R.drawable.keyboard_hint_3);
        mNumberHintIcons[4] = r.getDrawable(R.drawable.keyboard_hint_4);
        mNumberHintIcons[5] = r.getDrawable(R.drawable.keyboard_hint_5);
        mNumberHintIcons[6] = r.getDrawable(R.drawable.keyboard_hint_6);
        mNumberHintIcons[7] = r.getDrawable(R.drawable.keyboard_hint_7);
        mNumberHintIcons[8] = r.getDrawable(R.drawable.keyboard_hint_8);
        mNumberHintIcons[9] = r.getDrawable(R.drawable.keyboard_hint_9);
    }

    /**
     * Reruns only the width and position pass with the current window size and padding; the XML is
     * not parsed again.
     */
    public void onLayoutChanged() {
        setKeyWidths();
    }

    /**
     * Creates a key from the current XML node, adds it to its row and remembers it if it is one of the special keys.
     */
    protected AVKey createKeyFromXml(Resources res, KeyRow parent, int x, int y, XmlResourceParser parser) {
        // Every parsed key must have at least one code, because codes[0] is read below and in
        // setupKeyboard.
        AVKey key = new AVKey(res, parent, x, y, parser);
        Log.d(TAG, "AVKeyboard: Key. Key Code: " + key.codes[0] + " Label: " + key.label);
        if (key.icon != null) {
            Log.d(TAG, "AVKeyboard: Icon width:  keycode: " + key.codes[0] + " width: " + key.width + " height: " + key.height
                + " Image width: " + key.icon.getIntrinsicWidth() + " height: " + key.icon.getIntrinsicHeight());
        }
        parent.addKey(key);
        // Stores the special keys for later updates. If two keys share a code, the later one
        // replaces the earlier reference. The shift key also gets shift lock enabled here.
        switch (key.codes[0]) {
            case IKeyConstants.KEYCODE_ENTER:
                mEnterKey = key;
                break;
            case IKeyConstants.KEYCODE_SPACE:
                mSpaceKey = key;
                break;
            case IKeyConstants.KEYCODE_ALT_PUNCTUATION:
                mAltPunctuationKey = key;
                break;
            case IKeyConstants.KEYCODE_DOT_COM:
                mDotCom = key;
                break;
            case IKeyConstants.KEYCODE_ALT:
                mAltKey = key;
                break;
            case IKeyConstants.KEYCODE_MODE_CHANGE:
                m123Key = key;
                m123Label = key.label;
                break;
            case IKeyConstants.KEYCODE_SHIFT:
                mShiftKey = key;
                mShiftKey.icon = mShiftIcon;
                mShiftKey.enableShiftLock();
                break;
            case IKeyConstants.KEYCODE_VOICE:
                mVoiceKey = key;
                mHasVoiceButton = true;
                break;
            case IKeyConstants.KEYCODE_UP_ARROW:
                topArrow = key;
                break;
            case IKeyConstants.KEYCODE_DOWN_ARROW:
                bottomArrow = key;
                break;
            case IKeyConstants.KEYCODE_LEFT_ARROW:
                leftArrow = key;
                break;
            case IKeyConstants.KEYCODE_RIGHT_ARROW:
                rightArrow = key;
                break;
        }
        return key;
    }

    /**
     * Creates a row from the current XML node. This method can be overridden to provide your own custom Row.
     *
     * @param res    Resources used to help create this row
     * @param parser XmlPullParser parser pointing to the Row node being created
     */
    protected KeyRow createRowFromXml(Resources res, XmlResourceParser parser) {
        return new KeyRow(res, this, parser);
    }

    /**
     * Returns the KeyRow at this index, otherwise null will be returned if this row does not exist.
     *
     * @param rowIndex The index of the KeyRow to return
     *
     * @return KeyRow object
     */
    public KeyRow getRow(int rowIndex) {
        if (rowIndex >= 0 && rowIndex < rows.size()) {
            return rows.get(rowIndex);
        }
        return null;
    }

    /**
     * Returns the live list, so changes by the caller also change this keyboard's keys.
     */
    public List<AVKey> getAVKeys() {
        return keys;
    }

    /**
     * Copies into a new array on each call, so the caller can modify the array without changing
     * the keyboard.
     */
    public AVKey[] getKeyArray() {
        return keys.toArray(new AVKey[keys.size()]);
    }

    public int getRowCount() {
        return rows.size();
    }

    public AVKey getAltKey() {
        return mAltKey;
    }

    public AVKey getShiftKey() {
        return mShiftKey;
    }

    public AVKey getEnterKey() {
        return mEnterKey;
    }

    public AVKey getAltPunctuationKey() {
        return mAltPunctuationKey;
    }

    /**
     * Replaces the key's content with a one-character label whose character becomes its code. The
     * popup, icon and preview are cleared so the label shows. label must be non-empty.
     */
    private void setKeyValues(AVKey key, String label, int popupResId) {
        key.label = label;
        key.codes = new int[] { label.charAt(0) };
        key.popupResId = 0;
        key.icon = null;
        key.iconPreview = null;
    }

    /**
     * Reconfigures the enter key for the editor's IME options; does nothing if the layout had no
     * enter key.
     */
    public void setImeOptions(Resources res, int options) {
        if (mEnterKey != null) {
            // Reset some of the rarely used attributes.
            mEnterKey.popupCharacters = null;
            mEnterKey.popupResId = 0;
            mEnterKey.text = null;
            // The no-enter-action flag is masked together with the action bits. A value such as
            // IME_ACTION_SEARCH with that flag set therefore matches no case and falls to the
            // plain return icon.
            switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
                case EditorInfo.IME_ACTION_GO:
                    mEnterKey.iconPreview = null;
                    mEnterKey.icon = null;
                    mEnterKey.label = res.getText(R.string.label_go_key);
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    mEnterKey.iconPreview = null;
                    mEnterKey.icon = null;
                    mEnterKey.label = res.getText(R.string.label_next_key);
                    break;
                case EditorInfo.IME_ACTION_SEARCH:
                    mEnterKey.iconPreview = res.getDrawable(R.drawable.sym_keyboard_feedback_search);
                    // The icon variant follows mIsBlackSym, which is set by setColorOfSymbolIcons.
                    mEnterKey.icon = res.getDrawable(mIsBlackSym ? R.drawable.sym_bkeyboard_search
                        : R.drawable.sym_keyboard_search);
                    mEnterKey.label = null;
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    mEnterKey.iconPreview = null;
                    mEnterKey.icon = null;
                    mEnterKey.label = res.getText(R.string.label_send_key);
                    break;
                case EditorInfo.IME_ACTION_DONE:
                    mEnterKey.iconPreview = null;
                    mEnterKey.icon = null;
                    mEnterKey.label = res.getText(R.string.label_done_key);
                    break;
                default:
                    // Plain Return key for any other action or when the enter action is disabled
                    mEnterKey.iconPreview = null;
                    mEnterKey.icon = res.getDrawable(R.drawable.return_key);
                    mEnterKey.label = null;
                    break;
            }
            // Only the search case sets a preview, and it needs bounds before it can be drawn.
            if (mEnterKey.iconPreview != null) {
                setDefaultBounds(mEnterKey.iconPreview);
            }
        }
    }

    public void setAltKeyOn(boolean on) {
        if (mAltKey != null) {
            mAltKey.on = on;
        }
    }

    public boolean altKeyIsOn() {
        if (mAltKey != null) {
            return mAltKey.on;
        }
        return false;
    }

    /**
     * The array is indexed by key code. Replacing it clears the cached choice, and null turns off
     * the correction branch in isInside.
     */
    public void setPreferredLetters(int[] frequencies) {
        mPrefLetterFrequencies = frequencies;
        mPrefLetter = 0;
    }

    /**
     * mShiftKeyIndex is set only while parsing XML, so a keyboard built from characters never
     * reaches the call.
     */
    void enableShiftLock() {
        int shiftKeyIndex = getShiftKeyIndex();
        if (shiftKeyIndex >= 0) {
            mShiftKey.enableShiftLock();
        }
    }

    public int getShiftKeyIndex() {
        return mShiftKeyIndex;
    }

    /**
     * Locking turns the key on, shows the lock icon and focuses it. Unlocking goes to SHIFT_ON,
     * not SHIFT_OFF, so isShifted stays true afterwards. Nothing changes if there is no shift key.
     */
    public void setShiftLocked(boolean shiftLocked) {
        if (debugging)
            Log.d(TAG, "setShiftLocked: " + shiftLocked);
        if (mShiftKey != null) {
            if (shiftLocked) {
                mShiftKey.on = true;
                mShiftKey.icon = mShiftLockIcon;
                mShiftState = SHIFT_LOCKED;
                mShiftKey.focused = true;
                mShiftKey.setShiftState(AVKey.SHIFT_STATE.SHIFT_LOCKED);
            } else {
                mShiftKey.on = false;
                mShiftKey.icon = mShiftIcon;
                mShiftState = SHIFT_ON;
                mShiftKey.focused = false;
                mShiftKey.setShiftState(AVKey.SHIFT_STATE.SHIFT_ON);
            }
        }
    }

    public boolean isShiftLocked() {
        return mShiftState == SHIFT_LOCKED;
    }

    /**
     * Sets the shifted state of the keyboard, if it has a shift key, and updates the shift key's icon and state.
     *
     * @param shiftState whether or not the keyboard must be shifted
     *
     * @return whether or not the state of the keyboard was changed.
     */
    public boolean setShifted(boolean shiftState) {
        if (debugging)
            Log.d(TAG, "setShifted: " + shiftState);
        boolean shiftChanged = false;
        if (mShiftKey != null) {
            // Returns true only when leaving SHIFT_ON or SHIFT_LOCKED; a keyboard already off
            // reports no change.
            if (shiftState == false) {
                shiftChanged = mShiftState != SHIFT_OFF;
                if (shiftChanged) {
                    mShiftState = SHIFT_OFF;
                    mShiftKey.on = false;
                    mShiftKey.icon = mShiftIcon;
                    mShiftKey.focused = false;
                    mShiftKey.setShiftState(AVKey.SHIFT_STATE.SHIFT_OFF);
                }
            } else {
                // LOCKED differs from ON, so calling setShifted(true) on a locked keyboard drops
                // it to plain shift and returns true.
                shiftChanged = mShiftState != SHIFT_ON;
                if (shiftChanged) {
                    mShiftState = SHIFT_ON;
                    mShiftKey.on = false;
                    mShiftKey.icon = mShiftOnIcon;
                    mShiftKey.focused = false;
                    mShiftKey.setShiftState(AVKey.SHIFT_STATE.SHIFT_ON);
                }
            }
        }
        return shiftChanged;
    }

    /**
     * True for both SHIFT_ON and SHIFT_LOCKED, and false whenever the keyboard has no shift key.
     */
    public boolean isShifted() {
        if (mShiftKey != null) {
            return mShiftState != SHIFT_OFF;
        } else {
            return false;
        }
    }

    public boolean isAlphaKeyboard() {
        return mIsAlphaKeyboard;
    }

    public void setIsAlphaKeyboard(boolean alphaSetting) {
        mIsAlphaKeyboard = alphaSetting;
    }

    /**
     * Chooses the icon set, then reapplies the dynamic keys, the space bar and the number hints.
     * It depends on the special keys found during parsing, so call it after setup().
     */
    public void setColorOfSymbolIcons(boolean auto, boolean isBlackSym) {
        mIsBlackSym = isBlackSym;
        if (mIsBlackSym) {
            mShiftLockIcon = mRes.getDrawable(R.drawable.sym_bkeyboard_shift_locked);
            mSpaceIcon = mRes.getDrawable(R.drawable.sym_bkeyboard_space);
            mMicIcon = mRes.getDrawable(R.drawable.key_mic);
            m123MicIcon = mRes.getDrawable(R.drawable.key_mic);
        } else {
            mShiftLockIcon = mRes.getDrawable(R.drawable.sym_keyboard_shift_locked);
            mSpaceIcon = mRes.getDrawable(R.drawable.space);
            mMicIcon = mRes.getDrawable(R.drawable.key_mic);
            m123MicIcon = mRes.getDrawable(R.drawable.key_mic);
        }

        updateDynamicKeys(keyboardType);
        if (mSpaceKey != null) {
            updateSpaceBarForLocale(auto, isBlackSym);
        }
        updateNumberHintKeys();
    }

    /**
     * Sets bounds to the drawable's intrinsic size at the origin, which the drawing code expects
     * before calling draw.
     */
    private void setDefaultBounds(Drawable drawable) {
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /**
     * Records whether voice input is on, then refreshes the 123 key and the voice key, which both
     * depend on it.
     */
    public void setVoiceMode(boolean hasVoiceButton) {
        mVoiceEnabled = hasVoiceButton;
        updateDynamicKeys(keyboardType);
        updateVoiceKey();
    }

    public void updateDynamicKeys(IKeyConstants.KeyboardType keyboardType) {
        update123Key();
        updateAltKey(keyboardType);
    }

    /**
     * Applies only to alpha keyboards. When voice is on and there is no separate voice key, the
     * 123 key shows a mic icon. Otherwise it shows the label saved while parsing.
     */
    private void update123Key() {
        if (m123Key != null && mIsAlphaKeyboard) {
            if (mVoiceEnabled && !mHasVoiceButton) {
                m123Key.icon = m123MicIcon;
                m123Key.iconPreview = m123MicPreviewIcon;
                m123Key.label = null;
            } else {
                m123Key.icon = null;
                m123Key.iconPreview = null;
                m123Key.label = m123Label;
            }
        }
    }

    /**
     * Chooses the character of the alternate punctuation key from the keyboard type; types not
     * listed leave the key unchanged.
     */
    private void updateAltKey(IKeyConstants.KeyboardType keyboardType) {
        if (mAltPunctuationKey != null && mIsAlphaKeyboard) {
            switch (keyboardType) {
                case SYMBOLS_WITH_SHIFT:
                    setKeyValues(mAltPunctuationKey, ",", R.xml.popup_comma);
                    break;
                case URL_QWERTY:
                    setKeyValues(mAltPunctuationKey, "/", R.xml.popup_slash);
                    break;
                case EMAIL_QWERTY:
                    setKeyValues(mAltPunctuationKey, "@", R.xml.popup_at);
                    break;
                case NORMAL_QWERTY:
                case NORMAL_SYMBOLS:
                case NORMAL_ABC:
                    setKeyValues(mAltPunctuationKey, ",", R.xml.popup_comma);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only a keyboard with its own voice key, while voice is enabled, gets that key turned into
     * the mic.
     */
    private void updateVoiceKey() {
        if (mVoiceEnabled && mHasVoiceButton) {
            setMicAltKey(mVoiceKey);
        }
    }

    /**
     * The key sends the voice code, shows the mic icon and preview, and opens the mic popup.
     */
    private void setMicAltKey(AVKey key) {
        key.label = null;
        key.codes = new int[] { IKeyConstants.KEYCODE_VOICE };
        key.popupResId = R.xml.popup_mic;
        key.icon = mMicIcon;
        key.iconPreview = mMicPreviewIcon;
    }

    /**
     * Like setKeyValues, but keeps the given popup resource and shows the hint icon instead of
     * clearing it.
     */
    private void setNonMicAltKey(AVKey key, String label, int popupResId) {
        key.label = label;
        key.codes = new int[] { label.charAt(0) };
        key.popupResId = popupResId;
        key.icon = mHintIcon;
        key.iconPreview = null;
    }

    /**
     * Matches by popup resource id; a key with no popup (id 0) returns false.
     */
    public static boolean hasPuncOrSmileysPopup(AVKey key) {
        return key.popupResId == R.xml.popup_punctuation || key.popupResId == R.xml.popup_smileys;
    }

    /**
     * Redraws the space bar with the indicator turned on or off and returns the space key so the
     * caller can redraw it. Requires a space key in the layout.
     */
    public AVKey onAutoCompletionStateChanged(boolean isAutoCompletion) {
        updateSpaceBarForLocale(isAutoCompletion, mIsBlackSym);
        return mSpaceKey;
    }

    /**
     * Gives each digit hint key the icon for its digit; digits with no key are skipped.
     */
    private void updateNumberHintKeys() {
        for (int i = 0; i < mNumberHintKeys.length; i++) {
            if (mNumberHintKeys[i] != null)
                mNumberHintKeys[i].icon = mNumberHintIcons[i];
        }
    }

    /**
     * mLocale is null until setLanguageSwitcher finds a locale other than a lone system locale.
     */
    public boolean isLanguageSwitchEnabled() {
        return mLocale != null;
    }

    /**
     * A language label or an indicator needs a synthesized bitmap. Otherwise the space key uses a
     * stock space drawable.
     */
    private void updateSpaceBarForLocale(boolean isAutoCompletion, boolean isBlackSym) {
        if (mLocale != null) {
            mSpaceKey.icon = new BitmapDrawable(mRes, drawSpaceBar(OPACITY_FULLY_OPAQUE,
                isAutoCompletion, isBlackSym));
        } else {
            if (isAutoCompletion) {
                mSpaceKey.icon = new BitmapDrawable(mRes, drawSpaceBar(OPACITY_FULLY_OPAQUE,
                    isAutoCompletion, isBlackSym));
            } else {
                mSpaceKey.icon = isBlackSym ? mRes.getDrawable(R.drawable.space) : mRes
                    .getDrawable(R.drawable.space);
            }
        }
    }

    /**
     * Sets the paint size to the text size minus 0.5, divided by screen density, then measures. A
     * size of 28 at density 2 becomes 13.75. The paint keeps this size and bounds receives the
     * measured box.
     */
    private static int getTextWidth(Paint paint, String text, float textSize, Rect bounds) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        paint.setTextSize((textSize - 0.5f) / scale);
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * Draws the main icon centred inside the hint icon's padding, then draws the hint stretched
     * over the whole bitmap. For width 100, left padding 10, right padding 0 and a 40 px icon, the
     * left margin is (100 + 10 - 0 - 40) / 2 = 35. Returns null if either icon is null.
     */
    private Bitmap drawSynthesizedSettingsHintImage(int width, int height, Drawable mainIcon, Drawable hintIcon) {
        Bitmap buffer = null;
        if (mainIcon != null && hintIcon != null) {
            Rect iconPadding = new Rect(0, 0, 0, 0);
            hintIcon.getPadding(iconPadding);
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(buffer);
            canvas.drawColor(mRes.getColor(R.color.odgkeyboard_transparent), PorterDuff.Mode.CLEAR);
            int paddingLeft = iconPadding.left;
            int paddingRight = iconPadding.right;
            int paddingBottom = iconPadding.bottom;
            int paddingTop = iconPadding.top;
            int marginLeft = (width + paddingLeft - paddingRight - mainIcon
                .getIntrinsicWidth()) / 2;
            int marginTop = (height + paddingTop - paddingBottom - mainIcon
                .getIntrinsicHeight()) / 2;
            setDefaultBounds(mainIcon);
            canvas.translate(marginLeft, marginTop);
            mainIcon.draw(canvas);
            canvas.translate(-marginLeft, -marginTop);
            hintIcon.setBounds(0, 0, width, height);
            hintIcon.draw(canvas);
        }
        return buffer;
    }

    /**
     * Picks the space-bar label and positions both arrows beside it. The label is the locale's
     * own-language name in title case, shrunk to fit the width left after two arrows. The paint's
     * text size stays set for the caller's drawText.
     */
    private static String layoutSpaceBar(Paint paint, Locale locale, Drawable lArrow, Drawable rArrow, int width, int height,
            float origTextSize, boolean allowVariableTextSize) {
        final float arrowWidth = lArrow.getIntrinsicWidth();
        final float arrowHeight = lArrow.getIntrinsicHeight();
        final float maxTextWidth = width - (arrowWidth + arrowWidth);
        Rect textBounds = new Rect();
        String language = LanguageSwitcher.toTitleCase(locale.getDisplayLanguage(locale));
        int textWidth = getTextWidth(paint, language, origTextSize, textBounds);
        // Example: width 400 with 30 px arrows leaves 340. A 400 px name scales by 0.85, so size
        // 14 becomes 11.9. That ratio stays above 0.8, so the full name is kept.
        float textSize = origTextSize * Math.min(maxTextWidth / textWidth, 1.0f);
        boolean useTextSizeLimit = allowVariableTextSize;
        if (useTextSizeLimit) {
            textWidth = getTextWidth(paint, language, textSize, textBounds);
            useTextSizeLimit = textSize / origTextSize < MINIMUM_SCALE_OF_LANGUAGE_NAME
                || textWidth > maxTextWidth;
        } else {
            useTextSizeLimit = textWidth > maxTextWidth;
            textSize = origTextSize;
        }
        // The short language code is measured at the original size and shrunk only if it still
        // does not fit.
        if (useTextSizeLimit) {
            // Name doesn't fit; fall back to the language code.
            language = LanguageSwitcher.toTitleCase(locale.getLanguage());
            textWidth = getTextWidth(paint, language, origTextSize, textBounds);
            textSize = origTextSize * Math.min(maxTextWidth / textWidth, 1.0f);
        }
        final float scale = mContext.getResources().getDisplayMetrics().density;
        paint.setTextSize((textSize - 0.5f) / scale);
        // Arrows sit on the same baseline as the text, one arrow height tall, just outside the
        // text's horizontal extent.
        final float baseline = SPACEBAR_LANGUAGE_BASELINE * height;
        final int top = (int) (baseline - arrowHeight);
        final float remains = (width - textWidth) / 2;
        lArrow.setBounds((int) (remains - arrowWidth), top, (int) (remains), (int) (baseline));
        rArrow.setBounds((int) (textWidth + remains), top, (int) (textWidth + remains + arrowWidth),
            (int) (baseline));
        return language;
    }

    /**
     * Builds a bitmap as wide as the space key and as tall as the space icon, cleared to
     * transparent. When a locale is set, it draws the language name with a shadow 1 px above, plus
     * arrows if more than one locale exists. The bottom shows either the indicator or the space
     * icon.
     */
    private Bitmap drawSpaceBar(int opacity, boolean isAutoCompletion, boolean isBlackSym) {
        final int width = mSpaceKey.width;
        final int height = mSpaceIcon.getIntrinsicHeight();
        Bitmap buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(buffer);
        canvas.drawColor(mRes.getColor(R.color.odgkeyboard_transparent), PorterDuff.Mode.CLEAR);
        if (mLocale != null) {
            Paint paint = new Paint();
            paint.setAlpha(opacity);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            final Locale locale = mLanguageSwitcher.getInputLocale();
            final String language = layoutSpaceBar(paint, locale, mButtonArrowLeftIcon,
                mButtonArrowRightIcon, width, height, getTextSizeFromTheme(
                    android.R.style.TextAppearance_Small, 14), true);
            final int shadowColor;
            if (isBlackSym) {
                shadowColor = mRes.getColor(R.color.odgkeyboard_bar_language_shadow_black);
            } else {
                shadowColor = mRes.getColor(R.color.odgkeyboard_bar_language_shadow_white);
            }
            final float baseline = SPACEBAR_LANGUAGE_BASELINE * height;
            // Draw language text with shadow
            final float descent = paint.descent();
            // The shadow is drawn first, one pixel higher, so the text colour drawn next covers
            // most of it.
            paint.setColor(shadowColor);
            canvas.drawText(language, width / 2, baseline - descent - 1, paint);
            paint.setColor(mRes.getColor(R.color.odgkeyboard_bar_language_text));
            canvas.drawText(language, width / 2, baseline - descent, paint);
            if (mLanguageSwitcher.getLocaleCount() > 1) {
                // Draw arrows
                mButtonArrowLeftIcon.draw(canvas);
                mButtonArrowRightIcon.draw(canvas);
            }
        }
        // The indicator is centred at the bottom: on a 400 px bar it is 320 px wide and starts at
        // x 40.
        if ( isAutoCompletion ) {
            final int indicatorWidth = width * SPACE_LED_LENGTH_PERCENT / 100;
            final int indicatorHeight = mSpaceAutoCompletionIndicator.getIntrinsicHeight();
            final int x = (width - indicatorWidth) / 2;
            final int y = height - indicatorHeight;
            mSpaceAutoCompletionIndicator.setBounds(x, y, x + indicatorWidth, y + indicatorHeight);
            mSpaceAutoCompletionIndicator.draw(canvas);
        } else {
            final int spaceWidth = mSpaceIcon.getIntrinsicWidth();
            final int spaceHeight = mSpaceIcon.getIntrinsicHeight();
            final int x = (width - spaceWidth) / 2;
            final int y = height - spaceHeight;
            mSpaceIcon.setBounds(x, y, x + spaceWidth, y + spaceHeight);
            mSpaceIcon.draw(canvas);
        }
        return buffer;
    }

    /**
     * Preview shown while dragging on the space bar. Once the drag passes the touch slop, it draws
     * the current language offset by the drag, with the next and previous languages one width away
     * on either side and arrows at both edges. The background is drawn centred in every case.
     */
    class SlidingLocaleDrawable extends Drawable {
        private final Drawable mBackground;
        private final int mWidth;
        private final int mHeight;
        private final TextPaint mTextPaint;
        private final int mMiddleX;
        private final Drawable mLeftDrawable;
        private final Drawable mRightDrawable;
        private final int mThreshold;
        private int mDiff;
        private boolean mHitThreshold;
        private String mCurrentLanguage;
        private String mNextLanguage;
        private String mPrevLanguage;

        /**
         * The text size comes from the medium text appearance and is scaled by density like the
         * space-bar text. The threshold is the system's scaled touch slop, and mMiddleX centres
         * the background: width 400 with a 200 px background gives 100.
         */
        @SuppressWarnings("deprecation")
        @SuppressLint("ResourceAsColor")
        public SlidingLocaleDrawable(Drawable background, int width, int height) {
            mBackground = background;
            setDefaultBounds(mBackground);
            mWidth = width;
            mHeight = height;
            mTextPaint = new TextPaint();
            final float scale = mContext.getResources().getDisplayMetrics().density;
            mTextPaint.setTextSize((getTextSizeFromTheme(
                android.R.style.TextAppearance_Medium, 18) - 0.5f) / scale);
            mTextPaint.setColor(R.color.odgkeyboard_transparent);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setAlpha(OPACITY_FULLY_OPAQUE);
            mTextPaint.setAntiAlias(true);
            mMiddleX = (mWidth - mBackground.getIntrinsicWidth()) / 2;
            mLeftDrawable = mRes.getDrawable(R.drawable.sym_keyboard_feedback_language_arrows_left);
            mRightDrawable = mRes.getDrawable(R.drawable.sym_keyboard_feedback_language_arrows_right);
            mThreshold = ViewConfiguration.get(mContext).getScaledTouchSlop();
        }

        /**
         * Reports translucent so the view composes the preview over what lies beneath it.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        /**
         * Integer.MAX_VALUE marks the end of a drag: it clears the threshold flag and the cached
         * names. Other values are clamped to plus or minus the width, so 600 on a 400 px preview
         * becomes 400. Once the slop is passed, the flag stays set until that reset.
         */
        private void setDiff(int diff) {
            if (diff == Integer.MAX_VALUE) {
                mHitThreshold = false;
                mCurrentLanguage = null;
                return;
            }
            mDiff = diff;
            if (mDiff > mWidth) {
                mDiff = mWidth;
            }
            if (mDiff < -mWidth) {
                mDiff = -mWidth;
            }
            if (Math.abs(mDiff) > mThreshold) {
                mHitThreshold = true;
            }
            invalidateSelf();
        }

        private String getLanguageName(Locale locale) {
            return LanguageSwitcher.toTitleCase(locale.getDisplayLanguage(locale));
        }

        /**
         * Nothing but the background is drawn until the drag passes the slop. save and restore
         * undo the clip and translation for the caller's canvas.
         */
        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            if (mHitThreshold) {
                Paint paint = mTextPaint;
                final int width = mWidth;
                final int height = mHeight;
                final int diff = mDiff;
                final Drawable lArrow = mLeftDrawable;
                final Drawable rArrow = mRightDrawable;
                canvas.clipRect(0, 0, width, height);
                // Names are fetched once per drag, on the first draw after the threshold, and
                // reused until setDiff resets them.
                if (mCurrentLanguage == null) {
                    final LanguageSwitcher languageSwitcher = mLanguageSwitcher;
                    mCurrentLanguage = getLanguageName(languageSwitcher.getInputLocale());
                    mNextLanguage = getLanguageName(languageSwitcher.getNextInputLocale());
                    mPrevLanguage = getLanguageName(languageSwitcher.getPrevInputLocale());
                }
                final float baseline = SPACEBAR_LANGUAGE_BASELINE * height - paint.descent();
                paint.setColor(mRes.getColor(R.color.odgkeyboard_feedback_language_text));
                // The current name sits at centre + diff, the next at diff - width/2 and the
                // previous at diff + 1.5 * width. With width 400 and diff 400, the next name
                // arrives at 200, the centre, while the current name moves to 600 and is clipped.
                canvas.drawText(mCurrentLanguage, width / 2 + diff, baseline, paint);
                canvas.drawText(mNextLanguage, diff - width / 2, baseline, paint);
                canvas.drawText(mPrevLanguage, diff + width + width / 2, baseline, paint);
                // Draw arrows
                setDefaultBounds(lArrow);
                rArrow.setBounds(width - rArrow.getIntrinsicWidth(), 0, width, rArrow
                    .getIntrinsicHeight());
                lArrow.draw(canvas);
                rArrow.draw(canvas);
            }
            if (mBackground != null) {
                canvas.translate(mMiddleX, 0);
                mBackground.draw(canvas);
            }
            canvas.restore();
        }

        @Override
        public int getIntrinsicWidth() {
            return mWidth;
        }

        @Override
        public int getIntrinsicHeight() {
            return mHeight;
        }
    }

    /**
     * Creates the sliding preview on first use, at least the space key width or 40% of
     * getMinWidth(): 432 px on a 1080 px fill-width keyboard. A MAX_VALUE offset resets it and
     * restores the plain space preview.
     */
    private void updateLocaleDrag(int diff) {
        if (mSlidingLocaleIcon == null) {
            final int width = Math.max(mSpaceKey.width, (int) (getMinWidth() * SPACEBAR_POPUP_MIN_RATIO));
            final int height = mSpacePreviewIcon.getIntrinsicHeight();
            mSlidingLocaleIcon = new SlidingLocaleDrawable(mSpacePreviewIcon, width, height);
            mSlidingLocaleIcon.setBounds(0, 0, width, height);
            mSpaceKey.iconPreview = mSlidingLocaleIcon;
        }
        mSlidingLocaleIcon.setDiff(diff);
        if (Math.abs(diff) == Integer.MAX_VALUE) {
            mSpaceKey.iconPreview = mSpacePreviewIcon;
        } else {
            mSpaceKey.iconPreview = mSlidingLocaleIcon;
        }
        mSpaceKey.iconPreview.invalidateSelf();
    }

    /**
     * Returns 0 unless the space key exists, at least two locales are available and the last drag
     * reached 80% of the space width. Otherwise returns +1 for a rightward drag and -1 for a
     * leftward one. setLanguageSwitcher must have been called first.
     */
    public int getLanguageChangeDirection() {
        if (mSpaceKey == null || mLanguageSwitcher.getLocaleCount() < 2
            || Math.abs(mSpaceDragLastDiff) < mSpaceKey.width * SPACEBAR_DRAG_THRESHOLD) {
            return 0;
        }
        return mSpaceDragLastDiff > 0 ? 1 : -1;
    }

    /**
     * Stores the switcher and decides mLocale. It does not redraw the space bar;
     * onAutoCompletionStateChanged or setColorOfSymbolIcons does that.
     */
    public void setLanguageSwitcher(LanguageSwitcher languageSwitcher, boolean isAutoCompletion,
                                    boolean isBlackSym) {
        mLanguageSwitcher = languageSwitcher;
        Locale locale = mLanguageSwitcher.getLocaleCount() > 0 ? mLanguageSwitcher.getInputLocale() : null;
        // If the only selected locale is the system locale, then mLocale should be null.
        mLocale = locale != null && languageSwitcher.getLocaleCount() == 1 &&
            languageSwitcher.getSystemLocale().getLanguage()
                .equalsIgnoreCase(locale.getLanguage()) ? null : locale;
    }

    /**
     * True while a space-bar drag started by isInside is in progress.
     */
    boolean isCurrentlyInSpace() {
        return mCurrentlyInSpace;
    }

    /**
     * Ends the current touch: clears the drag state and the preferred-letter cache, and restores
     * the plain space preview if there is a space key.
     */
    public void keyReleased() {
        mCurrentlyInSpace = false;
        mSpaceDragLastDiff = 0;
        mPrefLetter = 0;
        mPrefLetterX = 0;
        mPrefLetterY = 0;
        mPrefDistance = Integer.MAX_VALUE;
        if (mSpaceKey != null) {
            updateLocaleDrag(Integer.MAX_VALUE);
        }
    }

    /**
     * Decides whether a touch at x, y belongs to key, applying corrections that plain bounds tests
     * lack. Shift and delete get nudged points. The space key starts and tracks language drags.
     * When preferred letters are set, one probable letter is chosen per touch point, so at most
     * one key answers true for that point.
     */
    boolean isInside(AVKey key, int x, int y) {
        int code = key.codes[0];
        if (code == IKeyConstants.KEYCODE_SHIFT || code == IKeyConstants.KEYCODE_DELETE) {
            // Shift and delete keys: nudge the touch point towards the key
            y -= key.height / 10;
            // For a key 100 px tall and 120 px wide, the point moves 10 px up and 20 px right for
            // the shift key, or 20 px left for the delete key.
            if (code == IKeyConstants.KEYCODE_SHIFT) {
                x += key.width / 6;
            }

            if (code == IKeyConstants.KEYCODE_DELETE) {
                x -= key.width / 6;
            }
        } else if (code == IKeyConstants.KEYCODE_SPACE) {
            // The space key's y is corrected before testing. With more than one locale, a touch
            // that lands inside starts a drag, and later calls return true wherever the finger
            // goes. The preview is updated only when the offset changes.
            y += sSpacebarVerticalCorrection;
            if (mLanguageSwitcher.getLocaleCount() > 1) {
                if (mCurrentlyInSpace) {
                    int diff = x - mSpaceDragStartX;
                    if (Math.abs(diff - mSpaceDragLastDiff) > 0) {
                        updateLocaleDrag(diff);
                    }
                    mSpaceDragLastDiff = diff;
                    return true;
                }

                boolean insideSpace = key.isInside(x, y);
                if (insideSpace) {
                    mCurrentlyInSpace = true;
                    mSpaceDragStartX = x;
                    updateLocaleDrag(0);
                }
                return insideSpace;
            }
        } else if (mPrefLetterFrequencies != null) {
            // Find the best match, if this is one of the probable keys
            if (mPrefLetterX != x || mPrefLetterY != y) {
                // A different touch point discards the letter chosen for the previous one, so the
                // search below runs again.
                mPrefLetter = 0;
                mPrefDistance = Integer.MAX_VALUE;
            }
            int[] pref = mPrefLetterFrequencies;
            // For a repeated point, the cached choice decides: only the key whose code equals
            // mPrefLetter answers true.
            if (mPrefLetter > 0) {
                return mPrefLetter == code;
            }
            boolean inside = key.isInside(x, y);
            int[] nearby = getNearestKeys(x, y);
            // Indices from getNearestKeys are key indices used as list positions, which assumes
            // setupKeys numbered keys in list order.
            List<AVKey> nearbyKeys = new ArrayList<AVKey>(keys);
            if (inside) {
                if (inPrefList(code, pref)) {
                    // CHECK if any of the surrounding keys have better
                    // distance and better frequency to be the intended code
                    mPrefLetter = code;
                    mPrefLetterX = x;
                    mPrefLetterY = y;
                    for (int i = 0; i < nearby.length; i++) {
                        AVKey k = nearbyKeys.get(nearby[i]);
                        if (k != key && inPrefList(k.codes[0], pref)) {
                            int dist = distanceFrom(k, x, y);
                            // A neighbour replaces the touched key only when its centre is within
                            // 70% of its width and its frequency is more than three times greater.
                            // With width 100, frequencies 10 versus 31 at 60 px would switch; 10
                            // versus 30 would not.
                            if (dist < (int) (k.width * OVERLAP_PERCENTAGE_LOW_PROB)
                                && pref[k.codes[0]] > pref[mPrefLetter] * 3) {
                                mPrefLetter = k.codes[0];
                                mPrefDistance = dist;
                                break;
                            }
                        }
                    }
                    return mPrefLetter == code;
                }
            }
            // Didn't find a match with the key the user touched
            // See if there is another prob. key with a better distance
            for (int i = 0; i < nearby.length; i++) {
                AVKey k = nearbyKeys.get(nearby[i]);
                if (inPrefList(k.codes[0], pref)) {
                    int dist = distanceFrom(k, x, y);
                    // The closest probable neighbour whose centre lies within 85% of its width
                    // wins. Each better candidate lowers mPrefDistance for the ones after it.
                    if (dist < (int) (k.width * OVERLAP_PERCENTAGE_HIGH_PROB) &&
                        (dist < mPrefDistance)) {
                        mPrefLetter = k.codes[0];
                        mPrefLetterX = x;
                        mPrefLetterY = y;
                        mPrefDistance = dist;
                    }
                }
            }
            // With no probable letter nearby, the plain bounds test decides.
            if (mPrefLetter == 0) {
                return inside;
            } else {
                return mPrefLetter == code;
            }
        }
        return mCurrentlyInSpace ? false : key.isInside(x, y);
    }

    /**
     * Codes outside the frequency array, including negative special codes, never count as
     * preferred.
     */
    private boolean inPrefList(int code, int[] pref) {
        if (code < pref.length && code >= 0) {
            return pref[code] > 0;
        }
        return false;
    }

    /**
     * Horizontal distance from the key's centre when y lies strictly inside the key's vertical
     * span; otherwise Integer.MAX_VALUE, so that key is never picked. A key at x 100 and width 80
     * touched at 150 gives |140 - 150| = 10.
     */
    private int distanceFrom(AVKey k, int x, int y) {
        if (y > k.y && y < k.y + k.height) {
            return Math.abs(k.x + k.width / 2 - x);
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * A key qualifies if any corner of a box its own size, anchored at the touch, is within the
     * squared proximity threshold. Matches fill the front of an array always keys.size() long, and
     * the remaining slots stay 0.
     */
    public int[] getNearestKeys(int x, int y) {
        int[] nearestKeyIndices = new int[keys.size()];
        int c = 0;
        for (AVKey key : keys) {
            if (debugging) {
                Log.d(TAG, "getNearestKeys: Distance1 for key " + key.keyIndex + " is " + key.squaredDistanceFrom(x, y)
                    + " Distance2 " + key.squaredDistanceFrom(key.width + x - 1, y) + " Distance3 " +
                    key.squaredDistanceFrom(key.width + x - 1, key.height + y - 1) +
                    " Distance4 " + key.squaredDistanceFrom(x, key.height + y - 1) + " key.width " +
                    key.width + " key.height " + key.height);
            }
            if (key.squaredDistanceFrom(x, y) < mProximityThreshold ||
                key.squaredDistanceFrom(key.width + x - 1, y) < mProximityThreshold ||
                key.squaredDistanceFrom(key.width + x - 1, key.height + y - 1) < mProximityThreshold ||
                key.squaredDistanceFrom(x, key.height + y - 1) < mProximityThreshold) {
                nearestKeyIndices[c++] = key.keyIndex;
                if (debugging) {
                    Log.d(TAG, "getNearestKeys: Found key " + key.keyIndex + " near x " + x + " y " + y +
                        " key.x " + key.x + " key.y " + key.y + " key.width " + key.width + " key"
                        + ".height " + key.height);
                }
            }
        }
        return nearestKeyIndices;
    }

    /**
     * Position of the first key whose primary code matches, or -1 when no key in the current list
     * has it.
     */
    private int indexOf(int code) {
        final int count = keys.size();
        for (int i = 0; i < count; i++) {
            AVKey key = keys.get(i);
            if (key.codes[0] == code) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the text size of a theme style in pixels, using defValue when the style does not
     * define one.
     */
    private int getTextSizeFromTheme(int style, int defValue) {
        TypedArray array = mContext.getTheme().obtainStyledAttributes(style, new int[] { android.R.attr.textSize });
        int textSize = array.getDimensionPixelSize(0, defValue);
        array.recycle();
        return textSize;
    }

    /**
     * Gets the {@link AVKeyboard}'s current key column index.
     */
    public int getCurrentKeyColumnIndex() {
        return currentKeyColumnIndex;
    }

    /**
     * Sets the {@link AVKeyboard}'s current key column index.
     *
     * @param col The new key column index
     */
    public void setCurrentKeyColumnIndex(int col) {
        currentKeyColumnIndex = col;
    }

    /**
     * Gets the {@link AVKeyboard}'s current absolute key index. <p>For example, on a QWERTY keyboard, the 'Q' key's absolute
     * index would be 0.</p>
     */
    public int getCurrentKeyIndex() {
        return currentKeyIndex;
    }

    /**
     * Sets the {@link AVKeyboard}'s current absolute key index.
     *
     * @param num The new absolute key index
     */
    public void setCurrentKeyIndex(int num) {
        currentKeyIndex = num;
    }

    /**
     * Gets the {@link AVKeyboard}'s current row index. 0 is the top row.
     */
    public int getCurrentRowIndex() {
        return currentRowIndex;
    }

    /**
     * Sets the {@link AVKeyboard}'s current row index.
     *
     * @param num The new row index
     */
    public void setCurrentRowIndex(int num) {
        currentRowIndex = num;
    }

    public List<AVKey> getKeys() {
        return keys;
    }

    /**
     * Calls setShifted with the opposite of the lock state. An unlocked keyboard is shifted on,
     * with no change if it is already on. A locked keyboard is turned fully off.
     */
    public void toggleShift() {
        setShifted(!isShiftLocked());
    }
}
