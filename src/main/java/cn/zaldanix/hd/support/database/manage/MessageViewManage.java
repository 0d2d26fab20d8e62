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

        // pageIndex starts at 1, and the offset is (pageIndex - 1) * pageSize, so page 3 with size
        // 20 skips 40 rows. Rows come newest first by dateline, and a plid of 0 always gives an
        // empty list.
        String sql = "select * from messageview_table where plid=" + plid + " and plid != 0  order by  dateline desc  limit " + (pageIndex - 1) * pageSize + ", " + pageSize;
        Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            // This column-to-bean mapping must stay the mirror of toContentValues. The row id
            // lands in userId and pmid lands in updateTime.
            MessageViewBean byChangeUserModel = new MessageViewBean();
            byChangeUserModel.setUserId(cursor.getLong(cursor.getColumnIndex("id")));
            byChangeUserModel.setMsgId(cursor.getLong(cursor.getColumnIndex("plid")));
            byChangeUserModel.setReceiverId(cursor.getLong(cursor.getColumnIndex("authorid")));//创建人
            byChangeUserModel.setTitle(cursor.getString(cursor.getColumnIndex("PMTYPE")));
            byChangeUserModel.setContent(cursor.getString(cursor.getColumnIndex("subject")));
            byChangeUserModel.setSenderName(cursor.getString(cursor.getColumnIndex("members")));
            byChangeUserModel.setCreateTime(cursor.getLong(cursor.getColumnIndex("dateline")));
            byChangeUserModel.setUpdateTime(cursor.getLong(cursor.getColumnIndex("pmid")));
            byChangeUserModel.setSummary(cursor.getString(cursor.getColumnIndex("message")));
            byChangeUserModel.setExpireTime(cursor.getLong(cursor.getColumnIndex("founder_uid")));
            byChangeUserModel.setSendTime(cursor.getLong(cursor.getColumnIndex("founddateline")));
            byChangeUserModel.setReceiveTime(cursor.getLong(cursor.getColumnIndex("touid")));
            byChangeUserModel.setLink(cursor.getString(cursor.getColumnIndex("author")));
            byChangeUserModel.setReadTime(cursor.getLong(cursor.getColumnIndex("msgfromid")));
            byChangeUserModel.setAvatarUrl(cursor.getString(cursor.getColumnIndex("msgfrom")));
            byChangeUserModel.setSize(cursor.getLong(cursor.getColumnIndex("msgtoid")));
            byChangeUserModel.setType(cursor.getInt(cursor.getColumnIndex("send_stat")));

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
        // max() returns one row even when no message matches, and its value is NULL then.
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
        // Only messages in this direction count; the reverse sender and receiver pair is not
        // included.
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

        // Holds only the outcome of the last item written, so true says nothing about earlier
        // items.
        long result = 0;

        // A null or empty list writes nothing and returns false.
        if (byChangeUserModel != null && byChangeUserModel.size() > 0) {
            DatabaseHelper.getInstance().getWritableDatabase().beginTransaction();
            for (MessageViewBean m : byChangeUserModel) {
                ContentValues insertValues = toContentValues(m);
                // Existence is keyed on pmid, taken from the bean's updateTime. An existing row is
                // updated in place, so its id is kept.
                String sql = "select * from messageview_table where pmid=" + m.getUpdateTime() + " limit 1";
                Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
                boolean isExist = false;
                while (cursor.moveToFirst()) {
                    isExist = true;
                    break;
                }
                cursor.close();

                if (isExist == false) {
                    result = DatabaseHelper.getInstance().getWritableDatabase().replace("messageview_table", null, insertValues);
                } else {
                    String[] parmTagId = new String[]{Long.toString(m.getUpdateTime())};
                    result = DatabaseHelper.getInstance().getWritableDatabase().update("messageview_table", insertValues, "pmid=@1", parmTagId);
                }

            }
            // The whole list is committed together, and only after the loop finishes.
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

        // A zero id is left out so the database assigns a new row. A nonzero id makes replace
        // overwrite that row.
        if (bean.getUserId() != 0) {
            values.put("id", bean.getUserId());
        }
        // replace returns -1 on failure, and that value is still written into the bean.
        long id = DatabaseHelper.getInstance().getWritableDatabase().replace("messageview_table", null, values);
        bean.setUserId(id);
        return id > 0;
    }

    /**
     * 根据bean中提供的缓存id号删除掉该条缓存信息
     */
    public static void deleteMessageView(MessageViewBean bean) {
        // The row id is read from the bean's userId.
        String selection = "id =  " + bean.getUserId();
        DatabaseHelper.getInstance().getWritableDatabase().delete("messageview_table", selection, null);
    }

    /**
     * 将提供的群消息转换成contentValues
     */
    private static ContentValues toContentValues(MessageViewBean byChangeUserModel) {
        // The id column is never set here; callers that need a fixed row add it themselves.
        ContentValues values = new ContentValues();
        values.put("plid", byChangeUserModel.getMsgId());
        values.put("authorid", byChangeUserModel.getReceiverId());
        values.put("PMTYPE", byChangeUserModel.getTitle());
        values.put("subject", byChangeUserModel.getContent());
        values.put("members", byChangeUserModel.getSenderName());
        values.put("dateline", byChangeUserModel.getCreateTime());
        values.put("pmid", byChangeUserModel.getUpdateTime());
        values.put("message", byChangeUserModel.getSummary());
        values.put("founder_uid", byChangeUserModel.getExpireTime());
        values.put("founddateline", byChangeUserModel.getSendTime());
        values.put("touid", byChangeUserModel.getReceiveTime());
        values.put("author", byChangeUserModel.getLink());
        values.put("msgfromid", byChangeUserModel.getReadTime());
        values.put("msgfrom", byChangeUserModel.getAvatarUrl());
        values.put("msgtoid", byChangeUserModel.getSize());
        values.put("send_stat", byChangeUserModel.getType());
        return values;
    }

    /**
     * 插入一条群消息缓存，返回新行的id
     *
     * @param bean
     * @return
     */
    public static long insertMessageView(MessageViewBean bean) {
        // Returns -1 on failure. The bean's userId is not updated with the new id.
        ContentValues values = toContentValues(bean);
        return DatabaseHelper.getInstance().getWritableDatabase().insert("messageview_table", null, values);
    }
}
