/*
 * Drives the online screens through newplay, with Sunucu.Rakip objects acting as the other players
 * over their own connections. The tests cover login, the friends and seek lobby, a game with
 * moves, a tell and a draw, and the stats page. Sunucu.giris logs the app in and returns the
 * online screen, and Sunucu.bekle is handed the condition a test waits on. oyun is the shared path
 * from a seek to a running Chess game and is used by both lobby and game.
 */
package com.velsavan.chess1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

/** J7-J10 through newplay's buttons against the stand-in server (Sunucu), the second player on a socket. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    newplay menu;

    @Before
    public void basla() {
        // Sunucu.sifirla runs before and after every test, and each test gets a freshly set-up
        // newplay.
        Sunucu.sifirla();
        menu = Robolectric.buildActivity(newplay.class).setup().get();
    }

    @After
    public void bitir() {
        Sunucu.sifirla();
    }

    /** J8: empty user refused, wrong password ends the attempt, guest reaches online with its name. */
    @Test
    public void login() throws Exception {
        assertFalse(new TCPClient(null).sendMessage("ping"));   // no socket yet
        login lg = Robolectric.buildActivity(login.class, NewplayTest.press(menu, R.id.new_o)).setup().get();
        lg.userid.setText("");
        // An empty user name is refused with the enteruser toast before any connection task
        // exists.
        lg.findViewById(R.id.login).performClick();
        assertEquals(lg.getString(R.string.enteruser), ShadowToast.getTextOfLatestToast());
        assertNull(Genel.TcpTask);
        lg.userid.setText("Alice");
        lg.password.setText("wrong");
        lg.findViewById(R.id.login).performClick();
        // The wrong password only counts as handled once the client's socket is closed and the
        // server's refusal has reached a toast; Genel.login must stay false.
        Sunucu.bekle(() -> Genel.mTcpClient != null && Genel.mTcpClient.socket != null && Genel.mTcpClient.socket.isClosed()
                && String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Invalid password"));
        assertFalse(Genel.login);
        // A guest logs in with an empty password and gets a generated name of Guest plus four
        // capital letters, shown at the end of the usern label.
        online on = Sunucu.giris(menu, "guest", "");
        assertTrue(Genel.login);
        assertTrue(Genel.username.matches("Guest[A-Z]{4}"));
        assertTrue(on.usern.getText().toString().endsWith(" " + Genel.username));
    }

    /** Alice logs in, seeks; Bob sees the ad and plays it: Chess starts, play=3, Alice white to move. */
    Chess oyun(online on, Sunucu.Rakip bob) throws Exception {
        // Tab 0 and the play button post Alice's seek. The second word of Bob's seek line is the
        // ad number his play command takes: in "<s> 7 w=Tal ..." it is 7.
        on.tabLayout.getTabAt(0).select();
        on.play.performClick();
        String ilan = bob.satir("w=Alice ");
        assertTrue(ilan.startsWith("<s> "));
        bob.yaz("play " + ilan.split(" ")[1]);
        Chess ch = Sunucu.ac(Chess.class);
        // play=3 marks an online game. The wait holds until the board is playing and, with Alice
        // as white, it is her move.
        assertEquals(3, ch.getIntent().getIntExtra("play", -1));
        Sunucu.bekle(() -> ch.chessView.playing == 1 && ch.chessView.MyOrder);
        bob.satir("Creating: Alice");
        return ch;
    }

    /** J9: the friends tab shows Bob on line; Alice's seek reaches Bob, whose play starts the game. */
    @Test
    public void lobby() throws Exception {
        // A first session for Alice puts Bob on her notify list, which the friends tab reads
        // later. This session closes before Bob logs in.
        try (Sunucu.Rakip a = new Sunucu.Rakip("Alice", "alice1")) {
            a.yaz("+notify Bob");
            a.bul("notify list.");
        }
        try (Sunucu.Rakip bob = new Sunucu.Rakip("Bob", "bob22")) {
            bob.yaz("iset seekinfo 1");
            bob.bul("seekinfo set to 1.");
            online on = Sunucu.giris(menu, "Alice", "alice1");
            on.tabLayout.getTabAt(4).select();
            Sunucu.bekle(() -> !on.dataR.isEmpty() && "Online".equals(on.dataR.get(0).col2));
            assertEquals("Bob", on.dataR.get(0).colKey);
            on.tabLayout.getTabAt(3).select();
            // Tab 3 lists the seeks, and the test waits for two rows. Bob's row index is looked up
            // rather than assumed.
            Sunucu.bekle(() -> on.dataR.size() == 2);
            // Color 1 and the rated box must appear in Bob's challenge as [black] and rated. After
            // he declines, both are reset before the seek game.
            on.renkx.setColor(1);
            on.puanx.setChecked(true);
            int b = "Bob".equals(on.dataR.get(0).colKey) ? 0 : 1;
            on.pgnlist.getAdapter().getView(b, null, on.pgnlist).findViewById(R.id.button1).performClick();
            assertTrue(bob.satir("Challenge: ").contains("[black] Bob (1480) rated"));
            bob.yaz("decline");
            on.renkx.setColor(0);
            on.puanx.setChecked(false);
            Chess ch = oyun(on, bob);
            assertEquals(0, ch.chessView.MyColor);
            assertTrue(ch.chessView.player2.getText().toString().startsWith("Bob"));
        }
    }

    static void dokun(ChessView v, int hucre) {
        // Squares run from 0 at a8, row by row. Square 52 is column 4, row 6, which is e2, so its
        // center lies 4.5 squares across and mYOffset plus 6.5 squares down, with t_gen as the
        // square size. A down followed by an up makes one tap.
        float x = hucre % 8 * v.t_gen + v.t_gen / 2f, y = v.mYOffset + hucre / 8 * v.t_gen + v.t_gen / 2f;
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, x, y, 0));
    }

    /** J10: e2-e4 by tap-tap reaches Bob, his e7-e5 moves the board; a reply to his tell; a draw offered from the menu and accepted ends the game. */
    @Test
    public void game() throws Exception {
        try (Sunucu.Rakip bob = new Sunucu.Rakip("Bob", "bob22")) {
            bob.yaz("iset seekinfo 1");
            bob.bul("seekinfo set to 1.");
            ChessView v = oyun(Sunucu.giris(menu, "Alice", "alice1"), bob).chessView;
            dokun(v, 52);
            dokun(v, 36);
            // Tapping 52 then 36 plays e2-e4, so Bob must get a <12> board line carrying P/e2-e4.
            assertTrue(bob.satir(" P/e2-e4 ").startsWith("<12> "));
            bob.yaz("e7e5");
            // After Bob's e7e5, square 28 (e5) holds a black pawn, 12 (e7) is empty and 36 (e4)
            // keeps White's pawn, and it is Alice's move again.
            Sunucu.bekle(() -> v.board.piece[28] == Genel.PAWN && v.board.color[28] == 1 && v.MyOrder);
            assertEquals(Genel.EMPTY, v.board.piece[12]);
            assertEquals(Genel.PAWN, v.board.piece[36]);
            bob.yaz("tell Alice good luck");                 // the reply reaches the teller by name
            Sunucu.bekle(() -> v.tell_dia != null && v.tell_dia.isShowing());
            EditText say = v.tell_dia.findViewById(R.id.saytext);
            say.setText("thanks");
            // Releasing Enter in the tell dialog's text field sends the reply.
            say.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            bob.bul("Alice tells you: thanks");
            v.newx.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.draw).performClick();
            bob.bul("Alice offers you a draw.");
            bob.yaz("accept");
            // After Bob accepts the draw, the result dialog's durum text must report it and
            // playing must drop to 0.
            Sunucu.bekle(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                TextView t = d.findViewById(R.id.durum);
                return t != null && t.getText().toString().contains("Game drawn by mutual agreement");
            });
            assertEquals(0, v.playing);
        }
    }

    static String web(stats st) {
        // Returns the HTML last loaded into the stats WebView, or an empty string before any load.
        ShadowWebView.LoadDataWithBaseURL l = shadowOf(st.metin).getLastLoadDataWithBaseURL();
        return l == null ? "" : l.data;
    }

    /** J7: stats' online button shows the login message when not logged in and the server's statistics once logged in. */
    @Test
    public void stats() throws Exception {
        stats st = Robolectric.buildActivity(stats.class, NewplayTest.press(menu, R.id.statx)).setup().get();
        st.local.performClick();
        assertTrue(web(st).contains("You must be login"));
        st.local.performClick();
        Sunucu.giris(menu, "Carol", "carol3");
        st.local.performClick();
        Sunucu.bekle(() -> web(st).contains("Statistics for Carol"));
        assertTrue(web(st).contains("blitz"));
        // Matches any tag holding a value opened by a single quote with no closing quote before
        // the tag ends. Neither the server page nor the key: value layout may contain one.
        String quoteLeftOpen = "(?s).*<[^>]*='[^'>]*>.*";
        assertFalse(web(st).matches(quoteLeftOpen));
        st.gostera(new ArrayList<>(Arrays.asList("Statistics for Carol", "Email:", "Games: 3")));   // the "key: value" layout
        assertTrue(web(st).contains(">Email</td>"));
        assertFalse(web(st).matches(quoteLeftOpen));
        try (Sunucu.Rakip again = new Sunucu.Rakip("Carol", "carol3")) {   // the server drops the app's session
            // A second login as Carol must end the app's client loop, which shows as mRun going
            // false.
            Sunucu.bekle(() -> !Genel.mTcpClient.mRun);
        }
    }
}
