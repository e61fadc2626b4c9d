package com.syradex.ipakeyboard

import android.content.Context

/** IPA names of the keyboard's symbols, read from R.array.ipa_symbols ("symbol name" items). */
class IpaSymbols(context: Context) {
    private val labels = context.resources.getStringArray(R.array.ipa_symbols)
        .associate { it[0].code to it.substringAfter(' ') }

    /** The IPA name of [code]; else its [names] entry (keys that print nothing); else "". */
    fun getLabel(code: Int): String = labels[code] ?: names[code] ?: ""

    companion object {
        /** Words shown for keys that print nothing; tone-contour keys show the text they commit. */
        val names: Map<Int, String> = mapOf(
            32 to "space", -5 to "delete", -4 to "enter", -1 to "shift",
            -600 to "keyboards", -601 to "settings"
        ) + listOf(
            "ABC", "numbers", "non-pulmonic", "symbols", "tones", "multi-tap",
            "multi-tap QWERTY", "diacritics"
        ).mapIndexed { i, s -> -500 - i to s } +
            "˩˥ ˥˩ ˦˥ ˩˨ ˧˦˧ ˥˧ ˧˩ ˩˧ ˧˩ ˦˨˦".split(' ').mapIndexed { i, s -> -1000 - i to s }

        /** Combining diacritics, shown on ◌ in the hint bar. */
        val combiningCodes: Set<Int> = ((0x300..0x36F) + (0x1DC0..0x1DFF)).toSet()

        fun requiresUpgrade(code: Int) = KeyCodes.hasKeyIcon(code)
    }
}
