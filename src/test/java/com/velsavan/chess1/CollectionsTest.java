/*
 * Drives the collection screens under Robolectric, starting from newplay: an empty pgnscr list,
 * loading a collection through gamelist, loading files by typed path and by picked document, then
 * opening games in Chess to solve puzzles and replay a game. Loads that run on a screen's
 * background thread are awaited by joining it and then running the main looper before asserting.
 * Expected boards are computed separately with PgnLib through after and compared as FEN.
 */
package com.velsavan.chess1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** J5: collections from newplay's new_g (pgnscr, gamelist), loading files, replay and puzzles in Chess play=2. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {
    /**
     * Runs every task queued on the main looper, so posted UI work is done before the asserts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the popup menu behind anchor and taps its item id. */
    static void menu(View anchor, int id) {
        anchor.performClick();
        idle();
        // The popup menu appears as a ListView in the latest popup window; items are matched by
        // menu id rather than position.
        ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < lv.getCount(); i++)
            if (((MenuItem) lv.getAdapter().getItem(i)).getItemId() == id) lv.performItemClick(null, i, i);
        idle();
    }

    /** Drags a piece from one board square to another. */
    static void drag(ChessView v, int from, int to) {
        // Down on from and up on to, each at the square's centre: square 51 is column 3, row 6, so
        // x = 3.5 * t_gen and y = mYOffset + 6.5 * t_gen.
        for (int sq : new int[] {from, to})
            v.onTouchEvent(MotionEvent.obtain(0, 0, sq == from ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP,
                    (sq % 8 + .5f) * v.t_gen, v.mYOffset + (sq / 8 + .5f) * v.t_gen, 0));
        idle();
    }

    /** The FEN after playing san from fen. */
    static String after(String fen, String... san) {
        PgnLib l = new PgnLib();
        l.SetFen(fen);
        // getFromPgn plays each move it resolves; one it cannot resolve leaves the position
        // unchanged.
        for (String m : san) l.getFromPgn(m, l.board.side);
        return l.board.GetFen();
    }

    static Chess open(pgnscr p) {
        // Tapping the first row is expected to start Chess with play 2.
        p.pgnlist.performItemClick(null, 0, 0);
        Intent in = shadowOf(p).getNextStartedActivity();
        assertEquals(2, in.getIntExtra("play", 0));
        return Robolectric.buildActivity(Chess.class, in).setup().get();
    }

    static void next(Chess c, int times) {
        // Each tap on wbx is one step; the looper is run once after all of them.
        for (int i = 0; i < times; i++) c.findViewById(R.id.wbx).performClick();
        idle();
    }

    static String row(pgnscr p, int i) {
        return ((RowData) p.pgnlist.getAdapter().getItem(i)).col2;
    }

    @Test
    public void collectionsFilesReplayAndPuzzles() throws Exception {
        newplay menu = Robolectric.buildActivity(newplay.class).setup().get();
        pgnscr p = Robolectric.buildActivity(pgnscr.class, NewplayTest.press(menu, R.id.new_g)).setup().get();
        // A fresh collection screen starts with no games.
        assertEquals(0, p.pgnlist.getCount());
        p.findViewById(R.id.ekle).performClick();
        Intent in = shadowOf(p).getNextStartedActivity();
        menu(p.findViewById(R.id.savex), R.id.load);
        // The load menu item is expected to start the same screen as the ekle button.
        assertEquals(in.getComponent(), shadowOf(p).getNextStartedActivity().getComponent());
        // tabs, search, a tap loads that collection
        gamelist g = Robolectric.buildActivity(gamelist.class, in).setup().get();
        assertEquals(3, g.listepgn.getCount());
        g.listepgn.performItemClick(null, 2, 2); // "-": shown, not loaded
        assertFalse(g.isFinishing());
        ((TabLayout) g.findViewById(R.id.tabs)).getTabAt(3).select();
        assertEquals(2, g.listepgn.getCount());
        g.searchView.setQuery("IN 3", false);
        assertEquals(1, g.listepgn.getCount());
        g.listepgn.performItemClick(null, 0, 0);
        // The load runs on g.background; joining it and running the looper lets its result reach
        // the screen.
        g.background.join();
        idle();
        assertTrue(g.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        // Hands gamelist's OK result back to pgnscr, as its launcher would receive it.
        shadowOf(p).receiveResult(in, Activity.RESULT_OK, null);
        assertEquals(2, p.pgnlist.getCount());
        assertTrue(row(p, 0).startsWith("White to play and win in 3 moves/#3"));

        // puzzle: its position; a wrong try is taken back when solve plays the answer
        String fen = "rnb1kb1r/pp3ppp/2p5/4q3/4n3/3Q4/PPPB1PPP/2KR1BNR w kq - 0 9";
        Chess c = open(p);
        ChessView v = c.chessView;
        // The puzzle opens at the position of its FEN tag.
        assertEquals(fen, v.board.GetFen());
        assertEquals(c.getString(R.string.solve), ((TextView) c.findViewById(R.id.wbx)).getText().toString());
        // 51 is d2 and 44 is e3.
        drag(v, 51, 44); // Bd2-e3
        assertEquals(after(fen, "Be3"), v.board.GetFen());
        next(c, 1);
        // After solve, the board equals the puzzle start plus only Qd8+, so the wrong try is gone.
        assertEquals(after(fen, "Qd8+"), v.board.GetFen());
        next(c, 4);
        // Four more taps play the remaining replies down to the mate.
        assertEquals(after(fen, "Qd8+", "Kxd8", "Bg5+", "Kc7", "Bd8#"), v.board.GetFen());
        c.finish();

        // a typed path, then a picked document
        String g1 = "[White \"A\"]\n[Black \"B\"]\n[Result \"1-0\"]\n\n1. e4 e5 2. Bc4 {a note} Nc6 (2... Nf6)\n3. Qh5 Nf6 $4 4. Qxf7# 1-0\n\n";
        String g2 = "[White \"C\"]\n[Black \"D\"]\n[Result \"0-1\"]\n\n1. f3 e5 2. g4 Qh4# 0-1\n";
        fen = "3r2k1/5ppp/8/8/8/8/5PPP/6K1 b - - 0 1";
        File f1 = new File(p.getFilesDir(), "one.pgn"), f2 = new File(p.getFilesDir(), "two.pgn");
        // A one-game file whose FEN tag has black to move and whose moves start with "1...".
        Files.write(f1.toPath(), ("[Black \"#1\"]\n[FEN \"" + fen + "\"]\n\n1... Rd1# 0-1\n").getBytes());
        // g1 holds a { } comment, a ( ) variation and a $4 glyph; the replay asserts below expect
        // only its main-line moves as positions.
        Files.write(f2.toPath(), (g1 + g2).getBytes());
        menu(p.findViewById(R.id.savex), R.id.loadurl);
        p.urlEdit.setText(f1.getPath());
        p.dialog.findViewById(R.id.loadx).performClick();
        p.background.join();
        // The typed path is loaded on p.background, awaited the same way as the collection.
        idle();
        assertEquals(1, p.pgnlist.getCount());
        assertTrue(row(p, 0).startsWith("Black to play and win in 1 moves"));
        c = open(p);                                        // a puzzle with black to move: solve plays its answer
        next(c, 1);
        assertEquals(after(fen, "Rd1#"), c.chessView.board.GetFen());
        c.finish();
        menu(p.findViewById(R.id.savex), R.id.browse);
        in = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, in.getAction());
        // The picked document comes back as a file URI to two.pgn.
        shadowOf(p).receiveResult(in, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f2)));
        p.background.join();
        idle();
        assertEquals(2, p.pgnlist.getCount());
        // The first row is expected to show g1's White and Black, "A/B".
        assertTrue(row(p, 0).startsWith("A/B"));

        // replay: next, prev, a tap on the move list, the result dialog and its next
        c = open(p);
        v = c.chessView;
        String start = new Board().GetFen();
        assertEquals(after(start, "e4"), v.board.GetFen()); // loading shows the first move
        ListView moves = v.playlist.findViewById(R.id.liste);
        // Four rows, matching the four numbered moves of g1.
        assertEquals(4, moves.getCount());
        moves.performItemClick(null, 0, 0);
        // After tapping row 0, one step shows the board after e4.
        next(c, 1);
        assertEquals(after(start, "e4"), v.board.GetFen());
        next(c, 2);
        assertEquals(after(start, "e4", "e5", "Bc4"), v.board.GetFen());
        c.findViewById(R.id.undox).performClick();
        assertEquals(after(start, "e4", "e5"), v.board.GetFen());
        // Tapping row 2 is expected to show the board after Nc6.
        moves.performItemClick(null, 2, 2);
        assertEquals(after(start, "e4", "e5", "Bc4", "Nc6"), v.board.GetFen());
        next(c, 3);
        assertEquals(after(start, "e4", "e5", "Bc4", "Nc6", "Qh5", "Nf6", "Qxf7#"), v.board.GetFen());
        // One step past the mate opens the result dialog.
        next(c, 1);
        assertTrue(v.winr_dia.isShowing());
        assertEquals(c.getString(R.string.whitewin), ((TextView) v.winr_dia.findViewById(R.id.wintx)).getText().toString());
        // The dialog's next loads the following game, whose White is "C".
        v.winr_dia.findViewById(R.id.next).performClick();
        idle();
        assertEquals("C", v.player1.getText().toString());
        // the list keeps its position: on return, and when opened again
        c.finish();
        // Coming back from Chess, even cancelled, pgnscr keeps row 1 as its position.
        shadowOf(p).receiveResult(new Intent(p, Chess.class), Activity.RESULT_CANCELED, null);
        assertEquals(1, p.position);
        // A fresh pgnscr is expected to reopen the last file and its selected row.
        p = Robolectric.buildActivity(pgnscr.class, NewplayTest.press(menu, R.id.new_g)).setup().get();
        assertEquals("two.pgn", p.getTitle().toString());
        assertEquals(1, p.adapterX.curid);
    }
}
