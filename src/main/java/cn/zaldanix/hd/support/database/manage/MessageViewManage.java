/*
 * Caches message items in messageview_table through the DatabaseHelper singleton and reads them
 * back. toContentValues is the one bean-to-column mapping, used by saveMessageViews,
 * replaceMessageView and insertMessageView, and queryMessageViewPage rebuilds beans from the same
 * columns. The two max-pmid queries report the newest message id already cached for a group, or
 * for one sender-to-receiver direction, and give 0 when nothing matches. saveMessageViews writes a
 * batch inside one transaction and chooses between insert and update for each item by pmid.
 * replaceMessageView and deleteMessageView work on the row id held in the bean.
 */
package cn.zaldanix.hd.support.database.manage;

import android.content.ContentValues;
import android.database.Cursor;

import cn.zaldanix.hd.model.MessageViewBean;
import cn.zaldanix.hd.support.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页的各条目管理，对其进行增删改查
 */
public class MessageViewManage {

    /**
     * 根据群id分页查出该群下的消息items
     *
     * @param plid
     * @param pageIndex
     * @param pageSize
     * @return
     */
    public static List<MessageViewBean> queryMessageViewPage(long plid, int pageIndex, int pageSize) {

        List<MessageViewBean> messageViewItems = new ArrayList<MessageViewBean>();

        // pageIndex is 1-based: pageIndex 3 with pageSize 20 gives offset (3 - 1) * 20 = 40, so
        // rows 41 to 60 come back in newest-first dateline order. Passing plid 0 always yields an
        // empty list, since plid=0 and plid != 0 cannot both hold.
        String sql = "select * from messageview_table where plid=" + plid + " and plid != 0  order by  dateline desc  limit " + (pageIndex - 1) * pageSize + ", " + pageSize;
        Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
        // Each row becomes a new bean; an empty result returns an empty list, not null.
        while (cursor.moveToNext()) {
            // This column-to-bean mapping must stay the mirror of toContentValues.
            MessageViewBean byChangeUserModel = new MessageViewBean();
            byChangeUserModel.setId(cursor.getLong(cursor.getColumnIndex("id")));
            byChangeUserModel.setPlid(cursor.getLong(cursor.getColumnIndex("plid")));
            byChangeUserModel.setAuthorId(cursor.getLong(cursor.getColumnIndex("authorid")));//创建人
            byChangeUserModel.setPmType(cursor.getString(cursor.getColumnIndex("PMTYPE")));
            byChangeUserModel.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
            byChangeUserModel.setMembers(cursor.getString(cursor.getColumnIndex("members")));
            byChangeUserModel.setCreateTime(cursor.getLong(cursor.getColumnIndex("dateline")));
            byChangeUserModel.setPmId(cursor.getLong(cursor.getColumnIndex("pmid")));
            byChangeUserModel.setMessage(cursor.getString(cursor.getColumnIndex("message")));
            byChangeUserModel.setFounderUid(cursor.getLong(cursor.getColumnIndex("founder_uid")));
            byChangeUserModel.setFoundDateline(cursor.getLong(cursor.getColumnIndex("founddateline")));
            byChangeUserModel.setToUid(cursor.getLong(cursor.getColumnIndex("touid")));
            byChangeUserModel.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
            byChangeUserModel.setMsgFromId(cursor.getLong(cursor.getColumnIndex("msgfromid")));
            byChangeUserModel.setMsgFrom(cursor.getString(cursor.getColumnIndex("msgfrom")));
            byChangeUserModel.setMsgToId(cursor.getLong(cursor.getColumnIndex("msgtoid")));
            byChangeUserModel.setSendStatus(cursor.getInt(cursor.getColumnIndex("send_stat")));

            messageViewItems.add(byChangeUserModel);
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return messageViewItems;
    }

    /**
     * 根据提供的群id查询出缓存在数据库中该群下的最新消息id
     *
     * @param plid
     * @return
     */
    public static long queryMaxPmidByPlid(long plid) {

        long maxMessageId = 0;
        // MAX over no matching rows yields a single NULL row, which getLong reads as 0, so a group
        // with nothing cached reports 0.
        String sql = "select max(pmid) from messageview_table where plid = " + plid;
        Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
        if (cursor.moveToNext()) {
            maxMessageId = cursor.getLong(0);
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return maxMessageId;
    }

    /**
     * 根据发送者id和接收者id查询出缓存在数据库中其私信的最新消息id
     *
     * @param msgfromid
     * @param msgtoid
     * @return
     */
    public static long queryMaxPmidByFromTo(long msgfromid, long msgtoid) {

        long maxMessageId = 0;
        // Only the given direction is matched: messages from B to A do not count toward
        // queryMaxPmidByFromTo(A, B).
        String sql = "select max(pmid) from messageview_table where msgfromid = " + msgfromid + " and msgtoid = " + msgtoid + " ";
        Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
        if (cursor.moveToNext()) {
            maxMessageId = cursor.getLong(0);
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return maxMessageId;
    }

    /**
     * 把提供的群消息根据pmid进行缓存
     *
     * @param byChangeUserModel
     * @return
     */
    public static boolean saveMessageViews(List<MessageViewBean> byChangeUserModel) {

        // Holds the outcome of the last write only, either a row id from replace() or a row count
        // from update(), so the return value reflects the final bean in the list.
        long result = 0;

        // A null or empty list returns false without opening a transaction.
        if (byChangeUserModel != null && byChangeUserModel.size() > 0) {
            // All writes in the loop commit together when endTransaction runs after
            // setTransactionSuccessful.
            DatabaseHelper.getInstance().getWritableDatabase().beginTransaction();
            for (MessageViewBean m : byChangeUserModel) {
                ContentValues insertValues = toContentValues(m);
                // Existence is keyed on the bean's pmid. An existing row is updated in place, so
                // its id is kept.
                String sql = "select * from messageview_table where pmid=" + m.getPmId() + " limit 1";
                Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
                boolean isExist = false;
                // The loop body runs at most once; it only tests whether the pmid query found any
                // row.
                while (cursor.moveToFirst()) {
                    isExist = true;
                    break;
                }
                cursor.close();

                if (isExist == false) {
                    // For a new pmid the row gets whatever id the database assigns, since
                    // toContentValues never includes id.
                    result = DatabaseHelper.getInstance().getWritableDatabase().replace("messageview_table", null, insertValues);
                } else {
                    String[] parmTagId = new String[]{Long.toString(m.getPmId())};
                    // The selection argument supplies the pmid for the placeholder in the where
                    // clause.
                    result = DatabaseHelper.getInstance().getWritableDatabase().update("messageview_table", insertValues, "pmid=@1", parmTagId);
                }

            }
            DatabaseHelper.getInstance().getWritableDatabase().setTransactionSuccessful();
            DatabaseHelper.getInstance().getWritableDatabase().endTransaction();
        }
        return (result > 0);
    }

    /**
     * 缓存（替换）消息，并把生成的缓存id写回bean
     */
    public static boolean replaceMessageView(MessageViewBean bean) {


        ContentValues values = toContentValues(bean);

        // An id of 0 is treated as not yet cached and is left out of the values.
        if (bean.getId() != 0) {
            values.put("id", bean.getId());
        }
        // replace() returns the row id, or -1 on error; that value goes back into the bean, so a
        // failure leaves the bean's id at -1 and the method returns false.
        long id = DatabaseHelper.getInstance().getWritableDatabase().replace("messageview_table", null, values);
        bean.setId(id);
        return id > 0;
    }

    /**
     * 根据bean中提供的缓存id号删除掉该条缓存信息
     */
    public static void deleteMessageView(MessageViewBean bean) {
        // Rows are matched by cached id only, so a bean whose id was never set matches only a row
        // with id 0.
        String selection = "id =  " + bean.getId();
        DatabaseHelper.getInstance().getWritableDatabase().delete("messageview_table", selection, null);
    }

    /**
     * 将提供的群消息转换成contentValues
     */
    private static ContentValues toContentValues(MessageViewBean byChangeUserModel) {
        // Every column except id is filled, so each caller decides whether id is sent;
        // queryMessageViewPage reads the same column names back.
        ContentValues values = new ContentValues();
        values.put("plid", byChangeUserModel.getPlid());
        values.put("authorid", byChangeUserModel.getAuthorId());
        values.put("PMTYPE", byChangeUserModel.getPmType());
        values.put("subject", byChangeUserModel.getSubject());
        values.put("members", byChangeUserModel.getMembers());
        values.put("dateline", byChangeUserModel.getCreateTime());
        values.put("pmid", byChangeUserModel.getPmId());
        values.put("message", byChangeUserModel.getMessage());
        values.put("founder_uid", byChangeUserModel.getFounderUid());
        values.put("founddateline", byChangeUserModel.getFoundDateline());
        values.put("touid", byChangeUserModel.getToUid());
        values.put("author", byChangeUserModel.getAuthor());
        values.put("msgfromid", byChangeUserModel.getMsgFromId());
        values.put("msgfrom", byChangeUserModel.getMsgFrom());
        values.put("msgtoid", byChangeUserModel.getMsgToId());
        values.put("send_stat", byChangeUserModel.getSendStatus());
        return values;
    }

    /**
     * 插入一条群消息缓存，返回新行的id
     *
     * @param bean
     * @return
     */
    public static long insertMessageView(MessageViewBean bean) {
        // Returns -1 on failure. The bean's id is not updated with the new row id.
        ContentValues values = toContentValues(bean);
        // No pmid check is made here, unlike saveMessageViews.
        return DatabaseHelper.getInstance().getWritableDatabase().insert("messageview_table", null, values);
    }
}
