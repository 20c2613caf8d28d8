package com.velsavan.chess1;

/**
 * Fields are package-visible and written directly; there is no constructor logic.
 */
final class HistoryData {

    int capture,
            castle,
            ep,
            fifty,
            tas;
    Move m;         // The move
    String poz;     // The position before the move (Board.poz), for repetitions

}
