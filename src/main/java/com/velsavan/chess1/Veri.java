/*
 * Keeps chess data in a SQLite database with three tables: stats holds win, resign and lost
 * counters for each id and color, oyun holds one header row per game, and oyundet holds that
 * game's move rows. The constructor opens the file through DBHelper, creates any missing table and
 * adds the pro column when it is absent. Write methods compile a new statement on each call into
 * the shared insertSQLiteStatement field. Read methods copy cursor rows into lists and return
 * null, not an empty list, when nothing matches. chgSet relies on getRec and AddPlay so that a
 * stats row exists before its UPDATE runs.
 */
package com.velsavan.chess1;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Veri {
	/**
	 * Opened in the constructor and used by every method; close() closes it, after which no other
	 * method can run.
	 */
	private SQLiteDatabase database;
    /**
     * Holds only the statement compiled most recently, because each write method replaces it.
     */
    private SQLiteStatement insertSQLiteStatement;
    private final String DATABASE_NAME = "eo_chess.db";
    /**
     * DBHelper receives this, but its onUpgrade does nothing, so schema changes come from the
     * Tbexist and Upgrade checks in the constructor.
     */
    private final int DATABASE_VERSION = 2;
    private final String TABLE_NAME = "stats";
    private final String DB_PATH = "/data/data/com.velsavan.chess1/databases/";
    /**
     * One counter row per id and color: AddPlay inserts it with zeros and chgSet adds to it.
     */
    private final String TABLE1 =  
    "CREATE TABLE stats (  \"id\" INTEGER , \"color\" INTEGER, \"win\" INTEGER, \"resign\" INTEGER, \"lost\" INTEGER)";
    private final String TABLE2 =  
    "CREATE TABLE oyun (  \"id\" INTEGER , \"eco\" TEXT, \"white\" TEXT, \"black\" TEXT, \"date\" TEXT, \"event\" TEXT, \"site\" TEXT, \"round\" TEXT, \"belo\" TEXT, \"welo\" TEXT, \"result\" TEXT)";
 
    /**
     * Move rows for the game with the same id as in oyun; delRec and delAllOyun clear both tables
     * together.
     */
    private final String TABLE3 =  
    "CREATE TABLE oyundet (  \"id\" INTEGER , \"sira\" INTEGER, \"wfr\" INTEGER, \"wto\" INTEGER, \"pro\" INTEGER )";
    	    
    
    private Context context;
    /**
     * Android's bindString throws on null, so optional values pass through here to be stored as
     * empty strings.
     */
    String IsNull(String s) {
    	if (s == null) return "";
    	else return s;
    }
     public Veri(Context context) {
    	 this.context = context;
    	 

         // The tables must be checked after the helper has opened the file, because Tbexist and
         // execSQL both use this.database.
         DBHelper openHelper = new DBHelper(this.context,DATABASE_NAME,null,DATABASE_VERSION);
         this.database = openHelper.getWritableDatabase();
         if (!Tbexist("stats")) database.execSQL(TABLE1);
         if (!Tbexist("oyun")) database.execSQL(TABLE2);
         if (!Tbexist("oyundet")) database.execSQL(TABLE3);
         // The dotted name makes Tbexist look for the pro column, so older oyundet tables that
         // lack it get it added.
         if (!Tbexist("oyundet.pro")) Upgrade();
         
     }
     /**
      * white, black, date, site and result go straight to bindString, so none may be null; only
      * belo and welo are mapped through IsNull.
      */
     public void AddOyun(int id,String white,String black,String date,String site,String result,String belo,String welo) {
          String sql = "INSERT INTO oyun (id,white,black,date,site,result,belo,welo) VALUES(?,?,?,?,?,?,?,?)";
          this.insertSQLiteStatement = this.database.compileStatement(sql);
          this.insertSQLiteStatement.clearBindings();

          this.insertSQLiteStatement.bindLong(1, id);

          this.insertSQLiteStatement.bindString(2, white);
          this.insertSQLiteStatement.bindString(3, black);
          // Removes every '?' from the date, so a date made only of '?' and dots is stored as dots
          // alone.
          this.insertSQLiteStatement.bindString(4, date.replace("?",""));
          this.insertSQLiteStatement.bindString(5, site);
          this.insertSQLiteStatement.bindString(6, result);
          this.insertSQLiteStatement.bindString(7, IsNull(belo));
          this.insertSQLiteStatement.bindString(8, IsNull(welo));

          this.insertSQLiteStatement.executeInsert();
         
     }
     
     public void AddOyunDet(int id,int sq,int wfr,int wto,int pro) {
          String sql = "INSERT INTO oyundet (id,sira,wfr,wto,pro) VALUES(?,?,?,?,?)";
          this.insertSQLiteStatement = this.database.compileStatement(sql);
          this.insertSQLiteStatement.clearBindings();

          this.insertSQLiteStatement.bindLong(1, id);
          this.insertSQLiteStatement.bindLong(2, sq);
          this.insertSQLiteStatement.bindLong(3, wfr);
          this.insertSQLiteStatement.bindLong(4, wto);
          this.insertSQLiteStatement.bindLong(5, pro);
          

          this.insertSQLiteStatement.executeInsert();
         
     }
     
      /**
       * Inserts a fresh stats row with all three counters at zero.
       */
      public void AddPlay(int id, int color) {
          String sql = "INSERT INTO stats (id,color,win,resign,lost) VALUES(?,?,?,?,?)";
          this.insertSQLiteStatement = this.database.compileStatement(sql);
          this.insertSQLiteStatement.clearBindings();

          this.insertSQLiteStatement.bindLong(1, id);
          this.insertSQLiteStatement.bindLong(2, color);

          this.insertSQLiteStatement.bindLong(3, 0);
          this.insertSQLiteStatement.bindLong(4, 0);
          this.insertSQLiteStatement.bindLong(5, 0);  
          
          this.insertSQLiteStatement.executeInsert();

    }
     
     public void deleteDb() {
    	 context.deleteDatabase(DATABASE_NAME);
  
     }
     /**
      * Runs any statement and ignores its errors, so a failure is silent to the caller.
      */
     public void ExecSql(String sql) {
    	 try {
    	 database.execSQL(sql);
    	 } catch(Exception ex) {}
     }

     /**
      * Example: result == Genel.WHITEWIN with color == Genel.LIGHT gives win = 1; any other color
      * gives lost = 1. Any result above 3 also adds one to resign, on top of those counters.
      */
     public void chgSet(int id,int color,int result) {
    	 
    	String Update;
    	Statis s = getRec(id,color);
    	// Makes sure the row exists, or the UPDATE below would match nothing and the result would
    	// be lost.
    	if (s == null) AddPlay(id,color);    	

    		int win = 0,resign = 0,lost = 0;
    		if (result == Genel.WHITEWIN) if (color == Genel.LIGHT) win = 1; else lost = 1;
    		if (result == Genel.BLACKWIN) if (color == Genel.LIGHT) lost = 1; else win = 1;
    		if (result >  3) resign = 1;
    		Update = " UPDATE stats SET win = win + " + win + ",";
    		Update += "resign = resign + " + resign + ",";
    		Update +=  "lost = lost + " + lost; 
    		// id and color are ints, so they are joined into the SQL text directly; only the
    		// matching row is changed.
    		Update += " where id = " + id + " and color = " + color;
    		SQLiteStatement stat = database.compileStatement(Update);

    		stat.execute();
     } // end chgSet
     
    
         /**
          * Builds one display line per game. With welo empty, row (3, A, B, S, D, R) becomes "3-)
          * A / B (S D) R "; with welo set it becomes "3-) A/B [R] D".
          */
         public ArrayList<String> getOyuns() {
  		Cursor cursor = null;
  		ArrayList<String> values = new ArrayList<String>();

  		String q = "select id,white,black,site,date,result,belo,welo from oyun ";
  		cursor  = database.rawQuery(q,null);
  		if (cursor.moveToFirst()) {
  		do {
  			String str;
  			if ((cursor.getString(7) == null) || (cursor.getString(7).length() <= 0)) {
  			str = cursor.getString(0) + "-) ";
  			str += cursor.getString(1) + " / ";
  			str += cursor.getString(2) + " (";
  			str += cursor.getString(3) + " ";
  			str += cursor.getString(4) + ") ";
  			str += cursor.getString(5) + " ";
  			}
  			else {
  				str = cursor.getString(0) + "-) ";
  				str += cursor.getString(1) + "/";
  				str += cursor.getString(2) + " [";
  				str += cursor.getString(5) + "] ";
  				str += cursor.getString(4);;
  				
  			} // end else if
  			
  			
  			values.add(str);	
  		   }
  		while (cursor.moveToNext());
  		}
  		else values = null;
  		// The cursor is closed on both paths; callers must handle a null list when the table is
  		// empty.
  		if ((cursor != null) && (!cursor.isClosed())) cursor.close();
  		 return values;
  	} // end method read all	
         
         
         /**
          * Same query as getOyuns, but split into three columns: the id, the players with site and
          * date, and the result on its own.
          */
         public ArrayList<RowData> getOyunsA() {
    	  		Cursor cursor = null;
    	  		ArrayList<RowData> values = new ArrayList<RowData>();

    	  		String q = "select id,white,black,site,date,result,belo,welo from oyun ";
    	  		cursor  = database.rawQuery(q,null);
    	  		if (cursor.moveToFirst()) {
    	  		do {
    	  			String col2;
    	  			if ((cursor.getString(7) == null) || (cursor.getString(7).length() <= 0)) {
    	  			col2  = cursor.getString(1) + " / ";
    	  			col2 += cursor.getString(2) + " (";
    	  			col2 += cursor.getString(3) + " ";
    	  			col2 += cursor.getString(4) + ") ";
    	  			}
    	  			else {
    	  				col2 = cursor.getString(1) + "/";
    	  				col2 += cursor.getString(2) + " ";
    	  				col2 += cursor.getString(4);;
    	  				
    	  			} // end else if
    	  			
    	  			RowData rowData = new RowData();
    	  			rowData.col1 = cursor.getString(0);
    	  			rowData.col2 = col2;
    	  			rowData.col3 = cursor.getString(5);
    	  			values.add(rowData);	
    	  		   }
    	  		while (cursor.moveToNext());
    	  		}
    	  		else values = null;
    	  		if ((cursor != null) && (!cursor.isClosed())) cursor.close();
    	  		 return values;
    	  	} // end method read all		
         
         /**
          * Returns seven strings in this fixed order (white, black, site, date, result, belo,
          * welo) without the id, or null when no game has that id.
          */
         public ArrayList<String> getOyun(int id) {
     		Cursor cursor = null;
     		ArrayList<String> values = new ArrayList<String>();
    		String q = "select id,white,black,site,date,result,belo,welo from oyun where id = " + id ; 
     		cursor  = database.rawQuery(q,null);
     		if (cursor.moveToFirst()) {
     			values.add(cursor.getString(1)); // white
     			values.add(cursor.getString(2)); // black
     			values.add(cursor.getString(3)); // site
     			values.add(cursor.getString(4)); // date
     			values.add(cursor.getString(5)); // result
     			values.add(cursor.getString(6)); // belo
     			values.add(cursor.getString(7)); // welo
     			
     		}
     		else values = null;
     		if ((cursor != null) && (!cursor.isClosed())) cursor.close();
     		 return values;
     	} // end method read all	         
         /**
          * where and odr are joined into the SQL as they are: where "color = 1" with odr "win
          * desc" gives "select id,color,win,resign,lost from stats WHERE color = 1 ORDER BY win
          * desc".
          */
         public ArrayList<Statis> getAll(String where,String odr) {
    		Cursor cursor = null;
    		ArrayList<Statis> values = new ArrayList<Statis>();
    		String q;
    		q = "";
    		if (where != null) q = " WHERE " + where;
    		if (odr   != null) q += " ORDER BY " + odr;
    		
    		
    		q = "select id,color,win,resign,lost from " + TABLE_NAME + q;

    		
    		
    		cursor  = database.rawQuery(q,null);
    		
    		if (cursor.moveToFirst()) {
    		do {
    			Statis s = new Statis();
    			s.id = cursor.getInt(0);
    			s.color = cursor.getInt(1);
    			s.win = cursor.getInt(2);
    			s.resign = cursor.getInt(3);
    			s.lost = cursor.getInt(4);
    			values.add(s);
    		}
    		while (cursor.moveToNext());
    		}
    		else values = null;
    		 if ((cursor != null) && (!cursor.isClosed())) cursor.close();
    		 return values;
    	} // end method read all
 
    /**
     * Clears headers and then moves, so no move rows are left without a header.
     */
    public void delAllOyun() {
         String sql = "DELETE FROM oyun";

         this.insertSQLiteStatement = this.database.compileStatement(sql);
         this.insertSQLiteStatement.executeInsert();   
         sql = "DELETE FROM oyundet";

         this.insertSQLiteStatement = this.database.compileStatement(sql);
         this.insertSQLiteStatement.executeInsert();   
    	
    }     
    public void delAll() {
        String sql = "DELETE FROM " + TABLE_NAME;

        this.insertSQLiteStatement = this.database.compileStatement(sql);
        this.insertSQLiteStatement.executeInsert();
     
    	
    }
    /**
     * Deletes one game's header and its moves; any error is ignored, so a failed second delete can
     * leave the header deleted but the moves kept.
     */
    public void delRec(int id) {
        try {
        String sql = "DELETE FROM oyun Where id = " + id;
        this.insertSQLiteStatement = this.database.compileStatement(sql);
        this.insertSQLiteStatement.executeInsert();
        
        sql = "DELETE FROM oyundet Where id = " + id;
        this.insertSQLiteStatement = this.database.compileStatement(sql);
        this.insertSQLiteStatement.executeInsert();
     
        } catch(Exception ex) {}
			
    } // end delrec    
    
    
    public void close() {
    	database.close();
    }
 
    /**
     * Returns null when no row matches id and color; chgSet uses that to decide whether to insert
     * first.
     */
    public Statis getRec(int id,int color) {
    	
    	Statis s = new Statis();
    	// The five column names are passed as a single string, which the query builder places into
    	// the SELECT list as written.
    	Cursor cursor = database.query(TABLE_NAME, new String[] {" id,color,win,resign,lost"}, "id = "+ id + " and color = " + color, null, null, null, null);
    	
    	if(cursor.moveToFirst()) {
    	s.id = cursor.getInt(0);
    	s.color = cursor.getInt(1);
    	s.win = cursor.getInt(2);
    	s.resign = cursor.getInt(3);
    	s.lost = cursor.getInt(4);
    	}
    	else s = null;
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			}
		return s;
    }
    
    // "table" checks for a table, "table.column" for a column in that table
    boolean Tbexist(String Name)
    {
        int count=0;
    	String query;
        boolean result = false;
    	try {
            if (Name.contains("."))
            {
            	// "oyundet.pro" splits into "oyundet" and "pro"; the LIKE patterns then find the
            	// column in the stored CREATE text whether its name is quoted, as in TABLE3, or
            	// not.
            	String vars[] = Name.split("\\.");
            	query = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='" + vars[0] + "' and  ( sql like '%\"" + vars[1] + "\" %'  or sql like '%" + vars[1] + " %' ) ";
            }
            else query = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='" + Name + "'";

            Cursor mCursor = database.rawQuery(query,null);
            if (mCursor.moveToFirst()) {
            	count = mCursor.getInt(0);
            }
            
            if ((mCursor != null) && (!mCursor.isClosed())) mCursor.close();
            
            // Any error leaves result false, which makes the constructor run CREATE or Upgrade.
            if (count != 0) result = true;
    	} catch(Exception ex) {}
    	return result;
    }
    
    /**
     * Errors are ignored, so calling it when the column already exists does no harm.
     */
    void Upgrade() {
    	try {
    		database.execSQL("ALTER TABLE oyundet ADD COLUMN pro INTEGER");
    	} catch(Exception ex) {}
    	
    } // end methot Upgrade()
    
    /**
     * Makes sure the database file has its tables the first time it is opened for writing.
     */
    public class DBHelper extends SQLiteOpenHelper {
    	Context context;
    	File dbFile;
    	String dbName;
        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
           super(context, name, factory, version);
           this.context = context;
           this.dbName = name;
           this.dbFile = context.getDatabasePath(name);
        } 
        
        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
        		// onCreate is empty, so when the file is missing the three tables are created
        		// here, before the constructor's own checks.
        		if (!this.dbFile.exists()) {
        			SQLiteDatabase db = super.getWritableDatabase();
        			db.execSQL(TABLE1);
        			db.execSQL(TABLE2);
        			db.execSQL(TABLE3);
        			
        			// The first handle is closed, and the final super call opens the database
        			// again for the caller.
        			db.close();
        		}
    
        		return super.getWritableDatabase();
        }
        
        @Override
        public synchronized SQLiteDatabase getReadableDatabase() {
               // When the file is missing, super creates it, and then the asset "databases/" +
               // dbName is copied over that path.
               if (!this.dbFile.exists()) { 
                  SQLiteDatabase db = super.getReadableDatabase();
                  copyDataBase(db.getPath());
               }
           
           return super.getReadableDatabase();
        }
         
        
        private void copyDataBase(String dbPath) {
            try {

                InputStream assestDB = context.getAssets().open("databases/" + dbName);
                OutputStream appDB = new FileOutputStream(dbPath, false);

                byte[] buffer = new byte[1024];
                int length;

                // Copies 1024-byte blocks until read returns -1 at the end of the asset.
                while ((length = assestDB.read(buffer)) > 0) {
                    appDB.write(buffer, 0, length);
                }

                appDB.flush();
                appDB.close();
                assestDB.close();

            } catch (IOException e) {

                e.printStackTrace();

            }
        } // end method copyDatabase

        /**
         * Left empty because table creation happens in getWritableDatabase and in the Veri
         * constructor.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
           
        } // end methor onCreate

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       }
      } // end class DbHelper
    
    
	
}
