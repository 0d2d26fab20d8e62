/*
 * Wipes the database file, then reopens it so the tables are recreated empty.
 */
package cn.zaldanix.hd.support.database;

public class BaseManager {
  public static void resetDatabase() {
    DatabaseHelper.deleteDatabaseFile();
    DatabaseHelper.getInstance().getWritableDatabase().close();
  }
}
