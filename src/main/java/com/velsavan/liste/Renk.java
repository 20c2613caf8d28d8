/*
 * Compound view with colour buttons that marks the chosen one with a selected background. The
 * third button is only clickable, and its container only shown, when the autoc attribute is true.
 * The choice is an index 0, 1 or 2 held in cColor. It is seeded from the stored "renk" key and
 * changed by clicks or setColor, and switchColor then repaints all three backgrounds. Clicks play
 * a key click when the stored "ses" flag is on.
 */
package com.velsavan.liste;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.velsavan.chess1.Genel;
import com.velsavan.chess1.R;

// Color selection panel
public class Renk   extends LinearLayout {

    int index0 = 0;
    int index1 =1;
    int index2=2;

    ImageButton renk1,renk2,renk3;
    AudioManager am;

    /**
     * Selected index: 0 and 1 for the first two buttons, 2 for the third.
     */
    int cColor=0;
    Tlistener tlistener;
    Boolean ses;
    boolean autoc=false;

    // Constructor
    public Renk(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    // Initialize operation.
    private void init(Context context, AttributeSet attrs) {

        //get layout
        inflate(context, R.layout.ui_color, this);

        //Get AudioManager
        am =(AudioManager) Genel.AppContext.getSystemService(Context.AUDIO_SERVICE);

        //read attribute values
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.renk);
        // Defaults to false when the attribute is missing.
        autoc = attributes.getBoolean(R.styleable.renk_autoc, false);
        attributes.recycle();

        //read stored settings.
        cColor=Genel.getSKey("renk",0);
        ses= Genel.getSKey("ses",true);

        //initialize ui components
        initComponents();


    }
    // Initialize components
    private void initComponents() {

        renk1=(ImageButton)  findViewById(R.id.renk1);
        renk2=(ImageButton)  findViewById(R.id.renk2);
        LinearLayout autol = (LinearLayout) findViewById(R.id.autol);
        renk3=(ImageButton)  findViewById(R.id.renk3);

        // Without autoc, renk3 gets no click handler and autol is not made visible. A stored value
        // of 2 still gives renk3 the selected background.
        if (autoc) {
            renk3.setOnClickListener(new OnClickListener() {
                // Color 3 select button event ( Automatically select)
                @Override
                public void onClick(View view) {
                    // Selects index 2, repaints the buttons and plays the click, in the same order
                    // as the other two buttons.
                    cColor = 2;
                    switchColor();
                    playSound();
                }
            });
            autol.setVisibility(View.VISIBLE);
        }

        // Applies the stored selection as soon as the buttons are found, before any click.
        switchColor();

        // Color selection 1st button
        renk1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                cColor=0;
                switchColor();
                playSound();
            }
        });

        // Color selection 2nd button
        renk2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cColor=1;
                switchColor();
                playSound();
            }
        });


    }

    // get current color
    public int getColor() {
        return  cColor;
    }

    // Set current color
    public void setColor(int col) {
        // A value other than 0, 1 or 2 leaves the backgrounds as they were, while getColor still
        // returns that value.
        cColor=col;
        switchColor();
    }

    // Set listener.
    void setListener(Tlistener listener) {
        tlistener = listener;
    }

    // sound operation.
    void playSound()
    {
        // Any exception from the audio call is ignored.
        if ( !ses)
            return;
        try {
            am.playSoundEffect(AudioManager.FX_KEY_CLICK,0.5f);
        }
        catch (Exception e) {}
    }

    // switch color
    void switchColor() {

        // Exactly one button gets round_panel_sel and the other two get round_panel; for example,
        // cColor 1 highlights renk2.
        if (cColor==0) {
            renk1.setBackgroundResource(R.drawable.round_panel_sel);
            renk2.setBackgroundResource(R.drawable.round_panel);
            renk3.setBackgroundResource(R.drawable.round_panel);
        }
        else if (cColor==1) {
            renk1.setBackgroundResource(R.drawable.round_panel );
            renk2.setBackgroundResource(R.drawable.round_panel_sel);
            renk3.setBackgroundResource(R.drawable.round_panel);
        }
        else if (cColor==2) {
            renk1.setBackgroundResource(R.drawable.round_panel );
            renk2.setBackgroundResource(R.drawable.round_panel);
            renk3.setBackgroundResource(R.drawable.round_panel_sel);
        }

    }



}
