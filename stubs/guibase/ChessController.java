// Stand-in for the chess engine's controller (package guibase): the engine itself can't be had here. It follows the
// game on the app's own Board and answers with a plain search: legal moves, a few plies of material within the time limit.
package guibase;

import com.velsavan.chess1.Board;
import com.velsavan.chess1.Genel;
import com.velsavan.chess1.Move;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Game calls come on the UI thread; only the search runs on its own thread, on a copy of the position, and its
 * result is played and reported back on the UI thread. Moves in and out are chess.Move in the engine's numbering
 * (Genel.toEngine, Genel.ITE_Promote / ETI_Promote map them to and from the Board's).
 */
public class ChessController {
    static final int[] DEGER = {100, 320, 330, 500, 900, 0};   // pawn .. king, as Board.piece codes
    static final int MAT = 100000, DERINLIK = 5;

    final GUIInterface gui;
    Board game = new Board();
    boolean humanWhite = true;
    int stackSize, zaman = 1000;
    volatile boolean dusunuyor, dur;

    // search state, used by the search thread only
    Board sb;
    Move kok;
    boolean kes;
    int iter, nodes;
    long bitis;

    public ChessController(GUIInterface gui) {
        this.gui = gui;
    }

    public void setThreadStackSize(int size) {
        stackSize = size;
    }

    /** A new game from the start position; the transposition table size and verbose have no use in this search. */
    public void newGame(boolean humanWhite, int ttLogSize, boolean verbose) {
        this.humanWhite = humanWhite;
        game = new Board();
    }

    /** Entry 0 is the start FEN ("" = the start position); the others (moves, move number) are not used here. */
    public void setPosHistory(List<String> posHistStr) {
        game = new Board();
        if (posHistStr.size() > 0 && posHistStr.get(0).length() > 0) game.SetFen(posHistStr.get(0));
    }

    public void setTimeLimit() {
        zaman = gui.timeLimit();
    }

    public void startGame() {
        liste();
        if (!humansTurn()) startComputerThinking();
        else durum();
    }

    public boolean humansTurn() {
        return game.side == (humanWhite ? 0 : 1);
    }

    public boolean computerThinking() {
        return dusunuyor;
    }

    /** The human's move; when it doesn't end the game the engine thinks its answer. */
    public void humanMove(chess.Move m) {
        Move bm = bul(m);
        if (bm == null || !game.makeMove(bm)) {
            gui.reportInvalidMove(m);
            return;
        }
        liste();
        if (humansTurn() || game.OyunSonu() != 0) durum();
        else startComputerThinking();
    }

    /** A move played into the game without an answer (a loaded game replayed). */
    public void doMove(chess.Move m) {
        Move bm = bul(m);
        if (bm != null && game.makeMove(bm)) liste();
    }

    /** Takes back the human's last move and the answer after it, so that the human is to move again; returns the
     *  half moves taken back (0 when there is nothing to take back). */
    public int takeBackMove() {
        if (dusunuyor) return 0;
        int n = humansTurn() ? 2 : 1;
        if (game.hply < n) return 0;
        for (int i = 0; i < n; i++) game.takeBack();
        liste();
        durum();
        return n;
    }

    /** The human takes the other colour; when that side is not to move, the engine moves. */
    public void setHumanWhite(boolean humanWhite) {
        this.humanWhite = humanWhite;
        if (!humansTurn()) startComputerThinking();
    }

    public void setHumanJustWhite(boolean humanWhite) {
        this.humanWhite = humanWhite;
    }

    public void setFENOrPGN(String fen) {
        game = new Board();
        game.SetFen(fen);
    }

    public void startComputerThinking() {
        if (!dusunuyor && game.OyunSonu() == 0) dusun(false);
    }

    /** Searches the best move for the side to move and reports it as "H" without playing it. */
    public void startComputerHint() {
        if (!dusunuyor) dusun(true);
    }

    /** Ends the search at once; its best move so far is played (or shown, for a hint). */
    public void stopComputerThinking() {
        dur = true;
    }

    Move bul(chess.Move m) {
        int from = Genel.toEngine(m.from), to = Genel.toEngine(m.to), p = Genel.ETI_Promote(m.promoteTo);
        for (Move x : game.gen())
            if (x.from == from && x.to == to && x.promote == p) return x;
        return null;
    }

    chess.Move disa(Move m, int side) {
        return m == null ? null : new chess.Move(Genel.toEngine(m.from), Genel.toEngine(m.to), Genel.ITE_Promote(m.promote, side));
    }

    void liste() {
        final String s = game.getPGN(false);
        gui.runOnUIThread(new Runnable() {
            public void run() {
                gui.setMoveListString(s);
            }
        });
    }

    /** The side to move ("_1" while the engine thinks), or "E_" with Board.OyunSonu's code once the game is over. */
    void durum() {
        int sonuc = game.OyunSonu();
        final String s = sonuc != 0 ? "E_" + sonuc : (game.side == 0 ? "W" : "B") + (dusunuyor ? "_1" : "");
        gui.runOnUIThread(new Runnable() {
            public void run() {
                gui.setStatusString(s, null);
            }
        });
    }

    void dusun(final boolean ipucu) {
        final Board kopya = new Board();
        kopya.SetFen(game.GetFen());
        dusunuyor = true;
        dur = false;
        if (!ipucu) durum();
        new Thread(null, new Runnable() {
            public void run() {
                final Move en = arama(kopya);
                gui.runOnUIThread(new Runnable() {
                    public void run() {
                        bitti(en, ipucu);
                    }
                });
            }
        }, "engine", stackSize).start();
    }

    /** On the UI thread: a hint is shown, an own move is played on the game and reported. */
    void bitti(Move en, boolean ipucu) {
        dusunuyor = false;
        chess.Move m = disa(en, game.side);
        if (ipucu) {
            gui.setStatusString("H", m);
            return;
        }
        Move bm = en == null ? null : bul(m);
        if (bm == null || !game.makeMove(bm)) return;
        gui.setPosition(new chess.Position(game.GetFen()), m);
        liste();
        durum();
    }

    /** Iterative deepening up to DERINLIK plies within the time limit (or until stopped); depth 1 always completes. */
    Move arama(Board b) {
        sb = b;
        bitis = System.currentTimeMillis() + zaman;
        kes = false;
        nodes = 0;
        Move en = null;
        int puan = 0, tam = 0;
        for (iter = 1; iter <= DERINLIK; iter++) {
            kok = en;
            int v = ara(iter, -MAT - 1, MAT + 1, 0);
            if (kes) break;
            en = kok;
            puan = v;
            tam = iter;
            if (en == null || Math.abs(v) > MAT - 100) break;
        }
        if (en != null && gui.showThinking()) {
            final String s = "Depth " + tam + " : " + String.format("%+.2f", puan / 100.0) + " " + disa(en, b.side);
            gui.runOnUIThread(new Runnable() {
                public void run() {
                    gui.setThinkingString(s);
                }
            });
        }
        return en;
    }

    /** Negamax with alpha-beta on material, from the side to move; mate is -MAT + ply, stalemate 0. */
    int ara(int depth, int alpha, int beta, int ply) {
        if (durmali()) return 0;
        if (depth == 0) return yakala(alpha, beta, 6);
        boolean yasal = false;
        for (Move m : sirala(false, ply)) {
            if (!sb.makeMove(m)) continue;
            yasal = true;
            int v = -ara(depth - 1, -beta, -alpha, ply + 1);
            sb.takeBack();
            if (kes) return 0;
            if (v > alpha) {
                alpha = v;
                if (ply == 0) kok = m;
                if (alpha >= beta) break;
            }
        }
        if (!yasal) return sb.inCheck(sb.side) ? -MAT + ply : 0;
        return alpha;
    }

    /** Captures only, until the material settles (at most kalan plies, to keep the stack short). */
    int yakala(int alpha, int beta, int kalan) {
        int v = deger();
        if (v >= beta || kalan == 0) return v;
        if (v > alpha) alpha = v;
        for (Move m : sirala(true, -1)) {
            if (durmali()) return 0;
            if (!sb.makeMove(m)) continue;
            v = -yakala(-beta, -alpha, kalan - 1);
            sb.takeBack();
            if (kes) return 0;
            if (v >= beta) return v;
            if (v > alpha) alpha = v;
        }
        return alpha;
    }

    boolean durmali() {
        if ((++nodes & 63) == 0 && iter > 1 && (dur || System.currentTimeMillis() > bitis)) kes = true;
        return kes;
    }

    int deger() {
        int s = 0;
        for (int i = 0; i < 64; i++)
            if (sb.color[i] != 6) s += sb.color[i] == sb.side ? DEGER[sb.piece[i]] : -DEGER[sb.piece[i]];
        return s;
    }

    /** Captures first (most valuable victim, cheapest attacker), promotions next; at the root the last best move
     *  leads and equal moves come in random order, so that games vary. */
    List<Move> sirala(boolean sadeceAlma, int ply) {
        final Move once = ply == 0 ? kok : null;
        List<Move> l = new ArrayList<>();
        for (Move m : sb.gen())
            if (!sadeceAlma || sb.color[m.to] != 6) l.add(m);
        if (ply == 0) Collections.shuffle(l);
        l.sort((x, y) -> oncelik(y, once) - oncelik(x, once));
        return l;
    }

    int oncelik(Move m, Move once) {
        if (once != null && m.equals(once)) return 1 << 20;
        return (sb.color[m.to] == 6 ? 0 : 10 * DEGER[sb.piece[m.to]] - DEGER[sb.piece[m.from]] / 10) + 100 * m.promote;
    }
}
