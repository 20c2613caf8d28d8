/*
 * Plain JUnit checks, with no Android runner, of PgnLib turning SAN into moves from a set FEN and
 * of PGNSource splitting a stream into games.
 */
package com.velsavan.chess1;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.List;

import static org.junit.Assert.*;

/** PgnLib and PGNSource. */
public class PgnTest {

    static PgnLib lib(String fen) {
        PgnLib p = new PgnLib();
        p.SetFen(fen);
        return p;
    }

    @Test
    public void disambiguation() {
        // Squares count from 0 at a8. Knights on b1 (57) and f3 (45) both reach d2, so the file
        // letter decides; the capture and check marks in Nfxd2+ still resolve to f3.
        String f = "4k3/8/8/8/8/5N2/8/1N2K3 w - - 0 1";
        Move m = lib(f).getFromPgn("Nbd2", 0);
        assertEquals(57, m.from);
        assertEquals("Nbd2", BoardTest.fen(f).san(m));
        assertEquals(45, lib(f).getFromPgn("Nfxd2+", 0).from);
    }

    @Test
    public void castling() {
        PgnLib p = lib("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1");
        Move m = p.getFromPgn("O-O", 0);
        assertEquals(62, m.to);
        assertEquals(2, m.bits & 2);
        // O-O lands on g1 (62) with bit 2 set. With 1 as the second argument, black's O-O-O lands
        // on c8 (2), and both moves are played on p.board.
        assertEquals(2, p.getFromPgn("O-O-O", 1).to);
        assertEquals("2kr3r/8/8/8/8/8/8/R4RK1 w - - 2 2", p.board.GetFen());
    }

    @Test
    public void promotion() {
        Move m = lib("8/4P2k/8/8/8/8/8/K7 w - - 0 1").getFromPgn("e8=N!", 0);
        assertEquals(4, m.to);
        assertEquals(Genel.KNIGHT, m.promote);
        // The "!" is ignored; e8 is square 4, and bit 32 is set for the promotion.
        assertEquals(32, m.bits & 32);
    }

    @Test
    public void noMatch() {
        PgnLib p = new PgnLib();
        assertNull(p.getFromPgn("Nc4", 0));
        assertNull(p.getFromPgn("e5", 1));
        // Lookups that fail return null and leave the board at ply 0.
        assertEquals(0, p.board.hply);
    }

    @Test
    public void pgnSourceSplitsGames() throws Exception {
        String pgn = "[Event \"A\"]\n[White \"x\"]\n\n1.e4 {a comment\n[not a tag]} e5 1-0\n\n"
                + "[Event \"B\"]\n\n1.d4 d5 ; rest {\n0-1\n";
        List<String> g = new PGNSource(new ByteArrayInputStream(pgn.getBytes("UTF-8"))).splitPGN();
        assertEquals(2, g.size());
        // Blank lines are dropped, and a bracket line inside a brace comment stays with game A. A
        // brace after a semicolon does not hide B's result.
        assertEquals("[Event \"A\"]\n[White \"x\"]\n1.e4 {a comment\n[not a tag]} e5 1-0\n", g.get(0));
        assertEquals("[Event \"B\"]\n1.d4 d5 ; rest {\n0-1\n", g.get(1));
    }
}
