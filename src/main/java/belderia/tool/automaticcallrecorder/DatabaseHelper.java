/*
 * Manages the SQLite database that stores call recordings in callrecord and important contacts in
 * impcalltable. Each method stores a fresh handle in the shared database field. The query methods
 * also store their result in the shared cursor field and return it, and callers read and close
 * that cursor. In callrecord, call_type 1 selects the outgoing list and 2 the incoming list, and
 * impcall "1" marks a record as important.
 */
package belderia.tool.automaticcallrecorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    Context		context;
    SQLiteDatabase database;
    Cursor 		cursor;
    
    // Constructor
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The name, factory and version arguments are ignored, so the database is always
        // AutoRecorder at version 1.
        super(context, "AutoRecorder", null, 1);
        this.context=context;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// The column order fixes the indexes callers read by position: 0 id, 1 name, 2 number, 3
    	// impcall, 4 call_type, 5 link, 6 date.
    	String createCallRecordTable = "create table callrecord(id integer primary key autoincrement,name text,number text,impcall text,call_type text,link text,date text)";
    	db.execSQL(createCallRecordTable);
        
      // Both personname and mobilenumber are UNIQUE, so adding a second contact with the same name
      // or the same number is rejected.
      String createImportantCallTable = "create table impcalltable(rowid integer primary key autoincrement," +
                                                 "personname text UNIQUE," +
                                                 "mobilenumber text UNIQUE)";

      db.execSQL(createImportantCallTable);

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only callrecord is dropped before onCreate runs, so stored call records are lost on any
        // version change.
        db.execSQL("DROP TABLE IF EXISTS callrecord");
        onCreate(db);
    }
    
    public void deleteCallRecord(String id)
    {
    	// After getWritableDatabase has opened the database, getReadableDatabase returns that same
    	// open handle, so the write below goes through it.
    	database=this.getWritableDatabase();
        database=this.getReadableDatabase();
        // The id is bound as an argument, and an id with no matching row deletes nothing.
        database.delete("callrecord", "id=?", new String[]{id});
    }
  
    public void insertCallRecord(String name,String number,String impcall,String call_type,String link,String date)
    {
    	// Any exception is swallowed, and the -1 that insert returns on failure is ignored, so a
    	// failed insert is silent.
    	try
    	{
    		database=this.getWritableDatabase();
            database=this.getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", name);
            contentValues.put("number", number);
            contentValues.put("impcall", impcall);
            contentValues.put("call_type", call_type);
            contentValues.put("link", link);
            contentValues.put("date", date);
            database.insert("callrecord", null, contentValues);
            
    	}
    	catch(Exception e) {}
    }
    
   
	public Cursor getIncomingCallRecords() 
	{
		try
		{
			database=this.getWritableDatabase();
	        database=this.getReadableDatabase();
			// Rows come back newest first by id. If the query throws, the method returns whatever
			// the cursor field held before, which is null or a cursor from an earlier call.
			cursor=database.rawQuery("select * from callrecord where call_type =2 ORDER BY id DESC", null);
		}
		catch(Exception e) {}
		return cursor;
		 
	}
	
	public Cursor getOutgoingCallRecords() 
	{
		try
		{
			database=this.getWritableDatabase();
	        database=this.getReadableDatabase();
			// This uses the same pattern as the incoming query, filtered on call_type 1.
			cursor=database.rawQuery("select * from callrecord where call_type =1 ORDER BY id DESC", null);
		}
		catch(Exception e) {}
		return cursor;
		 
	}
	
	public Cursor getImportantCallRecords() 
	{
		try
		{
			database=this.getWritableDatabase();
	        database=this.getReadableDatabase();
			// impcall is a text column, so the integer 1 in the query is compared as text and
			// matches the "1" that markAsImportant writes.
			cursor=database.rawQuery("select * from callrecord where impcall =1 ORDER BY id DESC", null);
		}
		catch(Exception e) {}
		return cursor;
		 
	}
	
	public void markAsImportant(String id) 
	{
        database=this.getWritableDatabase();
        database=this.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        // The value is stored as the string "1", which is the value the important-records query
        // looks for.
        contentValues.put("impcall", "1");
        database.update("callrecord", contentValues, "id=?", new String[]{id});
		 
	}

    
    public Cursor getCallRecords() 
    {
    	try
    	{
    		database=this.getWritableDatabase();
            database=this.getReadableDatabase();
            // Returns all columns of every record, newest first.
            cursor=database.query("callrecord", null, null, null, null, null,"id DESC");
    	}
    	catch(Exception e) {database.close();}
    	return cursor;
    	 
     }
    public void deleteAllCallRecords() 
    {
    	database=this.getWritableDatabase();
        database=this.getReadableDatabase();
        // Removes every call record. Because the table uses AUTOINCREMENT, new ids keep counting
        // up from the highest id used so far.
        database.delete("callrecord", null, null);
        
     }

     long addImportantCall (String personName, String mobileNumber)
     {
       database = this.getWritableDatabase();
       ContentValues values = new ContentValues();
       values.put ("personname", personName);
       values.put ("mobilenumber", mobileNumber);

       // Returns the new rowid, or -1 if the insert fails, for example when the name or number is
       // already stored.
       return database.insert ("impcalltable", null, values);
     }
     // End Method addImportantCall ()

     // This method removes the particular important call 
     // from the important calls table. It removes according 
     // to the rowid.

      void removeImportantCall (String rowId)
     {
       database = this.getWritableDatabase();
       database = this.getReadableDatabase();

       // Deletes the contact whose rowid matches, and does nothing if none matches.
       database.delete ("impcalltable", "rowid=?", new String[]{rowId});
     }
     // End Method removeImportantCall ()

     // This method returns the important calls cursor 
     // with all the columns

     Cursor getImportantCalls ()
     {
       try
       {
         database = this.getReadableDatabase();
       }

       catch (Exception e)
       {
         database.close();
       }

       // The query runs outside the try, so a failure here reaches the caller. Contacts come back
       // newest first by rowid.
       return database.query ("impcalltable", null, null, null, null, null, "rowid DESC");
     }
     // End Method getImportantCalls ()

     @Override
     public void close()
     {
       // Closes only the handle stored by the most recent method call.
       database.close();
     }

}
