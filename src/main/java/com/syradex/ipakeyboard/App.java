/*
 * Calls FontOverride once as the process starts, mapping the "DEFAULT" font to a bundled asset
 * font file.
 */
package com.syradex.ipakeyboard;

import android.app.Application;

import font.FontOverride;

/**
 *  Application entry point.
 */
public final class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        FontOverride.Companion.setDefaultFont(this, "DEFAULT", "fonts/Roboto-Custom.ttf");
    }
}
