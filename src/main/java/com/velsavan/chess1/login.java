/*
 * Runs the server login screen and shows incoming private messages in a chat dialog. onCreate
 * fills the fields from saved preferences and sets Genel's server host, port and tag from the
 * saved "server" choice. The login button saves the credentials and calls Genel.connect. The
 * activity registers itself as Genel.loginpage, and text lines are then handed to DataArr, which
 * learns the session name, answers the enter prompt, and on a failure line before login quits and
 * stops the client. loginok clears that registration and opens the online screen; OnSay and saymsg
 * run the tell dialog through the shared Genel.adapterC.
 */
package com.velsavan.chess1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;

public class login extends Activity
{

    EditText   userid,password;
    Intent ChessIntent,stat_Intent;
    Context Kontex;
    TextView usern,status;
    Button statx,play,logout,mesajx,new_c,userx;
    Spinner typex,renkx,commandx;
    EditText ratex,timex,senderx,extrax,auserx;
    CheckBox puanx;
    Button regisx;
    /**
     * Lines received after login, joined with "\r"; emptied by LOGINOK and by each line starting
     * with the server tag.
     */
    public String stacka;
    private LayoutInflater mInflater;
    String challenge,logintext,logouttext;
    String sender;
    RelativeLayout playf,listf,loginf;
    ListView pgnlist;
    ArrayList<RowData> dataR;
    Dialog tell_dia=null;
    /**
     * Control-character markers that open and close data blocks, parsed only when the server tag
     * is "aics%".
     */
    final String icc_rem_start="\u0019(";
    final String icc_rem_end="\u0019)";
    String xsender="";
    /**
     * replay and ladet gate dismissing Genel.myDialog when a server-tag line arrives: ladet must
     * be above 0 and replay 2 or 3.
     */
    int replay=0;
    int etip=0;
    int ladet=0;
    int cadet=0;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme must be set before super.onCreate and setContentView to apply to this layout.
        setTheme(Genel.theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        Kontex=this;
        // Other code reaches this screen through Genel.loginpage; onDestroy and loginok set it
        // back to null.
        Genel.loginpage =this;
        TextView baslik=(TextView)findViewById(R.id.title);
        baslik.setText(Genel.getString(R.string.login).toUpperCase());

        userid = (EditText) findViewById(R.id.userid);
        password = (EditText) findViewById(R.id.password);
        TextView registerText=(TextView)findViewById(R.id.register);
        registerText.setText(R.string.register);
        Genel.stackx=new ArrayList<String>();

        new_c=(Button)findViewById(R.id.login);
        new_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty user id stops here with a toast; nothing is saved and no connection is
                // attempted.
                if(userid.getText().toString().length()==0)
                {
                    Toast toast = Toast.makeText(new_c.getContext(),getResources().getString(R.string.enteruser), Toast.LENGTH_LONG);
                    toast.show();

                    return;
                }
                saveUser();
                Genel.connect();
            }
        });
        // The chat adapter is created once and kept in Genel, so earlier messages stay across tell
        // dialogs and screens.
        if (Genel.adapterC==null) Genel.adapterC = new DiscussArrayAdapter(Kontex, R.layout.listitem_discuss);

        regisx=(Button)findViewById(R.id.regisx);
        regisx.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent browserIntent;
                // The registration page depends on the server tag: one link for "fics%", the other
                // for any other tag.
                if(Genel.SERVERTAG.startsWith("fics%"))
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.ficsreg)));
                else
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.aicsreg)));
                startActivity(browserIntent);
            }
        });

        Button escx=(Button)findViewById(R.id.escx);
        escx.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });
        usern=(TextView)findViewById(R.id.usern );

        SharedPreferences sharedPrefrs;
        sharedPrefrs = PreferenceManager.getDefaultSharedPreferences(Genel.AppContext);
        // Without saved values the user id defaults to "Guest".
        userid.setText(sharedPrefrs.getString("userid","Guest"));
        password.setText(sharedPrefrs.getString("password",""));

        // Saved choice 0, the default, selects the "fics%" server, 1 selects "aics%" and 2 selects
        // "chess%", all on port 5000. Any other value leaves Genel's server fields unchanged.
        switch (sharedPrefrs.getInt("server",0))
        {
            case 2:
                Genel.SERVERIP="chess.net";
                Genel.SERVERPORT=5000;
                Genel.SERVERTAG="chess%";
                break;
            case 1:
                Genel.SERVERIP="chessclub.com";
                Genel.SERVERPORT=5000;
                Genel.SERVERTAG="aics%";
                break;
            case 0:
                Genel.SERVERIP="freechess.org";
                Genel.SERVERPORT=5000;
                Genel.SERVERTAG="fics%";
                break;
        }

    }
    /**
     * Marks the session logged in, resets CurArr and unregisters this page before finishing.
     * CLEAR_TOP with SINGLE_TOP reuses a running online screen instead of stacking another.
     */
    void loginok()
    {
        Genel.CurArr=0;
        Genel.loginpage =null;
        Genel.login =true;

        finish();
        Intent chessIntent = new Intent(this, online.class);
        chessIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(chessIntent);
    }
    void OnSay(String mesaj)
    {
        // Messages containing "ROBOadmin" are dropped before any dialog is shown.
        if(mesaj.contains("ROBOadmin"))return;
        String t;
        // The sender is the first word cut at "(", so "Bob(U) tells you: hi" gives "Bob". An empty
        // message keeps the previous sender.
        if(mesaj!=null && mesaj.length()>0)
        {
            t=mesaj.trim()+" ";
            String[] strs=t.split(" ");
            sender=strs[0].trim();
            strs=sender.split("\\(");
            sender=strs[0].trim();
        }
        t=mesaj;
        if(t.contains(" tells you:"))
        {
            t=Genel.parcaSil(t," tells you:");
        }

        // One tell dialog is reused while it is showing. A new one is built only when none exists
        // or it was closed, and senderx then points to the new dialog's field.
        if(tell_dia==null || !tell_dia.isShowing())
        {
            tell_dia=new Dialog(Kontex,R.style.Dialog_No_Border );
            tell_dia.setContentView(R.layout.tell);
            senderx =(EditText) tell_dia.findViewById(R.id.senderx);
            final EditText saytext =(EditText) tell_dia.findViewById(R.id.saytext);
            ListView chatlistx =(ListView) tell_dia.findViewById(R.id.chatlistx);
            chatlistx.setTextFilterEnabled(true);
            chatlistx.setAdapter(Genel.adapterC);

            // Enter on key-up sends the typed text as the user's own message and clears the box.
            saytext.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // If the event is a key-up event on the "enter" button
                    if ((event.getAction() == KeyEvent.ACTION_UP) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        saymsg(saytext.getText().toString(),0);
                        saytext.setText("");
                        saytext.requestFocus();
                        return true;
                    }
                    return false;
                }
            });

            ImageView escx=(ImageView)tell_dia.findViewById(R.id.escx);
            escx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tell_dia.cancel();
                }
            });

            saytext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    // Keeps the soft keyboard open while the reply box has focus.
                    if (hasFocus) {tell_dia.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            saytext.requestFocus();
            tell_dia.show();
        }


        // Non-empty text is shown as received and its sender becomes the reply target in senderx.
        if(t.length()>0) {
            saymsg(sender+": "+t,1);
            senderx.setText(sender);
            xsender = sender;
        }
        else if (sender!=null)senderx.setText(sender);


    }
    /**
     * dir 0 means the user typed it: it needs a recipient and text, is sent as "tell <recipient>
     * <text>" and shown as the user's own. Any other value shows msg as received.
     */
    void saymsg(String msg,int dir)
    {
        // The toast uses the dialog's context, so the tell dialog must already exist when saymsg
        // runs.
        if (dir==0 && (senderx.getText().toString().length()==0 || msg.length()==0))
        {
            Toast toas = Toast.makeText(tell_dia.getContext(),tell_dia.getContext().getResources().getString(R.string.fillmsg), Toast.LENGTH_LONG);
            toas.show();
            return;
        }
        if (dir==0)
        {
            Genel.SendTcpM("tell " + senderx.getText() + " " + msg);
            Genel.adapterC.add(new OneComment(true, msg));
        }
        else
        {
            Genel.adapterC.add(new OneComment(false, msg));
        }

    }
    public void DataArr(String t)
    {
        // Handles one piece of server text. Empty input is ignored, and "LOGINOK" only records the
        // user name and empties stacka.
        if (t.length() < 1) return;
        String blocks[];
        if(t.equals("LOGINOK"))//giriş yapıldı
        {

            // A name already set from the session-name lines is kept; otherwise the typed user id
            // is used.
            if(Genel.username ==null || Genel.username.length()==0)  Genel.username = userid.getText().toString();
            stacka = "";

            return;
        }
        else if(Genel.SERVERTAG.equals("aics%") && t.contains(icc_rem_start))
        {

            // The start marker is put back at the front and the text is cut at each end marker,
            // one block per piece. Each block's first word is a code: "51" becomes "<sr> " plus
            // the block's second word, "50" becomes "<s> " plus the rest, and other blocks lose
            // the start marker. Each result goes through DataArr again.
            blocks=Genel.parcala(icc_rem_start+Genel.parcaSil(t,icc_rem_start),icc_rem_end);
            for(int i=0;i<blocks.length;i++)
            {
                String try_tag=blocks[i].replace(icc_rem_start,"").split(" ")[0].trim()+" ";
                if(try_tag.equals("51 "))
                {
                    try_tag="<sr> " + blocks[i].split(" ")[1];
                }
                else if(try_tag.equals("50 "))
                {
                    try_tag="<s> "+Genel.parcaSil(blocks[i],"50 ")+icc_rem_end;
                }
                else
                {
                    try_tag = Genel.parcaSil(blocks[i], icc_rem_start);
                }
                DataArr(try_tag);

            }
            return;
        }
        else if(t.startsWith(Genel.SERVERTAG))//Veri başlıyor: satır sunucu etiketiyle başlıyor
        {
            // A line starting with the server tag empties stacka and is handled without the tag
            // and its space; a positive ladet is reset here first.
            if(ladet>0)
            {
                ladet=0;
                if((replay==2 || replay==3) &&  Genel.myDialog!=null && Genel.myDialog.isShowing()) Genel.myDialog.dismiss();
            }
            stacka=""; //stack'i boşalt.
            t=Genel.parcaSil(t,Genel.SERVERTAG+" ");
        }
        else
        {
            // Other lines are kept in stacka only once logged in.
            if(Genel.login) stacka=stacka+t+"\r"; //login sonrası gelen veri stack'e eklenir.
        }

        t=t.replaceAll("\r","").trim();
        if(t.contains("Your name for this session will be")) //Bu session için verilen isim
        {
            String[] strs = t.split(" "); //boşluklarla bölünüyor.
            // Word 7 of the space-split line with quotes and dots removed: in 'Your name for this
            // session will be "GuestAB".' word 7 is "GuestAB".
            Genel.username=strs[7].replace("\"","").replace(".","");
            return;
        }

        if(t.contains("Starting FICS session as"))
        {
            String[] strs = t.split(" "); //boşluklarla bölünüyor.
            // Takes the sixth space-separated word and cuts it at "(", so "Bob(U)" becomes "Bob".
            Genel.username=strs[5].split("\\(")[0];
            return;
        }

        if(t.contains("Press return to enter "))
        {
            // Answers the server's prompt with a newline so the session continues.
            Genel.SendTcpM("\n");
            return;
        }
        if(!Genel.login)
        {


            String tx=t.toLowerCase();
            // Before login, any of these lower-cased words counts as a failed login: the wait
            // dialog closes, "quit" is sent, the client stops and the line is shown. "nvalid"
            // matches both "Invalid" and "invalid".
            if( tx.contains("try again") ||  tx.contains("sorry") ||  tx.contains("no such") || tx.contains("nvalid") || tx.contains("expired"))
            {
                if( Genel.myDialog!=null && Genel.myDialog.isShowing()) Genel.myDialog.dismiss();
                Genel.SendTcpM("quit");
                Genel.mTcpClient.stopClient();
                Genel.login =false;
                Toast toast = Toast.makeText(new_c.getContext(), t, Toast.LENGTH_LONG);
                toast.show();
            }
        }
        return;




    }
    void saveUser()
    {
        // Genel holds the values for the connection now starting; the shared preferences give the
        // next onCreate its defaults.
        Genel.username= userid.getText().toString();
        Genel.password= password.getText().toString();

        Genel.saveShared("userid",userid.getText().toString());
        Genel.saveShared("password",password.getText().toString());

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void onDestroy() {
        // Clearing the reference stops Genel from reaching this screen once it is gone.
        Genel.loginpage =null;
        super.onDestroy();

    }


}
