/*
 * Shared static state and helpers for the app: piece, color, mode and result codes, string-slicing
 * helpers for text lines, clock formatting, preference access, and square and level conversions.
 * The network path starts at connect, which launches connectTask. The task builds a TCPClient and
 * splits what it receives into lines. On the main thread it answers the login and password prompts
 * and turns the first command prompt into a completed login that sends a block of settings. It
 * hands every other line to the screen CurArr selects, or to stackx when that screen is not
 * registered. One ProgressDialog, myDialog, covers waits, and AppContext must be set before
 * anything reads resources or preferences or shows a toast.
 */
package com.velsavan.chess1;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;

public class Genel {

    /**
     * Piece codes: PAWN to KING are 0 to 5 and EMPTY is 6, one past KING; the promotion converters
     * below depend on this order.
     */
    static final int EMPTY = 6;
    static final int PAWN = 0;
    static final int KNIGHT = 1;
    static final int BISHOP = 2;
    static final int ROOK = 3;
    static final int QUEEN = 4;
    static final int KING = 5;
    /**
     * Values held in CurArr; onProgressUpdate sends lines for PLAY_PGN to statisticx, PLAY_HUMAN
     * to chessviewx and PLAY_COMPUTER to onlinex, while 4, set by connect, sends them to
     * loginpage.
     */
    public static final int PLAY_COMPUTER = 0;
    public static final int PLAY_HUMAN = 1;
    public static final int PLAY_PGN = 2;
    public static final int PLAY_ONLINE = 3;
    /**
     * Game outcome codes, each a distinct value from 2 to 10.
     */
    public static final int BLACKWIN = 2;
    public static final int WHITEWIN = 3;
    public static final int DRAW_REP = 5;
    public static final int DRAW_50 = 6;
    public static final int DRAW_NO_MATE = 7;
    public static final int DRAW_AGREE = 8;
    public static final int STEALMATE = 4;
    public static final int RESIGN_WHITE = 9;
    public static final int RESIGN_BLACK = 10;
    /**
     * Side colors; ITE_Promote treats LIGHT as one side and any other value as the other.
     */
    static final int LIGHT = 0;
    static final int DARK = 1;
    public static String URUN = "zen_chess";
    public static String SERVERIP = "freechess.org";

    /**
     * Copied into each new TCPClient by connectTask, so a change takes effect on the next connect.
     */
    public static int SERVERPORT = 5000;
    /**
     * A trimmed line starting with this text is the server's command prompt; the first one after
     * connecting completes the login.
     */
    public static String SERVERTAG = "fics%";

    public static Chess chess;
    static ProgressDialog myDialog;
    /**
     * Receivers for server lines; while one is null its lines are buffered in stackx, and Dialog
     * takes its context from the first non-null of statisticx, chessviewx, onlinex and loginpage.
     */
    public static ChessView chessviewx;
    public static stats statisticx;
    public static boolean ifBuyChecked = false;
    public static online onlinex;
    public static login loginpage;
    /**
     * Set on the first prompt after connecting; while false, connect tears down and reconnects
     * even if a client is running.
     */
    static boolean login = false;
    static TCPClient mTcpClient;
    /**
     * The running connectTask, cancelled and replaced by each reconnect.
     */
    static AsyncTask<String, String, TCPClient> TcpTask;
    static ArrayList<Game> opens = new ArrayList<Game>();
    static DiscussArrayAdapter adapterC;
    static String username = "";
    static String password = "";
    /**
     * Selects the receiver of incoming lines, using the PLAY_ codes or 4 for the login screen.
     */
    static int CurArr = 0;
    /**
     * Holds lines that arrived while their receiver was null; cleared at login, so it must be
     * assigned before the first prompt arrives.
     */
    public static ArrayList<String> stackx;
    public static String logs = "";
    public static int theme = R.style.Theme_Wood;
    public static boolean displaycomp = false;
    public static boolean mPremium = false;
    public static Context AppContext;
    /**
     * Pads StrA on the left with spaces to Cnt characters. It returns "" when Cnt < 1. Called as
     * padLeft("0", 2 - len), it gives "0" for a one-digit number and "" for a two-digit one, so
     * numbers are zero-padded to two places.
     */
    static String padLeft(String StrA, int Cnt) {

        if (Cnt < 1)
            return "";
        return String.format("%1$" + Cnt + "s", StrA);
    }

    /**
     * Formats seconds as mm:ss, with an hh: prefix only when an hour is present; 3725 gives hh 1,
     * then 125 left, 2 minutes and 5 seconds, so "01:02:05", while 59 gives "00:59".
     */
    static String zaman(long seconds) {
        int hh = 0;
        int maxSeconds = 356400;
        int secondsPerHour = 3600;
        // Counts above 356400 seconds, which is 99 hours, are capped so the hour field stays two
        // digits.
        if (seconds > maxSeconds)
            return "99:00:00";
        hh = (int) (seconds / secondsPerHour);
        seconds = seconds - (hh * secondsPerHour);
        int minutes = (int) (seconds / 60);
        int sn = (int) (seconds - (minutes * 60));
        String ss = "";
        if (hh > 0)
            ss += padLeft("0",2-Integer.toString(hh).length()) + hh + ":";
        ss += padLeft("0",2-Integer.toString(minutes).length()) + minutes + ":";
        ss += padLeft("0",2-Integer.toString(sn).length()) + sn;
        return ss;
    }

    /**
     * Returns the word right after the first token, up to the next space or the next token;
     * parse("rating 1500 games", "rating ") gives "1500", and a missing token gives "".
     */
    static String parse(String str, String token) {
        if (str == null) return "";
        if (str.length() == 0) return "";
        if (!str.contains(token)) return "";
        // The -1 limit keeps a trailing empty piece, so parts[1] exists even when the token ends
        // the string and the result is then "".
        String[] parts = str.replace(token, "\3").split("\3", -1);
        return parts[1].split(" ")[0];
    }

    /**
     * With no end token, the chosen piece is returned whole.
     */
    static String parcaAl(String str, String tok1, int nolu) {
        return parcaAl(str, tok1, "", nolu);
    }

    /**
     * Piece 0, the text before the first tok1.
     */
    static String parcaAl(String str, String tok1) {
        return parcaAl(str, tok1, 0);
    }

    /**
     * Piece 1, the text after the first tok1, cut at the first tok2.
     */
    static String parcaAl(String str, String tok1, String tok2) {
        return parcaAl(str, tok1, tok2, 1);
    }

    /**
     * Splits str at tok1, takes piece nolu counted from 0, then cuts that piece at its first tok2;
     * ("a=1;b=2", "=", ";", 1) gives pieces "a", "1;b", "2", then "1". An empty token skips its
     * step, and nolu beyond the last piece keeps str whole.
     */
    static String parcaAl(String str, String tok1, String tok2, int nolu) {
        String r = "";
        if (str == null) return "";
        try {
            if (str.length() == 0) return "";
            if (!str.contains(tok1) && tok1.length() > 0) return "";
            // tok2 is checked against the whole string, not the chosen piece, so a piece without
            // tok2 is returned uncut.
            if (!str.contains(tok2) && tok2.length() > 0) return "";
            if (nolu < 0) nolu = 0;
            if (tok1.length() > 0) {
                String[] parts = str.replace(tok1, "\001").split("\001");
                if (nolu < parts.length)
                    str = parts[nolu];
            }
            // A piece that is exactly tok2 splits into no parts, so parts[0] throws and the catch
            // returns "".
            if (tok2.length() > 0) {
                String[] parts = str.replace(tok2, "\001").split("\001");
                str = parts[0];
            }
            r = str;
        } catch (Exception e) {
        }
        return r;
    }

    /**
     * Returns the text after the first tok1, e.g. ("abc:def", ":") gives "def"; if tok1 is absent
     * the string comes back unchanged, and str must not be null.
     */
    static String parcaSil(String str, String tok1) {
        String ss = str;
        int i = ss.indexOf(tok1);
        if(i>-1)
        try{
            ss = ss.substring(i+tok1.length(),ss.length());
        }catch (Exception e){ss = "";}
        return ss;
    }

    /**
     * Splits on delim but returns null, not an empty array, when str is null or empty or lacks
     * delim, so callers must check for null; trailing empty pieces are dropped by split.
     */
    static String[] parcala(String str, String delim) {
        if (str == null) return null;
        if (str.length() == 0) return null;
        if (!str.contains(delim)) return null;
        return str.replace(delim, "\001").split("\001");
    }

    /**
     * Gives "a@cdef" for the example; a null string or an index outside the string returns the
     * input unchanged.
     */
    public static String replacePart(String orj, int idx, char rpl) { //orj = abcdef idx=1 rpl=@

        String retVal = orj;
        if (orj == null) return orj;
        if (idx < 0 || idx >= orj.length()) return retVal;

        char[] chars = orj.toCharArray();
        chars[idx] = rpl;
        retVal = String.valueOf(chars);

        return retVal;
    }

    /**
     * First ne characters, or the whole string when it is not longer; ne must not be negative when
     * the string is longer.
     */
    static String Left(String ki, int ne) {
        if (ki == null) return "";
        int kiUz = ki.length();
        if (kiUz == 0) return "";
        if (kiUz > ne) {

            return ki.substring(0, ne);
        } else {
            return ki;
        }
    }

    /**
     * Drops every span between the single-character markers blts and elts, markers included,
     * counting nesting; ("a(b(c)d)e", "(", ")") gives "ae". A closing marker at depth 0 is kept,
     * and orj must not be null.
     */
    static String Purgeit(String orj, String blts, String elts) {
        String retVal = "";
        int idx = 0;
        int pars = 0;
        String ss = "";

        while ((idx + 1) <= orj.length()) {
            ss = orj.substring(idx, idx + 1);
            if (ss.equals(blts)) {
                pars++;
            } else if (pars > 0 && ss.equals(elts)) {
                pars--;
            } else if (pars == 0) {
                retVal += ss;
            }


            idx++;
        }


        return retVal;
    }

    /**
     * Sets CurArr to 4 first so the prompt and login lines go to loginpage.
     */
    public static void connect() {

        CurArr = 4;
        // Reconnects only when there is no client, the client has stopped, or login never
        // completed; otherwise the live session is kept.
        if (mTcpClient == null || !mTcpClient.mRun || !login) {
            if (mTcpClient != null) {
                mTcpClient.stopClient();
            }
            if (TcpTask != null) {

                TcpTask.cancel(true);
                TcpTask = null;
            }
            login = false;
            // Its Cancel button, via DISMISS_NET, stops the client that is being started.
            Dialog(AppContext.getResources().getString((R.string.connecting)), DISMISS_NET);
            TcpTask = new connectTask().execute("");

        }
    }

    /**
     * Returns true only when a client is running and its sendMessage reports success.
     */
    public static Boolean SendTcpM(String server_message) {
        // "DXXC" is an alias that Dialog's seek cancel sends, translated here to "unseek".
        if (server_message.equals("DXXC")) server_message = "unseek";
        if (mTcpClient != null && mTcpClient.mRun)
            if (mTcpClient.sendMessage(server_message)) return true;
        return false;
    }

    public static class connectTask extends AsyncTask<String, String, TCPClient> {

        @Override
        protected TCPClient doInBackground(String... message) {

            if (mTcpClient != null) {
                mTcpClient.stopClient();

            }

            mTcpClient = new TCPClient(new TCPClient.OnMessageReceived() {
                @Override
                public void messageReceived(String message) {
                    // A chunk may hold several lines, so each is published on its own; empty
                    // trailing pieces are dropped by split.
                    if (message.contains("\n")) {
                        String[] messages = message.split("\n");
                        for (int i = 0; i < messages.length; i++) {
                            publishProgress(messages[i]);
                        }
                    } else
                        publishProgress(message);
                }
            });
            mTcpClient.SERVERIP = SERVERIP;
            mTcpClient.SERVERPORT = SERVERPORT;
            mTcpClient.run();

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Each line is trimmed and then tested in order: command prompt, login prompt,
            // password prompt, then an E line.
            super.onProgressUpdate(values);
            try {
                String values0 = values[0].trim();
                if (values0.startsWith(SERVERTAG)) {

                    // Only the first prompt completes login: the dialog closes, the settings and
                    // resume are sent, buffered lines are cleared and loginpage is told. Later
                    // prompts are routed unchanged.
                    if (!login) {
                        if (myDialog != null)
                            myDialog.dismiss();
                        login = true;
                        SendTcpM("set shout 0");
                        SendTcpM("set cshout 0");
                        SendTcpM("set gin 0");
                        SendTcpM("set pin 0");
                        SendTcpM("set mailmess 1");
                        SendTcpM("- channel 1");
                        SendTcpM("- channel 2");
                        SendTcpM("- channel 50");
                        SendTcpM("set style 12");
                        SendTcpM("iset nowrap 1");
                        SendTcpM("set wrap 0");
                        SendTcpM("set seek 0");
                        // The receiver gets the marker "LOGINOK" instead of the prompt text.
                        values0 = "LOGINOK";
                        SendTcpM("resume");
                        stackx.clear();
                        loginpage.loginok();
                    }

                } else if (values0.startsWith("login:")) {
                    // Credential prompts are answered here and never reach a screen.
                    SendTcpM(username);
                    return;
                } else if (values0.startsWith("password:")) {
                    SendTcpM(password+"\n");
                    return;
                } else if (values0.matches("E\\d{1} .*")) {
                    mesaj(values0);
                    return;
                }

                // Lines are dropped once the client is stopped, but not those read before the
                // server closed the connection.
                if (!mTcpClient.mRun && !mTcpClient.socket.isClosed()) return;
                if (CurArr == PLAY_PGN) {
                    if (statisticx != null)
                        statisticx.DataArr(values0);
                    else
                        stackx.add(values0);
                } else if (CurArr == PLAY_HUMAN) {
                    if (chessviewx != null)
                        chessviewx.OnlineP(values0);
                    else
                        stackx.add(values0);
                } else if (CurArr == PLAY_COMPUTER) {
                    if (onlinex != null) {
                        onlinex.DataArr(values0);
                    } else
                        stackx.add(values0);
                } else if (CurArr == 4) {
                    if (loginpage != null) {
                        loginpage.DataArr(values0);
                    } else
                        stackx.add(values0);
                }

            } catch (Exception e) {
                Log.e("TCP", "line not handled: " + values[0], e);
            }
        }

        /**
         * Sends straight through mTcpClient, which must exist; the DXXC alias of SendTcpM does not
         * apply.
         */
        public void sentData2(String string) {
            mTcpClient.sendMessage(string);
        }
    }

    /**
     * Closes any wait dialog before showing the text.
     */
    static void mesaj(final String mesaj) {
        if (myDialog != null) myDialog.dismiss();
        Toast.makeText(AppContext, mesaj, Toast.LENGTH_LONG).show();
    }

    /**
     * Selects what Dialog's Cancel does: stop the client, send DXXC (sent as unseek), send
     * unmatch, or send unseek.
     */
    final static int DISMISS_NET = -1;
    final static int DISMISS_CHESSVIEW_SEEK = -2;
    final static int DISMISS_CHESSVIEW_MATCH = 1;
    final static int DISMISS_ONLINE_SEEK = 3;

    static void Dialog(final String str, final int type) {
        // While a dialog is showing, a new request is ignored and the old Cancel action stays in
        // force.
        if (myDialog != null && myDialog.isShowing()) return;
        Context knt = null;
        if (statisticx != null) knt = statisticx;
        else if (chessviewx != null) knt = chessviewx.getContext();
        else if (onlinex != null) knt = onlinex;
        else if (loginpage != null) knt = loginpage;
        // With no registered screen, no dialog is shown and myDialog keeps its old value.
        if (knt == null) return;
        myDialog = new ProgressDialog(knt, R.style.MyProgressDialog);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setMessage(str);
        // Not cancelable, so only the Cancel button closes it and runs its command.
        myDialog.setCancelable(false);
        myDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == DISMISS_NET) {
                    if (mTcpClient != null) {
                        mTcpClient.stopClient();
                    }
                } else if (type == DISMISS_CHESSVIEW_SEEK)
                    SendTcpM("DXXC");
                else if (type == DISMISS_CHESSVIEW_MATCH)
                    SendTcpM("unmatch");
                else if (type == DISMISS_ONLINE_SEEK)
                    SendTcpM("unseek");
                dialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * Looks up a string resource by name; when none exists, getIdentifier gives 0, getString
     * throws, and the name itself is returned.
     */
    public static String getString(String name) {
        String text = name;
        int resId = AppContext.getResources().getIdentifier(name, "string", AppContext.getPackageName());
        try {
            text = AppContext.getResources().getString(resId);
        } catch (Exception e) {
        }
        return text;
    }
    /**
     * Returns "" when the resource is missing.
     */
    static public String getString(int resId) {
        String text = "";
        try {
        text = AppContext.getResources().getString(resId);
        } catch (Exception e) {
        }
        return text;
    }
    /**
     * Writes to the default preferences that getSKey reads; commit writes synchronously, and
     * failures are swallowed, so a lost save is silent.
     */
    public static void saveShared(String k, int p) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContext).edit();
            editor.putInt(k, p);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public static void saveShared(String k, boolean p) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContext).edit();
            editor.putBoolean(k, p);
            editor.commit();
        } catch (Exception e) {

        }
    }

    public static void saveShared(String k, String p) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContext).edit();
            editor.putString(k, p);
            editor.commit();
        } catch (Exception e) {

        }
    }

    /**
     * Each context-free getSKey overload logs a warning, then reads through AppContext.
     */
    public static String getSKey(String k, String def) {
        Log.w("ZenChess", "Using deprecated getSKey with static context");
        return getSKey(AppContext, k, def);
    }
    
    public static String getSKey(Context context, String k, String def) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getString(k, def);
    }

    public static int getSKey(String k, int def) {
        Log.w("ZenChess", "Using deprecated getSKey with static context");
        return getSKey(AppContext, k, def);
    }
    
    public static int getSKey(Context context, String k, int def) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // getInt throws if the key was stored with another type, such as by the String saveShared.
        return preferences.getInt(k, def);
    }

    public static float getSKey(String k, float def) {
        Log.w("ZenChess", "Using deprecated getSKey with static context");
        return getSKey(AppContext, k, def);
    }
    
    public static float getSKey(Context context, String k, float def) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getFloat(k, def);
    }

    public static boolean getSKey(String k, boolean def) {
        Log.w("ZenChess", "Using deprecated getSKey with static context");
        return getSKey(AppContext, k, def);
    }
    
    public static boolean getSKey(Context context, String k, boolean def) {
        boolean key = false;
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        key = preferences.getBoolean(k, def);
        return key;
    }

    /**
     * Squares are 0 to 63: the low three bits give the column and the rest the row, so 12 is
     * column 4, row 1.
     */
    static int COL(int a) {
        return (a) & 7;
    }

    static int ROW(int a) {
        return (a) >> 3;
    }

    /**
     * Mirrors the row and keeps the column: 12 (row 1, column 4) becomes 4 + 48 = 52, and applying
     * it twice restores the square.
     */
    public static int toEngine(int sq) {
        int row = sq / 8;
        return (sq - row * 8) + 8 * (7 - row);
    }

    /**
     * Maps KNIGHT to KING onto 5 to 1 for LIGHT and 11 to 7 for the other color, so QUEEN gives 2
     * or 8; any other piece gives PAWN.
     */
    public static int ITE_Promote(final int fp, final int color) {
        if (fp < KNIGHT || fp > KING) return PAWN;
        if (color == LIGHT)
            return 6 - fp;

        return 12 - fp;
    }

    /**
     * Reverses ITE_Promote but loses the color: 8 becomes 2, then 6 - 2 = 4, QUEEN; 6 gives 0,
     * PAWN, and 13 gives -1, which falls back to PAWN.
     */
    public static int ETI_Promote(final int rp) {
        int fp = rp;
        if (fp == PAWN) return PAWN;
        if (fp > 6)
            fp -= 6;
        fp =  6 - fp ;
        if (fp < PAWN || fp > KING) return PAWN;
        return fp;
    }

    /**
     * Levels 1 to 10 map to a rating and a think time in seconds, returned as the rating or as
     * milliseconds; any other level gives 1500 or 1000 ms.
     */
    public static int getTimeOrElo(int num, boolean elo) {
        double time = 1.0;
        int retNo = 1500;
        switch (num) {
            case 1:
                time = 0.005;
                retNo = 800;
                break;
            case 2:
                time = 0.05;
                retNo = 1200;
                break;
            case 3:
                retNo = 1500;
                time = 0.5;
                break;
            case 4:
                retNo = 1700;
                time = 1;
                break;
            case 5:
                retNo = 1800;
                time = 3;
                break;
            case 6:
                retNo = 1900;
                time = 5;
                break;
            case 7:
                retNo = 2000;
                time = 10;
                break;
            case 8:
                retNo = 2300;
                time = 15;
                break;
            case 9:
                retNo = 2600;
                time = 23;
                break;
            case 10:
                retNo = 3000;
                time = 30;
                break;
        }
        if (elo)
            return retNo;
        // Truncates to whole milliseconds, so level 1 gives 5 and level 9 gives 23000.
        return (int) (time * 1000.0);
    }

}
