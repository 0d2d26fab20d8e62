/*
 * Reads and writes chat room messages in chatroom_table through the shared DatabaseHelper. Each
 * message is one row with a local autoincrement id and a separate pk. insertNewChatRooms skips any
 * message whose pk is already stored, and getMaxPk reports the highest nonzero pk from other users
 * in a room. getChatRoomPage pages through one room newest-first, and getLatestMessageList turns
 * the newest message of each room into a MessageListBean. Updates and deletes find rows by the
 * local id, so a bean must carry the id read back from the table.
 */
package cn.zaldanix.hd.support.database.manage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.zaldanix.hd.model.ChatRoomBean;
import cn.zaldanix.hd.model.MessageListBean;
import cn.zaldanix.hd.support.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatroomManager {

  /**
   * Finds the largest pk in room tid, ignoring pk 0 and the current user's rows. For example, pks
   * 0, 5 and 9, where 9 belongs to the current user, give 5. The aggregate yields one row, so the
   * loop sets maxPk once.
   */
  public static long getMaxPk(long tid, long currentUid) {
    long maxPk = 0;
    String sql =
        "select max(pk) max from chatroom_table where tid = " + tid + " and pk != 0  and uid != "
            + currentUid;
    SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    Cursor c = db.rawQuery(sql, null);
    while (c.moveToNext()) {
      long pk = c.getLong(0);
      maxPk = pk;

    }
    if (!c.isClosed()) {
      c.close();
    }
    return maxPk;
  }

  /**
   * Stores the bean's own status and returns the new row id, or -1 when SQLiteDatabase.insert
   * fails.
   */
  public static long insertChatRoom(ChatRoomBean data) {
    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
    ContentValues v = new ContentValues();
    v.put("pk", data.getPk());
    v.put("uid", data.getUid());
    v.put("tid", data.getTid());
    v.put("title", data.getTitle());
    v.put("user_name", data.getUserName());
    v.put("timestamp", data.getTimestamp());
    v.put("msg", data.getMsg());
    v.put("lat", data.getLat());
    v.put("lng", data.getLng());
    v.put("status", data.getStatus());
    return db.insert(TABLE_NAME, null, v);
  }

  /**
   * 获取最新的消息
   */
  public static List<MessageListBean> getLatestMessageList() {
    List<MessageListBean> list = new ArrayList<MessageListBean>();
    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
    // For each room with a nonzero tid, the inner query picks the latest timestamp, and SQLite
    // takes the bare title from the row that holds that max. The left join then fetches that row's
    // sender and text. The outer group by keeps one row per room when two messages share the same
    // latest timestamp.
    String sql = "select t1.*, t2.title, t2.user_name, t2.msg " +
        "from (select ct1.tid, ct1.title, max(ct1.timestamp) timestamp from chatroom_table ct1 where ct1.tid  != 0 group by ct1.tid  ) as t1 " +
        "left join chatroom_table t2 on(t1.tid = t2.tid and t1.timestamp = t2.timestamp) group by t1.tid";
    
    Cursor c = db.rawQuery(sql, null);
    while (c.moveToNext()) {
      MessageListBean data = new MessageListBean();
      // Room entries are always shown as read. The room tid goes into groupId and the room title
      // into msgFrom.
      data.markRead();
      data.setMessage(c.getString(c.getColumnIndex("msg")));
      // Integer division by 1000, so a stored 123456 becomes a dateline of 123.
      data.setDateline(c.getLong(c.getColumnIndex("timestamp")) / 1000L);
      data.setToUsername(c.getString(c.getColumnIndex("user_name")));
      data.setMsgFrom(c.getString(c.getColumnIndex("title")));
      data.setGroupId(c.getLong(c.getColumnIndex("tid")));
      list.add(data);
    }
    if (!c.isClosed()) {
      c.close();
    }
    return list;
  }

  public static List<ChatRoomBean> getChatRoomPage(long tid, int pageIndex, int pageSize) {
    // pageIndex starts at 1: page 3 with size 20 gives "limit 40, 20". Rows with status 2 are left
    // out, and the newest timestamp comes first.
    String sql = "select * from chatroom_table where tid = " + tid + " and status !=2  "
        + "order by timestamp desc  "
        + "limit " + (pageIndex - 1) * pageSize + ", " + pageSize;
    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
    Cursor c = db.rawQuery(sql, null);
    List<ChatRoomBean> list = new ArrayList<ChatRoomBean>();
    while (c.moveToNext()) {
      ChatRoomBean data = new ChatRoomBean();
      data.setId(c.getLong(c.getColumnIndex("id")));
      data.setPk(c.getLong(c.getColumnIndex("pk")));
      data.setUid(c.getLong(c.getColumnIndex("uid")));
      data.setTid(c.getLong(c.getColumnIndex("tid")));
      data.setTitle(c.getString((c.getColumnIndex("title"))));
      data.setUserName(c.getString(c.getColumnIndex("user_name")));
      data.setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
      data.setMsg(c.getString(c.getColumnIndex("msg")));
      data.setLat(c.getDouble(c.getColumnIndex("lat")));
      data.setLng(c.getDouble(c.getColumnIndex("lng")));
      data.setStatus(c.getInt(c.getColumnIndex("status")));
      list.add(data);
    }
    if (!c.isClosed()) {
      c.close();
    }
    return list;
  }

  public static void insertNewChatRooms(List<ChatRoomBean> chatRooms) {
    int count;
    Cursor c;
    // Each bean gets its own count query just before its insert. A pk repeated within the list is
    // therefore stored once, because the second copy finds the row the first one inserted.
    for (ChatRoomBean data : chatRooms) {
      String sql = "select count(*) count from " + TABLE_NAME + " where pk=" + data.getPk();
      c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
      count = 0;
      while (c.moveToNext()) {
        count = c.getInt(0);
      }
      if (!c.isClosed()) {
        c.close();
      }
      if (count <= 0) {
        // 新的数据，插入database
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues v = new ContentValues();

        v.put("pk", data.getPk());
        v.put("uid", data.getUid());
        v.put("tid", data.getTid());
        v.put("title", data.getTitle());
        v.put("user_name", data.getUserName());
        v.put("timestamp", data.getTimestamp());
        v.put("msg", data.getMsg());
        v.put("lat", data.getLat());
        v.put("lng", data.getLng());
        // Newly stored rows always get STATUS_READED, whatever status the bean carries.
        v.put("status", STATUS_READED);
        db.insert(TABLE_NAME, null, v);
      }
    }
  }

  public static void deleteChatRoom(ChatRoomBean data) {
    // Deletes by the local id column, so the bean must hold the id of an existing row, such as one
    // read by getChatRoomPage.
    String where = "id =  " + data.getId();
    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
    db.delete(TABLE_NAME, where, null);
  }

  public static void updateChatRoom(ChatRoomBean data) {
    // Rewrites every column except id from the bean. The row is matched by local id, and @1 is an
    // SQLite parameter bound to the first whereArgs entry.
    ContentValues v = new ContentValues();
    v.put("pk", data.getPk());
    v.put("uid", data.getUid());
    v.put("tid", data.getTid());
    v.put("title", data.getTitle());
    v.put("user_name", data.getUserName());
    v.put("timestamp", data.getTimestamp());
    v.put("msg", data.getMsg());
    v.put("lat", data.getLat());
    v.put("lng", data.getLng());
    v.put("status", data.getStatus());
    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
    String whereClause = "id = @1";
    String[] whereArgs = new String[] {
      Long.toString(data.getId())
    };
    db.update(TABLE_NAME, v, whereClause, whereArgs);
  }

  private static final String TABLE_NAME = "chatroom_table";
  /**
   * Status written by insertNewChatRooms. getChatRoomPage hides rows whose status is 2, not rows
   * with this value.
   */
  public static final int STATUS_READED = 1;
}
