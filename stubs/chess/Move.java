// Stand-in for the chess engine's move (package chess): the engine itself can't be had here.
package chess;

/** A move in the engine's numbering: squares a1 = 0 .. h8 = 63 (row = square >> 3); promoteTo 0, or the piece code of
 *  Genel.ITE_Promote (white queen 2, rook 3, bishop 4, knight 5; black 8..11). */
public class Move {
    public int from, to, promoteTo;

    public Move(int from, int to, int promoteTo) {
        this.from = from;
        this.to = to;
        this.promoteTo = promoteTo;
    }

    /** "e2e4", a promotion adds its piece: "e7e8q". */
    @Override
    public String toString() {
        String s = TextIO.squareToString(from) + TextIO.squareToString(to);
        return promoteTo == 0 ? s : s + "qrbn".charAt((promoteTo - 2) % 6);
    }
}
