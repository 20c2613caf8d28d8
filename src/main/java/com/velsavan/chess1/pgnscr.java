/*
 * An activity that lists stored games from the Veri database and opens a tapped game in the Chess
 * screen by its id. It also imports PGN files from a picked document, a URL or a file path. An
 * import runs on a background thread: LoadPgn deletes every stored game, then writes each game
 * split from the source, and posts progress to the open dialog's status text through
 * runOnUiThread. When the import succeeds, goster reloads the list. The highlighted row index and
 * the list title are kept in shared preferences under "pngposition" and "gamelist".
 */
package com.velsavan.chess1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import com.velsavan.liste.Gliste;
import com.velsavan.liste.GlisteA;
import com.velsavan.liste.TlisteA;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class pgnscr extends Activity	{
	
	Intent chessIntent;
	ListView pgnlist;
	EditText urlEdit;
	Button ekle;
	
	private ArrayAdapter<String> adapter2;
	TlisteA adapterX;
	ListView filex;
	
	private Vector<Gliste> filedata = new Vector<Gliste>();
	private List<String> items = null;
	private ArrayList<String> oyunx2;
	private ArrayList<String> oyunx2_link;
	
	String oldRoot;
	TextView fpath;
	private LayoutInflater mInflater;
	TextView status;
	Dialog dialog;
	String dosya;
	
	int mid;
	Uri urix;
	
	Context context;
	/**
	 * Index of the highlighted row. It is saved in onPause and restored in goster and
	 * position_control.
	 */
	int position = 0;

	/**
	 * Rows shown in the list. col1 must hold a numeric game id, because a tap parses it with
	 * Integer.parseInt.
	 */
	ArrayList<RowData> dataR;

	public void onCreate(Bundle savedInstanceState) {
		setTheme(Genel.theme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pgns);
		context = this;
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(Genel.getString(R.string.gamelist).toUpperCase());
		
		Button savex = (Button) findViewById(R.id.savex);
		savex.setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View v) {
            	showPopupOption(v);
            }
		});

		Button back = (Button) findViewById(R.id.escx);
		back.setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View v) {
            	finish();
            }
		});
		
		ekle = (Button) findViewById(R.id.ekle);
		
		pgnlist = (ListView) findViewById(R.id.oyunlar);
		
		goster();	
		
		pgnlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
            	pgnscr.this.position = position;
            	// A col1 that is not numeric throws NumberFormatException here, before the Chess
            	// screen starts.
            	int curid = Integer.parseInt(dataR.get(position).col1);
            	chessIntent.putExtra("pgnid", curid);
            	startActivityForResult(chessIntent, 18);
             	// The adapter marks the row at curid, so setting it and notifying redraws the
             	// highlight on the tapped row.
             	adapterX.curid = pgnscr.this.position;
            	adapterX.notifyDataSetChanged();
            }
          });
		
		// Assigned after the click listener above. This is fine because the listener reads
		// chessIntent only when a row is clicked.
		chessIntent = new Intent(this, Chess.class);  
	    chessIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		chessIntent.putExtra("play",Genel.PLAY_PGN);

		ekle.setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View v)
            {
            	Intent gamelistIntent = new Intent(context, gamelist.class);
        		gamelistIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		gamelistIntent.putExtra("sets",2);
        		startActivityForResult(gamelistIntent,1);
            }
		});
		
	}
	
	Dialog dialog2;

	/**
	 * Each menu choice leads to a different result path. Browse returns with request code 2, load
	 * opens gamelist with request code 1, and load-url opens the URL dialog.
	 */
	public void showPopupOption(View button) {
		PopupMenu popup = new PopupMenu(pgnscr.this, button);

		popup.getMenuInflater().inflate(R.menu.pgnmenu, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.browse:
					Intent intent = new Intent();
					intent.setType("*/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// A content URI returned under code 2 is handled in onActivityResult, which
					// marks it with dosya "#".
					startActivityForResult(Intent.createChooser(intent,"Select PGN File"), 2);

					return true;

				case R.id.load:
		        	Intent gamelistIntent = new Intent(context, gamelist.class);
	        		gamelistIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        		gamelistIntent.putExtra("sets",2);
	        		startActivityForResult(gamelistIntent,1);
					return true;

				case R.id.loadurl:
					LoadR();
					break;

				}

				return true;
			}
		});

        MenuPopupHelper menuHelper = new MenuPopupHelper(this, (MenuBuilder) popup.getMenu(), button);
        menuHelper.setForceShowIcon(true);
        menuHelper.setGravity(Gravity.END);
        menuHelper.show();
	}
	
	/**
	 * Replaces dataR with the rows from Veri and attaches a new adapter. The add button is hidden
	 * once any game exists.
	 */
	void goster()	{
		dataR = new ArrayList<RowData>(); 
		dataR.clear();
		
		Veri vr = new Veri(this);
		dataR = vr.getOyunsA();
		vr.close();
		
		// Turns a null result into an empty list, so the adapter and the later size check always
		// get a list.
		if(dataR==null) dataR = new ArrayList<RowData>();
		if(dataR.size()>0) ekle.setVisibility(View.INVISIBLE);
		
		String listTitle = Genel.getSKey(context, "gamelist","");
		// The saved position is restored only when a list title was saved, and a title is saved
		// when a file is picked through browse.
		if(listTitle!=null && listTitle.length()>0) {
			setTitle(listTitle);
			position = Genel.getSKey(context, "pngposition",0);
		}
		
		pgnlist.setTextFilterEnabled(true);

		adapterX = new TlisteA(this, R.layout.oyunlist, dataR, position);
		pgnlist.setAdapter(adapterX);
		
		try{
		pgnlist.setSelection(position);
		} catch (Exception e) {}
	}
	
	  @Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Saved on every pause, so position_control and goster can restore it after Chess returns
		// or the activity is recreated.
		Genel.saveShared("pngposition",position);
		super.onPause();
	}

	/**
	 * Builds the progress dialog and points status at its text view. mesaj writes to whichever
	 * dialog last set status.
	 */
	void showSayac()
	{
		dialog = new Dialog(this, R.style.Dialog_No_Border);
		dialog.setContentView(R.layout.loading);
	
		status = (TextView) dialog.findViewById(R.id.status);
		
		ImageView  escx = (ImageView) dialog.findViewById(R.id.escx);
		escx.setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View v)
            {
            	dialog.cancel();
            }
		});
		
		dialog.show();
	}
	
	Thread background;
	String Mesaj;
	/**
	 * Called on the background thread from RunC. On success it closes the dialog and reloads the
	 * list on the UI thread. On an exception it shows an error in status and leaves the dialog
	 * open.
	 */
	public void yukle(final String path,Uri uri) {
		try {	
			LoadPgn(path,uri);
			runOnUiThread(
	            new Runnable() {
	                public void run() {                 
	                	dialog.cancel();
	                	goster();
	                }
	            }
	        );
		} catch(Exception e) { mesaj("Error while loading PGN File"); }
	}
	
	/**
	 * The runnable reads the Mesaj field when it runs, not when it is posted, so several quick
	 * calls may all show the newest text.
	 */
	void mesaj(String mesaj) {
		Mesaj = mesaj;
		runOnUiThread(
            new Runnable() {
                public void run() {
                	status.setText(Mesaj);
                }
            }
        );
	}
	
	/**
	 * Throws IOException when opening or reading the source fails. That exception is caught in
	 * yukle.
	 */
	public void LoadPgn(String dosya, Uri urix) throws IOException
	{
		mid = 0;
		InputStream fis;
		PGNSource ps;

		mesaj("File Loading ... ");
		if(dosya.startsWith("#"))	{
			fis = getContentResolver().openInputStream(urix);
			ps = new PGNSource(fis);
		} else if(dosya.toUpperCase().matches(".*HTTPS?://.*")) {
			URL url = new URL(dosya);
			ps = new PGNSource(url);
		} else {
			File file = new File("",dosya); 
			ps = new PGNSource(file);
		}
      
		mesaj("Parsing File Please Wait ... ");
		Iterator<String> pgns = ps.splitPGN().iterator();
		mesaj("File loaded. ");
		
		Veri vr = new Veri(this);
		// All stored games are removed once the source has split. If the loop below fails partway,
		// only the games added up to that point remain.
		vr.delAllOyun();

		String FEN="";
		String Result="";
		String title = "";
		String Date="";
		String Site="";
		String White="";
		String Black="";
        
		try {
		while(pgns.hasNext()) {
			String g = pgns.next();
			mid++;
			mesaj("Loading Game ... " + mid );

			FEN = Genel.parcaAl(Genel.parcaAl(g, "[FEN \"", 1),"\"",0)  ;
			White = Genel.parcaAl(Genel.parcaAl(g, "[White \"", 1),"\"",0) ;
			Black = Genel.parcaAl(Genel.parcaAl(g, "[Black \"", 1),"\"",0) ;

			Result = Genel.parcaAl(Genel.parcaAl(g, "[Result \"", 1),"\"",0) ;
			Site = Genel.parcaAl(Genel.parcaAl(g, "[Site \"", 1),"\"",0) ;
			Date = Genel.parcaAl(Genel.parcaAl(g, "[Date \"", 1),"\"",0) ;

			// puzzle games: the FEN gives the side to move, the Black tag holds the mate depth
			if(FEN.length()>0) {
				// Puzzle games take the side to move from the second field of the FEN and the move
				// count from the Black tag without '#'. For example, FEN "... b ..." with Black
				// "#2" becomes "Black to play and win in 2 moves", and a Black tag that cannot be
				// parsed keeps the default 3. Games without a FEN use the White tag as their
				// title.
				String sideToMove = FEN.split(" ")[1];
				sideToMove = sideToMove.toLowerCase().equals("w") ? "White" : "Black"; 
				
				int mate = 3;
				try{ mate = Integer.parseInt(Black.replace("#", ""));} catch(Exception e) {};
				
				title = sideToMove + " to play and win in " + mate + " moves";
			}
			else title = White;

			// mid counts games from 1 in file order and is passed to AddOyun with the full game
			// text.
			vr.AddOyun(mid, title, Black, Date, Site, Result, FEN, g);
        }
		} finally {
		vr.close();
		}

	}

	/**
	 * URL dialog. Its status view receives progress, and its load button copies the typed text
	 * into dosya before starting the import.
	 */
	void LoadR() {
		dialog = new Dialog(this, R.style.Dialog_No_Border);
		dialog.setContentView(R.layout.loadg);
		
		status = (TextView) dialog.findViewById(R.id.status);
		urlEdit = (EditText) dialog.findViewById(R.id.editText2);
				
		ImageView escx = (ImageView) dialog.findViewById(R.id.escx);
		escx.setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View v)
            {
            	dialog.cancel();
            }
		});
		
		Button loadx = (Button) dialog.findViewById(R.id.loadx);
		loadx.setOnClickListener(new View.OnClickListener()
		{
            public void onClick(View v)
            {
            	dosya = urlEdit.getText().toString();
            	RunC();
            }
		});
		
		dialog.show();
	}
	
	/**
	 * Starts a new thread on each call. The thread reads the dosya and urix fields when it runs.
	 */
	void RunC() {
		background = new Thread() {
			public void run() {
				yukle(dosya,urix);
			}
		};
		background.start();
	}
	
  private void getFiles(String DirectoryPath) {
	    filedata.clear();
	
		DirectoryPath = DirectoryPath.replace("//", "/");
	
		// parent directory entry
		filedata.add( 	new Gliste("rotl1","")	);

		File f = new File(DirectoryPath);
		File[] files = f.listFiles();
		if(files != null) {
			for (File file : files) {
				if(file.isDirectory()) {
					filedata.add( 	new Gliste("folder",file.getName() )	);
				} else if(file.getName().endsWith(".pgn") || file.getName().endsWith(".zip")) {
					filedata.add( 	new Gliste("file",file.getName() )	);
				}
			}
		}
			
		GlisteA adapter = new GlisteA(this, R.layout.drop, R.layout.drop, filedata);
		filex.setAdapter(adapter);
	    adapter.notifyDataSetChanged();
	    
	    oldRoot = DirectoryPath;
		fpath.setText(oldRoot);
	 }

	  /**
	   * Applied only when the stored position differs from the current one and is above zero, so a
	   * stored 0 never moves the highlight.
	   */
	  void position_control() {
		  int savedPosition = Genel.getSKey(context, "pngposition",0);
		  if(savedPosition!=position) {
			  if(savedPosition>0) {
				  position = savedPosition;
				  adapterX.curid = position;
				  adapterX.notifyDataSetChanged();
				  try{
					  pgnlist.setSelection(position);
				  } catch (Exception e) {}
			  }
		  }
		 
	  }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 18 is the Chess screen. It is checked before the result code, so the position is
		// rechecked however the game screen closed.
		if(requestCode==18) {
			position_control();
		}
		if (resultCode == RESULT_OK) {
	        if (requestCode == 1) {
	        	goster();
	        }
	        if (requestCode == 2) {
	        	
	              urix = data != null ? data.getData() : null;
	              if(urix == null) return;
		          // Marks the source as a picked document for LoadPgn. The last path segment of
		          // the URI is saved as the list title that goster shows.
		          dosya = "#";
		          Genel.saveShared("gamelist", urix.getLastPathSegment());
		          showSayac();
	              RunC();
	        }
	        if (requestCode == 3) {
	        	Toast.makeText(this, data.getData().getPath(), Toast.LENGTH_LONG).show();
	        }
	        
	    }
	}

	
}
