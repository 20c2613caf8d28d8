/*
 * Plays a move against the engine, then drives Chess's save, load and mail actions, answering each
 * document picker with a file in the cache folder and reading the toast that follows. Saving
 * writes PGN text and loading restores the position for the engine to continue. Wrong extensions
 * and oversize files are refused, and mail attaches the PGN through a content address.
 */
package com.velsavan.chess1;

import static com.velsavan.chess1.PlayComputerTest.engine;
import static com.velsavan.chess1.TwoPlayersTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** J4: a game saved to a .pgn document, loaded back, and mailed, from the Chess menu. */
@RunWith(RobolectricTestRunner.class)
public class PgnFileTest {
    static File file(String name, int size) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Zero bytes are written only for a positive size. With 0 no file is made, so exists() can
        // show that a refused save wrote nothing.
        if (size > 0) Files.write(f.toPath(), new byte[size]);
        return f;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    /** The menu's save (request 2) or load (3), its document picker answered with f. */
    static String pick(Chess ch, boolean save, File f) {
        if (save) ch.SaveGame(); else ch.LoadGame();
        ShadowActivity.IntentForResult r = shadowOf(ch).getNextStartedActivityForResult();
        // Save asks with request code 2 and load with 3. The result carries the file's address,
        // and the looper is idled so the toast exists before it is read.
        assertEquals(save ? 2 : 3, r.requestCode);
        shadowOf(ch).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void savesLoadsRefusesAndMails() throws Exception {
        Chess ch = PlayComputerTest.newGame(open(R.id.new_c));
        ChessView cv = ch.chessView;
        play(cv, "e2e4");
        engine(ch);
        String fen = cv.board.GetFen(), moves = cv.board.getPGN(false);
        File saved = file("game.pgn", 0);
        assertEquals("Saved to game.pgn", pick(ch, true, saved));
        // The saved text uses CRLF lines: the tags, then a blank line, then the move text.
        assertTrue(read(saved).contains("[White \"Me\"]\r\n[Black \"Computer\"]") && read(saved).contains("\r\n\r\n" + moves + "\r\n"));
        play(cv, "d2d4");
        engine(ch);
        pick(ch, false, saved);
        // Loading after d2d4 and the engine's reply must bring back the saved position. The next
        // move pair then takes hply from 2 to 4.
        assertEquals(fen, cv.board.GetFen());
        play(cv, "d2d4");                                   // the engine goes on from the loaded game
        engine(ch);
        assertEquals(4, cv.board.hply);

        assertEquals("Please do not remove .pgn extention !", pick(ch, true, file("game.txt", 0)));
        assertFalse(file("game.txt", 0).exists());
        assertEquals("Please select a file with .pgn extention !", pick(ch, false, file("moves.txt", 10)));
        // A 1001-byte file is refused with its size in the message, and none of the refusals
        // change the board.
        assertEquals("File too big  1001", pick(ch, false, file("big.pgn", 1001)));
        assertEquals(4, cv.board.hply);
        File notes = file("notes.pgn", 0);                  // comments leave runs of spaces
        Files.write(notes.toPath(), "1. e4 {a} {b} e5 2. Nf3 2... {c} Nc6 *\n".getBytes());
        pick(ch, false, notes);
        // Brace comments and the bare "2..." are dropped, and the runs of spaces they leave shrink
        // to single spaces.
        assertEquals("1.e4 e5 2.Nf3 Nc6", cv.board.getPGN(false));

        ch.sendMail();
        Intent chooser = shadowOf(ch).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> att = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content", att.get(0).getScheme());   // a file:// address can't leave the app
        // The attachment, read back through the content resolver, must equal GetPGN.
        assertEquals(ch.GetPGN(), new String(ch.getContentResolver().openInputStream(att.get(0)).readAllBytes()));
    }
}
