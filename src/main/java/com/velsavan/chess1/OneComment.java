/*
 * A chat line's text plus a side flag, left.
 */
package com.velsavan.chess1;

public class OneComment {
    public boolean left;
    public String comment;

    public OneComment(boolean left, String comment) {
        this.left = left;
        this.comment = comment;
    }
}
