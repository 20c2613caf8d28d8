package com.velsavan.chess1;

import java.util.ArrayList;

/**
 * One game or opening line: white's moves in m0 and black's in m1, one entry per move number.
 */
final class Game {
    int id;
    String text;
    boolean siyah;
    ArrayList<Move> m0 = new ArrayList<Move>();
    ArrayList<Move> m1 = new ArrayList<Move>();
}
