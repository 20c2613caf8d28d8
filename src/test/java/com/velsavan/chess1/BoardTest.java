/*
 * Checks Board's rules on small positions: moves are looked up by their from-to text in gen()'s
 * legal list, played with makeMove, and results compared as FEN strings or raw square arrays.
 * takeBack is checked to restore the exact FEN, and getPGN's text is read back through PgnLib.
 */
package com.velsavan.chess1;

import org.junit.Test;

import static org.junit.Assert.*;

/** Rule tests for Board. */
public class BoardTest {

    /** Plays moves given as "e2e4" ("a7a8n" for a promotion); fails on a move gen() lacks. */
    static Board play(Board b, String... uci) {
        for (String u : uci) assertTrue(u, b.makeMove(find(b, u)));
        return b;
    }

    static Move find(Board b, String u) {
        // Builds from-to text for each legal move, e.g. a7-a8 with promote 1 gives "a7a8n";
        // returns null when none matches.
        for (Move m : b.gen())
            if ((Board.kare(m.from) + Board.kare(m.to) + (m.promote > 0 ? "nbrq".charAt(m.promote - 1) : "")).equals(u))
                return m;
        return null;
    }

    static Board fen(String f) {
        Board b = new Board();
        b.SetFen(f);
        return b;
    }

    @Test
    public void castlingThroughCheck() {
        // The f8 rook attacks f1, the square the king crosses, so short castling is missing while
        // long castling, crossing d1, stays.
        Board b = fen("4kr2/8/8/8/8/8/8/R3K2R w KQ - 0 1");
        assertNull(find(b, "e1g1"));
        assertNotNull(find(b, "e1c1"));
        // A hand-built castle move is refused by makeMove itself, not only left out by gen().
        assertFalse(b.makeMove(new Move(60, 62, 0, 2)));
        play(b, "e1c1");
        // A king move without capture gives halfmove 1, and the full move stays 1 with black to
        // move.
        assertEquals("4kr2/8/8/8/8/8/8/2KR3R b - - 1 1", b.GetFen());
    }

    @Test
    public void castlingOutOfCheck() {
        // The e8 rook checks the king on e1, so neither castle is legal.
        Board b = fen("4r1k1/8/8/8/8/8/8/R3K2R w KQ - 0 1");
        assertNull(find(b, "e1g1"));
        assertNull(find(b, "e1c1"));
        assertFalse(b.makeMove(new Move(60, 58, 0, 2)));
        assertEquals("4r1k1/8/8/8/8/8/8/R3K2R w KQ - 0 1", b.GetFen());
    }

    @Test
    public void enPassant() {
        Board b = play(new Board(), "e2e4", "a7a6", "e4e5", "d7d5");
        // 19 is d6, the square d7-d5 skipped.
        assertEquals(19, b.ep);
        play(b, "e5d6");
        assertEquals("rnbqkbnr/1pp1pppp/p2P4/8/8/8/PPPP1PPP/RNBQKBNR b KQkq - 0 3", b.GetFen());
        b.takeBack();
        // 27 is d5, where the captured pawn comes back.
        assertEquals(Genel.PAWN, b.piece[27]);
        assertEquals(Genel.DARK, b.color[27]);
    }

    @Test
    public void promotion() {
        Board b = fen("8/P6k/8/8/8/8/8/K7 w - - 0 1");
        int n = 0;
        // Each promotion adds 1..4 and any other move from a7 adds 100, so 10 means exactly the
        // four promotions.
        for (Move m : b.gen()) if (m.from == 8) n += (m.bits & 32) != 0 ? m.promote : 100;
        assertEquals(1 + 2 + 3 + 4, n);
        play(b, "a7a8n");
        assertEquals(Genel.KNIGHT, b.piece[0]);
        b.takeBack();
        assertEquals(Genel.PAWN, b.piece[8]);
    }

    @Test
    public void oyunSonuCodes() {
        assertEquals(0, new Board().OyunSonu());
        assertEquals(2, fen("rnb1kbnr/pppp1ppp/8/4p3/6Pq/5P2/PPPPP2P/RNBQKBNR w KQkq - 1 3").OyunSonu());
        assertEquals(3, fen("k7/1Q6/1K6/8/8/8/8/8 b - - 0 1").OyunSonu());
        assertEquals(4, fen("k7/8/1Q6/8/8/8/8/7K b - - 0 1").OyunSonu());
        // A halfmove clock of 100 triggers the fifty-move draw.
        assertEquals(6, fen("4k3/8/8/8/8/8/8/R3K3 w - - 100 80").OyunSonu());
        // King and one bishop against king cannot mate.
        assertEquals(7, fen("4k3/8/8/8/8/8/8/2B1K3 w - - 0 1").OyunSonu());
    }

    @Test
    public void threefoldRepetition() {
        Board b = play(new Board(), "g1f3", "g8f6", "f3g1", "f6g8");
        // After one knight cycle the start position has occurred twice.
        assertEquals(0, b.OyunSonu());
        play(b, "g1f3", "g8f6", "f3g1", "f6g8");
        assertEquals(5, b.OyunSonu());
    }

    @Test
    public void takeBackRestoresCaptureAndCastling() {
        String f = "r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 3 10";
        Board b = play(fen(f), "a1a8");
        // Rook a1 takes a8: a1 clears white long and a8 black long, leaving 1 | 4 = 5.
        assertEquals(1 | 4, b.castle);
        b.takeBack();
        assertEquals(f, b.GetFen());
    }

    @Test
    public void fenRoundTrip() {
        String f = "rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1";
        Board b = new Board();
        assertEquals(1, b.SetFen(f));
        assertEquals(f, b.GetFen());
    }

    @Test
    public void getPgnReadBackByPgnLib() {
        Board b = play(new Board(), "e2e4", "e7e5", "d1h5", "b8c6", "f1c4", "g8f6", "h5f7");
        assertEquals("1.e4 e5 2.Qh5 Nc6 3.Bc4 Nf6 4.Qxf7#|1-0", b.getPGN(true));
        PgnLib p = new PgnLib();
        for (String t : b.getPGN(false).split(" ")) {
            // Tokens with a dot are white's "1.e4" form; the others are black's moves.
            boolean w = t.contains(".");
            assertNotNull(t, p.getFromPgn(w ? t.split("\\.")[1] : t, w ? 0 : 1));
        }
        assertEquals(b.GetFen(), p.board.GetFen());
    }
}
