/*
 * Runs the online-play screen for a chess server connection: it turns the user's time, increment,
 * rating, colour and variant choices into seek or match commands, shows server lists (seek ads,
 * games, players, friends, banned, stored games) in one tabbed list, and opens chat and challenge
 * dialogs. DataArr receives each server line and routes it by prefix or content to the row
 * builders (addlist, addnotify, setdurum, setdurum2, remlist) or to the dialogs. Lines that arrive
 * between server prompts collect in stacka until a summary line makes listegoster parse them. The
 * replay field records which list is open and steers both parsing and the row buttons in
 * CustomAdapter. Seek-ad delivery is switched on for the offers list and off on pause, on destroy
 * and when another list opens.
 */
package com.velsavan.chess1;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.tabs.TabLayout;
import com.velsavan.liste.Level;
import com.velsavan.liste.Renk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class online extends AppCompatActivity {
	EditText auserx ,senderx;
	TextView server,usern;
	Intent ChessIntent;
	CustomAdapter adapterX;
	ArrayList<RowData> dataR;
	ListView pgnlist;
	Context Kontex;
	Button play,logout,mesajx;;
	String challenge,logintext,logouttext;
	Level extrax,timex,ratex;
	Renk renkx;
	Switch puanx;
	Spinner typex;
	RelativeLayout playf,listf;
	/**
	 * Chat dialog kept so OnSay reuses the open one and appends to it instead of stacking a second
	 * dialog.
	 */
	Dialog tell_dia=null;
	private LayoutInflater mInflater;
	/**
	 * Server lines received since the last prompt line, each ended by "\r"; cleared on every
	 * prompt line and whenever a list is requested.
	 */
	public String stacka;
	/**
	 * Start and end markers that wrap datagrams in aics% server output; DataArr splits on them and
	 * addlist checks for the end marker.
	 */
	final String icc_rem_start="\31(";
	final String icc_rem_end="\31)";
	TabLayout tabLayout;
	String sender,xsender="";
	/**
	 * replay is -2 after a seek or match request and tip+1 after liste: 1 offers, 2 friends, 3
	 * banned, 4 games, 5 players, 6 stored; ladet is the number of names announced for a friends
	 * or banned list and cadet the number received.
	 */
	int replay=0,etip=0,ladet=0,cadet=0;
	Intent stat_Intent;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		// The theme must be applied before the content view is inflated, or the views would use
		// the default theme.
		setTheme(Genel.theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online);
		// Publishes this instance in Genel.onlinex; onDestroy sets it back to null.
		Genel.onlinex=this;
		TextView baslik=(TextView)findViewById(R.id.title);
		baslik.setText(Genel.getString(R.string.ponline).toUpperCase());
	    Kontex=this;
		challenge=getResources().getString(R.string.challenge);
		logintext=getResources().getString(R.string.login);
		logouttext=getResources().getString(R.string.logout);
        // Fresh message stack for the Chess activity; DataArr puts the game-start line into it
        // just before launching Chess.
        Genel.stackx=new ArrayList<String>();
		ChessIntent=new Intent(online.this, Chess.class); 
		// CLEAR_TOP with SINGLE_TOP brings an existing Chess activity to the front instead of
		// creating another copy.
		ChessIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ChessIntent.putExtra("play", Genel.PLAY_ONLINE);
        dataR=new ArrayList<RowData>();
		pgnlist=(ListView)findViewById(R.id.oyunlar);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pgnlist.setTextFilterEnabled(true);
		// The adapter is backed directly by dataR, so each change to dataR below is followed by
		// notifyDataSetChanged to refresh the list.
		adapterX=new CustomAdapter(Kontex, R.layout.list, dataR);
		pgnlist.setAdapter(adapterX); 
		// The chat adapter is created only once and kept in Genel, so chat history survives
		// leaving and reopening this screen.
		if(Genel.adapterC==null) Genel.adapterC=new DiscussArrayAdapter(Kontex, R.layout.listitem_discuss);
		play=(Button)findViewById(R.id.play);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Genel.mTcpClient!=null){
					// Saves the current choices so the next onCreate restores them from the same
					// preference keys.
					SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(Genel.AppContext).edit();
					editor.putInt("timex", timex.getLevel());
					editor.putInt("extrax", extrax.getLevel());
					editor.putInt("ratex", ratex.getLevel());
					int puan= puanx.isChecked()? 1 : 0;
					editor.putInt("puanx", puan);
					int ptip=ratex.getLevel();
					int renkz=renkx.getColor();
					editor.putInt("renkx", renkz);
					editor.putInt("typex", typex.getSelectedItemPosition());
					editor.commit();
					String user=""+auserx.getText().toString();
					// -2 matches none of the list modes, so row buttons and list parsing stop
					// acting on the previously shown list.
					replay=-2;
					String msg="";
					// A typed opponent name sends a direct match; an empty field sends an open
					// seek. Example: time 5, increment 0, unrated, white, standard, rating level 0
					// gives "seek 5 0 u white".
					if(user.trim().length()>0){
						msg="match "+user+" ";
						Genel.Dialog(getResources().getString(R.string.gameoffer)+" "+user+" ...",replay);
					}else{
						Genel.Dialog(getResources().getString(R.string.seeking),replay);						
						msg="seek ";
					}
					msg=msg+timex.getLevel()+" "+extrax.getLevel();
					msg=msg+(puan==0 ? " u" : " r");
					// Colour 0 asks for white, 1 for black, and any other value (2 is the stored
					// default) leaves the colour open.
					msg=msg+(renkz==0 ? " white":  
						renkz==1 ? " black":  "");
					String tip=""+typex.getSelectedItem().toString();
					// The "standart" spinner entry adds no variant word; any other entry is
					// appended as given.
					if(!tip.equals("standart")){
						msg=msg+" "+tip;
					}
					// A rating level above zero adds a range from that level up to 9999, e.g.
					// level 1200 appends " 1200-9999".
					if(ptip>0){
						msg=msg+" "+ptip+"-9999";
					}
					Genel.SendTcpM(msg);
				}else 	
				Toast.makeText(Genel.AppContext, getResources().getString(R.string.noconnect), Toast.LENGTH_LONG).show();
			}
		});
		mesajx=(Button)findViewById(R.id.mesajx);
		mesajx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnSay("");
			}
		});
		final Button esc=(Button)findViewById(R.id.escx);
		esc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		playf=(RelativeLayout)findViewById(R.id.playf);
		listf=(RelativeLayout)findViewById(R.id.listf);
		timex=(Level)findViewById(R.id.timex);
		extrax=(Level)findViewById(R.id.extrax);
		ratex=(Level)findViewById(R.id.ratex);
		server=(TextView)findViewById(R.id.server);
		usern=(TextView)findViewById(R.id.usern);
		auserx=(EditText)findViewById(R.id.auserx);
		puanx=(Switch)findViewById(R.id.puanx);
		renkx=(Renk)findViewById(R.id.renkx);
		typex=(Spinner)findViewById(R.id.typex);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Genel.AppContext);
		timex.setLevel(sharedPref.getInt("timex", 5));
		extrax.setLevel(sharedPref.getInt("extrax", 0));
		ratex.setLevel(sharedPref.getInt("ratex", 0));
		sharedPref.getString("userid", "Guest");
		sharedPref.getString("password","");
		int puan=sharedPref.getInt("puanx",0);
		int type=sharedPref.getInt("typex", 0);
		int renk=sharedPref.getInt("renkx", 2);
		server.setText(Genel.SERVERIP);
		if(puan==1) puanx.setChecked(true);
		renkx.setColor(renk);
		typex.setSelection(type);
		logout=(Button)findViewById(R.id.logout);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					// Sends quit and stops the client only while logged in; the screen closes in
					// every case.
					if(Genel.login){
						if (Genel.mTcpClient != null) {
							Genel.SendTcpM("quit");
							Genel.mTcpClient.stopClient();
						}
						Genel.login=false;
						Genel.username=null;
					} 
					finish();
				}
			});
		usern.setText(Genel.getString(R.string.userid)+" "+Genel.username);
		logout.setText(logouttext);
			// Tab order decides the liste argument below, so adding or moving a tab means updating
			// the switch in onTabSelected.
			tabLayout = (TabLayout)findViewById(R.id.tabs);
			final TabLayout.Tab seekTab = tabLayout.newTab().setText(R.string.seek);
			final TabLayout.Tab offersTab = tabLayout.newTab().setText(R.string.offers);        
			final TabLayout.Tab gamesTab = tabLayout.newTab().setText(R.string.Games);
			final TabLayout.Tab playersTab = tabLayout.newTab().setText(R.string.Players);
			final TabLayout.Tab friendsTab = tabLayout.newTab().setText(R.string.Friends);        
			final TabLayout.Tab bannedTab = tabLayout.newTab().setText(R.string.Banned);        
			final TabLayout.Tab adjournedTab = tabLayout.newTab().setText(R.string.Adjourned);
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
			tabLayout.addTab(seekTab);
			tabLayout.addTab(offersTab);
			tabLayout.addTab(gamesTab);
			tabLayout.addTab(playersTab);
			tabLayout.addTab(friendsTab);
			tabLayout.addTab(bannedTab);
			tabLayout.addTab(adjournedTab);
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
			tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					final int position = tab.getPosition();
					// The first tab shows the seek form and turns seek ads off; every other tab
					// shows the list panel and requests its list.
					if(position==0){
						setSeek(0);
						goster(1);
					}else{
					goster(2);	
						// Tab to list mapping: offers 0, games 3, players 4, friends 1, banned 2,
						// adjourned 5.
						switch(position){
							case 1:
							liste(0);
							break;
							case 2:
							liste(3);
							break;
							case 3:
							liste(4);
							break;
							case 4:
							liste(1);
							break;
							case 5:
							liste(2);
							break;
							case 6:
							liste(5);
							break;
						}
					}
				}
				@Override
				public void onTabUnselected(TabLayout.Tab tab) {
				}
				@Override
				public void onTabReselected(TabLayout.Tab tab) {
				}
			});
			if(Genel.mTcpClient != null){
				try{
					if(Genel.login && Genel.mTcpClient.mRun) goster(1);	
				}catch(Exception e){}
			}	
			// The screen always opens on the seek form, whatever the connection state.
			goster(1);
		}
	
	/**
	 * Clears the rows, shows a loading dialog for every list except offers, sets replay to tip+1
	 * and sends the command whose reply DataArr later collects. Example: tip 3 sets replay 4 and
	 * sends "games"; when the "games displayed" line arrives DataArr calls listegoster(stacka).
	 */
	void liste(final int tip){
		dataR.clear();
		adapterX.notifyDataSetChanged();
		if(tip!=0) Genel.Dialog(getResources().getString(R.string.loading),replay);
		replay=tip+1;
		dataR.clear();
		adapterX.notifyDataSetChanged();
		// Stops the seek-ad stream for other lists so ad lines do not mix into their replies; tip
		// 0 instead turns it on.
		if(tip>0) setSeek(0);
		// Empties the buffer so the coming reply starts clean.
		stacka="";
		switch(tip){
			case 0:
			setSeek(1);
			break;
			case 1:
			Genel.SendTcpM("=notify");
			break;
			case 2:
			Genel.SendTcpM("=censor");
			break;
			case 3:
			Genel.SendTcpM("games");
			break;
			case 4:
			Genel.SendTcpM("players");
			break;
			case 5:
			Genel.SendTcpM("stored");
			break;
		}
	}	
	
	void listegoster(String data){
		dataR.clear();
		// DataArr appends each line to stacka before testing it, so the last element is the
		// summary line that triggered this call; the loop stops before it. Trailing empty strings
		// are already dropped by split.
		final String[] arrData=data.split("\r");
		if(arrData!=null){
			for(int i=0; i<arrData.length-1; i++){
				try{
					String line=arrData[i];
					// Offers rows are built line by line by addlist, which understands the seek-ad
					// formats.
					if(replay==1){
						addlist(line);
						continue;
					}else{
						// The " ." padding keeps fields[11] in range for short lines; missing fields
						// show as ".".
						line=line+" . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .";
						// For the aics% games listing, a blank slice at 5–9 or 31–35 makes
						// Genel.replacePart put '.' at 7 or 32, so that column still yields a
						// token after runs of spaces are collapsed.
						if(replay==4 && Genel.SERVERTAG.startsWith("aics%")){
							if(line.substring(5,9).trim().length()==0) line=Genel.replacePart(line,7,'.');
							if(line.substring(31,35).trim().length()==0) line=Genel.replacePart(line,32,'.');
						}
						line=line.trim().replaceAll(" +", " ");
						final String[] fields=line.trim().split(" ");
						if(replay==4){
							// Stops at the summary line; the two-space form comes from the padding
							// added above.
							if( line.contains("games displayed  ") ) break;
							RowData dataX = new RowData();
							// The first token is the row key, which the Watch button sends back as
							// "observe <key>".
							dataX.colKey=fields[0];
							dataX.col1=fields[2]+" "+fields[1];
							dataX.col2=fields[4]+" "+fields[3];
							dataX.col3=fields[5]+" "+fields[6]+" "+fields[7]+" "+fields[8];
							dataX.col4=fields[9]+" - "+fields[11];
							dataR.add(dataX);
							}
						else if(replay==6){
							if( line.contains("Stored games ") ) break;
							RowData dataX = new RowData();
							// The third token is the key that the Resume button sends as "match
							// <key>".
							dataX.colKey=fields[2];
							dataX.col1=fields[1]+" "+fields[2];
							dataX.col2=fields[3]+" "+fields[4];
							dataX.col3=fields[5]+" "+fields[6]+" "+fields[7]+" "+fields[8];
							dataX.col4=fields[9]+" - "+fields[11];
							dataR.add(dataX);	
						}else
						if(replay==5){
							// A players line can hold several entries, read left to right until
							// the first "." padding token.
							if( line.contains("Players displayed ") ) break;
							for(int j=0; j<fields.length; j++){
								if(fields[j].equals(".")) break;
								RowData dataX = new RowData();
								// An entry is either one "rating.name" token, e.g. "1500.alice"
								// giving rating 1500 and key alice, or a rating token followed by
								// a name token, which j++ consumes.
								if(fields[j].contains(".")){
									final String[] slist=fields[j].split("\\.");
									dataX.colKey=slist[1];
									dataX.col1=slist[0];
									dataX.col2=slist[1];
								}else{
									j++;
									dataX.colKey=fields[j];
									dataX.col1=fields[j-1];
									dataX.col2=fields[j];
								}
								// Drops a "(…)" suffix so the key is the plain name, e.g.
								// "alice(C)" becomes "alice".
								dataX.colKey=dataX.colKey.split("\\(")[0].trim();
								int rat=-1;
								try{
									// A non-numeric rating stays -1, so such players sort after
									// every rated one.
									rat=Integer.parseInt(dataX.col1);
								}catch (Exception e){}
								dataX.rating=rat;
								dataR.add(dataX);
							}
						}
					}
				}catch (Exception e) {}
			}
		}
		// Players sort by rating, highest first, e.g. 1800 before 1500 before -1.
		if(replay==5) Collections.sort(dataR, new Comparator<RowData>(){
			@Override
			public int compare(RowData s1, RowData s2) {
				return (s2.rating) - (s1.rating);
			}
		});
		// Closes the loading dialog opened by liste.
		if(Genel.myDialog!=null && Genel.myDialog.isShowing()) Genel.myDialog.dismiss();
		adapterX.notifyDataSetChanged();
	}

	/**
	 * Treats every space-separated token as a friend or banned name, adds a row for each one
	 * except names ending in the user's own name, and pings it; the ":pinging" reply reaches
	 * setdurum. cadet counts every token, skipped ones included. When it reaches ladet, both
	 * reset, so DataArr stops routing lines here. Example: a header announcing 3 names sets ladet
	 * 3; the line "alice bob carol" brings cadet to 3 and ends the batch.
	 */
	void addnotify(String prows){
		if(prows.length()==0) return;
		final String[] arrData=prows.replaceAll(" +", " ").split(" ");
		cadet+=arrData.length;
		RowData dataX;
		for(int i=0; i<arrData.length; i++){
			if(arrData[i].length()>0 && ! arrData[i].endsWith(Genel.username)){
			dataX = new RowData();
			dataX.colKey=arrData[i];
			dataX.col1=arrData[i];
			dataR.add(dataX);
			Genel.SendTcpM("ping "+arrData[i]);
		  }
		}
		adapterX.notifyDataSetChanged();
		if(cadet==ladet){
			ladet=0;
			cadet=0;
		}
	}
	
	/**
	 * Builds one seek-ad row from one of four formats: key=value pairs, a quoted play command, an
	 * aics datagram marked by the end marker, or plain columns. Crazyhouse and bughouse ads are
	 * ignored, and a key already in the list is rejected by checklist.
	 */
	void addlist(String plist){
		if(plist.contains("crazyhouse")) return;
		if(plist.contains("bughouse")) return;
		RowData dataX = new RowData();
		// The brace-enclosed part of an aics ad becomes one token with underscores and a trailing
		// ".", e.g. "{Some title}" becomes "Some_title.", so later field positions do not shift.
		if(plist.contains(icc_rem_end)){
			String parce=Genel.parcaAl(plist,"{","}");
			plist=plist.replace("{"+parce+"}", parce.replace(" ","_")+".");
		}
		// The padding keeps indexes up to 13 in range on short ads; missing fields show as ".".
		plist=plist.replaceAll(" +", " ")+" . . . . . . . . . . . . . . . . . . . ";
	    final String[] pinfo=plist.trim().split(" ");
		// Key=value form: each field is read with Genel.parse by its " w=", " rt=" … label; r=u
		// shows Unrated and any other value Rated.
		if(plist.contains("t=")){
			if(checklist(pinfo[1])) return;
			dataX.colKey=pinfo[1];
			dataX.col2=Genel.parse(plist," w=");
			dataX.col1=Genel.parse(plist," rt=");
			String rateds=Genel.parse(plist," r=");
			rateds=rateds.equals("u") ? "Unrated": "Rated";
			dataX.col3="Time:"+Genel.parse(plist," t=")+"/"+Genel.parse(plist," i=")+" "+rateds+" "+Genel.parse(plist," tp=")+" "+Genel.parse(plist," c=")+" "+Genel.parse(plist," rr=")+" "+Genel.parse(plist," a=");					
		}else
		if(plist.contains("(\"play ")){
			// The key is the second word of the quoted command, e.g. ("play 12") gives 12, which
			// the Play button sends back as "play 12".
			String playCmd=plist.split("\"")[1];
			String[] playArgs=playCmd.split(" ");
			if(checklist(playArgs[1])) return;
			dataX.colKey=playArgs[1];
			dataX.col1=pinfo[2].replace("(","").replace(")","");
			dataX.col2=pinfo[1];
			dataX.col3="Time:"+pinfo[5]+"/"+pinfo[6]+" "+pinfo[6]+" "+pinfo[7]+" "+pinfo[8]+" "+pinfo[9];					
		}else
		if(plist.contains(icc_rem_end)){
			if(checklist(pinfo[1])) return;
			dataX.colKey=pinfo[1];
			dataX.col1=pinfo[4]+" "+pinfo[3];
			dataX.col2=pinfo[2];
			// Datagram form: a "1" in field 10 means rated; colour 0 shows Black, 1 White, -1
			// nothing, and any other value is shown as it is; fields 12 and 13 form the rating
			// range.
			String rated=pinfo[10].equals("1") ? "Rated": "";
			String xcolor=pinfo[11];
			if(xcolor.equals("0")) xcolor="Black";
			if(xcolor.equals("1")) xcolor="White";
			if(xcolor.equals("-1")) xcolor="";
			dataX.col3="Time:"+pinfo[8]+"/"+pinfo[9]+" "+pinfo[7].toUpperCase()+" "+rated+" "+xcolor+" "+pinfo[12]+"-"+pinfo[13];
		}else{
			dataX.colKey=pinfo[0];
			dataX.col1=pinfo[1];
			dataX.col2=pinfo[2];
			// The aics% column layout puts the two time values at 4 and 5 with field 3 after them;
			// other servers put them at 3 and 4.
			if(Genel.SERVERTAG.equals("aics%"))	
				dataX.col3="Time:"+pinfo[4]+"/"+pinfo[5]+" "+pinfo[3]+" "+pinfo[6]+" "+pinfo[7]+" "+pinfo[8]+" "+pinfo[9];
			else				
				dataX.col3="Time:"+pinfo[3]+"/"+pinfo[4]+" "+pinfo[5]+" "+pinfo[6]+" "+pinfo[7]+" "+pinfo[8]+" "+pinfo[9];
		}
		dataR.add(dataX);
		adapterX.notifyDataSetChanged();
 	}
 	
 	/**
 	 * Acts only on the friends or banned list. Dots become spaces and the second token is the
 	 * name, e.g. ":pinging alice." gives "alice"; the first matching row is marked Online and "eco
 	 * <name>" is sent, whose reply reaches setdurum2.
 	 */
 	void setdurum(String plist){
		if(replay!=2 && replay!=3) return;
		plist=plist.replaceAll("\\.", " ");
		final String[] pinfo=plist.split(" ");
		String name=pinfo[1].trim();
		for(int i=0; i<dataR.size();i++){
			if(dataR.get(i).colKey.equals(name)){
				dataR.get(i).col2="Online";
				Genel.SendTcpM("eco "+dataR.get(i).colKey);
				break;
			}
		}
		adapterX.notifyDataSetChanged();
	}
	
	/**
	 * Handles an "Eco for game N …" reply: the first row whose key appears anywhere in the line is
	 * marked Playing and gets token 3, the number after "game", as col4. That value makes the
	 * friends list show the observe button.
	 */
	void setdurum2(String plist){
		if(replay!=2 && replay!=3) return;
		final String[] pinfo=plist.split(" ");
		for(int i=0; i<dataR.size();i++){
			if(plist.contains(dataR.get(i).colKey)){
				dataR.get(i).col2="Playing";
					dataR.get(i).col4=pinfo[3];
				break;
			}
		}
		adapterX.notifyDataSetChanged();
	}
	
	/**
	 * Matches on key suffix, so checking "alice" also finds a key such as "12 alice"; returns
	 * false when there is no list yet.
	 */
	boolean checklist(String name){
		if(dataR==null) return false;
		boolean found=false;
		for(int i=0; i<dataR.size();i++){
			if(dataR.get(i).colKey.endsWith(name)){
				found=true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Expects "<sr> key" and removes only the first row whose key ends with that key.
	 */
	void remlist(String rplist){
		final String[] rpinfo=rplist.split(" ");
		for(int i=0; i<dataR.size();i++){
			if(dataR.get(i).colKey.endsWith(rpinfo[1].trim())){
				dataR.remove(i);
				break;
			}
		}
		adapterX.notifyDataSetChanged();
	}
 	
	/**
	 * 1 shows the seek form and 2 the list panel; other values only update etip.
	 */
	void goster(int durum){
		etip=durum;
		if(etip==1){
			listf.setVisibility(View.INVISIBLE);
			playf.setVisibility(View.VISIBLE);		
		}else if(etip==2){
			playf.setVisibility(View.INVISIBLE);
			listf.setVisibility(View.VISIBLE);
		}	
	}
 	
	/**
	 * Shows an accept/decline dialog for a challenge, unless a chess view is open. The check is
	 * repeated before show because DataArr calls this one second after the challenge arrived.
	 * Closing the dialog with its icon also declines.
	 */
	void OnDraw(String mesaj){
		if(Genel.chessviewx!=null) return;
		final Dialog dialog = new Dialog(Kontex,R.style.Dialog_No_Border);
		dialog.setContentView(R.layout.ondraw);
		TextView baslikx = (TextView) dialog.findViewById(R.id.baslikx);
		baslikx.setText(challenge+"\n"+mesaj.replace("Challenge: ",""));
		final Button accept =(Button)dialog.findViewById(R.id.accept);
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					Genel.SendTcpM("accept");
					dialog.cancel();
				}
			});
		final Button decline =(Button)dialog.findViewById(R.id.decline);
		decline.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					Genel.SendTcpM("decline");
					dialog.cancel();
				}
			});
		final ImageView cancel =(ImageView)dialog.findViewById(R.id.escx);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Genel.SendTcpM("decline");
				dialog.cancel();
			}
		});
		if(Genel.chessviewx==null) dialog.show();
	}	
		
	void OnSay(String mesaj){
		// The sender is the first word without a "(…)" suffix, e.g. "alice(C) tells you: hi" gives
		// "alice"; it is kept in the field across calls.
		if(mesaj.contains("ROBOadmin")) return;
		if(mesaj!=null && mesaj.length()>0){
			sender=(mesaj.trim()+" ").split(" ")[0].trim();
			sender=sender.split("\\(")[0].trim();				
		}
		if(mesaj.contains(" tells you:"))
		mesaj=Genel.parcaSil(mesaj," tells you:");
		// A new chat dialog is built only when none is showing; otherwise the open one receives
		// the message.
		if(tell_dia == null || !tell_dia.isShowing()){
			final Dialog dialog = new Dialog(Kontex,R.style.Dialog_No_Border);
			dialog.setContentView(R.layout.tell);
			tell_dia=dialog;
			senderx=(EditText)dialog.findViewById(R.id.senderx);
			final EditText saytext=(EditText)dialog.findViewById(R.id.saytext);
			final ListView chatlistx=(ListView)dialog.findViewById(R.id.chatlistx);
			chatlistx.setTextFilterEnabled(true);
			chatlistx.setAdapter(Genel.adapterC);
			saytext.setOnKeyListener(new View.OnKeyListener() {
			@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter on key-up sends the typed text as an outgoing message and clears the
					// box for the next one.
					if (event.getAction() == KeyEvent.ACTION_UP){
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
							saymsg(saytext.getText().toString(),0);
							saytext.setText("");
							saytext.requestFocus();
							return true;
						}
					}
					return false;
				}
			});
			final ImageView cancel =(ImageView)dialog.findViewById(R.id.escx);
			cancel.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					tell_dia.cancel();
				}
			});
			saytext.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus){
						tell_dia.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
			saytext.requestFocus();
			dialog.show();
		}	
		// A non-empty message goes into the chat as incoming and sets the reply recipient; an
		// empty call only fills the recipient box with the last known sender.
		if(mesaj.length()>0){
			saymsg(sender+": "+mesaj,1);
			senderx.setText(sender);
			xsender=sender;
		}else
		if(sender!=null) senderx.setText(sender);				
	}

	/**
	 * dir 0 is an outgoing message and needs both a recipient and text, otherwise a toast asks for
	 * them; it is sent as "tell <recipient> <msg>" and added as the user's own comment. dir 1 only
	 * adds an incoming comment.
	 */
	void saymsg(final String msg,int dir){
		if(dir==0 && (senderx.getText().toString().length()==0 || msg.length()==0)){
			Toast.makeText(tell_dia.getContext(),tell_dia.getContext().getResources().getString(R.string.fillmsg),Toast.LENGTH_LONG).show();
			return;
		}
		if(dir==0){
			Genel.SendTcpM("tell "+senderx.getText()+" "+msg);
			Genel.adapterC.add(new OneComment(true, msg));
		}else{
			Genel.adapterC.add(new OneComment(false, msg));
		}
	}

	/**
	 * Does nothing without a client or before login. On the offers list the rows are cleared first
	 * so the ad stream can refill them without duplicates.
	 */
	void setSeek(int state){
		if (Genel.mTcpClient != null){
		if(Genel.login){
			if(replay==1) {
				dataR.clear();
				adapterX.notifyDataSetChanged();
			}
			// fics% servers take one "iset seekinfo" command; other servers get two "/set-2"
			// commands with the same state.
			if(Genel.SERVERTAG.startsWith("fics%"))
			Genel.SendTcpM("iset seekinfo "+state);
			else{
				Genel.SendTcpM("/set-2 50 "+state);
				Genel.SendTcpM("/set-2 51 "+state);
			}	
		 }	
		}
	}

	public void DataArr(String data) {
		final String msg;
		if(data.length()<1) return;
			// The login confirmation shows the seek form and starts a clean buffer.
			if(data.equals("LOGINOK")){
			goster(1);
			stacka="";
			return;
		}	
		// On aics% every marker-delimited piece is fed back into DataArr: a piece whose first word
		// is 51 becomes a "<sr>" removal line, one starting with 50 becomes an "<s>" ad line that
		// keeps the end marker so addlist takes its datagram branch, and any other piece is passed
		// on without the start marker.
		if(Genel.SERVERTAG.equals("aics%")){
			if( data.contains(icc_rem_start)){
				String parse=data;
				parse=Genel.parcaSil(parse,icc_rem_start);
				parse=icc_rem_start+parse;
				final String[] rmsg=Genel.parcala(parse,icc_rem_end);
				String veri=null;
				for(int i=0;i<rmsg.length;i++){
					parse=rmsg[i].replace(icc_rem_start,"");
					String pr=(parse.split(" ")[0]).trim()+" ";
					if(pr.equals("51 ")) 	veri="<sr> "+rmsg[i].split(" ")[1];
					else if(pr.equals("50 ")) 
					veri="<s> "+Genel.parcaSil(rmsg[i],"50 ")+icc_rem_end;
					else
					veri=Genel.parcaSil(rmsg[i],icc_rem_start);
					DataArr(veri);
				}
				return;
			}	
		}
		// A prompt-tagged line ends a reply: pending name counts are reset, the loading dialog is
		// closed for friends or banned, the buffer is cleared and the prompt is stripped. Any
		// other line is buffered while logged in.
		if(data.startsWith(Genel.SERVERTAG)){
			if(ladet>0){
				ladet=0;
				if(replay==2 || replay==3)
				if(Genel.myDialog!=null && Genel.myDialog.isShowing())
				Genel.myDialog.dismiss();					
			}
			stacka="";
			data=Genel.parcaSil(data,Genel.SERVERTAG+" ");
			}
		else if(Genel.login) 
		stacka=stacka+data+"\r";
		msg=data.replaceAll("\r","").trim();
		// While the friends or banned list is open and fewer names than announced have arrived,
		// every line is taken as a batch of names.
		if((replay==2 || replay==3) && cadet<ladet){
			addnotify(msg);
			return;
		}	
			
		if(msg.startsWith(":pinging ") ){
			setdurum(msg);
			return;
		}
		if(msg.startsWith("Eco for game ") ){
			setdurum2(msg);
			return;
		}
		// A challenge naming this user opens the dialog after one second through OnDraw; msg is
		// final so the delayed task can use it.
		if(msg.startsWith("Challenge: ") && msg.contains(Genel.username)){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					OnDraw(msg);	
				}
			}, 1000);
			return;
		}		
		if(msg.contains("tells you:") || msg.contains(" says: ")){
			OnSay(msg);
			return;
		}	
		if(msg.startsWith("<s> ")){
			addlist(msg);
			return;
		}
		if(msg.startsWith("<sr> ")){
			remlist(msg);
			return;
		}
		if(msg.contains("Your ad is")){
			return;
		}	
		// Setting ladet to 1 lets the next prompt line reset the count.
		if(msg.startsWith("Seek ads ") || msg.startsWith("You will now see seek ads")){
			ladet=1;
			return;
		}	
		if(msg.contains("ads displayed")){
			listegoster(stacka);
			return;
		}	
		if(msg.contains("games displayed")){
			listegoster(stacka);
			return;
		}	
		if(msg.contains("Stored games ")){
			listegoster(stacka);
			return;
		}	
		if(msg.contains("has no adjourned games")){
			listegoster(stacka);
			return;
		}		
		// The dashed header carries the announced name count. Prefixing "0" keeps the parse
		// working when nothing follows the colon: ": 3 names" gives "03", which parses to 3, and
		// an empty remainder gives 0.
		if(msg.contains("-- notify list:")){
			if(Genel.myDialog!=null && Genel.myDialog.isShowing()) Genel.myDialog.dismiss();
			dataR.clear();
			adapterX.notifyDataSetChanged();
			String parce="0"+msg.split(":")[1].trim();
			ladet=Integer.parseInt(parce.split(" ")[0].trim());
			cadet=0;
			return;
		}
		// Checked after the dashed header because this text is contained in it; the order must
		// stay.
		if(msg.contains("notify list:")){
			ladet=1;
			cadet=0;
			return;
		}		
		if(msg.contains("-- censor list:")){
			dataR.clear();
			adapterX.notifyDataSetChanged();
			if(Genel.myDialog!=null && Genel.myDialog.isShowing()) Genel.myDialog.dismiss();
			String parce="0"+msg.split(":")[1].trim();
			ladet=Integer.parseInt(parce.split(" ")[0].trim());
			cadet=0;
			return;
		}	
		if(msg.startsWith("Match request does not fit formula for")){
			if(Genel.myDialog!=null && Genel.myDialog.isShowing()) Genel.myDialog.dismiss();
			Toast.makeText(Genel.AppContext,msg,Toast.LENGTH_LONG).show();
			return;
		}
		if(msg.contains("censor list:")){
			ladet=1;
			cadet=0;
			return;
		}
		if(msg.toLowerCase().contains("players displayed")){
			listegoster(stacka);
			return;
		}	
		// Takes word 7 and strips quotes and dots, e.g. 'Your name for this session will be
		// "GuestXYZ".' gives GuestXYZ.
		if(msg.contains("Your name for this session will be")){
			Genel.username=msg.split(" ")[7].replace("\"","").replace(".","");
			usern.setText("Your UserID: "+Genel.username);
			return;
		}
		// Takes the sixth space-separated word and drops any "(…)" suffix.
		if(msg.contains("Starting FICS session as")){
			Genel.username=msg.split(" ")[5].split("\\(")[0];
			usern.setText("Your UserID: "+Genel.username);
			return;
		}
		// Answers the server's prompt with a newline so the session continues.
		if(msg.contains("Press return to enter ")){
			Genel.SendTcpM("\n");
			return;
		}
		// Before login, any failure phrase closes the connection and shows the server text.
		if(!Genel.login){
			String msgd=msg.toLowerCase();
			if(msgd.contains("try again") || msgd.contains("sorry") || 
			  msgd.contains("no such")   || msgd.contains("nvalid") 
			  || msgd.contains("expired")){
				if(Genel.myDialog!=null && Genel.myDialog.isShowing()) Genel.myDialog.dismiss();
				Genel.SendTcpM("quit");
				Genel.mTcpClient.stopClient();
				Genel.login=false;
				Toast.makeText(Genel.AppContext,msg,Toast.LENGTH_LONG).show();
				return;
			}
		}else if((msg.startsWith("Creating: ") || msg.contains("You are now observing game")) ){
			setSeek(0);
			if(Genel.myDialog!=null && Genel.myDialog.isShowing()) Genel.myDialog.dismiss();
			Genel.CurArr=1;
			Genel.stackx.clear();
			Genel.stackx.add(msg);
			Kontex.startActivity(ChessIntent);
		}else
		if(msg.contains("There is no such game.")){
			Toast.makeText(Genel.AppContext,msg,Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onPause() {
		setSeek(0);
		super.onPause();
	}
	 
	@Override
	public void onResume() {
		Genel.CurArr=0;
		// Re-enables the seek-ad stream only when the offers tab is selected, matching liste(0).
		if(tabLayout.getSelectedTabPosition()==1)
		setSeek(1);
		super.onResume();
	}
		
	@Override
	public void onDestroy() {
	setSeek(0);
	Genel.onlinex=null;
	super.onDestroy();
	}
	
	/**
	 * Binds RowData rows. Each row's ViewHolder looks up child views once and caches them.
	 * button1's label and action depend on replay; only the friends list shows the chat and
	 * observe buttons. Click handlers read replay when clicked, not when the row was bound.
	 */
	private class CustomAdapter extends ArrayAdapter<RowData> {
		public CustomAdapter(Context context, int textViewResourceId,
				List<RowData> objects) {
			super(context, textViewResourceId, objects);
		}
		private class ViewHolder{
			private TextView col1=null;
			private TextView col2=null;
			 private TextView col3=null;
			 private TextView col4=null;
		     private Button button0=null;
		     private Button button1=null;
		     private Button button2=null;
			private View mRow;
			public ViewHolder(View row) {
			  mRow = row;
			 }
			public TextView getCol1(){
			  if(null == col1){
				col1=(TextView)mRow.findViewById(R.id.col1);
			  }
			  return col1;
			}
			public TextView getCol2(){
			  if(null == col2){
				col2=(TextView)mRow.findViewById(R.id.col2);
			  }
			  return col2;
			}
			public TextView getCol3(){
			  if(null == col3){
				col3=(TextView)mRow.findViewById(R.id.col3);
			  }
			  return col3;
			}
			public TextView getCol4(){
			  if(null == col4){
				col4=(TextView)mRow.findViewById(R.id.col4);
			  }
			  return col4;
			}		
			public Button getButton0(){
			  if(null == button0){
				button0=(Button)mRow.findViewById(R.id.button0);
			  }
			  return button0;
			}
			public Button getButton1(){
			  if(null == button1){
				button1=(Button)mRow.findViewById(R.id.button1);
			  }
			  return button1;  
			}
			public Button getButton2(){
			  if(null == button2){
				button2=(Button)mRow.findViewById(R.id.button2);
			  }
			  return button2;
			}	 
			}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RowData rowData = getItem(position);
			View row = convertView;
			ViewHolder holder = null;
			if (row == null) {
				row = mInflater.inflate(R.layout.list, null);
				holder = new ViewHolder(row);
				row.setTag(holder);
			}else{
			 holder = (ViewHolder) row.getTag();
			}
			final TextView col1=holder.getCol1();
			final TextView col2=holder.getCol2();
			final TextView col3=holder.getCol3();
			final TextView col4=holder.getCol4();		
			col1.setText(rowData.col1);
			col2.setText(rowData.col2);
			col3.setText(rowData.col3);
			col4.setText(rowData.col4);
			final Button button0 =holder.getButton0();
			final Button button1 =holder.getButton1();
			final Button button2 =holder.getButton2();
			// Labels per mode: offers Play, games Watch, players Offer, friends and banned Delete,
			// stored Resume; other modes keep the existing label.
			if(replay==1) button1.setText(R.string.play); 
			else if(replay==4 ) button1.setText(R.string.watch); 
			else if(replay==5 ) button1.setText(R.string.offer); 
			else if(replay==2) button1.setText(R.string.delete);
			else if(replay==3) button1.setText(R.string.delete);
			else if(replay==6 ) button1.setText("Resume"); 
			if(replay==2){
			button0.setVisibility (View.INVISIBLE);
			button2.setVisibility (View.INVISIBLE);
			// The observe button appears only after setdurum2 has stored a game number in col4.
			if(rowData.col4!=null && rowData.col4.length()>0){
			button2.setVisibility (View.VISIBLE);
			button2.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					if(Genel.login && replay==2){
						Genel.SendTcpM("observe "+rowData.col4);	
					}					
				}
			});
			}
			// The chat button appears once col2 has text, opening the chat with this row's key.
			if(rowData.col2!=null && rowData.col2.length()>0){
			button0.setVisibility (View.VISIBLE);
			button0. setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
					 if(Genel.login && replay==2){
						 OnSay(rowData.colKey);	
					 }					
				}
			});		
			} 
		}else{
		 button0.setVisibility (View.INVISIBLE);
		 button2.setVisibility (View.INVISIBLE);	 
		}

		 button1.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				if(Genel.login){
					 if(replay==1 ){
					 Genel.SendTcpM("play "+rowData.colKey);					 
					 }else if(replay==4 ){
					 Genel.SendTcpM("observe "+rowData.colKey);	 					 
					 }else if(replay==5 ){
						// A match offer from the players list uses the current seek form values,
						// with the words rated or unrated and no rating range.
						int renkz=renkx.getColor();
						String msg="match "+rowData.colKey+" ";
						msg=msg+timex.getLevel()+" "+extrax.getLevel();
						msg=msg+(puanx.isChecked() ? " rated " : " unrated ");
						msg=msg+(renkz==0 ? " white ":  
						renkz==1 ? " black ":  "");
						String tip=""+typex.getSelectedItem().toString();
						if(!tip.equals("standart")){
							msg=msg+tip+" ";
						}
					 Genel.Dialog(getResources().getString(R.string.gameoffer)+" "+msg,replay);
					 Genel.SendTcpM(msg);	
					 }else if(replay==2 ){
						// Removes the name, then asks for the list again so the reply rebuilds the
						// rows.
						Genel.SendTcpM("-notify "+rowData.colKey);
						Genel.SendTcpM("=notify");
					 }else if(replay==3 ){
					    Genel.SendTcpM("-censor "+rowData.colKey); 
						Genel.SendTcpM("=censor");	
					}else if(replay==6 ){
					    Genel.SendTcpM("match "+rowData.colKey);	
					}
				}}
		 });
			return row;
		}
	}
	
}
