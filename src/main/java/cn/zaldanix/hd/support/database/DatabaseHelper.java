/*
 * Holds the one SQLite helper for the event.db file. getInstance builds it lazily from the global
 * context, and every manager class reaches the database through it. onCreate lays down the
 * activity, message list, message view, chat room and push tag tables with their indexes.
 * onUpgrade brings a version-1 file up to version 2. deleteDatabaseFile lets BaseManager remove
 * the file so that the next open recreates it.
 */
package cn.zaldanix.hd.support.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.zaldanix.hd.GlobalContext;

public class DatabaseHelper extends SQLiteOpenHelper {
  /**
   * The single helper shared by every caller. It is created on first use and never replaced, even
   * after deleteDatabaseFile removes the file.
   */
  private static DatabaseHelper instance = null;

  /**
   * Returns a bare file name rather than a path, so SQLiteOpenHelper keeps the file in the app's
   * default database directory.
   */
  private static String databasePath() {
    return DATABASE_NAME;
  }

  /**
   * Synchronized so that two threads calling it for the first time cannot build two helpers over
   * the same file.
   */
  public static synchronized DatabaseHelper getInstance() {
    if (instance == null) {
      instance = new DatabaseHelper(GlobalContext.getInstance());
    }
    return instance;
  }

  public static void deleteDatabaseFile() {
    // Deletes the file by the same name the helper opens. BaseManager opens the database right
    // after, so onCreate builds the tables again.
    GlobalContext.getInstance().deleteDatabase(DATABASE_NAME);
  }

  private DatabaseHelper(Context context) {
    super(context, databasePath(), null, Version);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Runs only for a file with no schema yet, so it must hold the full current layout. That
    // includes the chatroom title column and push_tag_table, which onUpgrade adds for version-1
    // files.
    String sql = "CREATE TABLE IF NOT EXISTS activity_table" +
        " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
        "tid INTEGER NOT NULL," +
        "title TEXT NOT NULL," +
        "start_time TIMESTAMP," +
        "end_time TIMESTAMP," +
        "expiration INTEGER, " +
        "napplied INTEGER, " +
        "remain_num INTEGER, " +
        "applynumber INTEGER, " +
        "cost TEXT, " +
        "leader_name TEXT, " +
        "nature TEXT, " +
        "image_url TEXT, " +
        "level TEXT, " +
        "isMine INTEGER, " +
        "isCollect INTEGER, " +
        "my_event_status TEXT, " +
        "saved_date TIMESTAMP , " +
        "eventstatus TEXT  );";
    db.execSQL(sql);
    // Allows one row per (tid, isMine) pair, so an event can be stored once as the user's own and
    // once as a cached listing. EventManager's replace overwrites rows on this key.
    sql = "CREATE UNIQUE INDEX feelist_table_idx ON activity_table(tid,isMine);";
    db.execSQL(sql);
    sql = "CREATE TABLE IF NOT EXISTS messagelist_table" +
        " (plid INTEGER PRIMARY KEY NOT NULL," +
        "uid INTEGER NOT NULL," +
        "isnew INTEGER," +
        "pmnum INTEGER," +
        "lastupdate DATE ," +
        "lastdateline DATE," +
        "authorid INTEGER ," +
        "subject TEXT," +
        "dateline DATE ," +
        "touid INTEGER ," +
        "founddateline DATE ," +
        "pmid INTEGER ," +
        "lastauthorid INTEGER ," +
        "lastauthor INTEGER ," +
        "msgfromid INTEGER ," +
        "msgfrom TEXT ," +
        "message TEXT ," +
        "msgtoid INTEGER ," +
        "tousername TEXT );";
    db.execSQL(sql);
    sql = "CREATE UNIQUE INDEX messagelist_table_idx ON messagelist_table(plid);";
    db.execSQL(sql);
    sql = "CREATE TABLE IF NOT EXISTS messageview_table" +
        " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
        "plid INTEGER  ," +
        "authorid INTEGER ," +
        "PMTYPE TEXT," +
        "author TEXT ," +
        "subject TEXT," +
        "members INTEGER ," +
        "dateline DATE ," +
        "pmid INTEGER ," +
        "message TEXT ," +
        "touid INTEGER ," +
        "founder_uid INTEGER ," +
        "founddateline DATE ," +
        "msgfromid INTEGER ," +
        "msgfrom TEXT ," +
        "send_stat INTEGER ," +
        "msgtoid INTEGER );";
    db.execSQL(sql);
    sql = "CREATE UNIQUE INDEX messageview_table_idx ON messageview_table(id);";
    db.execSQL(sql);
    sql = "CREATE TABLE IF NOT EXISTS chatroom_table" +
        " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
        "pk INTEGER," +
        "uid INTEGER," +
        "tid INTEGER," +
        "title TEXT ," +
        "user_name TEXT ," +
        "timestamp TIMESTAMP, " +
        "status INTEGER," +
        "msg TEXT, " +
        "lat TEXT, " +
        "lng TEXT  );";
    db.execSQL(sql);
    sql = "CREATE UNIQUE INDEX chatroom_table_idx ON chatroom_table(id);";
    db.execSQL(sql);
    sql = "CREATE TABLE IF NOT EXISTS push_tag_table" +
        " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
        "state INTEGER DEFAULT 1," +
        "tag TEXT );";
    db.execSQL(sql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int olderVersion, int newerVersion) {
    // Only an old version of 1 changes anything. Case 1 falls through into default, which does
    // nothing.
    switch (olderVersion) {
      case 1:
        db.execSQL("ALTER TABLE chatroom_table ADD COLUMN title TEXT;");
        // IF NOT EXISTS keeps this step harmless when the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS push_tag_table" +
            " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "state INTEGER DEFAULT 1," +
            "tag TEXT );");
        Log.d("", "onupgrade");

      default:
        break;
    }
  }

  /**
   * Stored in the file. Opening a file that holds a lower number runs onUpgrade with that number
   * as olderVersion.
   */
  private static final int Version = 2;
  private static final String DATABASE_NAME = "event.db";
}
