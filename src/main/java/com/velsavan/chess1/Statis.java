/*
 * One result record: id, time, level, win and loss counts, color and resigns.
 */
package com.velsavan.chess1;

public class Statis {
    public int id;
    public int time;
    public int level;
    public int win;
    public int lost;
    public int color;
    public int resign;
}
