/*
 * A move from one square to another with an optional promotion piece, flag bits and a sort score.
 * Equality and hashing use only from, to and promote. Ordering puts higher scores first and breaks
 * ties by the hash, so moves sort best-first. toString writes it in coordinate notation.
 */
package com.velsavan.chess1;

public final class Move implements Comparable<Move> {
    /**
     * Sorting key only; it affects neither equals nor hashCode.
     */
    int score = 0;
    public int from;
    public int to;
    public int promote;
    /**
     * Flag bits; toString only reads bit 32, which marks a promotion.
     */
    public int bits;

    public Move(int from, int to, int promote, int bits) {
        this.from = from;
        this.to = to;
        this.promote = promote;
        this.bits = bits;
    }

    int getFrom() {
        return from;
    }

    int getTo() {
        return to;
    }

    int getScore()
    {
        return score;
    }


    void setScore(int score) {
        this.score = score;
    }

    @Override
    public int hashCode()
    {
        // Packs from, to and promote into separate bytes; from 12 and to 28 give 12 + 7168 = 7180.
        return from + (to << 8) + (promote << 16) ;
    }

    @Override
    public boolean equals(Object obj) {
        // obj must be a Move.
        Move m = (Move) obj;
        return m.from == from && m.to == to && m.promote == promote;
    }

    @Override
    public int compareTo(Move obj) {
        int otherScore = obj.getScore();
        // Higher score compares as smaller, so sorted order is best-first.
        if (this.score<otherScore) return 1;
        if (this.score>otherScore) return -1;
        // On equal scores the hash decides, so 0 comes back only when from, to and promote all
        // match, in step with equals.
        int refhc=obj.hashCode();
        int nowhc = this.hashCode();
        if (nowhc >refhc) return 1;
        else if (nowhc <refhc) return -1;
        return 0;
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        // Row 0 is written as rank 8: from 52 (column 4, row 6) and to 36 give "e2e4", and a
        // promotion adds n, b or r for 1 to 3, otherwise q.
        if ((bits & 32) != 0) {
            // promoteBit is set; must find which piece a pawn promoted to
            char pname;
            switch (promote) {
                case 1:
                    pname = 'n';
                    break;
                case 2:
                    pname = 'b';
                    break;
                case 3:
                    pname = 'r';
                    break;
                default:
                    pname = 'q';
                    break;
            }
            buff.append((char) (Genel.COL(from) + 'a'));
            buff.append(8 - Genel.ROW(from));
            buff.append((char) (Genel.COL(to) + 'a'));
            buff.append(8 - Genel.ROW(to));
            buff.append(pname);
        } else {
            buff.append((char) (Genel.COL(from) + 'a'));
            buff.append(8 - Genel.ROW(from));
            buff.append((char) (Genel.COL(to) + 'a'));
            buff.append(8 - Genel.ROW(to));
        }
        return buff.toString();
    }

}
