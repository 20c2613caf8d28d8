/*
 * Runs a chess board view in four modes chosen by playtip: against the engine in Genel.chess.ctrl,
 * two players on one device, stepping through stored PGN games, and play or observation on a chess
 * server through Genel.SendTcpM. goster copies the Board model into the 64-cell tahta array, and
 * screen cells map to board squares through 63 - i whenever MyColor is 1. Touches go through
 * humanMove and humanMove2, which check a move against board.gen() and then pass it to the engine,
 * the move list or the server. Engine replies come back through engineThinkResult and animate,
 * server lines through OnlineP, and results reach WinR through mesaj.
 */
package com.velsavan.chess1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velsavan.liste.UI_List;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeSet;

/**
 * MyOrder is the turn gate most paths share: ChangePlayer sets it, onTouchEvent and hint refuse
 * input without it in engine and server games, and humanMove2 passes the turn on only while it
 * holds. Codes 2 to 10 are treated as a finished game throughout, 11 marks check and 12 an illegal
 * move.
 */
public class ChessView extends BoardView {

    /**
     * initView runs first, so the board size, icons and sounds exist before the context is stored.
     * The chat adapter lives in Genel and only the first view builds it, so later views and their
     * chat dialogs share its history.
     */
    public ChessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

        Kontex = context;

        if (Genel.adapterC == null)
            Genel.adapterC = new DiscussArrayAdapter(Kontex, R.layout.listitem_discuss);

    }

    /**
     * BannerOK is cleared before the load starts, so further calls do nothing while it stays
     * false. Premium users never reload, and a load error is dropped with BannerOK left false.
     */
    private void reLoadAdds() {
        if (Genel.mPremium) return;
        if (!BannerOK) return;
        try {
            BannerOK = false;
            adView.loadAd(adRequest);
        } catch (Exception e) {
        }
    }

    Context Kontex;
    Drawable dresim, MapPin, MapPin1, WalkPin, RedPin, StartPin, ThinkPin, UndoPin, prevPin, nextPin,
            sbePin, sbdPin, blackPin, whitePin, resignPin, MarkerPin, CallPin,
            hintPin, hintPin1;

    /**
     * Variables
     */

    private AdRequest adRequest;
    AdView adView;

    /**
     * WinR and OnNew move the banner into their dialog only while this is true, and reLoadAdds
     * clears it.
     */
    boolean BannerOK = false;
    boolean gizliozel = false;
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolMap;
    /**
     * Off by default, so playSound returns at once until something sets this true.
     */
    public boolean plays_sound = false;

    public int animok = 1;
    /**
     * Server session state read by setPlaying, yeni, undo, changecolor and analize: 0 idle or
     * seeking, 1 own live game, 2 observing, 3 examining.
     */
    public int playing = 0;
    /**
     * Play mode, compared with Genel.PLAY_COMPUTER, PLAY_HUMAN, PLAY_PGN and PLAY_ONLINE.
     */
    public int playtip;
    private Random RNG = new Random();
    TextView mStatusText, mMesajText;
    Game pgnmove;
    public int level;
    /**
     * Side to move while stepping through pgnmove: 0 means the next step plays from m0 (white), 1
     * means it plays from m1 (black).
     */
    public int P_Renk = 0;
    /**
     * Index of the move pair that the next PGN step reads from m0 and m1; it grows after each
     * black move.
     */
    public int pgnhamle = 0;
    String mesajtext;
    int resultCode;
    /**
     * Row and column of the source square in board orientation, used only by the pawn-promotion
     * test in humanMove.
     */
    private int startRow, startCol;
    /**
     * Promotion piece used when a move is promoted without the dialog; showHint sets it from the
     * engine and OnlineP from the server's last move.
     */
    int promotex = 0;
    private int eloRate = 0;
    int GameNo;
    private int LastOpenId = -1;
    /**
     * True for moves made by touch. In PGN mode these are counted in C_undox, so goback can remove
     * them before the next replay step.
     */
    boolean Onmanuel;

    Dialog winr_dia;
    Dialog tell_dia = null;
    public int hamle = 0;
    /**
     * Filled from Genel.opens when an engine game starts and searched by getOpenByID.
     */
    private ArrayList<Game> openx = new ArrayList<Game>();
    /**
     * Squares of the last move in screen orientation. Between humanMove and humanMove2 they hold
     * board squares for the legality test instead.
     */
    int o_from = -1;
    int o_to = -1;
    TasView tasview;
    boolean aham;

    /**
     * About 16.7 minutes, so the periodic redraw queued by update is rare and the board mostly
     * redraws through explicit sleep(0) calls.
     */
    private long mMoveDelay = 1000000;
    private long mLastMove;

    private RefreshHandler mRedrawHandler = new RefreshHandler();
    private RefreshAnimate mAnimateHandler = new RefreshAnimate();
    /**
     * Screen cell picked by the first touch, -1 when nothing is selected; a later tap on another
     * cell uses it as the move source.
     */
    int oldcell;
    boolean hintit = false, onay = false;
    Button sbx, undox, newx, hintx;
    TextView player1, player2, krono, kronoMe, typex;
    ImageView stas;
    /**
     * Seek settings read by yeni. The first two are sent as the seek's two numbers; n_rx 0 sends u
     * and any other value r; n_bw 0 adds white, 1 adds black and any other value adds nothing;
     * n_ri adds a minimum rating when above zero.
     */
    int n_ti, n_ei, n_rx, n_bw, n_ri;

    /**
     * While true in server games, each turn handed to this player starts an engine hint at once;
     * any touch turns it off.
     */
    boolean AutoPilot = false;
    UI_List playlist;

    /**
     * Start position of a stored puzzle. When it is not empty, yukle shows puzzle controls, and
     * goback and restart reload it with fenyukle instead of taking moves back.
     */
    String ifen = "";

    /**
     * Sizes the board from the screen: in landscape 205 pixels come off the height, in portrait
     * the full width is used, and anything under 100 falls back to 180. A portrait screen 1080
     * pixels wide gives s_gen 1080 and squares (t_gen) of 135. The method then loads the icons,
     * draws the marker bitmap and fills the sound table.
     */
    void initView() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            s_gen = dm.heightPixels - 205;
        else
            s_gen = dm.widthPixels;

        if (s_gen < 100) s_gen = 180;

        t_gen = s_gen / 8;
        setFocusable(true);
        WalkPin = ResourcesCompat.getDrawable(getResources(), R.drawable.timer, null);
        MapPin = ResourcesCompat.getDrawable(getResources(), R.drawable.map, null);
        MapPin1 = ResourcesCompat.getDrawable(getResources(), R.drawable.map1, null);
        RedPin = ResourcesCompat.getDrawable(getResources(), R.drawable.redpin, null);
        StartPin = ResourcesCompat.getDrawable(getResources(), R.drawable.start, null);
        ThinkPin = ResourcesCompat.getDrawable(getResources(), R.drawable.undo, null);
        UndoPin = ResourcesCompat.getDrawable(getResources(), R.drawable.undo, null);
        sbePin = ResourcesCompat.getDrawable(getResources(), R.drawable.stop, null);
        sbdPin = ResourcesCompat.getDrawable(getResources(), R.drawable.stop1, null);
        nextPin = ResourcesCompat.getDrawable(getResources(), R.drawable.next, null);
        prevPin = ResourcesCompat.getDrawable(getResources(), R.drawable.prev, null);
        whitePin = ResourcesCompat.getDrawable(getResources(), R.drawable.white, null);
        blackPin = ResourcesCompat.getDrawable(getResources(), R.drawable.black, null);
        resignPin = ResourcesCompat.getDrawable(getResources(), R.drawable.resign, null);
        MarkerPin = ResourcesCompat.getDrawable(getResources(), R.drawable.marker, null);
        CallPin = ResourcesCompat.getDrawable(getResources(), R.drawable.chat, null);
        hintPin = ResourcesCompat.getDrawable(getResources(), R.drawable.unlem, null);
        hintPin1 = ResourcesCompat.getDrawable(getResources(), R.drawable.unlem1, null);


        Drawable herePin = ResourcesCompat.getDrawable(getResources(), R.drawable.herepin, null);
        // The bitmap is two pixels smaller than a square each way, but the pin is drawn only into
        // its top-left 16 by 16 pixels.
        Bitmap hereBitmap = Bitmap.createBitmap(t_gen - 2, t_gen - 2, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(hereBitmap);
        herePin.setBounds(0, 0, 16, 16);
        herePin.draw(canvas);
        herebit = hereBitmap;

        // Up to four sounds can play at once on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);

        // playSound picks from keys 1 to 6; keys 5 and 6 load the same sound.
        soundPoolMap = new HashMap<Integer, Integer>();
        soundPoolMap.put(1, soundPool.load(getContext(), R.raw.start, 1));
        soundPoolMap.put(2, soundPool.load(getContext(), R.raw.tas, 1));
        soundPoolMap.put(3, soundPool.load(getContext(), R.raw.sah, 1));
        soundPoolMap.put(4, soundPool.load(getContext(), R.raw.hata, 1));
        soundPoolMap.put(5, soundPool.load(getContext(), R.raw.lost, 1));
        soundPoolMap.put(6, soundPool.load(getContext(), R.raw.lost, 1));

        // Sounds play at the music stream's current level as a fraction of its maximum, so 9 of 15
        // gives 0.6. If the audio service fails, volume stays 0 and every sound is silent.
        try {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = actualVolume / maxVolume;

        } catch (Exception e) {
            volume = 0;

        }
    }

    float volume;

    /**
     * Searches openx in order and returns the first game with a matching id, or null when none
     * matches or the list is empty.
     */
    public Game getOpenByID(int game_id) {
        Game sonuc = null;
        for (int no = 0; no < openx.size(); no++) {
            if (openx.get(no).id == game_id) {
                sonuc = openx.get(no);
                break;
            }
        }
        return sonuc;
    }

    /**
     * Loads stored game id_ from Veri. The returned list is read by position: 0 and 1 are player
     * names, 3 and 2 form the header line with 4 as the result, 5 is a puzzle FEN and 6 the PGN
     * text. When there is no such game it only shows a notice and changes nothing else.
     */
    public void yukle(int id_) {

        Veri mVeri = new Veri(getContext());
        ArrayList<String> veri = mVeri.getOyun(id_);
        if (veri == null) {
            Toast.makeText(getContext(), R.string.nomoregame, Toast.LENGTH_LONG).show();
            mVeri.close();
            return;
        }

        mStatusText.setText("");
        kronoMe_s = 0;
        krono_s = 0;
        MyColor = 0;

        // Clocks are stopped and zeroed first, so no timer from the previous game keeps ticking.
        Kronometre(-1, 0);
        cresim(StartPin);
        stopMove();
        o_from = -1;
        o_to = -1;
        oldcell = -1;
        hamle = 0;

        update();
        // The fresh board is shown while the PGN is parsed, so the old position never appears
        // under the new names.
        board = new Board();
        nodisp = false;
        goster();


        player1.setText(veri.get(0));
        player2.setText(veri.get(1));


        mesaj(veri.get(3) + " " + veri.get(2) + " " + getResources().getString(R.string.result) + ":" + veri.get(4), 1);
        ifen = "" + veri.get(5);
        String pgn = "" + veri.get(6);
        // Veri is closed before parsing, since the rest needs only the strings already read.
        mVeri.close();

        // tamamen true fills pgnmove without playing any moves, so the board stays at the game's
        // start and the player steps forward with sbx.
        pgnyukle(new BufferedReader(new StringReader(pgn)), true);

        // A FEN marks a puzzle: the move list and back button are hidden and sbx becomes the solve
        // button. Otherwise the replay controls show, and changecolor, which in PGN mode plays one
        // half-move, plays white's first move at once.
        if (ifen.length() > 0) {
            playlist.setVisibility(INVISIBLE);
            sbx.setText(R.string.solve);
            sbx.setCompoundDrawablesWithIntrinsicBounds(null, nextPin, null, null);
            undox.setVisibility(INVISIBLE);
            player2.setText("No:" + id_ + ", " + veri.get(1));
        } else {
            // MyColor is forced back to 0 here, so a replay always shows white at the bottom
            // whatever the headers said.
            MyColor = 0;
            pgnhamle = 0;
            P_Renk = 0;
            mMesajText.setText(getResources().getString(R.string.move) + ": " + (1));
            changecolor(false);
            playlist.setVisibility(VISIBLE);
            undox.setVisibility(VISIBLE);
            sbx.setText(R.string.next);
            sbx.setCompoundDrawablesWithIntrinsicBounds(null, nextPin, null, null);
            undox.setText(R.string.prev);
            undox.setCompoundDrawablesWithIntrinsicBounds(null, prevPin, null, null);
        }

        newx.setText(R.string.goback);
    }

    /**
     * Sets the server state and relabels the buttons to match. Value 2 hides all four buttons; the
     * other branches change only text and icons, so visibility stays as it was, and 1 leaves sbx
     * untouched.
     */
    void setPlaying(int p) {
        playing = p;
        if (p == 1) {
            newx.setText(R.string.menu);
            newx.setCompoundDrawablesWithIntrinsicBounds(null, WalkPin, null, null);
            undox.setText(R.string.message);
            undox.setCompoundDrawablesWithIntrinsicBounds(null, CallPin, null, null);
        } else if (p == 0) {
            newx.setText(R.string.seek);
            newx.setCompoundDrawablesWithIntrinsicBounds(null, MapPin, null, null);
            undox.setText(R.string.message);
            undox.setCompoundDrawablesWithIntrinsicBounds(null, CallPin, null, null);
            sbx.setText(R.string.mark);
            sbx.setCompoundDrawablesWithIntrinsicBounds(null, MarkerPin, null, null);
        } else if (p == 2) {
            undox.setVisibility(INVISIBLE);
            newx.setVisibility(INVISIBLE);
            sbx.setVisibility(INVISIBLE);
            hintx.setVisibility(INVISIBLE);

        } else if (p == 3) {
            newx.setText(R.string.seek);
            newx.setCompoundDrawablesWithIntrinsicBounds(null, MapPin, null, null);
            undox.setText(R.string.prev);
            undox.setCompoundDrawablesWithIntrinsicBounds(null, prevPin, null, null);
            sbx.setText(R.string.next);
            sbx.setCompoundDrawablesWithIntrinsicBounds(null, nextPin, null, null);
        }
    }

    /**
     * Parses PGN text into either the replay lists or the live board. With tamamen true the moves
     * go into a new pgnmove, white's into m0 and black's into m1, and the board stays at the
     * start. With it false each move is played on board at once and a result is shown through
     * mesaj. In engine mode every move is also sent to the engine, so both positions agree.
     * Parsing stops at the first token it cannot read, an unknown move, a result or '*'.
     */
    void pgnyukle(BufferedReader mBufferedReader, boolean tamamen) {

        int mPlayer = 0;

        String moves = "";
        String header = "";
        String FEN = "";
        String White = "", Black = "";
        // Each line is sorted by its first character: tag lines go into header, everything else
        // into one move string. Blank lines are skipped, and a read error shows a toast and ends
        // reading.
        while (true) {
            try {
                String mLine = mBufferedReader.readLine();
                if (mLine == null) break;

                if (mLine.length() == 0) continue;

                if (mLine.startsWith("[")) {
                    header += mLine + "\r\n";
                } else {
                    moves += " " + mLine;
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                break;
            }

        }


        // Text with only tags, or nothing at all, changes nothing: not the names and not the
        // board.
        if (moves.length() < 1) {
            return;
        }

        FEN = Genel.parcaAl(header, "[FEN \"", 1);
        FEN = Genel.parcaAl(FEN, "\"", 0);

        White = Genel.parcaAl(header, "[White \"", 1);
        White = Genel.parcaAl(White, "\"", 0);
        Black = Genel.parcaAl(header, "[Black \"", 1);
        Black = Genel.parcaAl(Black, "\"", 0);

        // A stored game names its own player 'Ben', 'Me' or 'Player 1'. When that player is Black,
        // MyColor 1 turns the board and the names swap, so player1 is always this side.
        if (Black.equals("Ben") || Black.equals("Me") || Black.equals("Player 1")) {
            MyColor = 1;
            player1.setText(Black);
            player2.setText(White);
        } else {
            MyColor = 0;
            player2.setText(Black);
            player1.setText(White);
        }

        if (tamamen) {
            pgnmove = new Game();
        }

        // strip variations, comments and annotation glyphs
        String plain = Genel.Purgeit(moves, "(", ")");
        plain = Genel.Purgeit(plain, "{", "}");

        plain = Genel.Purgeit(plain, "$", " ");

        // "1. e4" becomes "1.e4", so a token with a dot starts a white move and one without a dot
        // is black's reply. Runs of spaces left by stripped comments become one.
        plain = plain.replaceAll("\\. +", ".");
        plain = plain.replaceAll(" +", " ");
        plain = plain.trim();

        // Parsing starts from a fresh board or from the FEN position. SetFen returns the side to
        // move, which becomes P_Renk.
        board = new Board();

        if (FEN.length() > 0) {
            P_Renk = board.SetFen(FEN);
        }
        // Against the engine its game restarts from the same start, so a game loaded mid-game is not
        // replayed onto the old one.
        if (playtip == Genel.PLAY_COMPUTER) Genel.chess.ctrl.setFENOrPGN(board.GetFen());

        // PgnLib gets the same FEN, so it reads the moves from the same start as board.
        PgnLib mPgn = new PgnLib();
        if (FEN.length() > 0)
            mPgn.SetFen(FEN);

        String[] tokens = plain.split(" ");
        int sonuc = 0;
        mPlayer = 0;
        int lastPlayer = 0;
        String moveText;

        for (int no = 0; no < tokens.length; no++) {

            // Text after a ';' inside a token is dropped. The appended '#' gives Purgeit a closing
            // mark for that cut.
            if (tokens[no].contains(";")) {
                tokens[no] = tokens[no] + "#";
                tokens[no] = Genel.Purgeit(tokens[no], ";", "#");
            }
            tokens[no] = tokens[no].trim();


            if (tokens[no].length() > 0) {

                // Tokens are split on dots, and the last part is the move. '1.e4' gives ['1','e4']
                // and is white's; '1...e5' gives ['1','','','e5'] and is black's. A lone '12.'
                // gives one part and ends parsing.
                if (tokens[no].contains(".")) {

                    // "1...e5" is black's move.
                    String[] parts = tokens[no].split("\\.");
                    if (parts.length < 2) break;
                    mPlayer = tokens[no].contains("...") ? 1 : 0;
                    moveText = parts[parts.length - 1];
                } else {
                    moveText = tokens[no];
                    mPlayer = 1;
                }

                moveText = moveText.trim();


                if (moveText.length() > 0) {

                    if (moveText.matches("1-0")) {
                        sonuc = Genel.WHITEWIN;
                    } else if (moveText.matches("0-1")) {
                        sonuc = Genel.BLACKWIN;
                    } else if (moveText.matches("0-0")) {
                        sonuc = 4;
                    } else if (moveText.matches("1/2-1/2")) {
                        sonuc = Genel.DRAW_AGREE;
                    } else if (moveText.matches("\\*")) {
                        break;
                    }

                    // A result ends the loop. With tamamen, a marker Move(-1, code) is stored in
                    // the slot the next move would take: m0 after a black move, m1 after a white
                    // one. Replay shows it through mesaj when it reaches that slot.
                    if (sonuc > 0) {
                        if (tamamen) {
                            Move resultMove = new Move(-1, sonuc, 0, 0);
                            if (lastPlayer == 1) {
                                pgnmove.m0.add(resultMove);
                            } else {
                                pgnmove.m1.add(resultMove);
                            }
                        } else {
                            mesaj("", sonuc);
                        }
                        break;
                    }

                    // mPlayer tells PgnLib which side is moving. A null result ends parsing and
                    // keeps the moves read so far.
                    Move m = mPgn.getFromPgn(moveText, mPlayer);

                    if (m == null) break;

                    if (tamamen) {
                        if (mPlayer == 0) {
                            pgnmove.m0.add(m);
                        } else {
                            // Text that starts with black's move has no white move 1: m0 gets a
                            // stand-in, which replay passes over as it starts with P_Renk 1.
                            if (pgnmove.m0.size() == pgnmove.m1.size()) pgnmove.m0.add(m);
                            pgnmove.m1.add(m);
                        }
                    } else {
                        board.makeMove(m);
                    }


                    // The engine uses its own numbering for squares and promotion, so both are
                    // converted through Genel before doMove.
                    if (playtip == Genel.PLAY_COMPUTER) {
                        //Engine
                        chess.Move engineMove = new chess.Move(Genel.toEngine(m.from), Genel.toEngine(m.to), Genel.ITE_Promote(m.promote, mPlayer));
                        Genel.chess.ctrl.doMove(engineMove);
                    }

                    lastPlayer = mPlayer;
                } else {
                    break;
                }
            } else {
                break;
            }

        }
        // After parsing, replay restarts at pair 0 with no manual moves to take back.
        C_undox = 0;
        pgnhamle = 0;
        hamle = 100;
        goster();


        // In engine mode the engine is told which side the human plays, and it starts thinking
        // when the loaded position has it to move. In other modes the cleaned move text fills the
        // move list.
        if (playtip == Genel.PLAY_COMPUTER) {
            Genel.chess.ctrl.setHumanJustWhite(MyColor == 0);
            if (MyColor != board.side)
                Genel.chess.ctrl.startComputerThinking();
        } else {
            playlist.showMoves(plain);
        }
    }

    /**
     * Sets a FEN position and turns the board so the side to move is at the bottom. SetFen
     * returning 1 sets both P_Renk and MyColor to 1; any other value sets both to 0. The replay
     * counters and the manual-move count are reset.
     */
    void fenyukle(String fen) {

        C_undox = 0;
        pgnhamle = 0;

        if (board.SetFen(fen) == 1) {
            P_Renk = 1;
            MyColor = 1;
        } else {
            P_Renk = 0;
            MyColor = 0;
        }

        hamle = 100;

        goster();

    }

    /**
     * Starts a new game for the current mode. In server mode a live game opens the in-game menu
     * instead, and an examined game is left first. On one device it asks first, and the dialog
     * runs it again with onay set. After the shared resets it seeks a server game, sets up two
     * local players, or starts an engine game with both clocks at 3599 seconds.
     */
    public void yeni() {

        if (playtip == Genel.PLAY_ONLINE) {
            if (playing == 1) {
                OnMenu();
                return;
            }
            if (playing == 3) {
                Genel.SendTcpM("unexamine");
            }
            setPlaying(0);
        }

        if (playtip == Genel.PLAY_HUMAN && onay == false) {
            sor(Kontex.getString(R.string.asknewgame), 1);
            return;
        }

        // onay is used up here, so the next new game on one device asks again.
        onay = false;
        hintit = false;
        String s = "";
        pgnmove = null;
        mStatusText.setText("");
        mMesajText.setText("");

        Kronometre(-1, 0);

        // Clearing the highlight and the selection keeps squares of the old game off the new
        // board.
        Thucre = -1;
        o_from = -1;
        o_to = -1;
        stopMove();
        ChangePlayer(0);
        oldcell = -1;
        hamle = 0;

        update();
        LastOpenId = -1;
        Genel.chess.startEngine(s);

        if (playtip != Genel.PLAY_PGN) {
            if (playtip == Genel.PLAY_ONLINE) {
                // The first call in server mode sends no seek and leaves the board as it is. Later
                // calls empty the board, so no pieces show until the server sends a position.
                if (!first) {
                    player1.setText("(Me) " + Genel.username);
                    player2.setText("?");
                    board = null;

                    for (int c = 0; c < 64; c++) tahta[c] = -1;

                    // With n_ti 5, n_ei 2, n_rx 1, n_bw 0 and n_ri 1500 this builds 'seek 5 2 r
                    // white  1500-9999 ', with two spaces before the rating range.
                    String m = "seek " + n_ti + " " + n_ei;
                    if (n_rx == 0) {
                        m = m + " u";
                    } else {
                        m = m + " r";
                    }

                    if (n_bw == 0) {
                        m = m + " white ";
                    } else if (n_bw == 1) {
                        m = m + " black ";
                    }

                    if (n_ri > 0) {
                        m = m + " " + n_ri + "-9999 ";
                    }

                    // A seek is sent only while pgnid is 0, and the seeking dialog shows only when
                    // SendTcpM returns true.
                    if (pgnid == 0)
                        if (Genel.SendTcpM(m))
                            Genel.Dialog(getResources().getString(R.string.seeking) + " (" + m + ")", 4);

                    nodisp = false;
                    mRedrawHandler.sleep(0);
                    update();
                    return;
                }

            } else if (playtip == Genel.PLAY_HUMAN) {
                player2.setText(getResources().getString(R.string.player) + " " + 2);
                player1.setText(getResources().getString(R.string.player) + " " + 1);
                board = new Board();

                nodisp = false;
                goster();
                return;
            } else if (playtip == Genel.PLAY_COMPUTER) {
                // Both clocks are set to 3599 seconds, one hour less a second.
                Kronometre(-1, 60 * 60 - 1);
                sbx.setText("W/B");
                sbx.setCompoundDrawablesWithIntrinsicBounds(null, sbePin, null, null);
                undox.setText(R.string.undo);
                undox.setCompoundDrawablesWithIntrinsicBounds(null, UndoPin, null, null);

                player2.setText(R.string.computer);
                player1.setText(R.string.me);
                openx.clear();
                // openx becomes a copy of Genel.opens, so getOpenByID searches the current list.
                openx = new ArrayList<Game>(Genel.opens);
                cresim(StartPin);
                mesaj("Level: " + level, 1);

                board = new Board();
                nodisp = false;
                goster();

            }
        }

        first = false;
    }

    /**
     * Shows a short toast of the text Genel.getString returns for the key, as with 'thinking'.
     */
    void tmesaj(String mesajtext) {
        Toast.makeText(getContext(), Genel.getString(mesajtext), Toast.LENGTH_SHORT).show();

    }

    /**
     * Starts an engine hint for the side to move, or stops the engine when it is already thinking;
     * that is how the 'go' label works. Hints are refused on the opponent's turn in engine and
     * server games. hintit makes engineThinkResult leave the reply unplayed.
     */
    void hint() {
        if (Genel.chess.ctrl != null) {
            if (Genel.chess.ctrl.computerThinking()) {
                Genel.chess.ctrl.stopComputerThinking();
                return;
            }
        }

        if (Genel.chess.ctrl != null) {
            if (Genel.chess.ctrl.computerThinking()) {
                Genel.chess.ctrl.stopComputerThinking();
                return;
            }
        }

        if (!MyOrder && (playtip == Genel.PLAY_COMPUTER || playtip == Genel.PLAY_ONLINE)) return;

        Genel.chess.mTimeLimit = Genel.getTimeOrElo(level, false);
        Genel.chess.ctrl.setTimeLimit();

        hintit = true;
        // These modes do not feed their moves to the engine, so it is first set to the board's
        // FEN; a failure is only logged.
        if (playtip == Genel.PLAY_HUMAN || playtip == Genel.PLAY_PGN || playtip == Genel.PLAY_ONLINE) {
            try {
                Genel.chess.ctrl.setFENOrPGN(board.GetFen());
            } catch (Exception e) {
                Log.d("Hata", e.getMessage());
            }
        }
        showThinkMode(true);
        Genel.chess.ctrl.startComputerHint();
    }

    /**
     * Shows a status text and handles result codes. Known result codes replace s with a translated
     * text and set the status icon. Codes 2 to 10 also stop the clock, show WinR and record the
     * result. Text and dialog are posted to the UI thread, so this can be called from another
     * thread.
     */
    void mesaj(String s, int sonuc) {

        mesajtext = s;
        resultCode = sonuc;

        switch (sonuc) {
            case Genel.BLACKWIN:
                mesajtext = getResources().getString(R.string.blackwin);
                cresim(blackPin);
                break;
            case Genel.WHITEWIN:
                mesajtext = getResources().getString(R.string.whitewin);
                cresim(whitePin);
                break;
            case Genel.STEALMATE:
                mesajtext = getResources().getString(R.string.stalemate);
                cresim(resignPin);
                break;
            case Genel.DRAW_REP:
                mesajtext = getResources().getString(R.string.draw_rep);
                cresim(resignPin);
                break;
            case Genel.DRAW_50:
                mesajtext = getResources().getString(R.string.draw_50);
                cresim(resignPin);
                break;
            case Genel.DRAW_NO_MATE:
                mesajtext = getResources().getString(R.string.draw_no_mate);
                cresim(resignPin);
                break;
            case Genel.DRAW_AGREE:
                mesajtext = getResources().getString(R.string.draw_agree);
                cresim(resignPin);
                break;
            case Genel.RESIGN_WHITE:
                mesajtext = getResources().getString(R.string.resign_white);
                cresim(blackPin);
                break;
            case Genel.RESIGN_BLACK:
                mesajtext = getResources().getString(R.string.resign_black);
                cresim(whitePin);
                break;

        }

        if (resultCode > 1 && resultCode < 11) {
            // The 'sonucYaz' flag is cleared as the result is saved with level and colour, so a
            // repeated mesaj call does not save it again until the flag is set once more.
            if (Genel.getSKey("sonucYaz", false)) {
                Genel.saveShared("sonucYaz", false);
                Veri mVeri = new Veri(Kontex);
                mVeri.chgSet(level, MyColor, resultCode);
                mVeri.close();
            }
        }

        // The runnable reads mesajtext when it runs, so after two quick calls both runnables show
        // the later text.
        mStatusText.post(new Runnable() {
            @Override
            public void run() {
                mStatusText.setText(mesajtext);
            }
        });

        if (sonuc > 1 && sonuc < 11) {
            Kronometre(-2, 0);
            mStatusText.post(new Runnable() {
                @Override
                public void run() {

                    WinR();

                }
            });

        }

        // In server games the move sound comes from ChangePlayer instead.
        if (playtip != Genel.PLAY_ONLINE)
            playSound(sonuc);
    }

    /**
     * The sound key is kept apart from resultCode, which mesaj set to the result code for WinR. A move
     * (0) plays key 2, check (11) key 3, and invalid move (12) key 4.
     */
    public void playSound(int code) {

        if (plays_sound == false) return;
        int soundKey;
        switch (code) {
            case 11:
                soundKey = 3;
                break;
            case 12:
                soundKey = 4;
                break;
            case 1:
                soundKey = 1;
                break;
            case 2:
                soundKey = 6;
                break;
            case 3:
                soundKey = 5;
                break;
            case 4:
            case 5:
            case 6:
                soundKey = 5;
                break;
            default:
                soundKey = 2;
                break;
        }

        // Only keys 2, 3 and 4 pass this test, so codes 1 to 6 stop here without a sound.
        if (soundKey < 2 || soundKey > 4) return;
        try {
            soundPool.play(soundPoolMap.get(soundKey), volume, volume, 1, 0, 1f);

        } catch (Exception e) {
        }

    }

    /** The sounds are released with the screen, which makes a new view each time it is created. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        soundPool.release();
    }

    boolean first = true;

    /**
     * Sets the status image on the UI thread. The drawable is kept in dresim and read when the
     * runnable runs, so after several quick calls the last one wins; null is ignored.
     */
    void cresim(Drawable drawable) {
        if (drawable == null) return;
        dresim = drawable;
        stas.post(new Runnable() {
            @Override
            public void run() {
                stas.setImageDrawable(dresim);
            }
        });
    }

    /**
     * Hands the turn over and starts the matching clock: -1 toggles MyOrder, 0 gives the turn to
     * this player and any other value to the opponent. The clocks restart from kronoMe_s or
     * krono_s on the UI thread, and in engine games the button icons switch between undo and
     * thinking.
     */
    void ChangePlayer(final int n) {

        // In server games the move sound plays when the turn comes back from the opponent or while
        // observing, before MyOrder changes.
        if (playtip == Genel.PLAY_ONLINE) {
            if (MyOrder == false || playing == 2)
                playSound(0);
        }

        // -1 toggles the side to move, 0 gives the move to this player
        if (n == -1 ? !MyOrder : n == 0) {
            kronoMe.post(new Runnable() {
                @Override
                public void run() {
                    Kronometre(0, kronoMe_s);
                }
            });

            if (playtip == Genel.PLAY_COMPUTER) {
                undox.post(new Runnable() {
                    @Override
                    public void run() {
                        undox.setText(R.string.undo);
                        undox.setCompoundDrawablesWithIntrinsicBounds(null, UndoPin, null, null);
                    }
                });
                sbx.post(new Runnable() {
                    @Override
                    public void run() {
                        sbx.setCompoundDrawablesWithIntrinsicBounds(null, sbePin, null, null);
                    }
                });

            }
            MyOrder = true;
            // In server games AutoPilot asks the engine for a hint as soon as the turn arrives.
            if (AutoPilot && playtip == Genel.PLAY_ONLINE) {
                hint();
            }
        } else {
            krono.post(new Runnable() {
                @Override
                public void run() {
                    Kronometre(1, krono_s);
                }
            });
            if (playtip == Genel.PLAY_COMPUTER) {
                undox.post(new Runnable() {
                    @Override
                    public void run() {
                        undox.setCompoundDrawablesWithIntrinsicBounds(null, ThinkPin, null, null);
                    }
                });

                sbx.post(new Runnable() {
                    @Override
                    public void run() {
                        sbx.setCompoundDrawablesWithIntrinsicBounds(null, sbdPin, null, null);
                    }
                });

            }

            MyOrder = false;
        }
    }

    /**
     * Acts as the forward or swap button. Server games step forward in examine mode, or else open
     * the notify/censor menu. PGN replay plays one half-move. Engine and local games swap MyColor,
     * which turns the board and, against the engine, gives the engine the other side.
     */
    public void changecolor(boolean refresh) {
        if (playtip == Genel.PLAY_ONLINE) {
            if (playing == 3) {
                Genel.SendTcpM("forward 1");
            } else {
                OnList();
            }
            return;
        }

        if (Genel.chess.ctrl != null) {
            if (Genel.chess.ctrl.computerThinking()) {
                tmesaj("thinking");
                return;
            }
        }

        // Manual moves are removed first, so the stored line continues from its own position.
        // Trace: pgnhamle 0 and P_Renk 0 play m0[0] and set P_Renk 1; the next call plays m1[0],
        // sets P_Renk 0 and pgnhamle 1. A slot whose from is -1 holds a result, which mesaj shows
        // without advancing.
        if (playtip == Genel.PLAY_PGN && pgnmove != null) {
            goster();
            goback();
            mMesajText.setText(getResources().getString(R.string.move) + ": " + (pgnhamle + 1));
            playlist.select(pgnhamle + 1);

            Move whiteMove = null, blackMove = null;
            if (pgnmove.m0.size() > pgnhamle) whiteMove = pgnmove.m0.get(pgnhamle);
            if (pgnmove.m1.size() > pgnhamle) blackMove = pgnmove.m1.get(pgnhamle);

            if (whiteMove == null) return;
            if (whiteMove.from == -1) {
                mesaj("", whiteMove.to);
            } else {

                if (P_Renk == 0) {
                    P_Renk = 1;
                    board.makeMove(whiteMove);
                    // The piece is read at the target after makeMove, so a promotion animates as
                    // the new piece.
                    animate(whiteMove.from, whiteMove.to, board.getTas(whiteMove.to));

                } else {

                    if (blackMove == null) return;
                    if (blackMove.from == -1) {
                        mesaj("", blackMove.to);
                    } else {
                        P_Renk = 0;
                        board.makeMove(blackMove);
                        animate(blackMove.from, blackMove.to, board.getTas(blackMove.to));
                        pgnhamle++;
                    }
                }
            }
            playSound(0);
            return;
        }

        // On one device the swap is always allowed; in the other modes only on this player's turn.
        if (!MyOrder && playtip != Genel.PLAY_HUMAN) return;

        stopMove();

        if (MyColor == 0) {
            MyColor = 1;
        } else {
            MyColor = 0;
        }
        if (playtip == Genel.PLAY_COMPUTER) {
            hintit = false;
            Genel.chess.ctrl.setHumanWhite(MyColor == 0);
        }

        mRedrawHandler.sleep(0);
    }

    /**
     * Rebuilds tahta from board in board orientation. Each occupied square gets colour times ten
     * plus piece, so colour 1 with piece 2 gives 12, and each empty square gets -1. Readers use 63
     * - i for a turned board.
     */
    public void goster() {
        int i;
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {

                i = r * 8 + c;
                int colorCode = board.getColor(r, c);
                int piece = board.getPiece(r, c);
                tahta[i] = -1;

                colorCode = colorCode * 10;

                // Colour codes of 6 and above, and pieces not below Genel.EMPTY, both count as
                // empty.
                if (colorCode < 60 && piece < Genel.EMPTY)
                    tahta[i] = colorCode + piece;
                else
                    tahta[i] = -1;

            }
        }
        // A redraw is queued, and once aham is set the piece view is refreshed too.
        mRedrawHandler.sleep(0);
        if (aham) tasview.invalidate();
    }

    /**
     * Number of manual moves played on top of a PGN replay position; goback takes this many back.
     */
    int C_undox = 0;

    /**
     * Acts as the back button. Server games step back in examine mode, or else open the chat. PGN
     * replay takes back one half-move. The remaining path takes back as many plies as the engine's
     * takeBackMove reports.
     */
    public void undo() {
        if (playtip == Genel.PLAY_ONLINE) {
            if (playing == 3) {
                Genel.SendTcpM("backward 1");
            } else {
                OnSay("");
            }
            return;
        }

        if (!MyOrder && playtip == Genel.PLAY_ONLINE) return;
        if (Genel.chess.ctrl != null) {
            if (Genel.chess.ctrl.computerThinking()) {
                tmesaj("thinking");
                return;
            }
        }

        if (playtip == Genel.PLAY_PGN) {
            // Trace: after m1[0], pgnhamle is 1 and P_Renk is 0. Undo takes black's move back,
            // pgnhamle falls to 0 and P_Renk becomes 1, so the next forward step replays m1[0]. At
            // pgnhamle 0 it returns at once.
            if (pgnhamle < 1) return;
            goback();
            board.takeBack();
            mMesajText.setText(getResources().getString(R.string.move) + ": " + pgnhamle);
            playlist.select(pgnhamle);
            if (P_Renk == 0) pgnhamle--;
            if (P_Renk == 0) {
                P_Renk = 1;
            } else {
                P_Renk = 0;
            }
            goster();

            ChangePlayer(-1);
            return;
        } else if (playtip == Genel.PLAY_HUMAN) {
            board.takeBack();
            ChangePlayer(-1);
            goster();
            playlist.showMoves(board.getPGN(false));

        }
        stopMove();

        // The board drops as many plies as the engine reports, so board and engine stay on the
        // same position.
        int taker = Genel.chess.ctrl.takeBackMove();
        for (int t = 0; t < taker; t++) {
            board.takeBack();
        }

        goster();
        MyOrder = true;
    }

    /**
     * Tries a move between two screen cells; for MyColor 1 both become board squares, so screen 12
     * becomes 51. Returns 0 for a played move, 1 when the move ended the game and 2 when it is
     * illegal. A promotion handled by the dialog, or one with no legal queen move, returns 0
     * without playing.
     */
    int humanMove(int o_from, int o_to, boolean puan) {
        Onmanuel = puan;
        // Calls with puan false first remove manual moves, so the move applies to the replay
        // position. Touches pass true and build on earlier manual moves.
        if (playtip == Genel.PLAY_PGN && !puan) {
            goback();
        }
        nodisp = true;
        int tas = -1;
        if (MyColor == 1) {
            tas = tahta[63 - o_from];
            o_from = 63 - o_from;
            o_to = 63 - o_to;
        } else {
            tas = tahta[o_from];
        }
        nodisp = false;

        TTas = tas;

        // The board-orientation squares stay in the fields for humanMove2 and the promotion dialog
        // to read.
        this.o_from = o_from;
        this.o_to = o_to;

        startRow = o_from / 8;
        startCol = o_from % 8;
        int tur = 0;

        // Board row 0 is rank 8, so a side-0 pawn promotes on squares 0-7 and a side-1 pawn on
        // 56-63.
        if (((o_to < 8 && board.side == Genel.LIGHT) || (o_to > 55 && board.side == Genel.DARK)) && board.getPiece(startRow, startCol) == Genel.PAWN) {
            // pawn promotion: ask for the piece unless it is played automatically
            boolean askPiece = MyOrder && (playtip == Genel.PLAY_COMPUTER || playtip == Genel.PLAY_ONLINE);
            // The piece is chosen without the dialog, using promotex, on the opponent's move in
            // engine or server games and for non-touch PGN moves. On one device, on this player's
            // turn in engine or server games, and for touched PGN moves, the dialog asks.
            if (!askPiece && playtip != Genel.PLAY_HUMAN && (playtip != Genel.PLAY_PGN || !Onmanuel)) {
                tur = humanMove2(promotex);
            } else {
                // The queen promotion is probed first, so the dialog only opens when the
                // promotion is legal.
                Move b = HamleVarmi(o_from, o_to, Genel.QUEEN);
                if (b != null)
                    showR();
            }
        } else {
            tur = humanMove2(0);
        }
        // Each successful touched move in PGN mode is counted, so goback can remove it.
        if (tur == 0 && playtip == Genel.PLAY_PGN && Onmanuel)
            C_undox++;

        return tur;
    }

    /**
     * Checks the move in o_from and o_to (board squares) with the given promotion against the
     * legal moves, then plays it. In server games the move is played and shown, and it is sent
     * when it is this player's turn. In the other modes a move that ends a local or PGN game
     * blocks further input; otherwise the engine is asked to reply or the turn passes.
     */
    int humanMove2(int promotex) {
        int o_from_ = o_from;
        int o_to_ = o_to;

        Move m = HamleVarmi(o_from_, o_to_, promotex);
        int result = 0;
        if (m == null) {
            stopMove();
            mesaj("Invalid Move !", 12);
            result = 2;
        } else {
            if (playtip == Genel.PLAY_ONLINE) {
                board.makeMove(m);

                if (MyColor == 1) {
                    o_from_ = 63 - o_from_;
                    o_to_ = 63 - o_to_;
                }
                o_from = o_from_;
                o_to = o_to_;

                goster();
                if (MyOrder) {
                    sendMove(promotex);
                    ChangePlayer(1);
                }

                result = 0;

            } else {
                if (!board.makeMove(m)) {
                    stopMove();
                    mesaj("Invalid Move  !", 12);
                    result = 2;
                } else {
                    // isResult runs in engine games too, so check is announced there as well, but
                    // only local and PGN results stop the flow here.
                    if (isResult() && playtip != Genel.PLAY_ONLINE && playtip != Genel.PLAY_COMPUTER) {
                        MyOrder = false;
                        goster();
                        if (playtip == Genel.PLAY_HUMAN) playlist.showMoves(board.getPGN(false));
                        result = 1;
                    } else {
                        if (MyColor == 1) {
                            o_from_ = 63 - o_from_;
                            o_to_ = 63 - o_to_;
                        }

                        o_from = o_from_;
                        o_to = o_to_;
                        // Thucre is the highlight in board orientation; for MyColor 1, screen cell
                        // 20 gives 43.
                        Thucre = MyColor == 1 ? 63 - o_to : o_to;
                        goster();

                        if (playtip == Genel.PLAY_COMPUTER) {

                            computerMove(promotex);

                        } else {
                            if (playtip == Genel.PLAY_HUMAN) {
                                playlist.showMoves(board.getPGN(false));
                            }
                            if (MyOrder) ChangePlayer(1);
                        }
                        result = 0;
                    }
                }
            }
        }
        return result;

    }

    /**
     * hintit is cleared so the engine's reply is played and not treated as a hint.
     */
    void computerMove(int promotex) {
        hamle++;
        hintit = false;
        engineThink(promotex);
    }


    /**
     * Queues the next periodic redraw mMoveDelay away. RefreshHandler calls update again each
     * time, so the redraw repeats at that interval; mLastMove only records when the interval last
     * passed.
     */
    public void update() {
        long now = System.currentTimeMillis();
        if (now - mLastMove > mMoveDelay) {
            mLastMove = now;
        }
        mRedrawHandler.sleep(mMoveDelay);
    }


    /**
     * Maps a touch to a screen cell: the column comes from x and the row from y below mYOffset,
     * both in whole squares. With t_gen 135 and mYOffset 0, x 300 and y 500 give 2 + 3 * 8 = 26.
     * Callers accept only cells 0 to 63.
     */
    public int getHucre(int x, int y) {
        int in_x = x / t_gen;
        int in_y = (y - mYOffset) / t_gen * 8;

        return in_x + in_y;
    }

    /**
     * Removes the manual moves made on top of a PGN replay. For a puzzle the FEN is reloaded
     * instead, which also clears the count. With no manual moves nothing happens.
     */
    public void goback() {

        if (C_undox == 0) return;

        if (ifen.length() > 0) {
            fenyukle(ifen);
        } else {
            for (int g = 0; g < C_undox; g++)
                board.takeBack();
            C_undox = 0;
            goster();
        }
    }

    /**
     * A puzzle always reloads its FEN, even with no manual moves; other games only drop their
     * manual moves.
     */
    public void restart() {
        if (ifen.length() > 0) {
            fenyukle(ifen);
        } else
            goback();
    }

    /**
     * Handles both tap-tap and drag moves. ACTION_DOWN picks a piece, or with a piece already
     * picked tries a move to the tapped cell; ACTION_UP on another cell tries a drag move from the
     * picked cell. On the opponent's turn in engine and server games, and while the engine thinks,
     * touches are refused by returning false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Any touch ends AutoPilot, even one that is then refused.
        StopAutoPilot();
        if (!MyOrder && (playtip == Genel.PLAY_COMPUTER || playtip == Genel.PLAY_ONLINE)) return false;
        if (Genel.chess.ctrl != null) {
            if (Genel.chess.ctrl.computerThinking()) {
                return false;
            }
        }

        int cell = 0;
        int x_ = (int) event.getX();
        int y_ = (int) event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                cell = oldcell;
                oldcell = getHucre(x_, y_);
                if (oldcell < 0 || oldcell > 63) {
                    oldcell = -1;
                } else if (cell != oldcell && cell > -1) {
                    if (kenditasi(oldcell)) {
                        startMove(oldcell);
                    } else {

                        if (oldcell > -1 && cell > -1) {
                            humanMove(cell, oldcell, true);
                            stopMove();
                            oldcell = -1;
                        }
                    }
                } else {

                    // An empty square clears the selection. tahta is in board orientation, so the
                    // turned view reads 63 - oldcell.
                    if (tahta[oldcell] == -1 && MyColor == 0) {
                        oldcell = -1;
                        mRedrawHandler.sleep(0);
                        return true;
                    }

                    if (tahta[63 - oldcell] == -1 && MyColor == 1) {
                        oldcell = -1;
                        mRedrawHandler.sleep(0);
                        return true;
                    }

                    // In engine and server games only a piece of the side to move can be picked
                    // up. Locally any piece can be picked, and legality is checked when it moves.
                    if (!kenditasi(oldcell)) {
                        if (playtip == Genel.PLAY_COMPUTER || playtip == Genel.PLAY_ONLINE) {
                            oldcell = -1;
                        } else
                            startMove(oldcell);
                    } else {
                        startMove(oldcell);
                    }


                }
                // The picked piece is drawn under the finger: MimageNo picks its image, Tasy
                // follows x and Tasx follows y, centred on the enlarged image and raised a third
                // of a square.
                if (oldcell >= 0 && oldcell <= 63) {
                    if (MyColor == 0) {
                        MimageNo = tahta[oldcell];
                    } else {
                        MimageNo = tahta[63 - oldcell];
                    }

                    setResizedBitmap(mTileArray[MimageNo]);

                    TasN = 0;
                    Tasy = (int) (x_ - mYOffset - t_gen * resmiBuyut / 2.0);
                    Tasx = (int) (y_ - t_gen * resmiBuyut / 2.0 - t_gen / 3);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldcell >= 0 && oldcell <= 63) {
                    TasN = 0;
                    Tasy = (int) (x_ - mYOffset - t_gen * resmiBuyut / 2.0);
                    Tasx = (int) (y_ - t_gen * resmiBuyut / 2.0 - t_gen / 3);
                }
                break;
            // Release always drops the floating image. A release on a different cell makes the
            // drag move; a release on the same cell keeps the selection for a second tap.
            case MotionEvent.ACTION_UP:
                MimageNo = -1;
                TimageNo = -1;
                Tasy = (int) (x_ - mYOffset - t_gen * resmiBuyut / 2.0);
                Tasx = (int) (y_ - t_gen * resmiBuyut / 2.0 - t_gen / 3);

                cell = -1;

                if (oldcell > -1 && oldcell < 64) {
                    cell = getHucre(x_, y_);
                    if (cell >= 0 && cell <= 63) {
                        if (oldcell != cell && oldcell > -1 && cell > -1) {
                            humanMove(oldcell, cell, true);
                            stopMove();
                        }
                    }
                }

        }

        mRedrawHandler.sleep(0); //will cause the Handler to invoke the update() method after the specified interval
        return true;

    }

    /**
     * Returns the legal move from the generated set whose from, to and promotion all match, or
     * null; with no board or no move set it returns null at once.
     */
    Move HamleVarmi(int from, int to, int promotex) {
        if (board == null) return null;
        if (board.gen() == null) return null;
        TreeSet<Move> mmv = board.gen();
        if (mmv == null) return null;
        Move m = null;

        boolean yokol = false;
        Iterator<Move> itr = mmv.iterator();
        while (itr.hasNext()) {
            m = itr.next();
            if (m.from == from && m.to == to && m.promote == promotex) {
                yokol = true;
                break;
            }
        }
        if (yokol) {
            return m;
        } else {
            return null;
        }
    }

    /**
     * Moves a piece image across the board. A call with a start square sets up the path and the
     * first frame. RefreshAnimate then calls with -1 for each later frame until TasN reaches
     * TasMax, when the board is redrawn from the model and checked for a result.
     */
    public void animate(int o_from_, int o_to_, int image) {

        if (o_from_ > -1) {
            playSound(0);
            // The source cell is emptied at once, so the piece shows only in flight; goster at the
            // end restores tahta from the board.
            tahta[o_from_] = -1;
            int o_from = o_from_;

            int o_to = o_to_;
            if (MyColor == 1) {
                o_from = 63 - o_from_;
                o_to = 63 - o_to_;
            }
            this.o_from = o_from;
            this.o_to = o_to;
            TimageNo = image;

            Tasy = (o_from % 8) * t_gen;
            Tasx = (o_from / 8) * t_gen;

            int toyt = (o_to % 8) * t_gen;
            int toxt = (o_to / 8) * t_gen;

            // There are half as many steps as pixels along the longer side of the path, and at
            // most 75. With t_gen 135, a move two rows up covers 270 pixels, which is 135 steps
            // capped to 75, so TasDx is -270 / 75 = -3.6 pixels a step.
            int maxx;
            maxx = (Math.abs(toyt - Tasy) > Math.abs(toxt - Tasx)) ? Math.abs(toyt - Tasy) : Math.abs(toxt - Tasx);
            maxx = maxx / 2;
            if (maxx > 75) maxx = 75;

            TasDx = (toxt - Tasx) / ((double) maxx);
            TasDy = (toyt - Tasy) / ((double) maxx);
            TasMax = maxx;
            TasN = 0;

            mAnimateHandler.sleep(0);
        } else {
            if (TasN < TasMax && TimageNo > -1) {
                TasN++;
                mAnimateHandler.sleep(0);
            } else {
                TasN = TasMax;
                Thucre = MyColor == 1 ? 63 - o_to : o_to;
                TimageNo = -1;

                goster();
                isResult();
            }

        }
    }

    /**
     * Checks the board for an end or for check. Codes 2 to 10 end the game through mesaj and
     * return true, except against the engine. Any other nonzero code returns false without the
     * check test. Otherwise check is announced with code 11, and false is returned.
     */
    boolean isResult() {
        int sonuc_ = board.OyunSonu();
        boolean mResult = true;
        if (sonuc_ > 1 && sonuc_ < 11 && playtip != Genel.PLAY_COMPUTER) {
            mesaj("", sonuc_);
        } else {
            mResult = false;
        }

        if (sonuc_ > 0) return mResult;

        boolean incheck = board.inCheck(board.side);

        if (incheck) {
            mesaj("Check!", 11);
        }

        return mResult;

    }

    /**
     * Both branches give the same square for a board index, because 63 - i undoes the flip and 104
     * is 'h'. Board 52 gives "e2" either way: directly 'a' + 4 and 8 - 6, or via flipped = 11, 'h' - 3
     * and 11 / 8 + 1.
     */
    private String Nota(int i) {
        int file, rank;

        if (MyColor == 1) {
            int flipped = 63 - i;
            rank = flipped / 8 + 1;
            file = 104 - flipped % 8;
        } else {
            rank = 8 - i / 8;
            file = 97 + i % 8;
        }

        return "" + (char) file + rank;
    }

    /**
     * Sends the player's move to the engine and lets it think. The time limit comes from level and
     * showThinkMode blocks input. o_from and o_to are screen cells, so for MyColor 1 they are
     * turned back to board squares before conversion to engine numbering.
     */
    void engineThink(int promotex) {

        Genel.chess.mTimeLimit = Genel.getTimeOrElo(level, false);
        Genel.chess.ctrl.setTimeLimit();

        showThinkMode(true);

        if (MyColor == 0) {
            Genel.chess.ctrl.humanMove(new chess.Move(Genel.toEngine(o_from), Genel.toEngine(o_to), Genel.ITE_Promote(promotex, MyColor)));
        } else {
            Genel.chess.ctrl.humanMove(new chess.Move(Genel.toEngine(63 - o_from), Genel.toEngine(63 - o_to), Genel.ITE_Promote(promotex, MyColor)));
        }
    }

    /**
     * Handles the engine's answer. No move resets the icon, and a move that matches no legal board
     * move is dropped. Otherwise, unless it was a hint, the move is played on board and animated.
     */
    void engineThinkResult(chess.Move m) {
        showThinkMode(false);
        if (m == null) {
            cresim(StartPin);
            return;
        }

        // The same toEngine call turns the engine's squares into board squares here.
        int ot = Genel.toEngine(m.from), tt = Genel.toEngine(m.to);
        Move nm = HamleVarmi(ot, tt, Genel.ETI_Promote(m.promoteTo));
        if (nm == null) return;
        if (nm.hashCode() == 0) {
            cresim(StartPin);
            return;
        }

        if (hintit == false)
            board.makeMove(nm);

        int tas_ = hintit ? board.getTas(nm.from) : board.getTas(nm.to);

        if (hintit == false)
            animate(nm.from, nm.to, tas_);
    }

    /**
     * Moves a code within tahta only; board is untouched, so the next goster undoes it.
     */
    public void Tasi(int from, int to) {

        tahta[to] = tahta[from];
        tahta[from] = -1;
    }


    /**
     * True when a screen cell holds a piece of the side to move. Codes 0 to 5 belong to side 0 and
     * codes above 6 to side 1, since goster stores colour times ten plus piece; code 13 is own on
     * side 1.
     */
    boolean kenditasi(int i) {

        if (MyColor != 0) i = 63 - i;

        if (board.side == 0 && tahta[i] < 0) return false;
        if (board.side == 1 && tahta[i] < 0) return false;


        if (board.side == 0) {
            if (tahta[i] < 0) return false;
            if (tahta[i] < 6) return true;
        } else {
            if (tahta[i] < 0) return false;
            if (tahta[i] > 6) return true;
        }

        return false;
    }

    /**
     * Yes/No dialog for actions that need confirming. Yes sets onay while the chosen action runs,
     * so yeni or askDraw go ahead without asking again, and clears it afterwards. tip_ 1 starts a
     * new game, 2 undoes, 3 swaps colours and 4 offers a draw.
     */
    public void sor(String mesaj, final int tip_) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog);
        builder.setMessage(mesaj);

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int id) {
                d.cancel();
                onay = false;
            }
        });

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int id) {
                d.cancel();
                onay = true;

                switch (tip_) {
                    case 1:
                        yeni();
                        break;
                    case 2:
                        undo();
                        break;

                    case 3:
                        changecolor(false);
                        break;

                    case 4:
                        askDraw();
                        break;
                }
                onay = false;
            }
        });

        builder.create().show();
    }

    /**
     * A one-button notice; dismissing it also clears onay.
     */
    public void uyar(String mesaj) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog);
        builder.setMessage(mesaj);
        builder.setCancelable(true);


        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int id) {
                d.cancel();
                onay = false;
            }
        });

        builder.create().show();
    }

    /**
     * Promotion picker. Each of the four buttons calls humanMove2 with code 1 to 4, reading the
     * board squares humanMove left in o_from and o_to. Closing the dialog any other way plays no
     * move.
     */
    void showR() {
        final Dialog dialog = new Dialog(getContext(), R.style.Dialog_No_Border);
        dialog.setContentView(R.layout.dialog);

        ImageButton at = (ImageButton) dialog.findViewById(R.id.at);
        Drawable mDrawable = getResources().getDrawable(R.drawable.a2);

        at.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                humanMove2(1);
            }
        });

        ImageButton fil = (ImageButton) dialog.findViewById(R.id.fil);
        mDrawable = getResources().getDrawable(R.drawable.f2);

        fil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                humanMove2(2);
            }
        });

        ImageButton kale = (ImageButton) dialog.findViewById(R.id.kale);
        mDrawable = getResources().getDrawable(R.drawable.k2);

        kale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                humanMove2(3);
            }
        });

        ImageButton vezir = (ImageButton) dialog.findViewById(R.id.vezir);
        mDrawable = getResources().getDrawable(R.drawable.v2);

        vezir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                humanMove2(4);
            }
        });


        dialog.show();

    }

    /**
     * Result dialog for local, engine and PGN games; server games only return to the idle state. A
     * second call while the dialog shows does nothing. It shows mesajtext, sets an icon for three
     * result codes, moves the banner in and, in PGN mode, offers the next stored game.
     */
    void WinR() {
        if (playtip == Genel.PLAY_ONLINE) {
            setPlaying(0);
            return;
        }
        if (winr_dia != null)
            if (winr_dia.isShowing()) return;

        final Dialog dialog = new Dialog(getContext(), R.style.Dialog_No_Border);
        dialog.setContentView(R.layout.winx);
        if (!Genel.mPremium) {

            try {
                if (BannerOK) {
                    View iclan = adView;
                    // A view can have only one parent, so the banner is taken out of its current
                    // container before it is added.
                    if (iclan.getParent() != null) {
                        ((ViewGroup) iclan.getParent()).removeView(iclan);
                    }
                    LinearLayout adContainer = (LinearLayout) dialog.findViewById(R.id.winekran);
                    adContainer.addView(iclan);
                }
            } catch (Exception e) {
            }

        }

        TextView durum = (TextView) dialog.findViewById(R.id.wintx);
        durum.setText(mesajtext);

        RelativeLayout next = (RelativeLayout) dialog.findViewById(R.id.nextekran);
        Button nextx = (Button) dialog.findViewById(R.id.next);
        ImageButton kapat = (ImageButton) dialog.findViewById(R.id.kapat);
        switch (resultCode) {
            case Genel.WHITEWIN:
                kapat.setImageDrawable(whitePin);
                break;
            case Genel.BLACKWIN:
                kapat.setImageDrawable(blackPin);
                break;
            case Genel.DRAW_50:
                kapat.setImageDrawable(resignPin);
                break;
        }

        ImageButton backg = (ImageButton) dialog.findViewById(R.id.backg);

        // With pgnid 7 the button reads ' 8'; pressing it saves 7 under 'pngposition' and loads
        // game 8.
        if (playtip == Genel.PLAY_PGN) {
            next.setVisibility(View.VISIBLE);
            nextx.setText(" " + (pgnid + 1));
        } else {
            next.setVisibility(View.GONE);
        }

        nextx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                winr_dia.cancel();
                reLoadAdds();
                pgnid++;
                Genel.saveShared("pngposition", pgnid - 1);
                yukle(pgnid);
            }
        });

        backg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                winr_dia.cancel();
                reLoadAdds();
            }
        });

        ImageView esc = (ImageView) dialog.findViewById(R.id.escx);
        esc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                winr_dia.cancel();
                reLoadAdds();
            }
        });

        // The listeners use winr_dia, which is set here before show, so they close this dialog.
        winr_dia = dialog;
        winr_dia.show();
    }

    /**
     * In-game menu for a live server game; each button sends its server command and closes the
     * menu.
     */
    void OnMenu() {
        final Dialog dialog = new Dialog(getContext(), R.style.Dialog_No_Border);
        dialog.setContentView(R.layout.onmenu);

        Button resign = (Button) dialog.findViewById(R.id.resign);
        resign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Genel.SendTcpM("resign");
                dialog.cancel();
            }
        });
        Button takeback = (Button) dialog.findViewById(R.id.takeback);
        takeback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Genel.SendTcpM("takeback");
                dialog.cancel();
            }
        });

        Button draw = (Button) dialog.findViewById(R.id.draw);
        draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Genel.SendTcpM("draw");
                dialog.cancel();
            }
        });
        Button abort = (Button) dialog.findViewById(R.id.abord);
        abort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Genel.SendTcpM("abort");
                dialog.cancel();
            }
        });

        ImageView escx = (ImageView) dialog.findViewById(R.id.escx);
        escx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });


        dialog.show();
    }

    /**
     * Answers a server draw offer, takeback, abort, unpause or challenge request with accept or
     * decline; closing with escx also declines.
     */
    void OnDraw(String mesaj) {
        final Dialog dialog = new Dialog(getContext(), R.style.Dialog_No_Border);
        dialog.setContentView(R.layout.ondraw);

        TextView baslikx = (TextView) dialog.findViewById(R.id.baslikx);
        baslikx.setText(mesaj);

        Button accept = (Button) dialog.findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Genel.SendTcpM("accept");
                dialog.cancel();
            }
        });
        Button decline = (Button) dialog.findViewById(R.id.decline);
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Genel.SendTcpM("decline");
                dialog.cancel();
            }
        });

        ImageView escx = (ImageView) dialog.findViewById(R.id.escx);
        escx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Genel.SendTcpM("decline");
                dialog.cancel();
            }
        });


        dialog.show();
    }


    /**
     * Menu about the opponent. player2 reads like 'name (1650)', and the text before '(' is sent
     * with +notify or +censor.
     */
    void OnList() {

        final Dialog dialog = new Dialog(getContext(), R.style.Dialog_No_Border);
        dialog.setContentView(R.layout.onmark);

        Button notifyx = (Button) dialog.findViewById(R.id.notifyx);
        notifyx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Genel.SendTcpM("+notify " + player2.getText().toString().split("\\(")[0].trim());
                dialog.cancel();
            }
        });
        Button cencorx = (Button) dialog.findViewById(R.id.cencorx);
        cencorx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Genel.SendTcpM("+censor " + player2.getText().toString().split("\\(")[0].trim());
                dialog.cancel();
            }
        });

        ImageView escx = (ImageView) dialog.findViewById(R.id.escx);
        escx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });


        dialog.show();
    }

    EditText senderx;

    /**
     * Opens or reuses the chat dialog and adds an incoming line. The sender is the first word cut
     * at '(', so a line starting 'name(1650)' gives 'name'. An empty m only opens the dialog with
     * the opponent as recipient, and '#shout' switches to shout mode.
     */
    void OnSay(String m) {

        if (m.contains("ROBOadmin")) return;

        String sender = null;
        if (m != null) {
            if (m.length() > 0) {
                String[] aux = (m.trim() + " ").split(" ");
                sender = aux[0].trim() + "( ";
                sender = sender.split("\\(")[0].trim();
            }
        }

        String metin = m;
        if (metin.contains(" tells you:"))
            metin = Genel.parcaSil(m, " tells you:");

        if (metin.equals("#shout")) {
            metin = "";
            sender = "#shout";
        }

        // A new chat dialog is built only while none is showing; a line that arrives while it is
        // open goes into the same list.
        if (tell_dia == null || !tell_dia.isShowing()) {

            tell_dia = new Dialog(getContext(), R.style.Dialog_No_Border);
            tell_dia.setContentView(R.layout.tell);

            senderx = (EditText) tell_dia.findViewById(R.id.senderx);
            final EditText saytext = (EditText) tell_dia.findViewById(R.id.saytext);

            ListView mClist = (ListView) tell_dia.findViewById(R.id.chatlistx);

            mClist.setTextFilterEnabled(true);
            mClist.setAdapter(Genel.adapterC);

            saytext.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Enter sends the typed text to the recipient in senderx and clears the field.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                        saymsg(saytext.getText().toString(), 0);
                        saytext.setText("");
                        saytext.requestFocus();
                        return true;
                    }
                    return false;
                }
            });

            ImageView esc = (ImageView) tell_dia.findViewById(R.id.escx);
            esc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tell_dia.cancel();
                }
            });

            saytext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        tell_dia.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });

            saytext.requestFocus();

            tell_dia.show();
        }


        // ' says:' is shortened to ':', and a line without a colon gets the sender in front, so
        // the listed line shows who wrote it.
        if (metin.length() > 0) {
            if (metin.contains(" says:")) {
                metin = metin.replace(" says:", ":");
            }
            if (!metin.contains(":")) {
                metin = sender + ": " + metin;
            }
            saymsg(metin, 1);

            // The recipient field follows the last sender, so a reply goes back to that sender.
            senderx.setText(sender);
        } else {
            if (sender == null) {
                String sender_ = player2.getText() + "( ";
                sender_ = sender_.split("\\(")[0].trim();
                senderx.setText(sender_);
            } else {
                senderx.setText(sender);
            }
        }

    }

    /**
     * Sends or lists a chat line. With '#shout' as recipient the shout channel is switched on and
     * the text goes out with 'shout'. Otherwise tip 0, typed text, needs a recipient and text and
     * is sent with 'tell' and listed as own, while other tips only list the line as received.
     */
    void saymsg(String m, int tip) {

        if (tip == 0) {
            if (senderx.getText().toString().length() == 0 || m.length() == 0) {
                Toast.makeText(tell_dia.getContext(), tell_dia.getContext().getResources().getString(R.string.fillmsg), Toast.LENGTH_LONG).show();
                return;
            }
        }

        String komut_;
        if (senderx.getText().toString().equals("#shout")) {
            Genel.SendTcpM("set shout 1");
            komut_ = "shout " + senderx.getText() + " " + m;
            Genel.SendTcpM(komut_);
            Genel.adapterC.add(new OneComment(true, m));
        } else {
            if (tip == 0) {
                komut_ = "tell " + senderx.getText() + " " + m;
                Genel.SendTcpM(komut_);
                Genel.adapterC.add(new OneComment(true, m));
            } else {
                Genel.adapterC.add(new OneComment(false, m));
            }
        }
    }

    /**
     * Dialog shown when a server game ends, with endText from OnlineP, the banner, and buttons for
     * a new seek, a rematch and examining the game. When pgnid is above 0 (after observing), new
     * game and rematch are hidden and pgnid goes back to 0.
     */
    void OnNew(String durum) {
        setPlaying(0);

        final Dialog dialog = new Dialog(getContext(), R.style.Dialog_No_Border);
        dialog.setContentView(R.layout.newmenu);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (!Genel.mPremium) {
            try {
                if (BannerOK) {
                    View iclan = adView;
                    if (iclan.getParent() != null) {
                        ((ViewGroup) iclan.getParent()).removeView(iclan);
                    }
                    LinearLayout adContainer = (LinearLayout) dialog.findViewById(R.id.winekran);
                    adContainer.addView(iclan);
                }
            } catch (Exception e) {
            }

        }

        TextView durum_ = (TextView) dialog.findViewById(R.id.durum);
        durum_.setText(durum);

        Button newgame = (Button) dialog.findViewById(R.id.newgame);
        newgame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onay is set so yeni goes through without its confirmation step.
                onay = true;
                yeni();
                dialog.cancel();
            }
        });
        Button rematch = (Button) dialog.findViewById(R.id.rematch);
        rematch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old position is cleared, so the rematch's 'Creating:' line builds a new
                // board.
                board = null;
                for (int c = 0; c < 64; c++) tahta[c] = -1; //Clear old board
                Genel.SendTcpM("rematch");
                dialog.cancel();
            }
        });
        Button analizx = (Button) dialog.findViewById(R.id.analiz);
        analizx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                analize();
            }
        });

        if (pgnid > 0) {
            newgame.setVisibility(View.INVISIBLE);
            rematch.setVisibility(View.INVISIBLE);
            pgnid = 0;
        }

        ImageView escx = (ImageView) dialog.findViewById(R.id.escx);
        escx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });


        dialog.show();
    }

    /**
     * Examines the last game on the server, and is refused during a live game. Servers whose tag
     * starts with 'aics%' get 'examine <user> -1'; the others get 'exl'.
     */
    void analize() {

        if (playing == 1) {
            uyar(getResources().getString(R.string.noanalize));
            return;
        }
        stopMove();
        setPlaying(3);
        if (Genel.SERVERTAG.startsWith("aics%"))
            Genel.SendTcpM("examine " + Genel.username + " -1");
        else
            Genel.SendTcpM("exl");
    }

    /**
     * Clock seconds for this player and for the opponent, set from server lines and counted down
     * by Kronometre.
     */
    private long kronoMe_s = 0, krono_s = 0;
    /**
     * Rating text for the two players from the last 'Creating:' line, shown after the names.
     */
    String p1r = "", p2r = "";
    CountDownTimer KronoTimer;
    /**
     * Index of the stored game in PGN mode; in server mode the number of an observed game.
     */
    int pgnid;

    /**
     * Handles one server line. A '<12>' line is split on spaces and read by index: 1 to 8 are the
     * ranks from the top, 9 the side to move, 10 the en passant file, 11 to 14 castling, 15 the
     * fifty-move count, 17 and 18 the names, 24 and 25 the clocks, 27 and 29 the last move. Other
     * lines open chat, offer or new-game dialogs or record game numbers. An exception drops the
     * rest of the line and keeps what was already applied.
     */
    public void OnlineP(String veri) {

        try {
            if (veri.length() < 6) {
                return;
            }
            if (veri.startsWith("<12>")) {

                String[] ilkler = veri.split(" ");
                char tswc = ilkler[9].charAt(0);
                String whiteName = ilkler[17];
                String blackName = ilkler[18];
                int posn = 0;

                // This player's name picks the colour; when observing other players, white is at
                // the bottom.
                if (whiteName.compareToIgnoreCase(Genel.username) == 0) {
                    MyColor = 0;
                } else if (blackName.compareToIgnoreCase(Genel.username) == 0) {
                    MyColor = 1;
                } else {
                    MyColor = 0;
                }


                // Fields 24 and 25 are white's and black's seconds; by colour, each goes to this
                // player's or the opponent's clock.
                if (MyColor == 0) {
                    // The "0" prefix lets an empty field parse as 0 instead of throwing; a negative clock
                    // keeps its sign.
                    kronoMe_s = Integer.parseInt(("0" + ilkler[24]).replace("0-", "-0"));
                    krono_s = Integer.parseInt(("0" + ilkler[25]).replace("0-", "-0"));
                    player1.setText(whiteName + " " + p1r);
                    player2.setText(blackName + " " + p2r);
                    kronoMe.setText(Genel.zaman(kronoMe_s));
                    krono.setText(Genel.zaman(krono_s));
                } else {
                    kronoMe_s = Integer.parseInt(("0" + ilkler[25]).replace("0-", "-0"));
                    krono_s = Integer.parseInt(("0" + ilkler[24]).replace("0-", "-0"));
                    player1.setText(blackName + " " + p2r);
                    player2.setText(whiteName + " " + p1r);
                    kronoMe.setText(Genel.zaman(kronoMe_s));
                    krono.setText(Genel.zaman(krono_s));

                }


                if (ilkler[27].equals("none") == false) {
                    // target square of the last move
                    if (ilkler[27].toUpperCase().equals("O-O")) {
                        // tswc is the side to move now, so 'W' means black has just castled: short
                        // castling lands on g8, board square 6, and white's on g1, 62.
                        if (tswc == 'W') {
                            posn = 6;
                        } else {
                            posn = 62;
                        }
                    } else if (ilkler[27].toUpperCase().equals("O-O-O")) {
                        // Long castling lands on c8, board square 2, for black and on c1, 58, for
                        // white.
                        if (tswc == 'W') {
                            posn = 2;
                        } else {
                            posn = 58;
                        }
                    } else {
                        // The verbose move reads like P/e2-e4 or P/e7-e8=Q, and only the target
                        // square is kept. Rank 1 is board row 7, so e4 gives c_ 4, r_ 7 - 3 = 4
                        // and toSquare 4 * 8 + 4 = 36.
                        int toSquare = -1;
                        // A promotion stores the piece letter after '=' in promotex before the
                        // target square is read.
                        if (ilkler[27].contains("=")) {
                            String ilk = ilkler[27].split("=")[0];
                            char promoLetter = ilkler[27].split("=")[1].charAt(0);
                            if (promoLetter == 'R' || promoLetter == 'r') {
                                promotex = Genel.ROOK;
                            } else if (promoLetter == 'N' || promoLetter == 'n') {
                                promotex = Genel.KNIGHT;
                            } else if (promoLetter == 'B' || promoLetter == 'b') {
                                promotex = Genel.BISHOP;
                            } else if (promoLetter == 'K' || promoLetter == 'k') {
                                promotex = Genel.KING;
                            } else if (promoLetter == 'Q' || promoLetter == 'q') {
                                promotex = Genel.QUEEN;
                            } else if (promoLetter == 'P' || promoLetter == 'p') {
                                promotex = Genel.PAWN;
                            }
                            String trw = ilk.split("\\/")[1];
                            char from_c = trw.split("-")[0].charAt(0);
                            char from_r = trw.split("-")[0].charAt(1);
                            char to_c = trw.split("-")[1].charAt(0);
                            char to_r = trw.split("-")[1].charAt(1);

                            int c_ = to_c - 'a';
                            int r_ = to_r - '1';

                            r_ = 7 - r_;
                            toSquare = r_ * 8 + c_;

                        } else {
                            String trw = ilkler[27].split("\\/")[1];
                            char from_c = trw.split("-")[0].charAt(0);
                            char from_r = trw.split("-")[0].charAt(1);
                            char to_c = trw.split("-")[1].charAt(0);
                            char to_r = trw.split("-")[1].charAt(1);
                            int c_ = to_c - 'a';
                            int r_ = to_r - '1';

                            r_ = 7 - r_;
                            toSquare = r_ * 8 + c_;

                        }

                        posn = toSquare;
                    }


                    // The target becomes a screen cell for startMove.
                    if (MyColor == 1)
                        posn = 63 - posn;
                    startMove(posn);
                } else {
                    posn = 0;

                }

                // Ranks are written straight into board.color and board.piece, row j - 1 from the
                // top: uppercase letters are light, lowercase dark, and any other character is
                // empty.
                for (int j = 1; j < 9; j++) {

                    int color;

                    for (int i = 0; i < 8; i++) {


                        char xs = ilkler[j].charAt(i);
                        int piece;
                        if (xs == 'R' || xs == 'r') {
                            piece = Genel.ROOK;
                        } else if (xs == 'N' || xs == 'n') {
                            piece = Genel.KNIGHT;
                        } else if (xs == 'B' || xs == 'b') {
                            piece = Genel.BISHOP;
                        } else if (xs == 'K' || xs == 'k') {
                            piece = Genel.KING;
                        } else if (xs == 'Q' || xs == 'q') {
                            piece = Genel.QUEEN;
                        } else if (xs == 'P' || xs == 'p') {
                            piece = Genel.PAWN;
                        } else {
                            piece = Genel.EMPTY;
                        }
                        if (xs > 'a') {
                            color = Genel.DARK;
                        } else {
                            color = Genel.LIGHT;
                        }
                        if (piece == Genel.EMPTY) color = Genel.EMPTY;
                        board.color[(j - 1) * 8 + i] = color;
                        board.piece[(j - 1) * 8 + i] = piece;
                    }
                }

                // The file index becomes a board square, on row 2 with MyColor 0 and on row 5
                // otherwise, so file 4 gives 20 or 44; -1 stays as no en passant.
                int ept = Integer.parseInt(ilkler[10]);


                if (ept > -1) {
                    if (MyColor == 0) {
                        ept += 16;
                    } else {
                        ept += 40;

                    }
                }
                board.ep = ept;
                // fifty-move counter
                board.fifty = Integer.parseInt(ilkler[15]);

                //Set castling
                int c0 = Integer.parseInt(ilkler[11]);
                int c1 = Integer.parseInt(ilkler[12]);
                int c2 = Integer.parseInt(ilkler[13]);
                int c3 = Integer.parseInt(ilkler[14]);
                board.castle = board.getcastle(c0, c1, c2, c3);

                goster();


                // Shows the move text and the image of the moved piece, read from tahta at the
                // target. Only codes 0 to 5 and 10 to 15 are looked up in taslar.
                int movedPiece = 0;
                if (ilkler[29].endsWith("none")) {
                    cresim(StartPin);
                } else {
                    mStatusText.setText(ilkler[29]);
                    if (MyColor == 1) {
                        movedPiece = tahta[63 - posn];
                        if ((movedPiece > -1 && movedPiece < 6) || (movedPiece > 9 && movedPiece < 16)) {
                            cresim(taslar[movedPiece]);
                        }
                    } else {
                        movedPiece = tahta[posn];
                        if ((movedPiece > -1 && movedPiece < 6) || (movedPiece > 9 && movedPiece < 16)) {
                            cresim(taslar[movedPiece]);
                        }

                    }

                }

                if (MyColor == 0 && tswc == 'W') {
                    board.side = Genel.LIGHT;
                    board.xside = Genel.DARK;
                } else {
                    board.side = Genel.DARK;
                    board.xside = Genel.LIGHT;
                }

                // The turn goes to this player when the server's side to move matches MyColor.
                if ((tswc == 'W' && MyColor == 0) || (tswc == 'B' && MyColor == 1)) {
                    ChangePlayer(0);
                } else {
                    ChangePlayer(1);
                }

            } else if (veri.contains("tells you:") || veri.contains(" says: ")) {
                OnSay(veri);
            } else if (veri.contains("offers you a draw") ||
                    veri.contains("would like to take back") ||
                    veri.contains("would like to abort the game") ||
                    veri.contains("requests to unpause the game") ||
                    veri.contains("requests to unpause the game") ||
                    veri.startsWith("Challenge: ")) {
                OnDraw(veri);
            } else if (veri.startsWith("Creating: ")) {
                // The nine padding dots keep indexes up to 6 in range for short lines.
                String[] s2 = (veri + " . . . . . . . . . ").split(" ");

                String W_ = s2[1];
                String B_ = s2[4];

                if (B_.startsWith("(") || B_.startsWith("[")) B_ = s2[5];
                if (B_.startsWith("(") || B_.startsWith("[")) B_ = s2[6];

                if (W_.compareToIgnoreCase(Genel.username) == 0) {
                    p1r = s2[2];
                    p2r = s2[4];
                } else if (B_.compareToIgnoreCase(Genel.username) == 0) {
                    p1r = s2[4];
                    p2r = s2[2];
                } else {
                    p1r = s2[2];
                    p2r = s2[4];
                }

                p1r = p1r.trim();
                p2r = p2r.trim();

                typex.setText(s2[5] + " " + s2[6].replace("(", " "));
                // A seek dialog that is still showing is closed as the game starts.
                if (Genel.myDialog != null) Genel.myDialog.dismiss();

                if (board == null) {
                    board = new Board();
                    nodisp = false;
                    hamle = 0;
                }
                cresim(StartPin);

                setPlaying(1);
            } else if (veri.contains("You are now observing game")) {
                sbx.setVisibility(INVISIBLE);
                // 'You are now observing game 123.' gives word 5 as '123.', which becomes 123 for
                // both pgnid and GameNo; the '0' prefix keeps an empty word from throwing.
                pgnid = GameNo = Integer.parseInt("0" + veri.split(" ")[5].replaceAll("\\.", ""));
                if (board == null) {
                    amoves = false;
                    board = new Board();
                    nodisp = false;
                }
                setPlaying(2);
                MyOrder = true;
                MyColor = 0;
                goster();
                TMove = true;

            } else if (veri.startsWith("{Game ") && veri.contains("Creating ")
                    && (veri.toLowerCase().contains(Genel.username.toLowerCase()) || pgnid > 0)) {
                // A '{Game 45 (...) Creating ...' line for this user's game, or any such line
                // while observing, records 45. This test runs before the game-end branch, so the
                // creating line of the own game is not taken as an end.
                String[] s2 = veri.split(" ");
                GameNo = Integer.parseInt("0" + s2[1].trim());
            } else if (veri.contains("{Game " + GameNo + " ")) {
                // An end line for GameNo shows in OnNew the text after the first ')', with '}'
                // blanked.
                String endText = veri.split("\\)")[1].replace("}", " ");
                OnNew(endText);
            } else {
                mMesajText.setText(veri);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sends the last move in coordinate form. Nota takes board squares, so for MyColor 1 the
     * screen cells are turned: e2 to e4 becomes 'e2-e4' and is sent as 'e2e4'. A promotion adds
     * '=' and the piece letter, lower-cased with the rest.
     */
    void sendMove(int promotex) {
        String r;
        if (MyColor == 1) {
            r = Nota(63 - o_from) + "-" + Nota(63 - o_to);
        } else {
            r = Nota(o_from) + "-" + Nota(o_to);
        }

        if (promotex > 0) {
            r = r + "=" + board.pieceChar[promotex];
        }

        String otvet = r.replace("-", "");
        otvet = otvet.toLowerCase();
        Genel.SendTcpM(otvet);
    }

    /**
     * Offers a draw after confirmation: without onay it asks through sor, whose Yes calls back
     * here with onay set.
     */
    void askDraw() {
        if (!onay) {
            sor(getResources().getString(R.string.askdraw), 4);
        } else {
            onay = false;
            Genel.SendTcpM("draw");
        }

    }

    /**
     * Redraw timer on the thread that built the view. sleep drops any queued redraw before
     * queueing a new one, so at most one is pending; each redraw calls update, which queues the
     * next one mMoveDelay later.
     */
    class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            ChessView.this.update();
            ChessView.this.invalidate();
        }

        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    /**
     * Animation frame timer: each message moves animate on by one step and redraws, and animate
     * queues the next frame with no delay until the path is done.
     */
    class RefreshAnimate extends Handler {

        @Override
        public void handleMessage(Message msg) {
            ChessView.this.animate(-1, 0, 0);
            ChessView.this.invalidate();
        }

        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    /**
     * mode -2 only stops the clock. mode -1 stops it and sets both clocks to seconds. mode 0 counts down
     * the player's clock and mode 1 the opponent's, starting from seconds. Only one timer runs at
     * a time.
     */
    void Kronometre(final int mode, long seconds) {
        // A running timer is cancelled first, so the previous clock stops before another starts.
        if (KronoTimer != null) {
            KronoTimer.cancel();
            KronoTimer = null;
        }

        if (mode == -2) return;
        if (mode == -1) {
            kronoMe.setText(Genel.zaman(seconds));
            kronoMe_s = seconds;
            krono.setText(Genel.zaman(seconds));
            krono_s = seconds;
            return;
        }

        // Each tick takes one second off the stored count and does not use millisUntilFinished, so
        // the shown time always matches kronoMe_s or krono_s.
        KronoTimer = new CountDownTimer(seconds * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (mode == 0) {
                    kronoMe_s--;
                    kronoMe.setText(Genel.zaman(kronoMe_s));
                } else {
                    krono_s--;
                    krono.setText(Genel.zaman(krono_s));
                }
            }

            @Override
            public void onFinish() {


            }
        }.start();
    }

    /**
     * Turns AutoPilot off, stops any engine search and restores the hint button on the UI thread;
     * with AutoPilot already off nothing happens.
     */
    void StopAutoPilot() {
        if (AutoPilot) {
            AutoPilot = false;
            if (Genel.chess.ctrl != null) {
                if (Genel.chess.ctrl.computerThinking()) {
                    Genel.chess.ctrl.stopComputerThinking();
                }
            }

            hintx.post(new Runnable() {
                @Override
                public void run() {
                    hintx.setText(getResources().getString(R.string.hint));
                    hintx.setCompoundDrawablesWithIntrinsicBounds(null, hintPin, null, null);
                }
            });
        }
    }

    /**
     * true hands the turn to the opponent, which blocks touches in engine and server games,
     * relabels hint as 'go' and loads the thinking image with Glide. false gives the turn back and
     * restores the button and icon.
     */
    void showThinkMode(boolean aktif) {
        if (aktif) {

            ChangePlayer(1);
            hintx.setText(getResources().getString(R.string.go));
            hintx.setCompoundDrawablesWithIntrinsicBounds(null, hintPin1, null, null);
            Glide.with(Genel.chessviewx.getContext())
                    .load(R.drawable.unlem3)
                    .into(stas);

        } else {

            ChangePlayer(0);
            hintx.setText(getResources().getString(R.string.hint));
            hintx.setCompoundDrawablesWithIntrinsicBounds(null, hintPin, null, null);
            cresim(StartPin);

        }
    }

    /**
     * Hint squares are board squares, which the drawing turns with the board. promotex is kept so
     * a later automatic promotion uses the hinted piece.
     */
    void showHint(chess.Move m) {
        // Code 0 in mesaj is not a result, so the move text shows as status with no dialog.
        showThinkMode(false);
        if (m == null) return;
        Ohucre = Genel.toEngine(m.from);
        Thucre = Genel.toEngine(m.to);

        promotex = Genel.ETI_Promote(m.promoteTo);
        mRedrawHandler.sleep(10);
        mesaj(m.toString(), 0);
    }

    /**
     * Replays the stored game on a new board for up to go move pairs. It stops early at a result
     * slot or a null move, leaving pgnhamle and P_Renk where a forward step would continue. With
     * go 3 and no result, three pairs are played, pgnhamle ends at 3 and P_Renk at 0, and the
     * label reads 'Move: 4'.
     */
    void gotoMove(int go) {
        board = new Board(); P_Renk = 0;

        for (pgnhamle = 0; pgnhamle < go; pgnhamle++) {
            Move whiteMove = pgnmove.m0.get(pgnhamle);
            Move blackMove = pgnmove.m1.get(pgnhamle);

            if (whiteMove != null) {
                if (whiteMove.from != -1) {
                    P_Renk = 1;
                    board.makeMove(whiteMove);
                    if (blackMove != null) {
                        if (blackMove.from != -1) {
                            P_Renk = 0;
                            board.makeMove(blackMove);
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        mMesajText.setText(getResources().getString(R.string.move) + ": " + (pgnhamle + 1));

        goster();
    }
}
