/*
 * Draws extra overlays on top of what the base KeyboardView paints, and shows long-press popup
 * keyboards. Each onDraw reads the current orientation and computes density-based pixel sizes
 * once. It then draws text hints, a bar on the space key, and a highlight on the key whose first
 * code equals keyboardType. When the show_alternates preference is on, it finally draws extra
 * glyphs chosen by each key's first code. A long press on a key with a popup resource inflates a
 * popup layout once per key, caches it in popupViews, forwards its key events to this view's
 * listener and shows it in a PopupWindow above the key. The popup closes on a key or text event, a
 * close-box click or detach.
 */
package com.syradex.ipakeyboard

import keyboard.Keyboard
import keyboard.KeyboardView
import layout.LayoutKeyboard
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import java.util.HashMap

/**
 * The context is kept as a property because the size conversions and popup inflation read its
 * resources long after construction.
 */
class IPAKeyboardView(
    private val context: Context,
    attributeSet: AttributeSet?
) : KeyboardView(context, attributeSet) {

    /**
     * Only setKeyboardWithType changes this value, and onDraw highlights every key whose first
     * code equals it.
     */
    var keyboardType = 0
        private set
    /**
     * Set by loadPreferences; while false, drawAlternates returns at once and no alternate glyphs
     * are drawn.
     */
    private var showAlternates = false
    /**
     * Becomes true on the first onDraw, so the pixel sizes below are computed only once and stay
     * zero until that first draw.
     */
    private var sizesInitialized = false

    /**
     * These are pixel offsets set on the first draw from 6, 8, 12 and 16 dp; with a density factor
     * of 3 they become 18, 24, 36 and 48 px.
     */
    private var smallGap = 0
    private var mediumGap = 0
    private var largeGap = 0
    private var textOffset = 0
    /**
     * Refreshed from the configuration at the start of every onDraw, so label placement follows
     * rotation on the next redraw.
     */
    private var orientation = 0

    /**
     * Refers to the inner keyboard of the popup most recently created or reused in onLongPress.
     */
    private var popupKeyboardView: KeyboardView? = null
    private var popupWindow: PopupWindow
    /**
     * Holds one inflated popup per long-pressed key, reused on later long presses and emptied in
     * onDetach.
     */
    private var popupViews: MutableMap<Keyboard.Key, View>
    private var popupShowing = false

    // Helper size values
    private val smallTextSize = 12
    /**
     * Sizes are in sp; keyPaint is kept at the small size between draws and hintPaint at the large
     * one.
     */
    private val largeTextSize = 16

    // Paint objects
    private val highlightPaint = Paint()
    private val keyPaint = Paint()
    private val hintPaint = Paint()
    /**
     * This reused buffer receives this view's window coordinates each time a popup is placed.
     */
    private val location = IntArray(2)

    // SharedPreferences
    private lateinit var preferences: SharedPreferences

    init {
        // Initialize paint objects
        highlightPaint.color = ContextCompat.getColor(context, R.color.enabledKeyColor)
        // The alpha is 64 of 255, so the highlight over keys and the space bar stays translucent
        // and the key faces show through.
        highlightPaint.alpha = 64

        // With centred alignment, every drawText x below marks the middle of the text rather than
        // its left edge.
        keyPaint.textAlign = Paint.Align.CENTER
        keyPaint.color = ContextCompat.getColor(context, R.color.primaryTextColor)
        keyPaint.isAntiAlias = true
        keyPaint.typeface = Typeface.DEFAULT

        hintPaint.textAlign = Paint.Align.CENTER
        hintPaint.color = ContextCompat.getColor(context, R.color.hintTextColor)
        hintPaint.isAntiAlias = true
        hintPaint.typeface = Typeface.DEFAULT

        // Initialize popup
        popupWindow = PopupWindow(context)
        popupWindow.setBackgroundDrawable(null)
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            popupWindow.isClippingEnabled = false
        }
        // popupWindow and popupViews have no initializer, so both must be assigned here before the
        // constructor finishes.
        popupViews = HashMap()
        popupShowing = false

        // Initialize preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
        loadPreferences()
    }

    /**
     * Does nothing when no popup is showing; otherwise it closes the popup and redraws all keys to
     * clear any popup-related state.
     */
    private fun dismissPopup() {
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
            popupShowing = false
            invalidateAllKeys()
        }
    }

    /**
     * Draws one glyph with its baseline textOffset below the key's top edge; in landscape it sits
     * largeGap right of centre. The label must be non-null or the !! throws.
     */
    private fun drawKeyLabel(canvas: Canvas, key: Keyboard.Key, label: String?) {
        val x = if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            key.x + key.width / 2 + largeGap
        else
            key.x + key.width / 2
        canvas.drawText(label!!, x.toFloat(), (key.y + textOffset).toFloat(), keyPaint)
    }

    /**
     * Places two glyphs symmetrically about the key centre, textOffset apart on each side in
     * landscape and mediumGap in portrait. For example, a key at x 0 with width 100 and mediumGap
     * 24 puts them at 26 and 74 in portrait.
     */
    private fun drawTwoLabels(canvas: Canvas, key: Keyboard.Key, leftLabel: String, rightLabel: String) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            canvas.drawText(
                leftLabel, (key.x + key.width / 2 - textOffset).toFloat(),
                (key.y + textOffset).toFloat(), keyPaint
            )
            canvas.drawText(
                rightLabel, (key.x + key.width / 2 + textOffset).toFloat(),
                (key.y + textOffset).toFloat(), keyPaint
            )
        } else {
            canvas.drawText(
                leftLabel, (key.x + key.width / 2 - mediumGap).toFloat(),
                (key.y + textOffset).toFloat(), keyPaint
            )
            canvas.drawText(
                rightLabel, (key.x + key.width / 2 + mediumGap).toFloat(),
                (key.y + textOffset).toFloat(), keyPaint
            )
        }
    }

    /**
     * Uses hintPaint and sits smallGap below the vertical middle. For example, a key at y 200 with
     * height 80 and smallGap 18 gets its baseline at 258.
     */
    private fun drawCenteredHint(canvas: Canvas, key: Keyboard.Key, label: String?) {
        canvas.drawText(
            label!!, (key.x + key.width / 2).toFloat(),
            (key.y + key.height / 2 + smallGap).toFloat(), hintPaint
        )
    }

    /**
     * Temporarily switches keyPaint to the large size for a single glyph to the right of centre,
     * then restores the small size. Later labels in the same pass therefore keep the small size.
     */
    private fun drawAlternateLabel(canvas: Canvas, key: Keyboard.Key, label: String?) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            keyPaint.textSize = spToPx(largeTextSize.toFloat()).toFloat()
            canvas.drawText(
                label!!, (key.x + key.width / 2 + largeGap).toFloat(),
                (key.y + textOffset).toFloat(), keyPaint
            )
        } else {
            keyPaint.textSize = spToPx(largeTextSize.toFloat()).toFloat()
            canvas.drawText(
                label!!, (key.x + key.width / 2 + mediumGap).toFloat(),
                (key.y + textOffset).toFloat(), keyPaint
            )
        }
        // Both branches set the large size before drawing, so this reset is what keeps keyPaint
        // small for later drawTwoLabels and drawKeyLabel calls.
        keyPaint.textSize = spToPx(smallTextSize.toFloat()).toFloat()
    }

    /**
     * Fills the key's full bounds with the translucent highlight colour.
     */
    private fun drawHighlight(canvas: Canvas, key: Keyboard.Key) {
        val rect = RectF(
            key.x.toFloat(),
            key.y.toFloat(),
            (key.x + key.width).toFloat(),
            (key.y + key.height).toFloat()
        )
        canvas.drawRect(rect, highlightPaint)
    }

    /**
     * The glyphs are chosen by each key's first code alone, and codes with no branch get nothing.
     * Most branches draw one right-shifted glyph or a pair about the centre. Two codes get a
     * single glyph through drawKeyLabel, and two other codes share the same pair.
     */
    private fun drawAlternates(canvas: Canvas, keys: List<Keyboard.Key>) {
        if (!showAlternates) return

        for (key in keys) {
            // Each key needs at least one code, because an empty codes array throws here.
            when (key.codes[0]) {
                741 -> {
                    drawAlternateLabel(canvas, key, "\ua712")
                }
                742 -> {
                    drawAlternateLabel(canvas, key, "\ua713")
                }
                743 -> {
                    drawAlternateLabel(canvas, key, "\ua714")
                }
                744 -> {
                    drawAlternateLabel(canvas, key, "\ua715")
                }
                745 -> {
                    drawAlternateLabel(canvas, key, "\ua716")
                }
                770 -> {
                    drawAlternateLabel(canvas, key, "\u02e5\u02e9")
                }
                780 -> {
                    drawAlternateLabel(canvas, key, "\u02e9\u02e5")
                }
                790 -> {
                    drawAlternateLabel(canvas, key, "\u02e7\u02e9")
                }
                791 -> {
                    drawAlternateLabel(canvas, key, "\u02e9\u02e7")
                }
                8216 -> {
                    drawAlternateLabel(canvas, key, "\u02bf")
                }
                8217 -> {
                    drawAlternateLabel(canvas, key, "\u02be")
                }
                8242 -> {
                    drawTwoLabels(canvas, key, "\u2033", "\u2034")
                }
                8251 -> {
                    drawTwoLabels(canvas, key, "\u2020", "\u00a7")
                }
                8704 -> {
                    drawTwoLabels(canvas, key, "\u2203", "\u00ac")
                }
                8706 -> {
                    drawTwoLabels(canvas, key, "", "\u2207")
                }
                8712 -> {
                    drawTwoLabels(canvas, key, "\u220b", "\u2209")
                }
                8730 -> {
                    drawTwoLabels(canvas, key, "\u221b", "\u221c")
                }
                8734 -> {
                    drawTwoLabels(canvas, key, "", "\u221d")
                }
                8736 -> {
                    drawTwoLabels(canvas, key, "\u27c2", "\u221f")
                }
                8739 -> {
                    drawTwoLabels(canvas, key, "", "\u2224")
                }
                8756 -> {
                    drawTwoLabels(canvas, key, "", "\u2235")
                }
                8800 -> {
                    drawTwoLabels(canvas, key, "\u2246", "\u225f")
                }
                8942 -> {
                    drawTwoLabels(canvas, key, "\u22ef", "\u22f0")
                }
                8593 -> {
                    drawAlternateLabel(canvas, key, "\ua71b")
                }
                8595 -> {
                    drawAlternateLabel(canvas, key, "\ua71c")
                }
                8594 -> {
                    drawTwoLabels(canvas, key, "\u03c9", "\u03c3")
                }
                7620 -> {
                    drawAlternateLabel(canvas, key, "\u02e6\u02e5")
                }
                7621 -> {
                    drawAlternateLabel(canvas, key, "\u02e9\u02e8")
                }
                7622 -> {
                    drawAlternateLabel(canvas, key, "\u02e8\u02e9")
                }
                7623 -> {
                    drawAlternateLabel(canvas, key, "\u02e5\u02e6")
                }
                7624 -> {
                    drawAlternateLabel(canvas, key, "\u02e7\u02e6\u02e7")
                }
                7625 -> {
                    drawAlternateLabel(canvas, key, "\u02e7\u02e8\u02e7")
                }
                42760 -> {
                    drawAlternateLabel(canvas, key, "\ua70d")
                }
                42761 -> {
                    drawAlternateLabel(canvas, key, "\ua70e")
                }
                42762 -> {
                    drawAlternateLabel(canvas, key, "\ua70f")
                }
                42763 -> {
                    drawAlternateLabel(canvas, key, "\ua710")
                }
                42764 -> {
                    drawAlternateLabel(canvas, key, "\ua711")
                }
                97 -> {
                    drawTwoLabels(canvas, key, "\u0251", "\u028c")
                }
                98 -> {
                    drawTwoLabels(canvas, key, "\u03b2", "\u0299")
                }
                99 -> {
                    drawTwoLabels(canvas, key, "\u00e7", "\u0255")
                }
                100 -> {
                    drawTwoLabels(canvas, key, "\u00f0", "\u0257")
                }
                101 -> {
                    drawTwoLabels(canvas, key, "\u0259", "\u025b")
                }
                102 -> {
                    drawTwoLabels(canvas, key, "\u0278", "\u02a9")
                }
                103 -> {
                    drawTwoLabels(canvas, key, "\u0262", "\u0263")
                }
                609 -> {
                    drawTwoLabels(canvas, key, "\u0262", "\u0263")
                }
                104 -> {
                    drawTwoLabels(canvas, key, "\u029c", "\u0266")
                }
                105 -> {
                    drawTwoLabels(canvas, key, "\u026a", "\u0268")
                }
                106 -> {
                    drawTwoLabels(canvas, key, "\u029d", "\u025f")
                }
                107 -> {
                    drawTwoLabels(canvas, key, "\u0199", "\u029e")
                }
                108 -> {
                    drawTwoLabels(canvas, key, "\u028e", "\u029f")
                }
                109 -> {
                    drawKeyLabel(canvas, key, "\u0271")
                }
                110 -> {
                    drawTwoLabels(canvas, key, "\u014b", "\u0274")
                }
                111 -> {
                    drawTwoLabels(canvas, key, "\u0254", "\u00f8")
                }
                112 -> {
                    drawTwoLabels(canvas, key, "\u0239", "\u01a5")
                }
                113 -> {
                    drawTwoLabels(canvas, key, "\u02a0", "\u024b")
                }
                114 -> {
                    drawTwoLabels(canvas, key, "\u027e", "\u0280")
                }
                115 -> {
                    drawTwoLabels(canvas, key, "\u0282", "\u0283")
                }
                116 -> {
                    drawTwoLabels(canvas, key, "\u03b8", "\u0288")
                }
                117 -> {
                    drawTwoLabels(canvas, key, "\u026f", "\u028a")
                }
                118 -> {
                    drawTwoLabels(canvas, key, "\u028b", "\u2c71")
                }
                119 -> {
                    drawTwoLabels(canvas, key, "\u028d", "\u0270")
                }
                120 -> {
                    drawKeyLabel(canvas, key, "\u03c7")
                }
                121 -> {
                    drawTwoLabels(canvas, key, "\u0264", "\u0265")
                }
                122 -> {
                    drawTwoLabels(canvas, key, "\u0290", "\u0292")
                }
                664 -> {
                    drawTwoLabels(canvas, key, "\u01c2", "\u01c3")
                }
                660 -> {
                    drawTwoLabels(canvas, key, "\u0295", "\u02a1")
                }
                8746 -> {
                    drawTwoLabels(canvas, key, "\u2282", "\u2284")
                }
                8747 -> {
                    drawTwoLabels(canvas, key, "\u222e", "\u2231")
                }
                8804 -> {
                    drawTwoLabels(canvas, key, "", "\u226a")
                }
                8805 -> {
                    drawTwoLabels(canvas, key, "", "\u226b")
                }
                48 -> {
                    drawTwoLabels(canvas, key, "\u2070", "\u2080")
                }
                49 -> {
                    drawTwoLabels(canvas, key, "\u00b9", "\u2081")
                }
                50 -> {
                    drawTwoLabels(canvas, key, "\u00b2", "\u2082")
                }
                51 -> {
                    drawTwoLabels(canvas, key, "\u00b3", "\u2083")
                }
                52 -> {
                    drawTwoLabels(canvas, key, "\u2074", "\u2084")
                }
                53 -> {
                    drawTwoLabels(canvas, key, "\u2075", "\u2085")
                }
                54 -> {
                    drawTwoLabels(canvas, key, "\u2076", "\u2086")
                }
                55 -> {
                    drawTwoLabels(canvas, key, "\u2077", "\u2087")
                }
                56 -> {
                    drawTwoLabels(canvas, key, "\u2078", "\u2088")
                }
                57 -> {
                    drawTwoLabels(canvas, key, "\u2079", "\u2089")
                }
                61 -> {
                    drawTwoLabels(canvas, key, "\u2245", "\u2248")
                }
            }
        }
    }

    /**
     * Scales by densityDpi over the default 160 dpi and rounds. For example, 480 dpi gives a
     * factor of 3, so 16 dp becomes 48 px.
     */
    fun dpToPx(value: Float): Int {
        val metrics = context.resources.displayMetrics
        return Math.round(value * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT))
    }

    /**
     * The value defaults to true when the preference is unset. It is public so callers can reload
     * the setting, which takes effect on the next draw.
     */
    fun loadPreferences() {
        showAlternates = preferences.getBoolean("show_alternates", true)
    }

    /**
     * Sets the highlight code together with the layout; the new highlight shows when the keys are
     * next drawn.
     */
    fun setKeyboardWithType(keyboardType: Int, newKeyboard: LayoutKeyboard) {
        this.keyboardType = keyboardType
        keyboard = newKeyboard
    }

    /**
     * Uses scaledDensity, which follows the user's font scale. For example, a scaledDensity of 2.5
     * turns 12 sp into 30 px.
     */
    fun spToPx(value: Float): Int {
        val metrics = context.resources.displayMetrics
        return Math.round(value * metrics.scaledDensity)
    }

    /**
     * The popup's close box registers this view as its click listener, so a click on it dismisses
     * the popup.
     */
    override fun onClick(view: View) {
        dismissPopup()
    }

    /**
     * The base view paints first, so every overlay below is drawn on top of the normal keys.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        orientation = context.resources.configuration.orientation

        // Text sizes and gaps are set only here, on the first draw, because they depend on display
        // metrics read through the context.
        if (!sizesInitialized) {
            keyPaint.textSize = spToPx(smallTextSize.toFloat()).toFloat()
            hintPaint.textSize = spToPx(largeTextSize.toFloat()).toFloat()

            smallGap = dpToPx(6f)
            mediumGap = dpToPx(8f)
            largeGap = dpToPx(12f)
            textOffset = dpToPx(16f)

            sizesInitialized = true
        }

        // The sizes above are still prepared when no keyboard is set; only the drawing is skipped.
        if (keyboard == null) return

        val keys = keyboard!!.keys

        for (key in keys) {
            when (key.codes[0]) {
                -500 -> {
                    drawCenteredHint(canvas, key, "ABC")
                }
                -501 -> {
                    drawCenteredHint(canvas, key, "?123")
                }
                // Draws a rounded bar over the middle half of the key's height, inset 8 dp on the
                // left and ending 8 dp short of the right edge. At a factor of 3, a key at (100,
                // 200) sized 300 by 80 gets the bar from x 124 to 376 and y 220 to 260.
                32 -> {
                    val top = key.y + key.height / 4
                    val bottom = top + key.height / 2
                    val left = key.x + dpToPx(8f)
                    val right = left + key.width - dpToPx(16f)

                    val rect = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
                    canvas.drawRoundRect(rect, 5f, 5f, highlightPaint)
                }
            }

            // This check runs for every key, separately from the branches above, so a space or
            // hint key can also be highlighted.
            if (key.codes[0] == keyboardType) {
                drawHighlight(canvas, key)
            }
        }

        // Alternates are drawn last so their glyphs sit above the hints and highlights.
        drawAlternates(canvas, keys)
    }

    /**
     * Returns false and shows nothing for keys without a popup resource. Otherwise it shows the
     * popup and returns true.
     */
    override fun onLongPress(popupKey: Keyboard.Key): Boolean {
        val popupResId = popupKey.popupResId

        if (popupResId == 0) {
            return false
        }

        val inflatedView: View

        // A popup is built only on a key's first long press; later presses reuse the cached view
        // and its measurement.
        if (!popupViews.containsKey(popupKey)) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            inflatedView = inflater.inflate(R.layout.keyboard_popup, null)

            popupKeyboardView = inflatedView.findViewById(R.id.keyboardView)

            val closeButton = inflatedView.findViewById<View>(R.id.closeBox)
            // The close box is optional; if the layout lacks it, the popup closes only through key
            // events or detach.
            closeButton?.setOnClickListener(this)

            // Forwards each popup event to this view's listener, which must be set or the !!
            // throws. Key and text events also close the popup, while press and release do not,
            // and swipes are ignored.
            val popupListener = object : KeyboardView.OnKeyboardActionListener {
                override fun onKey(primaryCode: Int, keys: IntArray) {
                    onKeyboardActionListener!!.onKey(primaryCode, keys)
                    dismissPopup()
                }
                override fun onText(text: CharSequence) {
                    onKeyboardActionListener!!.onText(text)
                    dismissPopup()
                }
                override fun onPress(primaryCode: Int) {
                    onKeyboardActionListener!!.onPress(primaryCode)
                }
                override fun onRelease(primaryCode: Int) {
                    onKeyboardActionListener!!.onRelease(primaryCode)
                }
                override fun swipeLeft() {}
                override fun swipeRight() {}
                override fun swipeDown() {}
                override fun swipeUp() {}
            }

            popupKeyboardView?.onKeyboardActionListener = popupListener

            // When the key has popup characters, the popup keyboard is built from them together
            // with this view's horizontal padding. Otherwise it is built from the resource alone.
            val popupKeyboard: Keyboard = if (popupKey.popupCharacters != null) {
                val characters = popupKey.popupCharacters!!
                val horizontalPadding = paddingLeft + paddingRight
                Keyboard(context, popupResId, characters, -1, horizontalPadding)
            } else {
                Keyboard(context, popupResId)
            }

            popupKeyboardView?.keyboard = popupKeyboard
            popupKeyboardView?.setPopupParent(this)

            // The popup is measured with this view's width and height as upper bounds, and the
            // placement math below uses that result.
            inflatedView.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
            )

            popupViews[popupKey] = inflatedView
        } else {
            inflatedView = popupViews[popupKey]!!
            popupKeyboardView = inflatedView.findViewById(R.id.keyboardView)
        }

        getLocationInWindow(location)

        // Aligns the popup's right edge with the key's right edge plus smallGap and places its
        // bottom smallGap below the key top. For example, a key at x 500 and y 200 with width 100,
        // smallGap 18 and a popup of 400 by 300 gives popupX 218 and popupY -82.
        var popupX = popupKey.x + smallGap - inflatedView.measuredWidth + popupKey.width
        val popupY = popupKey.y + smallGap - inflatedView.measuredHeight

        // Converts the popup position to window coordinates and adds the popup's right and bottom
        // padding for the inner keyboard's offset.
        val x = popupX + inflatedView.paddingRight + location[0]
        val y = popupY + inflatedView.paddingBottom + location[1]

        // A negative window x is clamped to 0 before it is passed to the inner keyboard.
        popupKeyboardView?.setPopupOffset(if (x < 0) 0 else x, y)

        // The popup mirrors this view's current shift state.
        popupKeyboardView?.setShifted(isShifted())

        popupWindow.contentView = inflatedView

        // The window takes the measured size, so a reused popup keeps its first measured size.
        popupWindow.width = inflatedView.measuredWidth
        popupWindow.height = inflatedView.measuredHeight

        popupWindow.elevation = 20f

        // On API 24 the popup is placed at this view's left edge
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            popupX = 0
        }

        // With this view at window (0, 1000), the example above shows the popup at (218, 918).
        popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, popupX + location[0], popupY + location[1])

        popupShowing = true
        // Redraws the keys so any popup-related state is reflected while the popup is open.
        invalidateAllKeys()

        return true
    }

    /**
     * Closes any open popup and drops every cached popup view, so the next long press inflates a
     * fresh one.
     */
    override fun onDetach() {
        super.onDetach()
        dismissPopup()
        popupViews.clear()
    }
}
