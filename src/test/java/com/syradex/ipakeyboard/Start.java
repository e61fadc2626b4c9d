package com.syradex.ipakeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: runs the keyboard in its host and touches the keys given in -Dkeys
 * (space-separated; see KeyboardHost.type), then prints what the user would see.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        KeyboardHost host = new KeyboardHost();
        for (String token : System.getProperty("keys", "").trim().split("\\s+")) {
            if (!token.isEmpty()) {
                host.type(token);
            }
        }
        System.out.println("editor: " + host.editor.getText());
        System.out.println("hint bar: " + host.hint());
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started: " + started.getComponent().getClassName());
        }
    }
}
