/*
 * Stores the private conversation list in messagelist_table, one row per plid. saveMessageList
 * replaces rows inside one transaction, and getMessageListPage reads them back a page at a time,
 * ordered by lastupdate. markAsRead and updateMessage patch single columns of the row for one
 * plid. The bean's groupId is kept in the touid column in both directions.
 */
package cn.zaldanix.hd.support.database.manage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.zaldanix.hd.model.MessageListBean;
import cn.zaldanix.hd.model.MessageViewBean;
import cn.zaldanix.hd.support.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageListManage {
  public static List<MessageListBean> getMessageListPage(int pageIndex, int pageSize) {
    // pageIndex starts at 1: with size 10, page 1 gives "limit 0, 10" and page 2 gives "limit 10,
    // 10". The most recently updated conversation comes first.
    String sql = "select * from messagelist_table order by  lastupdate desc  limit " + (pageIndex - 1) * pageSize
        + ", " + pageSize;
    SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    Cursor c = db.rawQuery(sql, null);
    List<MessageListBean> list = new ArrayList<MessageListBean>();
    while (c.moveToNext()) {
      MessageListBean data = new MessageListBean();
      data.setPlid(c.getLong(c.getColumnIndex("plid")));
      data.setUid(c.getLong(c.getColumnIndex("uid")));
      data.setIsNew(c.getInt(c.getColumnIndex("isnew")));
      data.setPmNum(c.getInt(c.getColumnIndex("pmnum")));
      data.setLastUpdate(c.getLong(c.getColumnIndex("lastupdate")));
      data.setLastDateline(c.getLong(c.getColumnIndex("lastdateline")));
      data.setAuthorId(c.getLong(c.getColumnIndex("authorid")));
      data.setSubject(c.getString(c.getColumnIndex("subject")));
      data.setDateline(c.getLong(c.getColumnIndex("dateline")));
      data.setGroupId(c.getLong(c.getColumnIndex("touid")));
      data.setFoundDateline(c.getLong(c.getColumnIndex("founddateline")));
      data.setPmId(c.getLong(c.getColumnIndex("pmid")));
      data.setLastAuthorId(c.getLong(c.getColumnIndex("lastauthorid")));
      data.setLastAuthor(c.getString(c.getColumnIndex("lastauthor")));
      data.setMsgFromId(c.getLong(c.getColumnIndex("msgfromid")));
      data.setMsgFrom(c.getString(c.getColumnIndex("msgfrom")));
      data.setMessage(c.getString(c.getColumnIndex("message")));
      data.setMsgToId(c.getLong(c.getColumnIndex("msgtoid")));
      data.setToUsername(c.getString(c.getColumnIndex("tousername")));
      list.add(data);
    }
    if (c != null && !c.isClosed()) {
      c.close();
    }

    return list;
  }

  public static void markAsRead(long plid) {
    ContentValues v = new ContentValues();
    // Clears the new flag for one conversation; an unknown plid updates no rows.
    v.put("isnew", 0);
    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
    String whereClause = "plid=@1";
    String[] whereArgs = new String[] {
      Long.toString(plid)
    };
    db.update(TABLE_NAME, v, whereClause, whereArgs);
  }

  /**
   * Copies a viewed message's text and creation time into the list row for its plid, so that row
   * shows this message. A null bean is ignored.
   */
  public static void updateMessage(MessageViewBean messageViewBean) {
    if (messageViewBean != null) {
      ContentValues v = new ContentValues();
      v.put("message", messageViewBean.getMessage());
      v.put("dateline", messageViewBean.getCreateTime());
      SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
      String whereClause = "plid=@1";
      String[] whereArgs = new String[] {
        Long.toString(messageViewBean.getPlid())
      };
      db.update(TABLE_NAME, v, whereClause, whereArgs);
    }

  }

  public static boolean saveMessageList(List<MessageListBean> data) {
    long insertRowId = 0;
    if (data != null && data.size() > 0) {
      // All replaces run in one transaction and are committed together at endTransaction.
      // getWritableDatabase hands back the same open database on each call, so begin and end act
      // on the same connection.
      DatabaseHelper.getInstance().getWritableDatabase().beginTransaction();
      for (MessageListBean messageListBean : data) {
        ContentValues v = new ContentValues();
        v.put("plid", messageListBean.getPlid());
        v.put("uid", messageListBean.getUid());
        v.put("isnew", messageListBean.getIsNew());
        v.put("pmnum", messageListBean.getPmNum());
        v.put("lastupdate", messageListBean.getLastUpdate());
        v.put("lastdateline", messageListBean.getLastDateline());
        v.put("authorid", messageListBean.getAuthorId());
        v.put("subject", messageListBean.getSubject());
        v.put("dateline", messageListBean.getDateline());
        v.put("touid", messageListBean.getGroupId());
        v.put("founddateline", messageListBean.getFoundDateline());
        v.put("pmid", messageListBean.getPmId());
        v.put("lastauthorid", messageListBean.getLastAuthorId());
        v.put("lastauthor", messageListBean.getLastAuthor());
        v.put("msgfromid", messageListBean.getMsgFromId());
        v.put("msgfrom", messageListBean.getMsgFrom());
        v.put("message", messageListBean.getMessage());
        v.put("msgtoid", messageListBean.getMsgToId());
        v.put("tousername", messageListBean.getToUsername());

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        // replace keys on plid, the primary key, so a saved conversation overwrites the stored
        // one, including its isnew flag.
        insertRowId = db.replace(
            TABLE_NAME,
            null,
            v);
      }
      DatabaseHelper.getInstance().getWritableDatabase().setTransactionSuccessful();
      DatabaseHelper.getInstance().getWritableDatabase().endTransaction();
    }
    // Only the last replace decides the result. replace returns -1 on failure, and because plid is
    // an INTEGER PRIMARY KEY the row id equals the plid, so a last plid of 5 gives true. Null or
    // empty input returns false.
    return insertRowId > 0;
  }

  private static final String TABLE_NAME = "messagelist_table";
}
