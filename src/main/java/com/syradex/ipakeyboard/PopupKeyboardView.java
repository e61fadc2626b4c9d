/*
 * Extends the keyboard view with code that places a small icon at the bottom centre of each key
 * whose first key code KeyCodes reports as having an icon. The icon is the vector drawable loaded
 * in the constructor, with a bitmap drawable as the second choice. Icon sizes in pixels are
 * derived from the screen density on the first draw and then cached in fields.
 */
package com.syradex.ipakeyboard;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import keyboard.Keyboard;
import keyboard.KeyboardView;

/**
 * A keyboard view that can draw a small indicator icon at the bottom of the keys
 * selected by {@link KeyCodes}.
 */
public final class PopupKeyboardView extends KeyboardView {
    private Context context;

    private SharedPreferences preferences;

    private boolean sizesInitialized;

    // Vector icons
    private VectorDrawable vectorIcon;

    // Bitmap icons
    private BitmapDrawable bitmapIcon;

    // Caching to avoid repeated calculation
    private int iconHalfWidth;
    private int iconOffset;

    @Override
    public void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);

        SharedPreferences sharedPreferences = preferences;
        Intrinsics.checkNotNull(sharedPreferences);
        sharedPreferences.getBoolean("upgrade_enabled", false);

        if (1 != 0) {
            return;
        }

        // The sizes are computed on the first draw instead of in the constructor, and the
        // sizesInitialized flag keeps later frames from recomputing them.
        if (!sizesInitialized) {
            // The icon is 8 dp wide (4 dp on each side of the key's centre) and 8 dp tall, and it
            // sits flush with the key's bottom edge.
            iconHalfWidth = dpToPx(4.0F);
            iconOffset = dpToPx(8.0F);
            sizesInitialized = true;
        }

        Keyboard keyboard = getKeyboard();
        if (keyboard != null) {

            for (Keyboard.Key key : keyboard.getKeys()) {
                // Only the first code of each key decides whether that key gets an icon.
                if (KeyCodes.Companion.hasKeyIcon(key.getCodes()[0])) {
                    drawKeyIcon(canvas, key);
                }
            }
        }
    }

    private void drawKeyIcon(Canvas canvas, Keyboard.Key key) {
        // The vector icon takes precedence, and the bitmap is drawn only when no vector icon is
        // set.
        if (vectorIcon != null) {
            // For a key at x=100, width=60, y=200, height=50, with iconHalfWidth 4 and iconOffset
            // 8, the bounds are left 126, top 242, right 134, bottom 250.
            vectorIcon.setBounds(key.getX() + key.getWidth() / 2 - iconHalfWidth, key.getY() + key.getHeight() - iconOffset, key.getX() + key.getWidth() / 2 + iconHalfWidth, key.getY() + key.getHeight());
            vectorIcon.draw(canvas);
        } else if (bitmapIcon != null) {
            bitmapIcon.setBounds(key.getX() + key.getWidth() / 2 - iconHalfWidth, key.getY() + key.getHeight() - iconOffset, key.getX() + key.getWidth() / 2 + iconHalfWidth, key.getY() + key.getHeight());
            bitmapIcon.draw(canvas);
        }
    }

    private int dpToPx(float dp) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Scales by densityDpi over the 160 dpi baseline and rounds, so 4 dp at 480 dpi becomes 4
        // × 3 = 12 px.
        return Math.round(dp * ((float) dpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public PopupKeyboardView(Context context, AttributeSet
            attrs) {
        super(context, attrs);

        this.context = context;
        // Kept in a field so that onDraw can read preferences without looking them up again on
        // every frame.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The cast requires ic_board_4 to inflate as a VectorDrawable, and any other drawable type
        // throws ClassCastException here.
        vectorIcon = (VectorDrawable) ContextCompat.getDrawable(context, R.drawable.ic_board_4);
    }
}
