/*
 * Drives Chess's two-player mode with real touch events on the board view under Robolectric, then
 * checks the status line, the result dialog, the move list, the saved game and the hint arrow. The
 * helpers turn a square name into a touch at that cell's centre and run the main looper after each
 * step, so posted work has landed before any assert. One test plays games from the opening
 * position. The other writes positions into the saved slot pgn_1 before opening the screen, which
 * restores them from there.
 */
package com.velsavan.chess1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J3: two players on one board, by touch, from newplay's new_h. */
@RunWith(RobolectricTestRunner.class)
public class TwoPlayersTest {
    /** Opens Chess from newplay's button as the menu does. */
    static ActivityController<Chess> open(int button) {
        newplay menu = Robolectric.buildActivity(newplay.class).setup().get();
        Intent in = NewplayTest.press(menu, button);
        return Robolectric.buildActivity(Chess.class, in).setup();
    }

    /**
     * Runs everything queued on the main looper, so results the view posts are in place before
     * they are read.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(ChessView cv, int action, String sq) {
        // Row 0 is rank 8: "e2" gives (8-2)*8+4 = 52. When the board is turned (MyColor 1) the
        // cell is mirrored, so 52 becomes 11.
        int cell = (8 - (sq.charAt(1) - '0')) * 8 + sq.charAt(0) - 'a';
        if (cv.MyColor == 1) cell = 63 - cell;
        int t = cv.t_gen;
        // Touches the centre of the cell, where t_gen is the cell size: cell 52 with t = 100 is
        // touched at x 450, y 650.
        MotionEvent e = MotionEvent.obtain(0, 0, action, cell % 8 * t + t / 2f, cell / 8 * t + t / 2f, 0);
        cv.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Each move "e2e4" by tap-tap (tap the from square, then the to square). */
    static void play(ChessView cv, String... moves) {
        for (String m : moves)
            for (String sq : new String[]{m.substring(0, 2), m.substring(2, 4)}) {
                touch(cv, MotionEvent.ACTION_DOWN, sq);
                touch(cv, MotionEvent.ACTION_UP, sq);
                // Idles after each square, so the view has handled the first tap before the second
                // one comes.
                idle();
            }
    }

    static String status(ChessView cv) {
        // Idles first, since the status text may be set by posted work.
        idle();
        return cv.mStatusText.getText().toString();
    }

    /** The game's end: its text on the status line and in the result dialog, which is then closed. */
    static void ended(ChessView cv, int text) {
        String s = cv.getResources().getString(text);
        assertEquals(s, status(cv));
        assertTrue(cv.winr_dia.isShowing());
        assertEquals(s, ((TextView) cv.winr_dia.findViewById(R.id.wintx)).getText().toString());
        // The dialog is dismissed so that the next game's isShowing check sees only its own
        // dialog.
        cv.winr_dia.dismiss();
    }

    static void newGameYes(ChessView cv) {
        cv.newx.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(cv.getResources().getString(R.string.asknewgame), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // hply 0 shows that the confirmed new game really cleared the board.
        assertEquals(0, cv.board.hply);
    }

    static int rows(ChessView cv) {
        // The list has one row per move number, not per ply, as the asserts below rely on.
        return ((ListView) cv.playlist.findViewById(R.id.liste)).getAdapter().getCount();
    }

    @Test
    public void playsAlternatelyAndEndsByTheRules() {
        ActivityController<Chess> c = open(R.id.new_h);
        ChessView cv = c.get().chessView;
        play(cv, "e2e4");
        newGameYes(cv);
        play(cv, "f2f3");
        play(cv, "d2d4");                                  // white again: refused
        assertEquals("Invalid Move !", status(cv));
        assertEquals(1, cv.board.hply);
        // Moves by drag (down, move over e6, up on e5) instead of tap-tap, so both input paths are
        // covered.
        touch(cv, MotionEvent.ACTION_DOWN, "e7");           // black drags e7-e5
        touch(cv, MotionEvent.ACTION_MOVE, "e6");
        touch(cv, MotionEvent.ACTION_UP, "e5");
        play(cv, "g2g4");
        assertEquals(2, rows(cv));
        assertEquals("2.g4", ((ListView) cv.playlist.findViewById(R.id.liste)).getAdapter().getItem(1).toString());
        // Undo takes back only g4: the game goes back to "1.f3 e5" and the list drops to one row.
        cv.undox.performClick();
        assertEquals("1.f3 e5", cv.board.getPGN(false));
        assertEquals(1, rows(cv));                          // the move list follows the undo
        play(cv, "g2g4", "d8h4");
        ended(cv, R.string.blackwin);

        newGameYes(cv);
        // Both knights go out and back twice, so the starting position occurs a third time after
        // the eighth ply.
        play(cv, "g1f3", "g8f6", "f3g1", "f6g8", "g1f3", "g8f6", "f3g1", "f6g8");
        ended(cv, R.string.draw_rep);

        newGameYes(cv);                                     // W/B turns the board; the hint's arrow turns with it
        cv.sbx.performClick();
        cv.hintx.performClick();
        ChessView turned = cv;
        Sunucu.bekle(() -> turned.Ohucre >= 0);
        // The board is turned, so 63 minus the hint's cell gives the cell as drawn.
        int from = 63 - cv.Ohucre, to = 63 - cv.Thucre, t = cv.t_gen;
        Path[] arrow = {null};
        // The canvas keeps the last path handed to drawPath, which this check takes to be the
        // hint's arrow.
        cv.draw(new Canvas(Bitmap.createBitmap(8 * t, 8 * t, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path p, Paint q) {
                arrow[0] = p;
            }
        });
        RectF r = new RectF();
        arrow[0].computeBounds(r, true);
        // The arrow's bounds must hold the midpoint of the two cell centres. For example, from 52
        // to 36 (column 4, rows 6 and 4) the point is (4.5t, 5.5t).
        assertTrue(r.contains((from % 8 + to % 8 + 1) * t / 2f, (from / 8 + to / 8 + 1) * t / 2f));
        cv.sbx.performClick();

        newGameYes(cv);                                     // kept across leaving (pgn_1)
        play(cv, "e2e4", "c7c5");
        String fen = cv.board.GetFen();
        c.pause().stop().destroy();
        cv = open(R.id.new_h).get().chessView;
        assertEquals(fen, cv.board.GetFen());
        assertEquals(2, cv.board.hply);
    }

    @Test
    public void stalemateAndPromotionFromARestoredGame() {
        // No screen is open yet, so the app context is set by hand before the saved game is
        // written.
        Genel.AppContext = RuntimeEnvironment.getApplication();
        // White queen b5, kings a8 and h1: after Qb6 the black king has no move and is not in
        // check.
        Genel.saveShared("pgn_1", "[FEN \"k7/8/8/1Q6/8/8/8/7K w - - 0 1\"]\r\n\r\n*\r\n");
        ActivityController<Chess> c = open(R.id.new_h);
        ChessView cv = c.get().chessView;
        play(cv, "b5b6");
        ended(cv, R.string.stalemate);
        c.pause().stop().destroy();

        Genel.saveShared("pgn_1", "[FEN \"4k3/P7/8/8/8/8/8/4K3 w - - 0 1\"]\r\n\r\n*\r\n");
        c = open(R.id.new_h);
        cv = c.get().chessView;
        play(cv, "a7a8");
        // Picks the queen in the promotion dialog; piece[0] is a8 in the view's numbering.
        ShadowDialog.getLatestDialog().findViewById(R.id.vezir).performClick();
        assertEquals(Genel.QUEEN, cv.board.piece[0]);
        assertEquals("Check!", status(cv));
        c.pause().stop().destroy();

        // A set-up game with black to move must keep its "1..." numbering after the screen is
        // reopened.
        Genel.saveShared("pgn_1", "[FEN \"8/8/8/8/8/3k4/4P3/7K b - - 0 1\"]\r\n\r\n*\r\n");
        c = open(R.id.new_h);                               // a set-up game, black first, kept
        play(c.get().chessView, "d3c2", "e2e4");
        String fen = c.get().chessView.board.GetFen();
        c.pause().stop().destroy();
        cv = open(R.id.new_h).get().chessView;
        assertEquals(fen, cv.board.GetFen());
        assertEquals("1... Kc2 2.e4", cv.board.getPGN(false));
    }
}
