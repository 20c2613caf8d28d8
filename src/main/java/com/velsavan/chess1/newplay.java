/*
 * A start-screen activity that turns taps on four buttons and two icons into launches of other
 * screens: online play or login, a game against the computer or a human, the PGN game list,
 * settings and stats. Each tap calls anim, which records the choice in post_act and calls
 * postDelay. postDelay starts the chosen activity 150 ms later, and clearAnim then removes the
 * tapped view's animation 300 ms after that. On creation it also reads theme and premium flags
 * through Genel, runs the consent flow when premium is off, and starts a background engine
 * warm-up.
 */
package com.velsavan.chess1;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import guibase.ChessController;

public class newplay extends Activity {

	Button new_o, new_c, new_h, new_g;
	Intent chessIntent, onlineIntent, pgnIntent, settingsIntent, statsIntent;
	
	int idx = 0;
	private int screenWidth;
	/**
	 * Index of the last tapped control, from 0 to 5. The delayed runnables in postDelay and
	 * clearAnim read it only when they run, so it chooses both the activity to start and the view
	 * whose animation is cleared.
	 */
	int post_act;
	Handler handler;
	/**
	 * Guards against double launches. postDelay sets it, and the launch runnable and clearAnim
	 * reset it, so taps during that window only restart an animation.
	 */
	boolean launchPending = false;
	private TranslateAnimation anim;
	ImageView setx, statx;
	Intent loginIntent;

	private  ConsentInformation consentInformation;
	private  ConsentForm consentForm;
	
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before any other Genel call in this method, so those calls run after the app
		// context is set.
		Genel.AppContext     = this;
		// Must come before setTheme and super.onCreate, because getParam may change Genel.theme
		// and the theme is applied only during creation.
		getParam();
		setTheme(Genel.theme);
		super.onCreate(savedInstanceState);       
		setContentView(R.layout.newplay);
		setTitle("CHESS MASTER");
				
		new CheckBuy().run(this);
	
		// Read after CheckBuy has run, so the consent flow below depends on the stored premium
		// flag at that point.
		Genel.mPremium = Genel.getSKey("premium",false);

		// Only non-premium users go through consent. The update request is asynchronous, and the
		// form is loaded only on success when a form is available.
		if(!Genel.mPremium) {
			ConsentRequestParameters params = new ConsentRequestParameters
					.Builder()
					.setTagForUnderAgeOfConsent(false)
					.build();

			consentInformation = UserMessagingPlatform.getConsentInformation(this);
			consentInformation.requestConsentInfoUpdate(
					this,
					params,
					new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
						@Override
						public void onConsentInfoUpdateSuccess() {

							if (consentInformation.isConsentFormAvailable()) {
								loadForm();
							}
						}
					},
					new ConsentInformation.OnConsentInfoUpdateFailureListener() {
						// A failed consent update is ignored, so no form is shown and startup
						// continues.
						@Override
						public void onConsentInfoUpdateFailure(FormError formError) {
						}
					});
		}
		
		   screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		
		chessIntent = new Intent(this, Chess.class);
	    chessIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    
	    loginIntent = new Intent(this, login.class);
	    loginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    
	    pgnIntent = new Intent(this, pgnscr.class);
	    pgnIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    
		animTranslate = AnimationUtils.loadAnimation(this, R.anim.anim_translate);
		
		onlineIntent = new Intent(this, online.class);
	    onlineIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
		new_o = (Button) findViewById(R.id.new_o);
		new_o.setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View v)            {
            	anim(0);
            }
		});
		
		new_c = (Button) findViewById(R.id.new_c);
		new_c.setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View v)            {
        		// Buttons 1 and 2 share chessIntent and differ only in the "play" extra (0 or 1). The
        		// last click's value is what gets sent.
        		chessIntent.putExtra("play",Genel.PLAY_COMPUTER);
            	anim(1);
            }
		});
		
		new_h = (Button) findViewById(R.id.new_h);
		new_h.setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View v)            {
            	chessIntent.putExtra("play",Genel.PLAY_HUMAN);
            	anim(2);
            }
		});
		
		new_g = (Button) findViewById(R.id.new_g);
		new_g.setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View v)            {
            	anim(3);
            }
		});
		
		settingsIntent = new Intent(this, sets.class);
		settingsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		
		setx = (ImageView) findViewById(R.id.setx);
		setx.setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View v)
            {
            	anim(4);
            }
		});
		
		statsIntent = new Intent(this, stats.class);
		statsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		
		statx = (ImageView) findViewById(R.id.statx);
		statx.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
            	anim(5);
            }
		});
		
		loadEngine();
	}
	public void loadForm(){
		UserMessagingPlatform.loadConsentForm(
				this,
				new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
					@Override
					public void onConsentFormLoadSuccess(ConsentForm consentForm) {
						newplay.this.consentForm = consentForm;
						// The form is shown only while consent status is REQUIRED. Each dismissal
						// calls loadForm again, which shows the form again only if the status is
						// still REQUIRED.
						if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED){
							consentForm.show(
									newplay.this,
									new ConsentForm.OnConsentFormDismissedListener() {
										@Override
										public void onConsentFormDismissed(FormError formError) {
											if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
											}

											// Handle dismissal by reloading form.
											loadForm();
										}
									});
						}
					}
				},
				new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
					@Override
					public void onConsentFormLoadFailure(FormError formError) {
					}
				}
		);
	}

	@Override
	public void onResume() {
		super.onResume();
	}	
	
	/**
	 * Request code 9 comes from the settings screen. On RESULT_OK this activity finishes and
	 * starts a fresh copy, whose onCreate reads the theme again through getParam before setTheme.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode == RESULT_OK) {
	        if (requestCode == 9) {
	        	finish();
	        	
	        	Intent lastIntent = new Intent(this, newplay.class);
	    		lastIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		lastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		startActivity(lastIntent);        	
	        }
	    }
	}

	/**
	 * Only a stored theme index of 1 changes Genel.theme. Any other value leaves whatever theme
	 * Genel already holds.
	 */
	private void getParam() {
		int themeIndex = Genel.getSKey("theme",0);
		if(themeIndex==1) Genel.theme = R.style.Theme_Clasic;	
	}
	
	Animation animTranslate;
	/**
	 * Starts the shared translate animation on the tapped view, stores index in post_act, and
	 * hands off to postDelay. Indexes 0 to 4 each map to one view.
	 */
	public void anim(int index)
	{
		switch (index) {
        case 0: new_o.startAnimation(animTranslate); break;
        case 1: new_c.startAnimation(animTranslate); break;
        case 2: new_h.startAnimation(animTranslate); break;
        case 3: new_g.startAnimation(animTranslate); break;
        case 4: setx.startAnimation(animTranslate); break;
		}
		
		post_act = index;
		postDelay();
	}

	private void animate(int id, float start, float ende) {
		View view = findViewById(id);
		if (this.anim == null || this.anim.hasEnded()) {
			// X moves from start to ende while Y stays at 0, over 1500 ms.
			this.anim = new TranslateAnimation(Animation.ABSOLUTE, start, Animation.ABSOLUTE, ende, Animation.ABSOLUTE,
					0, Animation.ABSOLUTE, 0);
			this.anim.setDuration(1500);
			view.startAnimation(this.anim);
		}
	}

	// parses a tab-separated opening line (name, then PGN move text) into Genel.opens
	void putOpen(String data)	{
		// Lines with fewer than two tab fields, or with move text under four characters, are
		// skipped. Anything after a '#' in the move text is dropped.
		String[] fields = data.split("\t");
		if(fields.length<2) return;
		if(fields[1].length()<4) return;
		String[] commentSplit = fields[1].split("#");
		fields[1] = commentSplit[0];
		
		// idx increases for every line that passes the checks above, even when the game is not
		// added at the end, so ids in Genel.opens can skip numbers.
		idx++;
		Game g = new Game();
		g.id = idx;
		g.text = fields[0] + " " + fields[1];
		g.siyah = false;
		
		PgnLib pgn = new PgnLib();
		String[] moves = fields[1].split(" ");
		boolean isWhite=true;
		int k;
		// The loop stops before the last space-separated token. For example, "1.e4 e5 Nf3" parses
		// "1.e4" as white e4 into m0, parses "e5" as black into m1, and never reads "Nf3". A token
		// with a '.' is treated as white and keeps only the text after the first dot.
		for(k=0;k<moves.length-1;k++) {
			if(moves[k].contains(".")) {
				isWhite=true;
				String[] numberAndMove = moves[k].split("\\.");
				moves[k] = numberAndMove[1]; 
			}
			else { isWhite = false;}
			Move mo = pgn.getFromPgn(moves[k],isWhite ? 0 : 1);
			if(isWhite) g.m0.add(mo);
			else g.m1.add(mo);
		}

		// k ends at moves.length - 1, so a game is added only when the move text has at least
		// three tokens, which means two parsed moves.
		if(k>1) Genel.opens.add(g);
	}
	
	/**
	 * A tap during a pending launch returns here without scheduling anything. Request code 9 is
	 * the settings launch that onActivityResult restarts on, and code 10 is for stats.
	 */
	void postDelay() 
	{
		// While launchPending is true, clicks are ignored.
		if(launchPending) return;
		launchPending = true;
		handler=new Handler();

        Runnable r=new Runnable()  {
            public void run() {
            	switch (post_act) {
		        case 0:
					// For index 0, Genel.login decides whether the login screen or the online
					// screen opens.
					if(!Genel.login) startActivityForResult(loginIntent,1);
					else startActivityForResult(onlineIntent,1);
            		break;
		        case 1: startActivityForResult(chessIntent, 1); break;
		        case 2: startActivityForResult(chessIntent, 1); break;
		        case 3:  startActivityForResult(pgnIntent,1); break;
		        case 4:  startActivityForResult(settingsIntent,9); break;
		        case 5:  startActivityForResult(statsIntent,10); break;
				}
            	
            	// The flag is cleared here and again in clearAnim, so the next tap is accepted as
            	// soon as the activity has been started.
            	launchPending = false;
            	clearAnim();
            }
        };
        handler.postDelayed(r, 150);
	}
	

	
	/**
	 * The engine task runs on AsyncTask's worker thread. Any exception thrown while starting it is
	 * swallowed, so startup continues either way.
	 */
	void loadEngine() {
		try{
			new BackgroundTask().execute(new Void[]{null});
		}
		 catch(Exception e) {
	            
	     }
	}
	
	public class BackgroundTask extends AsyncTask<Void, Void, Void> 
	{
		    @Override
		    protected void onPreExecute()
		    {
		        super.onPreExecute();
		    }
	
		    @Override
		    protected Void doInBackground(Void... params)
		    {
		    	// Creates a controller, sets a thread stack size of 10 and starts a new game with
		    	// these arguments off the UI thread. The result is discarded, because the task
		    	// returns null and onPostExecute does nothing.
		    	ChessController chessC = new ChessController(null);
				chessC.setThreadStackSize(10);
				chessC.newGame(true, 0, false);
			    return null;
		    }
	
		    @Override
		    protected void onPostExecute(Void result)
		    {
		        super.onPostExecute(result);
		    }
	
		    @Override
		    protected void onProgressUpdate(Void... values)
		    {
		        super.onProgressUpdate(values);
		    }
	
		    @Override
		    protected void onCancelled(Void result)
		    {
		        super.onCancelled(result);
		    }
		}
	
	/**
	 * Runs 300 ms after the launch and clears the animation on the view chosen by post_act at that
	 * moment.
	 */
	void clearAnim()
	{
		handler=new Handler();

        Runnable r=new Runnable()  {
            public void run() {  
            	switch (post_act) {
    	        case 0: new_o.clearAnimation(); break;
    	        case 1: new_c.clearAnimation(); break;
    	        case 2: new_h.clearAnimation(); break;
    	        case 3: new_g.clearAnimation(); break;
    	        case 4: setx.clearAnimation(); break;
    	        case 5: statx.clearAnimation(); break;
    			}
            	
            	launchPending = false;
            }
        };
        handler.postDelayed(r, 300);
	}
}
