package com.velsavan.chess1;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: creates newplay, the launcher, as Android does and prints what its
 * screen shows. Not part of the test run; start it with `mvn -q test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        newplay menu = Robolectric.buildActivity(newplay.class).setup().get();
        System.out.println("== " + menu.getTitle() + " ==");
        show(menu.getWindow().getDecorView());
    }

    static void show(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println((v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "text") + ": " + ((TextView) v).getText());
        else if (v.getId() > 0 && !(v instanceof ViewGroup) && v.hasOnClickListeners())
            System.out.println(v.getResources().getResourceEntryName(v.getId()) + " (button)");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) show(((ViewGroup) v).getChildAt(i));
    }
}
