// Stand-in for the chess engine's GUI interface (package guibase): the engine itself can't be had here.
package guibase;

import chess.Move;
import chess.Position;

/** What ChessController reports to the screen, always through runOnUIThread. */
public interface GUIInterface {
    /** The position after the engine's move m. */
    void setPosition(Position pos, Move m);

    void setSelection(int sq);

    /** "W" or "B" for the side to move ("_1" added while the engine thinks), "H" with a hint, "E_"+code at game end. */
    void setStatusString(String str, Move m);

    void setMoveListString(String str);

    void setThinkingString(String str);

    /** Milliseconds the engine may think. */
    int timeLimit();

    boolean randomMode();

    boolean showThinking();

    void requestPromotePiece();

    void runOnUIThread(Runnable r);

    void reportInvalidMove(Move m);
}
