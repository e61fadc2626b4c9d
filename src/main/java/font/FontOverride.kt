package font

import android.content.Context
import android.graphics.Typeface
import android.util.Log

/** Replaces one of Typeface's static fonts (e.g. "DEFAULT") with a font from the assets. */
class FontOverride {
    companion object {
        /** A failure (missing asset, final field) is logged, so app start goes on. */
        fun setDefaultFont(context: Context, staticTypefaceFieldName: String, fontAssetName: String) {
            try {
                val font = Typeface.createFromAsset(context.assets, fontAssetName)
                Typeface::class.java.getDeclaredField(staticTypefaceFieldName)
                    .apply { isAccessible = true }.set(null, font)
            } catch (e: Exception) {
                Log.e("FontOverride", "Cannot set Typeface.$staticTypefaceFieldName", e)
            }
        }
    }
}
