/*
 * Holds one list row: an id that the adapters look up as a drawable name, a title that is the row
 * text and toString, and an optional text size.
 */
package com.velsavan.liste;

public class Gliste {
    protected String  mId;
    protected  String mTitle;
    protected  int mSize;

    // Constructor.
    public Gliste(String Id, String title) {
        mId = Id;
        mTitle = title;
    }
    // Constructor with text size.
    public Gliste(String Id, String title, int size) {
        mId = Id;
        mTitle = title;
        // Only rows built with this constructor get a size; zero keeps the default text size.
        mSize=size;

    }

    // String Render.
    @Override
    public String toString() {
        return mTitle;
    }
}
