/*
 * Caches events in activity_table, where isMine separates the user's own events from general
 * listings (isMine = 0). Own events are further split by my_event_status, and listings carry the
 * collect flag. saveMyEvents writes rows keyed by (tid, isMine). The query methods each select a
 * subset and hand the cursor to readEvents, which builds Event objects, closes the cursor and
 * records the last tid read in lastEventTid. The isCollect column travels through Event's
 * currentMembers field in both directions.
 */
package cn.zaldanix.hd.support.database.manage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.support.database.BaseManager;
import cn.zaldanix.hd.support.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class EventManager extends BaseManager {
  /**
   * Holds the tid of the last row read by any query through readEvents. It starts at
   * Long.MAX_VALUE and stays unchanged when a query returns no rows. Because getMyEvents sorts by
   * start_time descending, after that call it holds the tid of the earliest-starting event.
   */
  public static long lastEventTid = Long.MAX_VALUE;

  public static List<Event> getMyEvents(Event.MY_EVENT_STATUT status) {
    // Returns own events with the given status, latest start first. The status text is placed
    // inside quotes in the SQL.
    String sql = "select * from activity_table where isMine = 1 and my_event_status = '" + status.toString()
        + "' order by start_time desc";
    SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    Cursor c = db.rawQuery(sql, null);
    return readEvents(c);
  }

  public static List<Event> getEventsByNature(String nature) {
    String sql = "select * from activity_table where isMine = 0";
    String[] args = null;
    // A null or empty nature returns every listing; otherwise the nature is bound as a parameter.
    // No ordering is applied.
    if (!TextUtils.isEmpty(nature)) {
      sql = "select * from activity_table where isMine = 0 and nature = ?";
      args = new String[] {
        nature
      };
    }
    Log.d("", "sql=" + sql);
    SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    Cursor c = db.rawQuery(sql, args);
    return readEvents(c);
  }

  public static void toggleCollect(Event event) {
    ContentValues v = new ContentValues();
    // Here currentMembers holds the stored isCollect value, so 0 becomes 1 and any other value
    // becomes 0. Every row with this tid gets the new flag, whether it is an own event or a
    // listing.
    v.put("isCollect", (event.getCurrentMembers() == 0) ? 1:0);
    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
    String whereClause = "tid=@1";
    String[] whereArgs = new String[] {
      Long.toString(
          event.getTid()
          )
    };
    db.update(TABLE_NAME, v, whereClause, whereArgs);
  }

  public static void saveMyEvents(List<Event> myEvents, Event.MY_EVENT_STATUT status) {
    if (myEvents != null) {
      for (int i = 0; i < myEvents.size(); ++i) {
        Event data = myEvents.get(i);
        ContentValues v = new ContentValues();
        v.put("tid", data.getTid());
        v.put("title", data.getTitle());
        v.put("start_time", data.getStartTime());
        v.put("end_time", data.getEndTime());
        v.put("napplied", data.getAppliedCount());
        v.put("remain_num", data.getRemainNum());
        v.put("eventstatus", data.getEventStatus());
        v.put("isMine", data.getIsMine());
        // Uses the same mapping as readEvents: currentMembers is written into isCollect.
        v.put("isCollect", data.getCurrentMembers());
        v.put("my_event_status", status.toString());
        v.put("cost", data.getCost());
        v.put("leader_name", data.getLeaderName());
        v.put("image_url", data.getImageUrl());
        v.put("level", data.getLevel());
        v.put("nature", data.getNature());
        v.put("saved_date", System.currentTimeMillis());

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // The existence check decides between insert and replace. Under the unique (tid, isMine)
        // index, replace deletes the old row and inserts a new one. The row therefore gets a new
        // id, and any column not put here, such as expiration or applynumber, becomes null.
        Cursor c = db
            .rawQuery(
                "select * from activity_table where tid =@1 and isMine = @2",
                new String[] {
                        Long.toString(data.getTid()),
                        Integer.toString(data.getIsMine())
                }
                );
        int count = c.getCount();
        boolean isExist = count > 0;
        c.close();
        if (isExist) {
          db.replace(
              TABLE_NAME,
              null,
              v);
        } else {
          db.insert(TABLE_NAME, null, v);
        }
      }

    }
  }

  public static boolean isCollected(long tid) {
    // Checks only the listing row (isMine = 0). No such row gives false, and any nonzero flag
    // gives true.
    String sql = "select isCollect from activity_table where tid = " + tid + " and isMine = 0";
    Log.d("sql", sql);
    boolean result = false;
    SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    Cursor c = db.rawQuery(sql, null);
    if (c.moveToNext()) {
      if (c.getInt(0) != 0) {
        result = true;
      }
    }
    if (c != null && !c.isClosed()) {
      c.close();
    }
    return result;
  }

  public static List<Event> getCollectedEvents() {
    String sql = "select * from activity_table where isCollect = 1 and isMine = 0 order by start_time desc";
    SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    Cursor c = db.rawQuery(sql, null);
    return readEvents(c);
  }

  public static boolean deleteMyEvents(Event.MY_EVENT_STATUT status) {
    String whereClause = "isMine = 1 and my_event_status='" + status.toString() + "'";
    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
    int affectedRows = db.delete(TABLE_NAME, whereClause, null);
    return affectedRows > 0;
  }

  public static boolean deleteCachedEvents() {
    // Removes every listing row. The collect flags live on these rows, so they go too, and
    // getCollectedEvents returns nothing until listings are saved again.
    String whereClause = "isMine = 0";
    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
    int affectedRows = db.delete(TABLE_NAME, whereClause, null);
    return affectedRows > 0;
  }

  /**
   * Takes ownership of the cursor and closes it. saved_date, expiration and applynumber are not
   * read into the Event.
   */
  private static List<Event> readEvents(Cursor c) {
    List<Event> list = new ArrayList<Event>();
    while (c.moveToNext()) {
      Event data = new Event();
      data.setId(c.getLong(c.getColumnIndex("id")));
      data.setTid(c.getLong(c.getColumnIndex("tid")));
      data.setStartTime(c.getLong(c.getColumnIndex("start_time")));
      data.setEndTime(c.getLong(c.getColumnIndex("end_time")));
      data.setAppliedCount(c.getInt(c.getColumnIndex("napplied")));
      data.setRemainNum(c.getInt(c.getColumnIndex("remain_num")));
      data.setEventStatus(c.getString(c.getColumnIndex("eventstatus")));
      data.setTitle(c.getString(c.getColumnIndex("title")));
      data.setIsMine(c.getInt(c.getColumnIndex("isMine")));
      data.setCurrentMembers(c.getInt(c.getColumnIndex("isCollect")));
      data.setMyEventStatus(c.getString(c.getColumnIndex("my_event_status")));
      data.setLeaderName(c.getString(c.getColumnIndex("leader_name")));
      data.setLevel(c.getString(c.getColumnIndex("level")));
      data.setImageUrl(c.getString(c.getColumnIndex("image_url")));
      data.setNature(c.getString(c.getColumnIndex("nature")));
      data.setCost(c.getString(c.getColumnIndex("cost")));
      lastEventTid = data.getTid();
      list.add(data);
    }
    c.close();
    return list;
  }
  

  private final static String TABLE_NAME = "activity_table";
}
