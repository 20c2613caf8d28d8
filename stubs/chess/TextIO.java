// Stand-in for the chess engine's text helpers (package chess): the engine itself can't be had here.
package chess;

public class TextIO {
    /** Engine square (a1 = 0, row = square >> 3) as "e4". */
    public static String squareToString(int sq) {
        return "" + (char) ('a' + (sq & 7)) + (char) ('1' + (sq >> 3));
    }
}
