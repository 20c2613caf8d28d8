/*
 * Compound view with previous and next buttons that step an integer level between min and max,
 * show it in a label and report each change to a Tlistener with the tag "DONE". Bounds, step and
 * mode come from the level styleable attributes. The starting value and the sound switch come from
 * stored keys read through Genel. Button presses are wrapped in RepeatListener, and each change
 * plays a click unless sound is off.
 */
package com.velsavan.liste;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsavan.chess1.Genel;
import com.velsavan.chess1.R;

// Level UI

public class Level  extends LinearLayout {

    int index0 = 0;
    int index1 =1;
    int index2=2;

    ImageButton sprev,snext;
    TextView text,slabel;
    AudioManager am;

    /**
     * Seeded from the stored "level" key (default 2) in initComponents and not clamped to min or
     * max there.
     */
    int cLevel=0;
    int min=1;
    int max=10;
    /**
     * With type 1, levels above the low range move in steps of 5; any other type uses step.
     */
    int type=0;
    int step=1;

    Tlistener tlistener;
    Boolean ses;
    String utext;

    //Constructor
    public Level(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    // Initialize
    private void init(Context context, AttributeSet attrs) {

        //get layout
        inflate(context, R.layout.ui_level, this);
        am =(AudioManager) Genel.AppContext.getSystemService(Context.AUDIO_SERVICE);

        // read attribute
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.level);

        // Each attribute falls back to its default when absent: min 1, max 10, type 0, step 1.
        min = attributes.getInteger(R.styleable.level_umin, min);
        max = attributes.getInteger(R.styleable.level_umax, max);
        type = attributes.getInteger(R.styleable.level_utype, type);
        step = attributes.getInteger(R.styleable.level_ustep, 1);
        // May be null; the caption is only filled and made visible when it is set.
        utext = attributes.getString(R.styleable.level_utext);

        attributes.recycle();

        //init ui components
        initComponents();


    }
    // Init components
    private void initComponents() {

        text=(TextView) findViewById(R.id.text);
        sprev=(ImageButton)  findViewById(R.id.sprev);
        snext=(ImageButton)  findViewById(R.id.snext);
        slabel=(TextView)  findViewById(R.id.slabel);

        cLevel=Genel.getSKey("level",2);
        ses= Genel.getSKey("ses",true);
        slabel.setText(""+cLevel);
        if (utext!=null) {
            text.setText(utext);
            text.setVisibility(View.VISIBLE);
        }

        // Down: with type 1 and a level above 5 it drops by 5 (10 to 5); otherwise by step (5 to
        // 4). The result is then clamped up to min. At min it returns with no sound or callback.
        sprev.setOnTouchListener( new RepeatListener(400, 100, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ( cLevel==min)
                            return;

                        if (type==1 && cLevel>5)
                            cLevel-=5;
                        else
                            cLevel-=step;
                        if ( cLevel<min)
                            cLevel=min;

                        playSound ();
                        slabel.setText(""+cLevel);
                        if (tlistener!=null) {
                            tlistener.callback("DONE", cLevel);
                        }

                    }
                })
        );


        // Up mirrors down: with type 1 and a level above 4 it jumps by 5. With step 1, 4 goes to 5
        // and 5 goes to 10. The result is clamped to max, and at max nothing happens.
        snext.setOnTouchListener( new RepeatListener(400, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( cLevel==max)
                    return;

                if (type==1 && cLevel>4)
                    cLevel+=5;
                else
                    cLevel+=step;
                if ( cLevel>max)
                    cLevel=max;

                playSound ();
                slabel.setText(""+cLevel);
                if (tlistener!=null){
                    tlistener.callback("DONE",cLevel);
                }


            }
        })
        );


    }

    // Set Level
    public void setLevel(int level) {
        // Takes the value as given, without clamping and without notifying the listener.
        cLevel=level;
        slabel.setText(""+cLevel);
    }

    // Get current Level
    public int getLevel() {
         return  cLevel;
    }

    // set listener
    public void setListener(Tlistener listener) {
        // The listener must be non-null, since it is called right away so the caller starts with
        // the current level.
        tlistener = listener;
        tlistener.callback("DONE", cLevel);

    }


    // ses
    void playSound()
    {
        // Any exception from the audio call is ignored, so a failed click does not stop the level
        // change.
        if ( !ses)
            return;
        try {
            am.playSoundEffect(AudioManager.FX_KEY_CLICK,0.5f);
        }
        catch (Exception e) {}
    }

    // Decrease level
    void minus() {
        // Uses the same decrement rule as the previous button, but plays the sound first and has
        // no early return at min. Clamping still keeps the result at min or above, and the
        // callback fires even when the value stays at min.
        playSound ();
        if (type==1 && cLevel>5)
            cLevel-=5;
        else
            cLevel-=step;
        if ( cLevel<min)
            cLevel=min;

        slabel.setText(""+cLevel);
        if (tlistener!=null) {
            tlistener.callback("DONE", cLevel);
        }
    }

}
