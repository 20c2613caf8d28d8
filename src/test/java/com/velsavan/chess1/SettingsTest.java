/*
 * Opens sets from the newplay menu (type 0) and from the Chess menu (type 1), then presses
 * preference rows and spinners. It checks both what Genel stores and what the calling screen
 * applies once the result comes back. A second test marks the product as bought through
 * BillingClient.testBought and checks that the buy entry is gone. The tall w400dp-h2400dp screen
 * matters because row finds only preferences laid out as children of the list.
 */
package com.velsavan.chess1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J6: settings from newplay (type 0) and from the Chess menu (type 1); the purchase check's two branches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class SettingsTest {
    static PreferenceFragmentCompat frag(sets s) {
        // Idling first lets a pending fragment commit finish before the fragment is looked up
        // under android.R.id.content.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) s.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static View row(sets s, String key) {
        RecyclerView rv = frag(s).getListView();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Each laid-out child is mapped back to its adapter position and that preference's key
            // is compared; a key not laid out gives null.
            int p = rv.getChildAdapterPosition(rv.getChildAt(i));
            if (key.equals(((PreferenceGroupAdapter) rv.getAdapter()).getItem(p).getKey())) return rv.getChildAt(i);
        }
        return null;
    }

    static void spin(sets s, String key, int pos) {
        ((Spinner) row(s, key).findViewById(R.id.btypex)).setSelection(pos);
        // Idling lets the selection listener run before the test reads what it stored.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int rows() {
        Veri v = new Veri(Genel.AppContext);
        List<Statis> a = v.getAll(null, null);
        v.close();
        // A null list from getAll counts as 0 rows.
        return a == null ? 0 : a.size();
    }

    @Test
    public void settingsStoreAndApply() throws Exception {
        newplay menu = Robolectric.buildActivity(newplay.class).setup().get();
        Genel.saveShared("gamelist", "Paul Morphy");
        Intent in = NewplayTest.press(menu, R.id.setx);
        sets s = Robolectric.buildActivity(sets.class, in).setup().get();
        assertFalse(Genel.getSKey("premium", true));
        assertNotNull(frag(s).findPreference("buy"));
        assertEquals("Paul Morphy", frag(s).findPreference("gamelist").getSummary());
        // rate: the store's page
        row(s, "rateit").performClick();
        Intent rate = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.velsavan.chess1", rate.getAction() + " " + rate.getDataString());
        // clear statistics: No keeps the table, Yes empties it
        Veri vr = new Veri(s);
        // chgSet(3, 0, 3) puts one row in the statistics table. Pressing No must leave it, and
        // pressing Yes must clear it.
        vr.chgSet(3, 0, 3);
        vr.close();
        for (int b : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertEquals(1, rows());
            row(s, "delstats").performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(b).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, rows());
        // theme from the next start
        spin(s, "theme", 1);
        assertEquals(1, Genel.getSKey("theme", 0));
        s.finish();
        shadowOf(menu).receiveResult(in, Activity.RESULT_OK, null);
        assertTrue(menu.isFinishing());
        Intent again = shadowOf(menu).getNextStartedActivity();
        assertEquals(newplay.class.getName(), again.getComponent().getClassName());
        Genel.theme = R.style.Theme_Wood;
        menu = Robolectric.buildActivity(newplay.class, again).setup().get();
        assertEquals(R.style.Theme_Clasic, Genel.theme);
        Genel.theme = R.style.Theme_Wood;

        // from the Chess menu: type 1, no general category; switches and spinners taken on return
        Chess chess = Robolectric.buildActivity(Chess.class, NewplayTest.press(menu, R.id.new_h)).setup().get();
        assertTrue(chess.chessView.plays_sound);
        // The settings entry is reached through the savex menu, and sets gets type 1.
        CollectionsTest.menu(chess.findViewById(R.id.savex), R.id.settings);
        in = shadowOf(chess).getNextStartedActivity();
        assertEquals(1, in.getIntExtra("type", 0));
        s = Robolectric.buildActivity(sets.class, in).setup().get();
        assertNull(frag(s).findPreference("general"));
        // Each row click flips its switch. The checks below expect sound, aham and Loadit off, the
        // tasview hidden, amoves on, gizliozel on and Genel.displaycomp off.
        for (String k : new String[] {"ses", "aham", "amoves", "save", "displaycomp", "AutoPilot"}) row(s, k).performClick();
        // ptype 0 takes the images from s0, and animx 0 sets animok to 0. server 1 is stored
        // straight away, without waiting for the return.
        spin(s, "ptype", 0);
        spin(s, "btype", 3);
        spin(s, "animx", 0);
        spin(s, "server", 1);
        assertEquals(1, Genel.getSKey("server", 0));
        s.finish();
        shadowOf(chess).receiveResult(in, Activity.RESULT_OK, null);
        ChessView v = chess.chessView;
        assertFalse(v.plays_sound);
        assertFalse(v.aham);
        assertEquals(View.INVISIBLE, v.tasview.getVisibility());
        assertTrue(v.amoves);
        assertFalse(chess.Loadit);
        assertEquals(0, v.animok);
        assertTrue(v.gizliozel && !Genel.displaycomp);
        assertNotNull(v.boardBitmap);
        // piece set 0: the images come from s0
        assertTrue(shadowOf(v.mTileArray[5]).getCreatedFromBitmap().sameAs(BitmapFactory.decodeStream(chess.getAssets().open("s0/s1.png"))));
    }

    @Test
    public void buyEntryFollowsPurchase() {
        try {
            // With the product id in testBought, newplay's purchase check sets mPremium and the
            // stored premium flag.
            BillingClient.testBought.add(Genel.URUN);
            newplay menu = Robolectric.buildActivity(newplay.class).setup().get();
            assertTrue(Genel.mPremium);
            assertTrue(Genel.getSKey("premium", false));
            sets s = Robolectric.buildActivity(sets.class, NewplayTest.press(menu, R.id.setx)).setup().get();
            // With premium, the buy entry is removed while rateit stays.
            assertNull(frag(s).findPreference("buy"));
            assertNotNull(frag(s).findPreference("rateit"));
        } finally {
            // Clearing this in finally stops the purchase from reaching later tests.
            BillingClient.testBought.clear();
        }
    }
}
