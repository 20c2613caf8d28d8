package com.velsavan.chess1;

import static com.velsavan.chess1.TwoPlayersTest.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J2: playing the computer (Chess play=0) from newplay's new_c. */
@RunWith(RobolectricTestRunner.class)
public class PlayComputerTest {
    /** Runs the engine's reports on the main looper until it is done and the human is to move. */
    static void engine(Chess ch) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(10);
            idle();
            assertTrue("engine too slow", System.currentTimeMillis() < end);
        } while (ch.ctrl.computerThinking() || !ch.ctrl.humansTurn());
    }

    /** Opens Chess from new_c and starts the new-game dialog's play (stored level, white). */
    static Chess newGame(ActivityController<Chess> c) throws InterruptedException {
        ShadowDialog.getLatestDialog().findViewById(R.id.playx).performClick();
        engine(c.get());
        return c.get();
    }

    @Test
    public void playsUndoesHintsSwitchesAndCountsAMate() throws Exception {
        ActivityController<Chess> c = open(R.id.new_c);
        Chess ch = newGame(c);
        ChessView cv = ch.chessView;
        play(cv, "e2e4");
        engine(ch);
        assertEquals(2, cv.board.hply);                     // the engine's reply, legal on the board
        assertTrue(cv.board.getPGN(false).startsWith("1.e4 "));
        cv.undox.performClick();
        assertEquals(0, cv.board.hply);

        cv.hintx.performClick();
        engine(ch);
        assertNotNull(cv.HamleVarmi(cv.Ohucre, cv.Thucre, cv.promotex));   // a white move marked, not played
        assertEquals(0, cv.board.hply);
        cv.sbx.performClick();                              // W/B: the engine takes white and moves
        engine(ch);
        assertEquals(1, cv.board.hply);
        play(cv, "e7e5");                                   // on the turned board
        engine(ch);
        assertEquals(3, cv.board.hply);
        cv.hintx.performClick();
        engine(ch);
        assertNotNull(cv.HamleVarmi(cv.Ohucre, cv.Thucre, cv.promotex));   // board squares, turned when drawn
        cv.newx.performClick();                             // a new game as black: the engine opens
        ShadowDialog.getLatestDialog().findViewById(R.id.renk2).performClick();
        newGame(c);
        assertEquals(1, cv.MyColor);
        assertEquals(1, cv.board.hply);

        c.pause().stop().destroy();                         // a game restored from pgn_0, one move from mate
        Genel.saveShared("pgn_0", "[White \"Me\"]\r\n[Black \"Computer\"]\r\n\r\n1.e4 e5 2.Bc4 Nc6 3.Qh5 Nf6\r\n");
        cv = open(R.id.new_c).get().chessView;
        assertEquals(6, cv.board.hply);
        play(cv, "h5f7");
        ended(cv, R.string.whitewin);
        Veri v = new Veri(cv.getContext());
        assertEquals(1, v.getRec(cv.level, 0).win);
        v.close();
    }

    @Test
    public void promotionsPassBothWays() throws Exception {
        Genel.AppContext = RuntimeEnvironment.getApplication();
        Genel.saveShared("pgn_0", "[FEN \"4k3/P7/8/8/8/8/7p/4K3 w - - 0 1\"]\r\n\r\n*\r\n");
        Chess ch = open(R.id.new_c).get();
        ChessView cv = ch.chessView;
        play(cv, "a7a8");
        ShadowDialog.getLatestDialog().findViewById(R.id.at).performClick();   // the human's knight
        engine(ch);
        assertEquals(Genel.KNIGHT, cv.board.piece[0]);
        assertEquals(Genel.QUEEN, cv.board.piece[63]);                       // the engine's h1=Q
        assertEquals(2, cv.board.hply);
    }
}
