/*
 * Runs the first-start path by hand through Screens: one Screens instance opens the launcher, so
 * its next call can find the screen that the Save click started.
 */
package com.lormerix.umbrella;

import android.widget.Button;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts Umbrella in its host, Robolectric, as a user's first start: the settings form. It types
 * the URL, username and password given as system properties into the form, presses Save and opens
 * the screen that Save starts. It prints what each screen shows. Not one of the tests; run it with
 * mvn test -Dtest=Start -Durl=http://127.0.0.1:8080/ -Dusername=anna -Dpassword=secret
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // The field is static, so it is cleared before the launcher screen opens.
        Umbrella.serverUrl = null;
        final Screens screens = new Screens();
        final Umbrella settings = screens.open(Screens.launcher());
        print(settings);
        // Fields are taken by index, so 0, 1 and 2 must stay URL, username and password; an unset
        // property types an empty string.
        final List<EditText> fields = Screens.views(settings.container, EditText.class);
        fields.get(0).setText(System.getProperty("url", ""));
        fields.get(1).setText(System.getProperty("username", ""));
        fields.get(2).setText(System.getProperty("password", ""));
        // The button is found by its shown label, the save string.
        Screens.find(settings, Button.class, settings.getString(R.string.save)).performClick();
        print(screens.next(settings));
    }

    private static void print(final Umbrella screen) {
        System.out.println("== " + screen.getTitle());
        for (final String text : Screens.texts(screen))
            System.out.println("   " + text);
    }
}
