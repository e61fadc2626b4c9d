package com.syradex.ipakeyboard

/** Which keys are gated by the upgrade and carry its icon. */
class KeyCodes {
    companion object {
        /** True for the tone-contour keys -1009..-1000. */
        fun hasKeyIcon(code: Int) = code in -1009..-1000
    }
}
