/*
 * Lists game collections and loads the chosen one into the game store. Each tab reads a raw
 * resource of "title,link" lines into allTitles/allLinks and copies them into
 * filteredTitles/filteredLinks, the lists the adapter shows. The search box rebuilds the filtered
 * pair from the full pair. Tapping a row saves its link in dosya and starts a background thread
 * that reads the PGN text, splits it into games and writes each one to a Veri store. On success
 * the activity returns RESULT_OK and finishes; progress and errors show in the dialog's status
 * text.
 */
package com.velsavan.chess1;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class gamelist extends AppCompatActivity
{
    /**
     * Latest status text; the runnable posted by mesaj reads this field when it runs, so it shows
     * whatever was set last by then.
     */
    String Mesaj;
    TextView status;
    ListView listepgn;
    /**
     * 1-based number of the game being stored, reset at the start of each LoadPgn and passed to
     * AddOyun as the game id.
     */
    int mid;
    /**
     * filteredTitles and filteredLinks are the filtered rows behind adapter. Each pair of lists must stay
     * index-aligned, so a title and its link share a position.
     */
    private ArrayList<String> filteredTitles, filteredLinks;
    /**
     * Every row of the current tab's list, in file order; filtering copies from these and never
     * changes them.
     */
    private ArrayList<String> allTitles,allLinks;
    private ArrayAdapter<String> adapter;

    Dialog dialog;
    Context context;
    /**
     * Link of the tapped row, written on the UI thread before RunC and read by the load thread.
     */
    String dosya;
    /**
     * Most recent load thread; the row click handler checks isAlive on it to refuse a second load.
     */
    Thread background;
    SearchView searchView;
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {

    }
    /**
     * Runs yukle(dosya) off the UI thread so file, network and database work does not block the
     * list; showSayac must have run first because mesaj writes into its status view.
     */
    void RunC()
    {
        background = new Thread()
        {
            public void run()
            {
                yukle(dosya);
            }
        };
        background.start();
    }
    /**
     * If LoadPgn succeeds, the UI thread closes the dialog, sets RESULT_OK and finishes. Any
     * exception leaves the activity and dialog open with an error line in status.
     */
    public void yukle(String path)
    {
        try {
            LoadPgn(path);
            this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    dialog.cancel();
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }catch (Exception e){mesaj("Error while loading PGN File");}
    }

    /**
     * Builds the progress dialog and binds status, the view mesaj writes to. Its close icon only
     * cancels the dialog; the load thread keeps running.
     */
    void showSayac()
    {
        dialog=new Dialog(this,R.style.Dialog_No_Border);
        dialog.setContentView(R.layout.loading);
        status=dialog.findViewById(R.id.status);
        ImageView escx=dialog.findViewById(R.id.escx);
        escx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Callable from any thread: the text change is posted to the UI thread.
     */
    void mesaj(String s)
    {
        Mesaj=s;
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                status.setText(Mesaj);
            }
        });

    }
    /**
     * Picks a source from the path, splits it into games, then stores each game with its tag
     * values. Throws IOException to yukle, which reports it.
     */
    public void LoadPgn(String path) throws IOException
    {
        mid = 0;
        mesaj("File Loading ... ");
        PGNSource source;
        // Three path forms: "#name" opens raw resource "name" (every "#" is removed before
        // lookup), a path starting with HTTP in any case is read as a URL, and anything else is
        // opened as a file.
        if (path.startsWith("#")) {
            int id = getResources().getIdentifier(path.replace("#", ""), "raw", this.getPackageName());
            InputStream in = getResources().openRawResource(id);
            source = new PGNSource(in);
        } else {
            if (path.toUpperCase().startsWith("HTTP")) {
                URL url = new URL(path);
                source = new PGNSource(url);
            } else {
                File f = new File("", path);
                source = new PGNSource(f);
            }
        }
        mesaj("Parsing File Please Wait ... ");
        // splitPGN yields one string per game; mesaj only reports progress and does not affect the
        // list.
        List<String> pgns = source.splitPGN();
        mesaj("File loaded. ");
        Iterator<String> pit = pgns.iterator();
        String fen="",fen_stm,res,site,pgn,wplayer,bplayer,date;
        Veri veri;
        veri = new Veri(this);
        // delAllOyun is called before the first AddOyun. The finally block closes veri even if a
        // game throws partway.
        veri.delAllOyun();
        try {
        while (pit.hasNext()) {
            pgn = pit.next();
            mid++;
            mesaj("Loading Game ... " + mid );
            // Each tag value comes from two parcaAl calls: the inner one is keyed on the tag
            // opener, the outer one on the closing quote.
            fen= Genel.parcaAl(Genel.parcaAl(pgn, "[FEN \"",1),"\"",0);
            wplayer= Genel.parcaAl(Genel.parcaAl(pgn, "[White \"",1),"\"",0);
            bplayer= Genel.parcaAl(Genel.parcaAl(pgn, "[Black \"",1),"\"",0);
            res= Genel.parcaAl(Genel.parcaAl(pgn, "[Result \"",1),"\"",0);
            site= Genel.parcaAl(Genel.parcaAl(pgn, "[Site \"",1),"\"",0);
            date= Genel.parcaAl(Genel.parcaAl(pgn, "[Date \"",1),"\"",0);
            // A non-empty FEN value marks a puzzle. Example: FEN field 2 is "b" and the Black tag
            // is "#2", so the title becomes "Black to play and win in 2 moves". Any side field
            // other than "w" counts as Black.
            if(fen.length()>0)
            {
                // Puzzle: the Black tag holds the move count, the White tag becomes the title
                String[] strs = fen.split(" ");
                fen_stm="White";
                if(!strs[1].toLowerCase().equals("w"))fen_stm="Black";
                // If the Black tag, with "#" removed, is not an integer, the title uses 3 moves.
                int mate=3;
                try {
                    mate=Integer.parseInt(bplayer.replace("#",""));
                }catch (Exception e){}
                wplayer=fen_stm+" to play and win in "+mate+" moves";
            }

            veri.AddOyun(mid, wplayer, bplayer, date, site, res,fen, pgn);
        }
        } finally {
        veri.close();
        }
    }
    /**
     * Replaces both list pairs with the rows of raw resource id. It then reattaches the adapter
     * and runs filter so an active search still applies to the new tab.
     */
    void oyunyukle(int id)
    {
        filteredTitles.clear();
        filteredLinks.clear();
        allTitles.clear();
        allLinks.clear();

        InputStream in = getResources().openRawResource(id);

        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        String[] parts;

        try {
            while ((line = reader.readLine()) != null) {
                parts = line.split(","); // Virgülle ayrılmış alanları bölün
                // Only lines with exactly two comma fields are kept, so a line whose title
                // contains a comma is skipped.
                if(parts.length==2)oyunekle(parts[0],parts[1]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            reader.close();
            in.close();
        } catch (IOException e) {
        }
        listepgn.setAdapter(adapter);
        filter();
    }
    /**
     * Appends to all four lists together so filtered and full lists stay index-aligned with their
     * links.
     */
    void oyunekle(String title,String link)
    {
        filteredTitles.add(title);
        filteredLinks.add(link);
        allTitles.add(title);
        allLinks.add(link);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loads);


        context=this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        listepgn=(ListView)findViewById(R.id.listepgn);
        listepgn.setVisibility(View.VISIBLE);

        // The lists must exist before the adapter, which is built on filteredTitles. Clearing and
        // refilling that same list updates the view after notifyDataSetChanged.
        allTitles           =new ArrayList<String>();
        allLinks      =new ArrayList<String>();
        filteredTitles          =new ArrayList<String>();
        filteredLinks     =new ArrayList<String>();
        adapter=new ArrayAdapter<String>(this, R.layout.listi,filteredTitles);
        // The first tab's list is loaded directly here; the tab listener is attached only after
        // the tabs are added.
        oyunyukle(R.raw.wchamps);
        listepgn.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // One load at a time: a load whose dialog was closed still runs to its end.
                if (background != null && background.isAlive()) return;
                // position indexes the filtered list, so the link must come from filteredLinks, not
                // the full list.
                String link=filteredLinks.get(position);
                Genel.saveShared("gamelist",filteredTitles.get(position));
                // A link starting with "-" only saves the title; no loader or dialog is started.
                if(link.startsWith("-"))
                {
                    return;
                }
                dosya=link;
                showSayac();
                RunC();

            }
        });

        // Tab positions 0 to 4, in the order added, map to the five raw lists in onTabSelected.
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText("Championships"));
        tabs.addTab(tabs.newTab().setText("Openings"));
        tabs.addTab(tabs.newTab().setText("Players"));
        tabs.addTab(tabs.newTab().setText("Puzzles"));
        tabs.addTab(tabs.newTab().setText("Tournaments"));

        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(final TabLayout.Tab tab)
            {
                switch (tab.getPosition())
                {
                    case 0:
                        oyunyukle(R.raw.wchamps);
                        break;
                    case 1:
                        oyunyukle(R.raw.openings);
                        break;
                    case 2:
                        oyunyukle(R.raw.players);
                        break;
                    case 3:
                        oyunyukle(R.raw.puzzles);
                        break;
                    case 4:
                        oyunyukle(R.raw.tours);
                        break;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });
    }
    @Override
    public boolean onSupportNavigateUp()
    {
        // The toolbar up arrow behaves like the back key.
        onBackPressed();
        return true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.listmenu, menu);

        MenuItem searchItem =  menu.findItem(R.id.action_search);
        // Kept in a field so filter can read the current query after a tab switch.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Search");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText)
            {
                // Case-insensitive substring match on titles, copying each matching title and its
                // link at the same index. Example: "kas" keeps any title containing "Kas" or
                // "KAS".
                newText = newText.toLowerCase();
                filteredTitles.clear();
                filteredLinks.clear();
                for (int i = 0; i < allTitles.size(); i++)
                {
                    String name = allTitles.get(i);
                    if (name.toLowerCase().contains(newText))
                    {
                        filteredTitles.add(allTitles.get(i));
                        filteredLinks.add(allLinks.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
                // Returning false leaves the SearchView's own handling in place.
                return false;
            }

            public boolean onQueryTextSubmit(String query)
            {
                return false;
            }
        });
        return true;
    }
    /**
     * Applies the current search text to freshly loaded lists. Before the menu exists searchView
     * is null, and the adapter is only told the data changed.
     */
    void filter()
    {
        if (searchView==null)
        {
            adapter.notifyDataSetChanged();
            return;
        }
        String query = searchView.getQuery().toString();
        // With an empty query the filtered lists keep the full rows oyunyukle just copied in.
        if (query==null | query.length()==0)
        {
            return;
        }

        String filterString = query.toLowerCase();

        filteredTitles.clear();
        filteredLinks.clear();

        for (int i = 0; i < allTitles.size(); i++)
        {
            String name = allTitles.get(i);

            if (name.toLowerCase().contains(filterString))
            {
                filteredTitles.add(allTitles.get(i));
                filteredLinks.add(allLinks.get(i));
            }
         }

         adapter.notifyDataSetChanged();
    }
}
