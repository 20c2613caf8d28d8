/*
 * Keeps a chess position in two parallel 64-entry arrays plus side, castle rights, en passant
 * square and counters, and applies the rules to it. gen() builds candidate moves, then keeps only
 * those that makeMove accepts, undoing each with takeBack, so makeMove and takeBack must stay
 * exact inverses. Each makeMove pushes a HistoryData snapshot onto hist and takeBack pops it, and
 * hply is reset to hist's size after each change. SetFen clears the history, GetFen and getPGN
 * derive move numbers from ilkNo plus hply, and OyunSonu counts repetitions from the position
 * strings stored in hist.
 */
package com.velsavan.chess1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import static com.velsavan.chess1.Genel.*;

/**
 * The rules on a plain 64-square mailbox. Square 0 is a8 and 63 is h1 (row 0 = rank 8, 52 = e2).
 * color[] holds LIGHT, DARK or EMPTY, piece[] PAWN..KING or EMPTY. ep is the square a pawn may
 * capture onto en passant, or -1. castle bits: 1 white short, 2 white long, 4 black short, 8
 * black long. Move.bits: 1 capture, 2 castle, 4 en passant, 8 pawn double step, 16 pawn move,
 * 32 promotion.
 */
public class Board {

    public int[] color = new int[64];
    public int[] piece = new int[64];
    /**
     * side and xside are always opposite colours and flip together in makeMove and takeBack; fifty
     * counts half-moves since the last pawn move or capture; hply counts the moves in hist.
     */
    public int side, xside, castle, ep, fifty, hply;
    char[] pieceChar = {'P', 'N', 'B', 'R', 'Q', 'K'};
    /**
     * One entry per made move, newest last; takeBack pops from the end, so moves are undone in
     * reverse order.
     */
    ArrayList<HistoryData> hist = new ArrayList<HistoryData>();
    String ilkFen;
    int ilkNo; // 2 * full move number + side of the start position

    static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    // row and column steps per piece, in pairs; pawns are handled apart
    static final int[][] YON = {{},
            {-2, -1, -2, 1, -1, -2, -1, 2, 1, -2, 1, 2, 2, -1, 2, 1},
            {-1, -1, -1, 1, 1, -1, 1, 1},
            {-1, 0, 1, 0, 0, -1, 0, 1},
            {-1, -1, -1, 1, 1, -1, 1, 1, -1, 0, 1, 0, 0, -1, 0, 1},
            {-1, -1, -1, 1, 1, -1, 1, 1, -1, 0, 1, 0, 0, -1, 0, 1}};
    /**
     * Indexed by piece: true for bishop, rook and queen, which slide until blocked; knight and
     * king take one step per direction, which is why the king can share the queen's directions.
     */
    static final boolean[] KAYAR = {false, false, true, true, true, false};
    // castle rights kept when a piece leaves or reaches the square (a8, e8, h8, a1, e1, h1)
    static final int[] CMASK = new int[64];

    static {
        // makeMove ANDs the masks of both the from and to squares, so moving off a corner or
        // capturing onto it both clear a right: a rook leaving a1 (56) gives 15 & 13 = 13,
        // dropping white long (2), and e1 (60) gives 12, dropping both white bits.
        Arrays.fill(CMASK, 15);
        CMASK[0] = 7;
        CMASK[4] = 3;
        CMASK[7] = 11;
        CMASK[56] = 13;
        CMASK[60] = 12;
        CMASK[63] = 14;
    }

    public Board() {
        SetFen(START);
    }

    /** Returns the side to move, 1 for black. */
    public int SetFen(String fen) {
        // Splits on runs of spaces; fields missing at the end fall back to the defaults below.
        String[] f = fen.trim().split(" +");
        Arrays.fill(color, EMPTY);
        Arrays.fill(piece, EMPTY);
        int sq = 0;
        for (char ch : f[0].toCharArray()) {
            // A digit skips that many squares, and since a digit is not in "PNBRQK" nothing is
            // placed for it; '/' is skipped the same way, so ranks are found only by counting
            // squares, and anything past square 63 is ignored.
            if (ch >= '1' && ch <= '8') sq += ch - '0';
            int p = "PNBRQK".indexOf(Character.toUpperCase(ch));
            if (p < 0 || sq > 63) continue;
            color[sq] = Character.isUpperCase(ch) ? LIGHT : DARK;
            piece[sq++] = p;
        }
        side = f.length > 1 && f[1].equalsIgnoreCase("b") ? DARK : LIGHT;
        xside = side ^ 1;
        castle = 0;
        String k = f.length > 2 ? f[2] : "-";
        for (int i = 0; i < 4; i++) if (k.indexOf("KQkq".charAt(i)) >= 0) castle |= 1 << i;
        // e3 gives (8 - 3) * 8 + 4 = 44; "-" has length 1 and gives -1, and the check below turns
        // any off-board result into -1.
        ep = f.length > 3 && f[3].length() == 2 ? (8 - (f[3].charAt(1) - '0')) * 8 + f[3].charAt(0) - 'a' : -1;
        if (ep < 0 || ep > 63) ep = -1;
        fifty = f.length > 4 ? sayi(f[4], 0) : 0;
        // White to move at move 1 gives 2, black to move gives 3, so (ilkNo + hply) / 2 yields the
        // full move number after any number of plies.
        ilkNo = 2 * (f.length > 5 ? sayi(f[5], 1) : 1) + side;
        hist.clear();
        hply = 0;
        ilkFen = fen;
        return side;
    }

    /**
     * Returns def for any text that is not an integer.
     */
    static int sayi(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String GetFen() {
        StringBuilder s = new StringBuilder();
        for (int r = 0; r < 8; r++) {
            // bos counts consecutive empty squares and is flushed as one digit before the next
            // piece or at the row's end.
            int bos = 0;
            for (int c = 0; c < 8; c++) {
                int i = r * 8 + c;
                if (color[i] == EMPTY) {
                    bos++;
                    continue;
                }
                if (bos > 0) s.append(bos);
                bos = 0;
                s.append(color[i] == LIGHT ? pieceChar[piece[i]] : Character.toLowerCase(pieceChar[piece[i]]));
            }
            if (bos > 0) s.append(bos);
            if (r < 7) s.append('/');
        }
        String k = "";
        for (int i = 0; i < 4; i++) if ((castle & 1 << i) != 0) k += "KQkq".charAt(i);
        // From the start position, after e4 hply is 1 and (2 + 1) / 2 = 1; black's reply makes it
        // 4 / 2 = 2.
        s.append(side == LIGHT ? " w " : " b ").append(k.length() == 0 ? "-" : k).append(' ')
                .append(ep < 0 ? "-" : kare(ep)).append(' ').append(fifty).append(' ').append((ilkNo + hply) / 2);
        return s.toString();
    }

    static String kare(int sq) {
        // Square 19: 'a' + 3 is 'd' and 8 - 2 is 6, giving "d6".
        return "" + (char) ('a' + sq % 8) + (8 - sq / 8);
    }

    int getColor(int r, int c) {
        return color[r * 8 + c];
    }

    int getPiece(int r, int c) {
        return piece[r * 8 + c];
    }

    /** color * 10 + piece, the tile BoardView draws; -1 for an empty square. */
    int getTas(int sq) {
        return color[sq] == EMPTY ? -1 : color[sq] * 10 + piece[sq];
    }

    /** Castle mask from style 12's flags: white short, white long, black short, black long. */
    int getcastle(int c0, int c1, int c2, int c3) {
        return (c0 > 0 ? 1 : 0) | (c1 > 0 ? 2 : 0) | (c2 > 0 ? 4 : 0) | (c3 > 0 ? 8 : 0);
    }

    /** True when side s attacks square sq. */
    boolean attack(int sq, int s) {
        // Scans every piece of side s rather than looking outward from sq, so the cost does not
        // depend on the square.
        for (int i = 0; i < 64; i++) {
            if (color[i] != s) continue;
            int p = piece[i];
            if (p == PAWN) {
                // A white pawn on row r attacks row r - 1, a black one row r + 1, in the adjacent
                // columns; only geometry is tested, so an empty square such as the one castling
                // crosses counts too.
                if (sq / 8 == i / 8 + (s == LIGHT ? -1 : 1) && Math.abs(sq % 8 - i % 8) == 1) return true;
                continue;
            }
            for (int k = 0; k < YON[p].length; k += 2) {
                int r = i / 8, c = i % 8;
                while (true) {
                    r += YON[p][k];
                    c += YON[p][k + 1];
                    if (r < 0 || r > 7 || c < 0 || c > 7) break;
                    if (r * 8 + c == sq) return true;
                    // The square that blocks a ray is tested before the break, so a blocker is
                    // attacked but squares behind it are not; non-sliders stop after one step.
                    if (color[r * 8 + c] != EMPTY || !KAYAR[p]) break;
                }
            }
        }
        return false;
    }

    public boolean inCheck(int s) {
        for (int i = 0; i < 64; i++)
            if (piece[i] == KING && color[i] == s) return attack(i, s ^ 1);
        return false;
    }

    /** The legal moves of the side to move. */
    public TreeSet<Move> gen() {
        ArrayList<Move> l = new ArrayList<Move>();
        for (int i = 0; i < 64; i++) {
            if (color[i] != side) continue;
            int p = piece[i];
            if (p == PAWN) {
                // d is the one-row step toward the pawn's promotion edge and r the row it reaches;
                // a pawn already on the last row yields nothing.
                int d = side == LIGHT ? -8 : 8, r = i / 8 + d / 8;
                if (r < 0 || r > 7) continue;
                if (color[i + d] == EMPTY) {
                    ekle(l, i, i + d, 16);
                    // A double step needs the start row (6 for white, 1 for black) and both
                    // squares empty; 24 is pawn move plus double step, so makeMove sets ep.
                    if (i / 8 == (side == LIGHT ? 6 : 1) && color[i + 2 * d] == EMPTY) ekle(l, i, i + 2 * d, 24);
                }
                for (int dc = -1; dc <= 1; dc += 2) {
                    int c = i % 8 + dc, t = r * 8 + c;
                    if (c < 0 || c > 7) continue;
                    // 17 is capture plus pawn move; 21 adds the en passant bit, and needs an
                    // opposing pawn on the square behind ep (t - d).
                    if (color[t] == xside) ekle(l, i, t, 17);
                    else if (t == ep && color[t - d] == xside && piece[t - d] == PAWN) ekle(l, i, t, 21);
                }
                continue;
            }
            for (int k = 0; k < YON[p].length; k += 2) {
                int r = i / 8, c = i % 8;
                while (true) {
                    r += YON[p][k];
                    c += YON[p][k + 1];
                    if (r < 0 || r > 7 || c < 0 || c > 7) break;
                    int t = r * 8 + c;
                    if (color[t] == side) break;
                    ekle(l, i, t, color[t] == EMPTY ? 0 : 1);
                    if (color[t] != EMPTY || !KAYAR[p]) break;
                }
            }
        }
        // castling: rights and empty squares here; makeMove refuses it out of or through check
        int k = side == LIGHT ? 60 : 4, b = side == LIGHT ? 1 : 4;
        if (piece[k] == KING && color[k] == side) {
            if ((castle & b) != 0 && color[k + 1] == EMPTY && color[k + 2] == EMPTY) ekle(l, k, k + 2, 2);
            if ((castle & b * 2) != 0 && color[k - 1] == EMPTY && color[k - 2] == EMPTY && color[k - 3] == EMPTY)
                ekle(l, k, k - 2, 2);
        }
        TreeSet<Move> set = new TreeSet<Move>();
        for (Move m : l) {
            // Each candidate is played and taken back, leaving the board unchanged; makeMove
            // undoes a refused move itself, so only accepted moves need takeBack.
            if (makeMove(m)) {
                takeBack();
                set.add(m);
            }
        }
        return set;
    }

    /** A pawn reaching the last rank gives four moves, promote 1..4 (knight..queen). */
    void ekle(ArrayList<Move> l, int from, int to, int bits) {
        // Bit 16 marks pawn moves and squares below 8 or above 55 are the first and last rows, so
        // a7-a8 yields four moves with promote 1..4 and bit 32.
        if ((bits & 16) != 0 && (to < 8 || to > 55)) {
            for (int p = KNIGHT; p <= QUEEN; p++) l.add(new Move(from, to, p, bits | 32));
        } else {
            l.add(new Move(from, to, 0, bits));
        }
    }

    /** Returns false, leaving the position as it was, when the move leaves its own king in check. */
    public boolean makeMove(Move m) {
        // The rook moves before the snapshot is taken; takeBack moves it back using the castle
        // bit, not the snapshot.
        if ((m.bits & 2) != 0) {
            // gec is the square the king crosses: 60 and 62 give 61 (f1); the landing square is
            // covered by the general check test after the move.
            int gec = (m.from + m.to) / 2;
            if (inCheck(side) || attack(gec, xside)) return false;
            // Short castling from 60 takes the rook from 63 (h1), long from 56 (a1), and puts it
            // on gec.
            int rf = m.to > m.from ? m.from + 3 : m.from - 4;
            color[gec] = color[rf];
            piece[gec] = piece[rf];
            color[rf] = piece[rf] = EMPTY;
        }
        HistoryData h = new HistoryData();
        h.m = m;
        h.capture = piece[m.to];
        h.castle = castle;
        h.ep = ep;
        h.fifty = fifty;
        h.tas = piece[m.from];
        // Taken before the move changes the board, so hist holds the position each move was played
        // from.
        h.poz = poz();
        hist.add(h);
        hply = hist.size();
        // Tested before the board changes, while the moving piece is still on from and the
        // captured one on to.
        fifty = (piece[m.from] == PAWN || color[m.to] != EMPTY) ? 0 : fifty + 1;
        castle &= CMASK[m.from] & CMASK[m.to];
        // A double step sets the skipped square, e.g. e2-e4 (52 to 36) gives 44 (e3); any other
        // move clears it.
        ep = (m.bits & 8) != 0 ? (m.from + m.to) / 2 : -1;
        color[m.to] = side;
        piece[m.to] = (m.bits & 32) != 0 ? m.promote : piece[m.from];
        color[m.from] = piece[m.from] = EMPTY;
        // The captured pawn sits behind the target square: white taking on d6 (19) removes 27
        // (d5).
        if ((m.bits & 4) != 0) {
            int c = m.to + (side == LIGHT ? 8 : -8);
            color[c] = piece[c] = EMPTY;
        }
        side ^= 1;
        xside ^= 1;
        // After the flip xside is the mover, so this rejects any move, castling into check
        // included, that leaves its own king attacked.
        if (inCheck(xside)) {
            takeBack();
            return false;
        }
        return true;
    }

    public void takeBack() {
        // With an empty history this does nothing.
        if (hist.isEmpty()) return;
        HistoryData h = hist.remove(hist.size() - 1);
        hply = hist.size();
        Move m = h.m;
        // Flipping first makes side the mover again, the colour the from square gets back.
        side ^= 1;
        xside ^= 1;
        castle = h.castle;
        ep = h.ep;
        fifty = h.fifty;
        color[m.from] = side;
        piece[m.from] = h.tas;
        // The captured piece returns in the opponent's colour; for en passant capture is EMPTY
        // here and the pawn is put back below.
        color[m.to] = h.capture == EMPTY ? EMPTY : xside;
        piece[m.to] = h.capture;
        if ((m.bits & 2) != 0) {
            int gec = (m.from + m.to) / 2, rf = m.to > m.from ? m.from + 3 : m.from - 4;
            color[rf] = side;
            piece[rf] = ROOK;
            color[gec] = piece[gec] = EMPTY;
        }
        if ((m.bits & 4) != 0) {
            int c = m.to + (side == LIGHT ? 8 : -8);
            color[c] = xside;
            piece[c] = PAWN;
        }
    }

    /** The position as a string, to find repetitions. */
    String poz() {
        // 64 square codes, then side and castle; ep and the counters are left out, so positions
        // differing only in those compare equal.
        char[] k = new char[66];
        for (int i = 0; i < 64; i++) k[i] = (char) ('0' + color[i] * 8 + piece[i]);
        k[64] = (char) ('0' + side);
        k[65] = (char) ('0' + castle);
        return new String(k);
    }

    /**
     * 0 while play goes on; 2 black wins, 3 white wins, 4 stalemate, 5 threefold repetition, 6
     * fifty-move rule, 7 no mating material.
     */
    public int OyunSonu() {
        // With no legal move, a side in check is mated and its opponent wins; otherwise it is
        // stalemate.
        if (gen().isEmpty()) return inCheck(side) ? (side == LIGHT ? BLACKWIN : WHITEWIN) : STEALMATE;
        if (fifty >= 100) return DRAW_50;
        String p = poz();
        int n = 1;
        // The current position counts once, and each earlier move played from the same position
        // adds one.
        for (HistoryData h : hist) if (p.equals(h.poz)) n++;
        if (n >= 3) return DRAW_REP;
        int hafif = 0;
        for (int i = 0; i < 64; i++) {
            // Any pawn, rook or queen anywhere means mate is still possible.
            if (piece[i] == PAWN || piece[i] == ROOK || piece[i] == QUEEN) return 0;
            if (piece[i] == KNIGHT || piece[i] == BISHOP) hafif++;
        }
        // Minor pieces are counted for both sides together, so only bare kings or one knight or
        // bishop in all is a draw.
        return hafif < 2 ? DRAW_NO_MATE : 0;
    }

    /** The move in standard algebraic notation, in this position (before it is made). */
    String san(Move m) {
        if ((m.bits & 2) != 0) return m.to > m.from ? "O-O" : "O-O-O";
        int p = piece[m.from];
        // An en passant target square is empty, so the en passant bit is what marks that move as a
        // capture.
        boolean alma = color[m.to] != EMPTY || (m.bits & 4) != 0;
        String s = "";
        if (p == PAWN) {
            if (alma) s = kare(m.from).substring(0, 1);
        } else {
            s += pieceChar[p];
            boolean baska = false, sutun = false, satir = false;
            // Looks for another legal move of the same piece type to the same square, e.g. rooks
            // on a1 and a5 both reaching a3 share a column, so the rank is added: "R1a3".
            for (Move o : gen()) {
                if (o.to != m.to || o.from == m.from || piece[o.from] != p) continue;
                baska = true;
                if (o.from % 8 == m.from % 8) sutun = true;
                if (o.from / 8 == m.from / 8) satir = true;
            }
            // The file suffices unless it is shared, then the rank unless that is shared, and
            // otherwise the full square.
            if (baska && !sutun) s += kare(m.from).charAt(0);
            else if (baska && !satir) s += kare(m.from).charAt(1);
            else if (baska) s += kare(m.from);
        }
        s += (alma ? "x" : "") + kare(m.to);
        if ((m.bits & 32) != 0) s += "=" + pieceChar[m.promote];
        return s;
    }

    /**
     * The game's moves as "1.e4 e5 2.Nf3 Nc6"; with sonuclu, that text, "|" and the result ("1-0",
     * "0-1", "1/2-1/2" or "*").
     */
    public String getPGN(boolean sonuclu) {
        // Replays from ilkFen on a fresh board so san sees each move's own position, and this
        // board is left untouched.
        Board b = new Board();
        b.SetFen(ilkFen);
        StringBuilder s = new StringBuilder();
        for (HistoryData h : hist) {
            if (s.length() > 0) s.append(' ');
            // A number goes before each white move; a game that starts with black gets "N... "
            // before its first move.
            if (b.side == LIGHT) s.append((b.ilkNo + b.hply) / 2).append('.');
            else if (b.hply == 0) s.append(b.ilkNo / 2).append("... ");
            s.append(b.san(h.m));
            b.makeMove(h.m);
            // The check mark is added after the move is made: "#" when the side now in check has
            // no legal reply.
            if (b.inCheck(b.side)) s.append(b.gen().isEmpty() ? '#' : '+');
        }
        if (!sonuclu) return s.toString();
        // The result is judged on this board's current position, the end of the game being
        // written.
        int r = OyunSonu();
        return s + "|" + (r == WHITEWIN ? "1-0" : r == BLACKWIN ? "0-1" : r == 0 ? "*" : "1/2-1/2");
    }
}
