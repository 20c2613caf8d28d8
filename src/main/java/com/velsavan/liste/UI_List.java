/*
 * Compound view that wraps a ListView whose rows are Gliste titles shown through a GlisteS
 * adapter. showMoves splits a move text into one row per numbered move and then selects the last
 * row. A tap reports its position to the Tlistener and moves the highlight. select and
 * getSelectedIndex keep index in step with the adapter's highlighted row.
 */
package com.velsavan.liste;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velsavan.chess1.R;

import java.util.Vector;

// Convert Liste to UI component
// Moves list view for chess game operation. and Listing
public class UI_List  extends LinearLayout {

    int index0 = 0;
    int index1 =1;
    int index2=2;

    ListView liste;
    GlisteS adapter;
    AudioManager am;
    Boolean ses;

    /**
     * Replaced in init before GlisteS is built around it. showMoves then clears and refills that
     * same Vector, so the adapter sees the new rows.
     */
    private Vector<Gliste> data=new Vector<Gliste>();
    int index=0;
    Tlistener tlistener;

    // Constructor
    public UI_List(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    // Initialize ui component
    private void init(Context context, AttributeSet attrs) {

        //inflate layout.
        inflate(context, R.layout.ui_list, this);
        am =(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        //read attribute value
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[] {
                R.attr.width,
                R.attr.height
        });

        attributes.getInt(index0, 0);
        attributes.getInt(index1, 0);
        attributes.recycle();

        // get list ui view
        liste=(ListView) findViewById(R.id.liste);
        data=new Vector<Gliste>();
        adapter=new GlisteS(context,R.layout.ui_text,data);
        liste.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {


                        Gliste o = data.get(position);
                        // Without a listener a tap changes nothing: index and the highlight are
                        // only updated when tlistener is set.
                        if ( tlistener!=null) {
                            tlistener.callback("",position);
                            index=position;
                            adapter.select(position);
                            adapter.notifyDataSetChanged();
                        }

                    }
                }
        );
        liste.setAdapter(adapter);


    }

    // get selected index
    public int getSelectedIndex() {
        return index;
    }

    // Set listener event.
    public void setListener(Tlistener listener) {
        tlistener = listener;
    }

    // sound operation.
    void playSound()
    {
        try {
            am.playSoundEffect(AudioManager.FX_KEY_CLICK,0.5f);
        }
        catch (Exception e) {}
    }

    // select current line
    public void select(int line) {

        // Takes a 1-based line, so select(1) and select(0) both highlight row 0, and select(5)
        // sets index 4.
        line=line-1;
        if (line<0)
            line=0;
        index=line;

        // Any exception from the adapter or the ListView is ignored.
        try {
            adapter.select(line);
            adapter.notifyDataSetChanged();
            liste.setSelection(line);
        }
        catch (Exception e) {  }
    }

    // set Moves: one row per move number
    public void showMoves(String mv) {
            mv = mv.trim();
            data.clear();
            // Puts a line break before each number followed by a dot, so every move number starts
            // a row. For example, "1.e4 e5 2.Nf3" becomes "\n1.e4 e5 \n2.Nf3", which splits into
            // "", "1.e4 e5 " and "2.Nf3". The empty first piece is skipped below.
            String[] spl = mv.replaceAll("\\d{1,}\\.", "\n$0").split("\n");

            for (String s : spl) {
                if (s.length() > 0) {
                    Gliste gl = new Gliste("", s);
                    data.add(gl);
                }
            }

            // Passing the row count selects the last row through select's 1-based offset; with no
            // rows the index clamps to 0.
            select(adapter.getCount());


    }

}
