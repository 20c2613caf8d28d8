// Stand-in for the chess engine's position (package chess): the engine itself can't be had here.
package chess;

/** A position, kept as its FEN; the app only passes it along. */
public class Position {
    final String fen;

    public Position(String fen) {
        this.fen = fen;
    }
}
