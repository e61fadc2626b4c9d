package keyboard

import android.R.attr
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.TypedValue
import org.xmlpull.v1.XmlPullParser
import kotlin.math.max
import kotlin.math.roundToInt

/** Framework attributes read from the layout XML, sorted as obtainStyledAttributes needs. */
private val ATTRS = intArrayOf(
    attr.keyWidth, attr.keyHeight, attr.horizontalGap, attr.verticalGap, attr.codes, attr.keyLabel,
    attr.keyIcon, attr.popupKeyboard, attr.popupCharacters, attr.keyOutputText
).apply { sort() }

private fun idx(id: Int) = ATTRS.binarySearch(id)

/**
 * A keyboard: keys laid out row by row from a res/xml `<Keyboard>` of `<Row>`s and `<Key>`s,
 * or a popup keyboard made from a string of characters.
 */
open class Keyboard private constructor(context: Context) {
    private val displayWidth = context.resources.displayMetrics.widthPixels
    /** `<Keyboard>` defaults: 10%p wide, 50dp high, no gaps. */
    private var size = Size(displayWidth / 10, (50 * context.resources.displayMetrics.density).roundToInt(), 0, 0)
    private val keyList = ArrayList<Key>()

    val keys: List<Key> get() = keyList
    var width = 0
        private set
    var height = 0
        private set
    /** Shift state; the view upper-cases single-letter labels while it is set. */
    var isShifted = false

    /** Reads the keyboard XML [xmlLayoutResId] and lays its keys out across the display width. */
    constructor(context: Context, xmlLayoutResId: Int) : this(context) {
        val p = context.resources.getXml(xmlLayoutResId)
        var row = size
        var x = 0
        var y = 0
        while (true) {
            when (p.next()) {
                XmlPullParser.END_DOCUMENT -> break
                XmlPullParser.END_TAG -> if (p.name == "Row") y += row.h + row.vGap
                XmlPullParser.START_TAG -> {
                    val a = context.obtainStyledAttributes(p, ATTRS)
                    when (p.name) {
                        "Keyboard" -> size = a.size(size)
                        "Row" -> { row = a.size(size); x = 0 }
                        "Key" -> {
                            val s = a.size(row)
                            val label = a.getText(idx(attr.keyLabel))
                            x += s.hGap
                            add(Key(a.codes(label), label, a.getDrawable(idx(attr.keyIcon)),
                                x, y, s.w, s.h, a.getResourceId(idx(attr.popupKeyboard), 0),
                                a.getText(idx(attr.popupCharacters)),
                                a.getText(idx(attr.keyOutputText))))
                            x += s.w
                        }
                    }
                    a.recycle()
                }
            }
        }
        p.close()
    }

    /**
     * A popup keyboard of one key per character of [characters], sized by the `<Keyboard>` of
     * [layoutTemplateResId]; rows wrap after [columns] keys (−1: as many as fit the display
     * width less [horizontalPadding]).
     */
    constructor(
        context: Context, layoutTemplateResId: Int, characters: CharSequence, columns: Int,
        horizontalPadding: Int
    ) : this(context, layoutTemplateResId) {
        keyList.clear()
        width = 0
        height = 0
        val s = size
        var x = 0
        var y = 0
        var n = 0
        characters.codePoints().forEach { c ->
            if (n > 0 && (n == columns || x + s.hGap + s.w > displayWidth - horizontalPadding)) {
                x = 0
                y += s.h + s.vGap
                n = 0
            }
            x += s.hGap
            add(Key(intArrayOf(c), String(Character.toChars(c)), null, x, y, s.w, s.h))
            x += s.w
            n++
        }
    }

    private fun add(k: Key) {
        keyList += k
        width = max(width, k.x + k.width)
        height = max(height, k.y + k.height)
    }

    private fun TypedArray.size(base: Size) = Size(
        dim(attr.keyWidth, base.w), dim(attr.keyHeight, base.h),
        dim(attr.horizontalGap, base.hGap), dim(attr.verticalGap, base.vGap)
    )

    /** A dimension or a fraction of the display width (`%p`), or [def] if unset. */
    private fun TypedArray.dim(id: Int, def: Int): Int {
        val i = idx(id)
        return when (peekValue(i)?.type) {
            TypedValue.TYPE_DIMENSION -> getDimensionPixelOffset(i, def)
            TypedValue.TYPE_FRACTION -> getFraction(i, displayWidth, displayWidth, 0f).roundToInt()
            else -> def
        }
    }

    /** `android:codes` as an int or comma-separated ints; else the label's first character. */
    private fun TypedArray.codes(label: CharSequence?): IntArray {
        val i = idx(attr.codes)
        val v = peekValue(i) ?: return intArrayOf(if (label.isNullOrEmpty()) 0 else Character.codePointAt(label, 0))
        return if (v.type == TypedValue.TYPE_STRING) v.string.split(',').map { it.trim().toInt() }.toIntArray()
        else intArrayOf(getInt(i, 0))
    }

    /** Key width, key height and gaps, inherited from `<Keyboard>` to `<Row>` to `<Key>`. */
    private class Size(val w: Int, val h: Int, val hGap: Int, val vGap: Int)

    /** One key, placed at [x], [y]; [text], when set, is typed instead of [codes]. */
    class Key(
        val codes: IntArray, var label: CharSequence?, var icon: Drawable?,
        val x: Int, val y: Int, val width: Int, val height: Int,
        val popupResId: Int = 0, val popupCharacters: CharSequence? = null, val text: CharSequence? = null
    )
}
