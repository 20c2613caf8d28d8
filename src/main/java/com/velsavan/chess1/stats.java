/*
 * Shows chess statistics in a WebView, either as local game results or as online statistics from
 * the server. Local mode reads every Veri row and builds an HTML table with two rows for each
 * level. The button switches to online mode, sends a "statistics" request through Genel.mTcpClient
 * and then waits. Reply lines reach DataArr through the Genel.statisticx reference set in
 * onCreate. DataArr buffers them in stacka until a line containing Genel.SERVERTAG arrives, then
 * renders them with gostera or goster depending on the tag's prefix.
 */
package com.velsavan.chess1;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class stats extends AppCompatActivity
{
	ImageView back;
	WebView metin;

	String prevdata="";
	Button local;
	ArrayList<Statis> statis;
	
	/**
	 * True while the local table is showing; the button label names the other mode.
	 */
	boolean ifLocal=true;
	Context context;
	
	 public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setTheme(Genel.theme);
		setContentView(R.layout.stats);
		// Registers this activity so incoming server lines can reach DataArr; onDestroy clears it.
		Genel.statisticx=this;
		context=this;	
		
		metin = (WebView)findViewById(R.id.metin);
		local=(Button)findViewById(R.id.local);
		back=(ImageView)findViewById(R.id.back);
		
		local.setOnClickListener(new View.OnClickListener()
		{
			public void  onClick(View view) 
			{
				if(ifLocal)
				{
					ifLocal=false;
					local.setText("Local");
					// Clears the page while the online reply is pending.
					metin.loadDataWithBaseURL("myapp://app.example/",  "", "text/html", "UTF-8", null);
					
					// kontrolden çekelim
					stacka=new  ArrayList<String>();
					// The request is sent only when a client exists, the user is logged in and the
					// client is running; otherwise a login message is shown. Genel.CurArr is set
					// to 2 here and reset to 0 in DataArr once a reply is displayed.
					if (Genel.mTcpClient != null && Genel.login && Genel.mTcpClient.mRun)
					{
						Genel.CurArr=2;
						Genel.mTcpClient.sendMessage("statistics");
					}
					else noConnext();	
				}
				else
				{
					ifLocal=true;
					local.setText("Online");
					localGoster();
				}
			}
		});  
		
		back.setOnClickListener(new View.OnClickListener()
		{
			public void  onClick(View view) 
			{
				finish();
			}
		});
	
		localGoster();	
	}		
	/**
	 * Null until the first switch to online mode creates it, so DataArr relies on that switch
	 * having happened.
	 */
	ArrayList<String> stacka;
	
	
	/**
	 * Collects lines until a tag line arrives. The block is rendered only if it has more than 3
	 * lines or the previous line contained "Only registered", and it is cleared either way. For
	 * example, two lines followed by the tag are discarded and nothing is drawn.
	 */
	public void DataArr(String str)
	{	
		if(str.contains(Genel.SERVERTAG)) 
		{
			if(stacka.size()>3||prevdata.contains("Only registered"))
			{
				Genel.CurArr=0;
				// A tag starting with "aics%" selects the colon-based layout of gostera; any other
				// tag uses goster.
				if(Genel.SERVERTAG.startsWith("aics%")) gostera(stacka);
				else goster(stacka);
			}
			stacka.clear();
		}
		else stacka.add(str);

		// Remembered so the next tag line can check whether this line was the "Only registered"
		// message.
		prevdata=str;
		
	}
	
	/**
	 * Loads every row ordered by id and color. It then writes levels 1 to 10 as two rows each,
	 * light then dark, and leaves the cells empty where getLevel finds no row.
	 */
	void localGoster()
	{
		Veri veri=new Veri(this);
		statis=veri.getAll(null,"id,color");
		veri.close();
		
		String data=""; 
		data="<BODY  text=\"#ffffff\">"+
		"<center><img style='margin-bottom:-5px; '  src='file:///android_res/drawable/rate1.png' height=28px>"+
		"<span  style='margin-left:10px; margin-right:10px; FONT-SIZE:20px'><b>"+"GAME RESULTS"+"</b></span>";	
		data+="<img style='margin-bottom:-5px; '  src='file:///android_res/drawable/rate1.png' height=28px>";
		data+="<table style='margin-top:10px; ' cellpadding='1'>";	
		data+="<tr BGCOLOR='#f7c881' style='FONT-WEIGHT:BOLD;font-size:18px'>";	
		data+="<td width='45px' style='padding:4px'>Level</td>";			
		data+="<td width='45px' style='padding:4px'>Color</td>";
		data+="<td width='45px' style='padding:4px'>Win</td>"; 
		data+="<td width='45px' style='padding:4px'>Draw</td>";
		data+="<td width='45px' style='padding:4px'>Loss</td>";
		data+="</tr>";
		
		for(int i=1;i<11;i++)
		{
			data+="<tr  style='FONT-WEIGHT:normal;font-size:18px;'>"; 
			// Each level label carries the ELO value that Genel.getTimeOrElo returns for that
			// level.
			data+="<td valign=bottom><b>"+i+"</b><i> <span style='font-size:12px'>(ELO:"+Genel.getTimeOrElo(i,true)+")</span></i> </td>";
			Statis d=getLevel(i,Genel.LIGHT);
			data+="<td><span style='font-size:14px'>&#9898;</span></td>";
			if(d!=null)
			{
				data+="<td align=right valign=bottom>"+d.win+"</td>"; 
				// The Draw column is filled from the resign field.
				data+="<td align=right valign=bottom>"+d.resign+"</td>"; 
				data+="<td align=right valign=bottom>"+d.lost+"</td>"; 
			}
			else
			{
				data+="<td align=right valign=bottom></td>"; 
				data+="<td align=right valign=bottom></td>"; 
				data+="<td align=right valign=bottom></td>";
			}
			
			data+="</tr>";
			
			data+="<tr  style='FONT-WEIGHT:normal;font-size:18px;'>"; 
			data+="<td valign=bottom></td>";
			d=getLevel(i,Genel.DARK);
			data+="<td><span style='font-size:14px'>&#9899;</span></td>";
			if(d!=null)
			{
				data+="<td align=right valign=bottom>"+d.win+"</td>"; 
				data+="<td align=right valign=bottom>"+d.resign+"</td>"; 
				data+="<td align=right valign=bottom>"+d.lost+"</td>"; 
			}
			else
			{
				data+="<td align=right valign=bottom></td>"; 
				data+="<td align=right valign=bottom></td>"; 
				data+="<td align=right valign=bottom></td>";
			}
			data+="</tr>";
		}		
	    data+="</table>";			
	    String code ="<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /> "+
			data +"</center></BODY>";
	
		metin.loadDataWithBaseURL("myapp://app.example/", code, "text/html", "UTF-8", null);
		metin.scrollTo(0,0);
		// A transparent background lets the activity theme show behind the page.
		metin.setBackgroundColor(Color.TRANSPARENT);
	}
	
	
	/**
	 * A new bordered table starts at the first non-empty line and at every line ending in ":",
	 * with that line as its header. The line after a header becomes a bold row with a leading
	 * empty cell. Lines are HTML-encoded first, so server text is shown as text.
	 */
	void goster(ArrayList<String> str)
	{
		String html="";
		String data=""; 
		data="<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /> <HTML><BODY  text=\"#ffffff\">";	
		data+="<center>";

		if (str!=null)
		{
			boolean yilk=false; 	
			html+="<SPAN style='FONT-SIZE:16px;'><b>ONLINE CHESS STATISTICS</b></SPAN><br>";	
			for(int i = 0; i < str.size(); i++)
			{ 	
				String s=str.get(i);
				if(s.length()==0)continue;
				s=TextUtils.htmlEncode(s);
				if(s.endsWith(":")||i==0)//baslık
				{
					if (html.length()>0) html+="</table>";
					html+="<br><table style='margin-bottom:15px; border: 1px solid black;' align=center><tr><td colspan=10>"+s+"</td></tr>";
					yilk=true;
				}
				else
				{ 
					if(yilk)
					{
						html+="<tr style='FONT-WEIGHT:BOLD;font-size:12px'>";
						html+="<td></td>";
						yilk=false;
					}
					else html+="<tr  style='FONT-WEIGHT:normal;font-size:12px'>";						
					// Runs of spaces collapse to one, then each space becomes a cell boundary. For
					// example, "  5   3" becomes "5 3" and gives two cells, 5 and 3.
					html+="<td  align=right nowrap>"+s.trim().replaceAll(" +", " ").trim().replaceAll(" ", "</td><td align=right nowrap>");
					html+="</td>";
					// Rows from index 2 on get an extra trailing empty cell.
					if(i>1)html+="<td></td>";
					html+="</tr>";
				}
			} 
			html+="</table>";
		}
		
		data+=html;	
		data+="</center></body></html>";
				
		metin.loadDataWithBaseURL("myapp://app.example/",  data, "text/html", "UTF-8", null); 
		metin.scrollTo(0,0);
		metin.setBackgroundColor(Color.TRANSPARENT);	
      
	}
	
	/**
	 * Here a line without ":" starts a new table, and that line itself becomes the bold row. Lines
	 * with ":" become normal rows after being reshaped below.
	 */
	void gostera(ArrayList<String> str)
	{
		String html="";
		String data=""; 
		
		data="<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /> <HTML><BODY  text=\"#ffffff\">";	
		data+="<center>";

		if (str!=null)
		{
			boolean yilk=false; 	
			html+="<SPAN style='FONT-SIZE:16px;'><b>ONLINE CHESS STATISTICS</b></SPAN><br>";	
			
			for(int i = 0; i < str.size(); i++)
			{ 	
				String s=str.get(i);
				if(s.length()==0)continue;
				s=TextUtils.htmlEncode(s);
				if( !s.contains(":") ||i==0)//baslık
				{
				
					if (html.length()>0) html+="</table>";
					html+="<br><table style='margin-bottom:15px; border: 1px solid black;' align=center>";
					yilk=true;
				}
				if(yilk)
				{
					html+="<tr style='FONT-WEIGHT:BOLD;font-size:12px'>";
					html+="<td></td>";
					yilk=false;
				}
				else 
				{
					if(s.contains(":"))
					s=s.split(":")[0].replace(" ","_")+s.split(":", -1)[1];

					html+="<tr  style='FONT-WEIGHT:normal;font-size:12px'>";					
				}
				html+="<td  align=right nowrap>"+s.trim().replaceAll(" +", " ").trim().replaceAll(" ", "</td><td align=right nowrap>");
				html+="</td>";
				if(i>1)html+="<td></td>";
				html+="</tr>";
			} 
			html+="</table>"; 
		}
		data+=html; 	
		data+="</center></body></html>";
     
		metin.loadDataWithBaseURL("myapp://app.example/",  data, "text/html", "UTF-8", null); 
		metin.scrollTo(0,0);
		metin.setBackgroundColor(Color.TRANSPARENT);		

			
	}
	/**
	 * Shown when there is no client, no login or no running connection.
	 */
	void noConnext()
	{
		String data=""; 
		data="<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /> <HTML><BODY  text=\"#ffffff\">";	
		data+="<center>";
		data+="<br><SPAN style='FONT-SIZE:16px;'><b>You must be login !</b></SPAN><br>";
		data+="</center></body></html>";
     
		metin.loadDataWithBaseURL("myapp://app.example/",  data, "text/html", "UTF-8", null); 
		metin.scrollTo(0,0);		
	}
     
	 protected void onResume()
	 {
		 super.onResume();
	 }
	 protected void onPause()
	 {
	   super.onPause();
	 }

	   @Override
	 public void onDestroy()
	 {
		super.onDestroy();
		// Clears the reference so server lines no longer reach a destroyed activity.
		Genel.statisticx=null;
	 } 
	 
	/**
	 * Linear search that returns the first row matching the level and color, or null if there is
	 * no match or no data has been loaded.
	 */
	Statis getLevel(int level,int c)
	{
		if(statis==null)return null;
		Statis g=null;
		for(Statis s:statis)
		{
			if(s.id==level&&s.color==c)
			{
				g=s;
				break;
			}
		}
		return g;
	}
}
