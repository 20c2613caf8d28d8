/*
 * Runs a chess screen that wires a board view to its buttons and picks a mode from the "play"
 * intent extra: computer, human, PGN viewer or online. It also receives callbacks from a
 * ChessController engine. onCreate hands the found views to chessView and sizes the board through
 * initUI. It then reads preferences through settime, which also loads the piece images through
 * initBoard. After that it starts, restores or replays a game depending on the mode. File saving
 * and loading go through system pickers whose results return in onActivityResult under request
 * codes 2 and 3. onDestroy persists or ends the game and clears chessView, which is why the engine
 * callbacks check for null.
 */
package com.velsavan.chess1;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import chess.Position;
import chess.TextIO;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.velsavan.liste.Gliste;
import com.velsavan.liste.GlisteA;
import com.velsavan.liste.Level;
import com.velsavan.liste.Renk;
import com.velsavan.liste.Tlistener;

import guibase.ChessController;
import guibase.GUIInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class Chess extends Activity implements GUIInterface  {
    ChessView chessView;
    ListView filex;
    TextView fpath;
    ChessController ctrl;
    LinearLayout panel2;
    LinearLayout anaekran;
    RelativeLayout ben;
    private InterstitialAd interstitial;
    private AdRequest adRequest;
    /**
     * Holds the "save" preference read in settime. It decides whether onCreate restores a stored
     * game and whether saveData writes the game or an empty text.
     */
    boolean Loadit = false;
    /**
     * Last directory listed by getFiles, already passed through its "//" collapsing.
     */
    String oldRoot;
    /**
     * Starts false, so the first New press only arms it and later presses show an ad.
     */
    boolean showads=false;
    /**
     * Shared by shownew and setLevel, so neither opens a second dialog while one is still showing.
     */
    Dialog new_dia = null;
    /**
     * Rebuilt from scratch on each getFiles call and bound to filex through a new adapter.
     */
    private Vector<Gliste> filedata = new Vector<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so it applies to the inflated
        // layout.
        setTheme(Genel.theme);
        super.onCreate(savedInstanceState);
        // Kept for the settings Intent built inside the popup menu listener, where this refers to
        // the listener.
        context = this;
        setContentView(R.layout.tahta);
        setTitle("CHESS MASTER");
        // Global references; onDestroy clears Genel.chessviewx again.
        Genel.chess = this;
        chessView = findViewById(R.id.snake);
        Genel.chessviewx = chessView;
        chessView.tasview = findViewById(R.id.tas);
        ben = findViewById(R.id.ben);
        anaekran = findViewById(R.id.anaekran);
        panel2 = findViewById(R.id.panel2);
        chessView.mMesajText = findViewById(R.id.mesajtext);
        chessView.mStatusText = findViewById(R.id.movetext);
        chessView.krono = findViewById(R.id.krono);
        chessView.kronoMe = findViewById(R.id.kronoMe);
        chessView.stas = findViewById(R.id.stas);
        chessView.player1 = (findViewById(R.id.player1));
        chessView.player2 = (findViewById(R.id.player2));
        chessView.typex = (findViewById(R.id.typex));
        chessView.playlist = findViewById(R.id.playlist);
        // Tapping a move in the list jumps to it only in PGN view mode; in other modes the tap
        // does nothing.
        chessView.playlist.setListener(new Tlistener() {
            @Override
            public void callback(String id,int pos){
                if(chessView.playtip==Genel.PLAY_PGN){
                    chessView.gotoMove(pos);
                }
            }
        });
        chessView.mMesajText.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // In online mode a tap on the message line sends "#shout" through OnSay.
                if (chessView.playtip == Genel.PLAY_ONLINE) {
                    chessView.OnSay("#shout");
                }
            }
        });

        // Without extras, playtip keeps the view's own default value and none of the pgnid or atip
        // values are read.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            chessView.playtip = extras.getInt("play");
        }

        chessView.newx=(findViewById(R.id.newx));
        chessView.newx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad is passed makedouble as true. PGN mode restarts the replay, computer mode
                // opens the new-game dialog, and the other modes call yeni directly.
                if (showads) showReklam(true); else showads=true;
                if(chessView.playtip==Genel.PLAY_PGN) chessView.restart();
                else if (chessView.playtip== Genel.PLAY_COMPUTER) shownew(); else chessView.yeni();
            }
        });

        chessView.undox=(findViewById(R.id.undox));
        chessView.undox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chessView.undo();
            }
        });
        chessView.hintx=(findViewById(R.id.hintx));
        chessView.hintx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chessView.hint();
            }
        });
        Button escx = (findViewById(R.id.escx));
        escx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an online game runs (playing 1), leaving is refused with a warning. In
                // playing state 3 the server gets "unexamine" before the screen closes.
                if (chessView.playtip == Genel.PLAY_ONLINE && chessView.playing == 1) {
                    chessView.uyar(getResources().getString(R.string.doend));
                    return;
                }
                if (chessView.playtip == Genel.PLAY_ONLINE && chessView.playing == 3) {
                    Genel.SendTcpM("unexamine");
                }
                finish();
            }
        });
        Button savex = (findViewById(R.id.savex));
        savex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupOption(v);
            }
        });

        chessView.sbx = findViewById(R.id.wbx);
        chessView.sbx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chessView.changecolor(false);
            }
        });
        // The board size s_gen is fixed here first, because settime calls initBoard and that
        // scales the board image to s_gen.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            initUI(true); else initUI(false);

        chessView.MyColor = 0;
        // settime fills Loadit from the "save" preference, so it must run before the mode branches
        // below read Loadit.
        settime(); chessView.onay = true;
        chessView.setBackgroundColor(Color.GRAY);
        if(chessView.playtip==Genel.PLAY_COMPUTER) {
            chessView.yeni();
            if(Loadit) getData();
            // hply 0 means no move came back from the stored game, so a fresh new-game dialog is
            // offered; a restored game skips it.
            if(chessView.board.hply==0) shownew();
        }
        else if(chessView.playtip==Genel.PLAY_HUMAN) {
            chessView.yeni();
            if(Loadit) getData();
        }
        else if(chessView.playtip==Genel.PLAY_PGN) {
            chessView.yeni();
            if (extras != null) {
                chessView.pgnid = extras.getInt("pgnid");
                chessView.yukle(chessView.pgnid);
            }
        }
        else if (chessView.playtip==Genel.PLAY_ONLINE){
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Genel.AppContext);
            // Online defaults are 5 for "timex" and 0 for the other four keys when nothing is
            // stored.
            chessView.n_ti = settings.getInt("timex", 5);
            chessView.n_ei = settings.getInt("extrax", 0);
            chessView.n_ri =settings.getInt("ratex", 0);
            chessView.n_rx = settings.getInt("puanx", 0);
            chessView.n_bw = settings.getInt("renkx", 0);
            int atip = extras.getInt("atip");
            // An atip of 3 resets pgnid to 0, and onDestroy uses pgnid > 0 to choose between
            // "unobserve" and "resign".
            chessView.yeni(); if(atip==3) chessView.pgnid=0;
            chessView.sbx.setText("Mark");
            chessView.sbx.setCompoundDrawablesWithIntrinsicBounds(null, chessView.MarkerPin, null, null);
            Genel.SendTcpM("ping");
        }
       // Messages queued in Genel.stackx before this screen existed are fed to OnlineP in arrival
       // order, then cleared so they are not replayed.
       if (chessView.playtip==Genel.PLAY_ONLINE && Genel.stackx !=null)   {
           for (int i=0;i< Genel.stackx.size();i++){
               chessView.OnlineP(Genel.stackx.get(i));
           }
           Genel.stackx.clear();
       }
       // Premium users return before any ad loads, so interstitial stays null.
       if(Genel.mPremium) return;
        // Loading is asynchronous: the callback stores the ready ad, or null on failure, and
        // showReklam checks that field later.
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000",adRequest = new AdRequest.Builder().build(),new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Chess.this.interstitial = interstitialAd;
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Chess.this.interstitial = null;
            }
        });
    }

    /**
     * Shows a loaded interstitial at most once per load and does nothing for premium users or when
     * no ad is ready.
     */
    void showReklam(boolean makedouble){
       if(Genel.mPremium) return;
        if (interstitial != null){
            interstitial.show(this);
            // An interstitial shows once, so the shown one is dropped.
            interstitial = null;
        }
        if (makedouble){
            if (interstitial != null){
                interstitial.show(this);
            }
        }
    }

    void LoadGame(){
        // Online, the "load" menu entry runs analize instead of opening a file.
        if(chessView.playtip==Genel.PLAY_ONLINE){
            chessView.analize();
            return;
        }
       Intent intent = new Intent();
       intent.setType("*/*");
       intent.setAction(Intent.ACTION_GET_CONTENT);
       // The picked URI comes back in onActivityResult under code 3 and goes to OyunGetir.
       startActivityForResult(Intent.createChooser(intent, "Select PGN File"), 3); // 3 for Load
    }
    void SaveGame(){
        // Online, the "save" entry sends an adjourn offer instead of writing a file.
        if(chessView.playtip==Genel.PLAY_ONLINE){
            Genel.SendTcpM("adjourn");
            Toast.makeText(this,"Adjourn offer has been send ! ",Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, "chess_master.pgn");
        // The document picker suggests "chess_master.pgn"; the chosen URI returns under code 2 and
        // goes to OyunSakla.
        startActivityForResult(intent, 2);
    }
    /**
     * Builds PGN text from board.getPGN(true), which must contain a "|" with the moves before it
     * and the result after it, for example "1. e4 e5|1-0".
     */
    String GetPGN(){
        String allp=chessView.board.getPGN(true);
        String scores=allp.split("\\|")[1];
        String moves=allp.split("\\|")[0];
        String WhiteName,BlackName;
        // MyColor 0 means player1 holds White; otherwise the two name labels swap sides in the
        // headers.
        if(chessView.MyColor==0) {
            WhiteName = chessView.player1.getText().toString();
            BlackName = chessView.player2.getText().toString();
        }
        else {
            BlackName = chessView.player1.getText().toString();
            WhiteName = chessView.player2.getText().toString();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String currentDateandTime = sdf.format(new Date());
        // Tag lines end in CRLF, and the date uses the yyyy.MM.dd format, for example 2024.03.09.
        String pgnX="[Event \"Chess Master Game\"]\r\n[Site \"?\"]\r\n[Date \"" +  currentDateandTime +"\"]\r\n";
        pgnX += ("[White \"" + WhiteName + "\"]\r\n");
        pgnX += ("[Black \"" + BlackName + "\"]\r\n");
        pgnX += ("[Result \"" + scores + "\"]\r\n");
        pgnX += ("[SetUp \"1\"]\r\n");
        // A FEN tag is added only when the game began from a position other than Board.START.
        if (!chessView.board.ilkFen.equals(Board.START)) pgnX += ("[FEN \"" + chessView.board.ilkFen + "\"]\r\n");
        // A blank line separates the tags from the move text, and two line breaks close the game.
        pgnX += ("\r\n");
        pgnX += moves;
        pgnX += "\r\n";
        pgnX += "\r\n";
        return pgnX;
    }
    /**
     * Writes GetPGN output to the picked URI, but only if its last path segment contains ".pgn" in
     * any letter case. For example, "Game.PGN" passes and "game.txt" is refused with a toast.
     */
    void OyunSakla(Uri uri ){
        if (!uri.getLastPathSegment().toLowerCase().contains(".pgn"))
        {
            Toast.makeText(this, "Please do not remove .pgn extention !", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            String pgnX = GetPGN();
            // Mode "w" opens the target for writing; any failure here or during the write ends in
            // a toast with the exception message.
            ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w");
            FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
            fileOutputStream.write(pgnX.getBytes());
            fileOutputStream.close(); pfd.close();
            Toast.makeText(this, "Saved to " + uri.getLastPathSegment(), Toast.LENGTH_LONG).show();
        }
        catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Writes the current game into the app's external files and returns a content URI for it, or
     * null on any error. sendMail checks for that null.
     */
    Uri SavePgnToFile(String fname){
        Uri uri=null;
        String pgnf=fname;
        // Adds the extension when missing, so "ChessM_Temp" becomes "ChessM_Temp.pgn".
        if (!pgnf.endsWith(".pgn")) pgnf+=".pgn";
        String pgnX = GetPGN();
        try
        {
            // Files go into a "chessMaster" folder in the app's external files, created on first
            // use, and are shared through the FileProvider.
            File pgnDirectory = new File(getExternalFilesDir(null), "chessMaster");
            if (!pgnDirectory.exists()) {
                pgnDirectory.mkdirs();
            }
            File ofile = new File(pgnDirectory, pgnf);
            // The URI comes from the FileProvider authority named after the package plus
            // ".fileprovider" and is built before the file is written.
            uri=FileProvider.getUriForFile(this, getPackageName()+".fileprovider", ofile);
            // Append is false, so an existing file of the same name is overwritten.
            FileOutputStream fOut = new FileOutputStream(ofile, false);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append(pgnX);
            myOutWriter.close();
            fOut.close();
        }
        catch (Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            uri=null;
        }
        return uri;
    }
    /**
     * Loads a picked PGN file into the board, except in PGN view mode, where it is refused.
     */
    void OyunGetir(Uri uri){
       if(chessView.playtip==Genel.PLAY_PGN)
       {
         Toast.makeText(this,"No available at PGN view mode !",Toast.LENGTH_LONG).show();
         return;
       }
       // try-with-resources closes the reader and the stream on every return path, including the
       // early refusals.
       try (InputStream inputStream = getContentResolver().openInputStream(uri);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream)))
       {
           // available() serves as the file size. Anything over 1000 bytes is refused, so a
           // 1200-byte file never reaches pgnyukle.
           int filesize=inputStream.available();
           if (!uri.getLastPathSegment().toLowerCase().contains(".pgn"))
           {
                Toast.makeText(this,"Please select a file with .pgn extention !",Toast.LENGTH_LONG).show();
                return;
           }
           if (filesize>1000)
           {
                Toast.makeText(this,"File too big  "+filesize,Toast.LENGTH_LONG).show();
                return;
           }
           Toast.makeText(this,	uri.getLastPathSegment(),Toast.LENGTH_LONG).show();
           chessView.pgnyukle(reader,false);
       }
       catch (Exception e)
       {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
       }
    }
    /**
     * Lists a directory for filex. The first row is a "rotl1" entry, followed by subfolders and
     * files whose names end in ".pgn" in lower case.
     */
    private void getFiles(String directoryPath) {
        filedata.clear();
        // Each "//" becomes "/", so "a//b" turns into "a/b".
        directoryPath=directoryPath.replace("//","/");
        filedata.add(new Gliste("rotl1", ""));
        File[] files = new File(directoryPath).listFiles();
        // listFiles gives null for a path that is not a readable directory; then only the first
        // row is shown.
        if (files != null)
        {
            for (File file : files) {
                if (file.isDirectory()) {
                    filedata.add(new Gliste("folder", file.getName()));
                } else if(file.getName().endsWith(".pgn")) {
                    filedata.add(new Gliste("file", file.getName()));
                }
            }
        }
        GlisteA adapter = new GlisteA(this, R.layout.drop,R.layout.drop,filedata);
        filex.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        oldRoot = directoryPath;
        fpath.setText(directoryPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 0 to 3 act only on RESULT_OK. Code 0 reloads preferences, code 1 reloads game
        // pgnid, and codes 2 and 3 pass the picked URI on.
        if (resultCode==RESULT_OK){
            if(requestCode== 0){
                settime();
            }
            if(requestCode==1){
                    chessView.yukle(chessView.pgnid);
            }
            if(requestCode==2){
                Uri uriSaveTo = data!=null?data.getData():null;
                data.getData().getPath();
                OyunSakla(uriSaveTo);
            }
            if(requestCode==3){
                       Uri uriLoadFrom=data!=null?data.getData():null;
                       data.getData().getPath();
                       OyunGetir(uriLoadFrom);
            }
        }
        // Settings (code 9) are applied whatever the result code, so backing out of the settings
        // screen also refreshes them.
        if(requestCode==9) settime(); //Open Options
    }
    /**
     * Restores the stored game for computer and human modes from the key "pgn_" followed by the
     * playtip number, so each mode keeps its own slot.
     */
    void getData() {
        if(chessView.playtip==Genel.PLAY_ONLINE || chessView.playtip==Genel.PLAY_PGN) return;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Genel.AppContext);
        String pgnData =  pref.getString("pgn_"+chessView.playtip, "");
        try {
            BufferedReader reader = new BufferedReader(new StringReader(pgnData));
            chessView.pgnyukle(reader,false);
            reader.close();
        }
        catch (Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Redraws the board whether or not parsing succeeded.
        chessView.goster();

    }
    /**
     * Persists the game for computer and human modes into the same "pgn_" slot that getData reads.
     */
    void saveData() {
        if (chessView.playtip==Genel.PLAY_ONLINE || chessView.playtip==Genel.PLAY_PGN) return;
        // A running engine search is stopped and given 300 ms before the board is read.
        if(ctrl!=null && ctrl.computerThinking()) {
            ctrl.stopComputerThinking();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt(); // Restore interrupted status
            }
        }
        String pgnData ="";
        // With saving off, an empty text is stored, so the next start restores nothing.
        if (Loadit) pgnData=GetPGN();
            Genel.saveShared("pgn_"+chessView.playtip, pgnData);
        // The board is released here; saveData is called from onDestroy.
        chessView.board=null;
    }
    /**
     * Reloads piece images, then copies preferences into the view. The defaults are saving on,
     * sound on, amoves off, aham on, level 3, displaycomp on, AutoPilot off and animx 2.
     */
    void settime() {
        initBoard();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Genel.AppContext);
        boolean save = settings.getBoolean("save", true);
        boolean sound = settings.getBoolean("ses", true);
        boolean amoves = settings.getBoolean("amoves", false);
        boolean aham = settings.getBoolean("aham", true);
        int level = settings.getInt("level", 3);
        Genel.displaycomp = settings.getBoolean("displaycomp", true);
        chessView.gizliozel =  settings.getBoolean("AutoPilot", false);
        chessView.animok =  settings.getInt("animx", 2);
        chessView.plays_sound=sound;
        // aham also toggles the captured-piece strip; INVISIBLE keeps its space in the layout.
        if(aham) {
            chessView.aham = true;
            chessView.tasview.setVisibility(View.VISIBLE);
        }
        else {
            chessView.aham = false;
            chessView.tasview.setVisibility(View.INVISIBLE);
        }
        chessView.amoves = amoves;
        Loadit = save;
        chessView.level=level;
    }

    @Override
    public void onStop(){
        super.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Computer and human games are saved. Online, an observed game (pgnid > 0) is unobserved,
        // and a game still being played (playing 1) is resigned.
        if(chessView.playtip==Genel.PLAY_COMPUTER)
            saveData();
        else if(chessView.playtip==Genel.PLAY_HUMAN)
            saveData();
        else if(chessView.playtip==Genel.PLAY_ONLINE){
             if (chessView.pgnid > 0)
                Genel.SendTcpM("unobserve");
             else if (chessView.playing == 1)
                Genel.SendTcpM("resign");
        }
        // Clearing chessView makes any late engine callback return early through its null checks.
        if(chessView!=null) chessView=null;
        Genel.chessviewx=null;
        System.gc();
    }
    @Override
    protected void onPause() {
       super.onPause();
    }
    @Override
    public void onResume() {
        // Genel.CurArr is set to 1 on every resume.
        Genel.CurArr = 1;
        super.onResume();
    }
    public void sendMail() {
        String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestPermissions(PERMISSIONS_STORAGE, 1);
        // The temporary file is overwritten on each call; without a URI, no mail intent is
        // started.
        Uri uriSavedTo=SavePgnToFile("ChessM_Temp");
        if (uriSavedTo == null) return;
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("text/plain");
            // The read grant lets the chosen mail app open the FileProvider URI attached as a
            // stream.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Chess Master Game");
            ArrayList<Uri> files = new ArrayList<>();
            files.add(uriSavedTo);
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Please check the attached file !");
            startActivity(Intent.createChooser(emailIntent,"Send mail..."));
        } catch (Throwable t) {
            Toast.makeText(this,"Request failed: "+ t.toString(),Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Opens the new-game dialog for computer play unless one is already showing.
     */
    void shownew(){
        if(new_dia==null || !new_dia.isShowing()){
            new_dia= new Dialog(this, R.style.Dialog_No_Border);
            new_dia.setContentView(R.layout.newcomp);
            Button playx = new_dia.findViewById(R.id.playx);
            playx.setOnClickListener(new View.OnClickListener()  {
                public void onClick(View v) {
                    // Level and color are saved to preferences before yeni starts the new game,
                    // and "sonucYaz" is set to true.
                    chessView.level=cLevel.getLevel(); Genel.saveShared("level", chessView.level);
                    chessView.MyColor=cRenk.getColor(); Genel.saveShared("renk", chessView.MyColor);
                    new_dia.cancel(); chessView.yeni(); Genel.saveShared("sonucYaz", true);
                }
            });
            // cLevel and cRenk are bound after the click listener is created but before any click,
            // so the listener reads the current widgets.
            cLevel= new_dia.findViewById(R.id.clevel);
            cRenk= new_dia.findViewById(R.id.cRenk);
            final TextView selo = new_dia.findViewById(R.id.elo);
            cLevel.setListener(new Tlistener() {
                @Override
                public void callback(String id,int pos){
                    // Each level change shows the matching ELO from getTimeOrElo with true;
                    // startEngine2 uses the same level with false to get its time limit.
                    selo.setText("ELO : "+Genel.getTimeOrElo(pos,true));
                }
            });
            ImageView escx = new_dia.findViewById(R.id.escx);
            escx.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {new_dia.cancel(); }});
            new_dia.show();
        }
    }
    /**
     * Same dialog pattern as shownew, but it changes and saves only the level, shown over a
     * transparent window background.
     */
    void setLevel(){
        if(new_dia==null || !new_dia.isShowing()){
            new_dia= new Dialog(this, R.style.Dialog_No_Border);
            new_dia.setContentView(R.layout.level);
            new_dia.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final TextView baslik = new_dia.findViewById(R.id.baslik);
            Button playx = new_dia.findViewById(R.id.playx);
            playx.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    chessView.level=cLevel.getLevel(); Genel.saveShared("level", chessView.level);
                    new_dia.cancel();
                }
            });
            cLevel= new_dia.findViewById(R.id.clevel);
            cLevel.setListener(new Tlistener() {
                @Override
                public void callback(String id,int pos){
                  baslik.setText("ELO : "+Genel.getTimeOrElo(pos,true));
                }
            });
            ImageView escx = new_dia.findViewById(R.id.escx);
            escx.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {new_dia.cancel();
                }});
            new_dia.show();
        }
    }
    public void showPopupOption(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.menu, popup.getMenu());
        MenuItem saveItem=popup.getMenu().findItem(R.id.savepgn);
        MenuItem loadItem=popup.getMenu().findItem(R.id.loadpgn);
        // Online, the save and load entries are retitled to Adjourn and analyze, matching the
        // online branches in SaveGame and LoadGame.
        if(chessView.playtip==Genel.PLAY_ONLINE) {
            saveItem.setTitle(Genel.getString(R.string.Adjourn));
            loadItem.setTitle(Genel.getString(R.string.analyze));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.savepgn:
                        SaveGame();
                        return true;
                    case R.id.loadpgn:
                        LoadGame();
                        return true;
                    case R.id.leveln:
                        setLevel();
                        return true;
                    case R.id.sendmail:
                        sendMail();
                        return true;
                    case R.id.settings:
                        Intent settingsIntent = new Intent(context, sets.class);
                        settingsIntent.putExtra("type", 1);
                        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Settings open with "type" 1 under request code 9, which onActivityResult
                        // answers by calling settime.
                        startActivityForResult(settingsIntent, 9);
                        return true;
                    // Unknown items are still reported as handled.
                    default:
                        return true;
                }
            }
        });
        // MenuPopupHelper is used so the menu icons are shown, with the menu anchored to the end
        // side of the button.
        MenuPopupHelper menuHelper = new MenuPopupHelper(this, (MenuBuilder) popup.getMenu(), view);
        menuHelper.setForceShowIcon(true);
        menuHelper.setGravity(Gravity.END);
        menuHelper.show();
    }
    //////////////////////////////////////////////HEART OF  GAME ///////////////////////////////////////////////////////
    boolean mShowThinking;
    /**
     * Returned through timeLimit. A value of -1 makes randomMode true, and startEngine2 replaces
     * this value from the level.
     */
    int mTimeLimit = 3000;
    boolean playerWhite;
    Context context;
    /**
     * Passed as the second argument to ctrl.newGame.
     */
    static final int ttLogSize = 16;
    /**
     * Rebound to the widgets of whichever dialog was built last.
     */
    Level cLevel;
    Renk cRenk;

    /**
     * Hands an engine move to the view only when the controller reports that it is the human's
     * turn, which is the state after the computer has moved.
     */
    @Override
    public void setPosition(Position pos, chess.Move m) {
        if(chessView==null || ctrl==null) return;
        if (m != null && ctrl.humansTurn()) {
            chessView.engineThinkResult(m);
        }
    }
    @Override
    public void setSelection(int sq) {
    }
    /**
     * Decodes status codes by prefix. "E" carries an error number; "B", "W" and "H" become labels;
     * "_1" anywhere marks thinking; any other text is shown as it is.
     */
    @Override
    public void setStatusString(String str,chess.Move m) {
        if (chessView==null) return;
        String statStr=str;
        if ( str.startsWith("E"))
        {
            // "_0" is appended so a bare "E" still yields a number: "E_7" becomes "E_7_0", split
            // gives "7", and a bare "E" gives 0.
            String[]  sat=(str+"_0").split("_");
            int err=Integer.parseInt(sat[1]);
            chessView.mesaj("",err);
            return;
        }
        statStr = str;
        if (str.startsWith("B")) statStr = "Black's Moves";
        if (str.startsWith("W")) statStr = "White's Moves";
        if (str.startsWith("H")) statStr = "Hint";
        // "W_1" becomes "White's Moves (Thinking)" and switches the view into its thinking
        // display.
        if (str.contains("_1")) {statStr += " (Thinking)";chessView.showThinkMode(true);}
        // A hint shows its label and the hinted move m, then returns without the plain status
        // update.
        if (str.startsWith("H")) {chessView.mStatusText.setText(statStr);chessView.showHint(m);return;}
        chessView.mStatusText.setText(statStr);
    }
    @Override
    public void setMoveListString(String str) {
     if(chessView==null) return;
     // The move list is left untouched while hintit is set, so a hint search does not rewrite it.
     if(chessView.hintit) return;
     chessView.playlist.showMoves(str);
    }
    @Override
    public void setThinkingString(String str) {
        // Engine thinking text is shown only when the displaycomp preference is on, with newlines
        // removed.
        if(!Genel.displaycomp) return;
        if(chessView == null) return;
        chessView.mMesajText.setText(str.trim().replace("\n",""));
    }
    @Override
    public int timeLimit() {
        return mTimeLimit;
    }
    @Override
    public boolean randomMode() {
        return mTimeLimit == -1;
    }
    @Override
    public boolean showThinking() {
        return mShowThinking;
    }
    @Override
    public void reportInvalidMove(chess.Move m) {
        // Squares are shown in text form, for example "Invalid move e2-e5".
        String msg = String.format("Invalid move %s-%s", TextIO.squareToString(m.from), TextIO.squareToString(m.to));
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void runOnUIThread(Runnable r) {
        runOnUiThread(r);
    }
    /**
     * If the engine is mid-search, it is stopped, ctrl is dropped, and a fresh start follows after
     * 300 ms on a Handler of this thread. Otherwise the new controller starts at once.
     */
    void startEngine(String pgn){
        if(ctrl!=null) {
            if (ctrl.computerThinking()) {
                ctrl.stopComputerThinking();
                ctrl = null;
                android.os.Handler handler=new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startEngine2(pgn);
                    }
                },300);
            }
            else startEngine2(pgn);
        }
        else startEngine2(pgn);
    }
    /**
     * Builds a new controller with a 32 KB thread stack. The human plays White when MyColor is 0,
     * and ttLogSize is passed to newGame.
     */
    void startEngine2(String pgn){
        ctrl=new ChessController(this);
        ctrl.setThreadStackSize(32 * 1024);
        playerWhite=(chessView.MyColor==0? true : false);
        mShowThinking=true;
        showThinking();
        ctrl.newGame(playerWhite,ttLogSize,false);
        List<String> pgnTokens = new ArrayList<>();
        pgnTokens.add("");
        pgnTokens.add("");
        pgnTokens.add("0");
        ctrl.setPosHistory(pgnTokens);
        // mTimeLimit is assigned from the level before setTimeLimit, which takes no value of its
        // own.
        mTimeLimit=Genel.getTimeOrElo(chessView.level,false);
        ctrl.setTimeLimit();
        timeLimit();
        ctrl.startGame();
    }
/////////////////////////////////////// HEART OF GAME END/////////////////////////////////////////
    @Override
    public void requestPromotePiece() {
    }

    /**
     * Rotation rebuilds the layout, reloads images at the new board size and redraws the position.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            initUI(true); else initUI(false);
        initBoard();
        chessView.goster();
    }

    /**
     * Portrait uses the screen width as the board side; landscape uses the height minus 235 and
     * puts a margin on the side panel. For example, a width of 1080 gives s_gen 1080, t_gen 135
     * and a strip height of 90.
     */
    void initUI(boolean turned) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (!turned) {
            anaekran.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams prm = (LinearLayout.LayoutParams) panel2.getLayoutParams();
            prm.setMargins(0, 0, 0, 0);
            panel2.setLayoutParams(prm);
            chessView.s_gen = metrics.widthPixels;
        } else {
            anaekran.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams prm = (LinearLayout.LayoutParams) panel2.getLayoutParams();
            prm.setMargins(40, 30, 0, 0);
            panel2.setLayoutParams(prm);
            chessView.s_gen = metrics.heightPixels-235;
        }
        // Sizes under 100 pixels are raised to 180, which gives a t_gen of 22.
        if(chessView.s_gen<100) chessView.s_gen=180;
        chessView.t_gen = chessView.s_gen / 8;

        ViewGroup.LayoutParams chessParams = chessView.getLayoutParams();
        chessParams.height = chessView.s_gen;
        chessParams.width = chessView.s_gen;
        chessView.setLayoutParams(chessParams);
        ViewGroup.LayoutParams benParams = ben.getLayoutParams();
        benParams.height = chessView.s_gen;
        ViewGroup.LayoutParams tasParams = chessView.tasview.getLayoutParams();
        tasParams.height = chessView.t_gen * 2 / 3;
        chessView.tasview.setLayoutParams(tasParams);
    }
    /**
     * Piece images come from the folder "s" plus ptype, "s2" by default. Slots 0 to 5 hold the "1"
     * images and slots 10 to 15 the "2" images.
     */
    void initBoard() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Genel.AppContext);
        int type = preferences.getInt("ptype", 2);
        int btype = preferences.getInt("btype", 0);
        String str="s";
        str+=String.valueOf(type);

        chessView.loadAset(5, str + "/s1.png");
        chessView.loadAset(4, str + "/v1.png");
        chessView.loadAset(3, str + "/k1.png");
        chessView.loadAset(2, str + "/f1.png");
        chessView.loadAset(1, str + "/a1.png");
        chessView.loadAset(0, str + "/p1.png");
        chessView.loadAset(5+10, str + "/s2.png");
        chessView.loadAset(4+10, str + "/v2.png");
        chessView.loadAset(3+10, str + "/k2.png");
        chessView.loadAset(2+10, str + "/f2.png");
        chessView.loadAset(1+10, str + "/a2.png");
        chessView.loadAset(0+10, str + "/p2.png");
        // btype 3 loads "board4.jpg" scaled to s_gen; any other value clears the bitmap and uses
        // setColor with btype.
        if (btype==3) chessView.loadSingleAset(chessView.boardBitmap, "board4.jpg",chessView.s_gen);
        else{
            chessView.boardBitmap=null; chessView.setColor(btype);
        }
    }
}
