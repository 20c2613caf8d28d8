package com.velsavan.chess1;

/**
 * Reads SAN move text ("e4", "exd5", "Nbd7", "R1e2", "O-O-O", "e8=Q+", "Qxf7#!") against its own
 * position, which follows every move it resolves.
 */
final class PgnLib {

    Board board = new Board();

    void SetFen(String fen) {
        board.SetFen(fen);
    }

    /**
     * Resolves one move of side player (0 white, 1 black), plays it and returns it as
     * Board.gen() gives it; null when no move matches.
     */
    Move getFromPgn(String san, int player) {
        if (san == null || player != board.side) return null;
        String s = san.replaceAll("[+#!?x:\\-]", "").trim();
        int k = board.side == Genel.LIGHT ? 60 : 4, to = -1, p = Genel.PAWN, promote = 0;
        if (s.matches("[O0]{2,3}")) {
            to = s.length() == 2 ? k + 2 : k - 2;
            p = Genel.KING;
            s = "";
        } else {
            int e = s.indexOf('=');
            if (e < 0 && s.matches(".*[1-8][NBRQ]")) e = s.length() - 1;
            if (e >= 0) {
                String pp = s.substring(e).replace("=", "").toUpperCase();
                promote = pp.length() == 1 ? "NBRQ".indexOf(pp) + 1 : 0;
                if (promote < 1) return null;
                s = s.substring(0, e);
            }
            if (s.length() > 0 && "NBRQK".indexOf(s.charAt(0)) >= 0) {
                p = "PNBRQK".indexOf(s.charAt(0));
                s = s.substring(1);
            }
            if (s.length() < 2) return null;
            String t = s.substring(s.length() - 2);
            if (!t.matches("[a-h][1-8]")) return null;
            to = (8 - (t.charAt(1) - '0')) * 8 + t.charAt(0) - 'a';
            s = s.substring(0, s.length() - 2);
            if (p == Genel.PAWN && promote == 0 && (to < 8 || to > 55)) promote = Genel.QUEEN;
        }
        for (Move m : board.gen()) {
            if (m.to != to || m.promote != promote || board.piece[m.from] != p) continue;
            String f = Board.kare(m.from);
            boolean uyar = true;
            for (char c : s.toCharArray()) if (f.indexOf(c) < 0) uyar = false;
            if (uyar && board.makeMove(m)) return m;
        }
        return null;
    }
}
