package layout

import android.content.Context
import keyboard.Keyboard

/** A keyboard layer loaded from a res/xml layout. */
class LayoutKeyboard(context: Context, xmlLayoutResId: Int) : Keyboard(context, xmlLayoutResId)
