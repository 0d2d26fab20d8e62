/*
 * Binds a list of one-to-one chat messages to rows of a single layout that holds both an incoming
 * and an outgoing half. Each row shows one half, chosen by comparing the sender id with the
 * current user's uid. The text is HTML-encoded, emoticon keys are swapped for image tags, and the
 * result is rendered through the injected image getter. The emoticon keys, map and array, the
 * image getter and the message list must all be set before the first row is drawn. The add and
 * remove methods change the list in place and keep it sorted by creation time, but they never
 * notify the list view, so callers must call notifyDataSetChanged afterwards.
 */
package cn.zaldanix.hd.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.UserProfileActivity;
import cn.zaldanix.hd.model.MessageListBean;
import cn.zaldanix.hd.model.MessageViewBean;
import cn.zaldanix.hd.utils.IOSUtils;
import cn.zaldanix.hd.utils.TimeTool;

import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ChatAdapter extends BaseAdapter {

    /**
     * The caller's list, used and changed in place rather than copied. getView reads neighbouring
     * entries, so it must stay in ascending creation-time order.
     */
    private List<MessageViewBean> messages;
    Html.ImageGetter imageGetter;
    /**
     * Maps each emoticon key to an index into emoticonArray, not to a drawable id.
     */
    HashMap<String,Integer> emoticonMap = null;
    String[] emoticonKeys;
    TypedArray emoticonArray;
    IMessageItemClick itemClickListener;
    DisplayImageOptions displayOptions;
    Activity activity;
    /**
     * Supplies the group id for incoming avatars and travels to the profile screen as an extra.
     * Incoming rows read it without a null check, so it must be set before any is drawn.
     */
    MessageListBean messageList;

    public ChatAdapter(Activity activity, List<MessageViewBean> models) {
        this.activity = activity;
        this.messages = models;
        // Caches avatars in memory and on disk, so a recycled row that shows the same avatar again
        // need not fetch it a second time.
        this.displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .build();
    }

    //将表情关键字替换为<img>标签
    private String replaceEmoticons(String content) {
        String replaceContent = content;
        // Reads emoticonKeys, emoticonMap and emoticonArray with no null checks, so all three
        // setters must run first. Every key must also have an entry in the map, because a missing
        // entry unboxes null and throws.
        for (String key:emoticonKeys){
            if (replaceContent.contains(key)){
                // The src attribute carries the drawable resource id as a decimal string, and
                // Html.fromHtml hands that string to imageGetter. An index with no resource in the
                // array falls back to R.drawable.lv_hi.
                String replace = String.format("<img src='%d'/>", emoticonArray.getResourceId(emoticonMap.get(key), R.drawable.lv_hi));
                // String.replace swaps every occurrence of the key, so a key typed three times
                // becomes three image tags in a single pass.
                replaceContent = replaceContent.replace(key, replace);
            }
        }
        Log.d("",replaceContent);
        return replaceContent;
    }
    public final void setEmoticonArray(TypedArray eArray) { emoticonArray = eArray;}
    public final void setImageGetter(Html.ImageGetter fileGet){
        imageGetter = fileGet;
    }
    public final void setMessageList(MessageListBean msgList){
        messageList = msgList;
    }
    /**
     * Removal goes by the row id, not by object identity. The argument only supplies the id to match.
     */
    public final void removeMessage(MessageViewBean item){
        // Compares ids rather than objects, so every row with the matching id is removed, not only
        // the first.
        for (int i=0;i<messages.size();i ++){
            if (messages.get(i).getId() == item.getId()){
                // Stepping i back after a removal rechecks the element that slid into slot i. For
                // example, with ids [5, 5, 7], removing 5 at index 0 moves the second 5 to index
                // 0, and without the decrement the loop would skip it.
                messages.remove(i--);
            }
        }
    }

    public final void setItemClickListener(IMessageItemClick clickListener){
        itemClickListener = clickListener;
    }
    public final void setEmoticonMap(HashMap<String,Integer> eMap){
        emoticonMap = eMap;
    }

    /**
     * An incoming item is skipped when any message already in the list has the same row id. Each
     * accepted item is added before the next one is checked, so repeats inside the same batch are
     * dropped too, and the first one wins.
     */
    public final void addMessages(List<MessageViewBean> messageList){

        // Each incoming item is checked against the whole current list, so the cost grows with the
        // product of the two sizes.
        for(MessageViewBean item: messageList){
            boolean findIt = false;
            for (MessageViewBean itemOld: messages){
                if (itemOld.getId() == item.getId()){
                    findIt = true;
                    break;
                }
            }
            // Accepted items go to the end, and the sort below puts them in order.
            // Collections.sort is stable, so messages with equal creation times keep the order
            // they were added in.
            if (!findIt)
                messages.add(item);
        }
        //按时间排序
        Collections.sort(messages,new MyIntComparable());
    }
    public final void setEmoticonKeys(String[] eKeys){
        emoticonKeys = eKeys;
    }

    /**
     * Uses a raw Comparator and casts both arguments, so it is only valid on lists of
     * MessageViewBean. It compares with relational operators rather than subtraction, so large
     * times cannot overflow the result.
     */
    public class MyIntComparable implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            MessageViewBean m0 = (MessageViewBean) arg0;
            MessageViewBean m1 = (MessageViewBean) arg1;
            return m0.getCreateTime() < m1.getCreateTime() ? -1
                    : (m0.getCreateTime() == m1.getCreateTime() ? 0 : 1);
        }
    }

    /**
     * Unlike addMessages, this adds without a row id check. It re-sorts the whole list on every
     * call so the time-gap logic in getView sees ascending times.
     */
    public final void appendMessage(MessageViewBean msg){
        // Because the sort is stable, a message whose creation time equals an existing one lands
        // after it.
        messages.add(msg);
        //按时间排序
        Collections.sort(messages,new MyIntComparable());
    }

	@Override
    public int getCount() {return messages.size();}

	@Override
    public Object getItem(int position) {return messages.get(position);}

	/**
	 * The id is the position, so an item's id changes whenever a sort or removal shifts it.
	 */
	@Override
    public long getItemId(int position) {return position;}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Read before the recycle check, because both the fresh and the recycled path need it.
        final MessageViewBean message = messages.get(position);
        // Only a new row inflates the layout and looks up its child views. The holder stored as
        // the tag saves a recycled row from repeating those lookups.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.chat_item, null);
            holder.fromLayout = (RelativeLayout) convertView.findViewById(R.id.item_from);
            holder.toLayout = (RelativeLayout) convertView.findViewById(R.id.item_to);

            holder.sendProgress = (ProgressBar) convertView.findViewById(R.id.send_status_progressbar_to);
            holder.sendStatusPic = (ImageView) convertView.findViewById(R.id.send_status_pic_to);
            holder.contentTo = (TextView) convertView.findViewById(R.id.content_to);
            holder.timeTo = (TextView) convertView.findViewById(R.id.time_to);
            holder.avatarTo = (CircleImageView) convertView.findViewById(R.id.iv_avatar_to);

            holder.nicknameFrom = (TextView) convertView.findViewById(R.id.tv_nickname_from);
            holder.contentFrom = (TextView) convertView.findViewById(R.id.content_from);
            holder.timeFrom = (TextView) convertView.findViewById(R.id.time_from);
            holder.avatarFrom = (CircleImageView) convertView.findViewById(R.id.iv_avatar_from);

            // Hidden only when the row is inflated. Nothing else in this adapter shows it, so
            // recycled rows keep it hidden.
            holder.nicknameFrom.setVisibility(View.GONE);
            convertView.setTag(holder);
        }
        // Safe for every row, since each view inflated above gets its tag before it can come back
        // as convertView.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The sender's uid is compared with the current user's uid. A mismatch draws the incoming
        // layout on the left; a match draws the outgoing layout.
        if (message.getMsgFromId()!=GlobalContext.getCurrentUser().getUid()){
            holder.fromLayout.setVisibility(View.VISIBLE);
            holder.toLayout.setVisibility(View.GONE);
            holder = (ViewHolder) convertView.getTag();
            final String content = message.getMessage();
            // The text is HTML-encoded first, so markup typed by the user shows as plain text and
            // only the inserted image tags render. Emoticon keys are therefore matched against the
            // encoded text.
            holder.contentFrom.setText(Html.fromHtml( replaceEmoticons(TextUtils.htmlEncode(content)), imageGetter , null ));
            holder.contentFrom.setOnLongClickListener(new View.OnLongClickListener(){
                public boolean onLongClick(View view){
                    // Below API 11 only android.text.ClipboardManager with setText exists. From
                    // API 11 the ClipData API is used. The raw message is copied, not the
                    // emoticon-expanded HTML.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clip = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                        clip.setText(content);
                    } else {
                        android.content.ClipboardManager clip = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("contentValue", content);
                    clip.setPrimaryClip(clipData);
                }
                    IOSUtils.showToastOnUiThread(activity,"已复制到剪贴板");
                    // Returning false leaves the long click unconsumed, so the view may still run
                    // its other long-press handling.
                    return false;
                }
            });
            holder.contentFrom.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clip = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                        clip.setText(content);
                    } else {
                        android.content.ClipboardManager clip = (android.content.ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("contentValue", content);
                        clip.setPrimaryClip(clipData);
                    }
                    IOSUtils.showToastOnUiThread(activity, "已复制到剪贴板");
                    return false;
                }
            });
            // The incoming avatar URL is built from messageList's group id rather than from the
            // sender id.
            ImageLoader.getInstance().displayImage(GlobalContext.getMiddleAvatarUrl(messageList.getGroupId()), 
                    holder.avatarFrom, displayOptions, new GlobalContext.AnimateFirstDisplayListener());


            // Copied into a final local so the click listener can use it after getView returns.
            final long id = message.getMsgFromId();
            holder.avatarFrom.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // 友盟统计
                    MobclickAgent.onEvent(activity, "u_showUserInfo", "fromMyMsg");
                    Intent intent = new Intent(activity, UserProfileActivity.class);
                    // The uid extra is passed as a String, so the profile screen must read it as
                    // one.
                    intent.putExtra("uid", String.valueOf(id));
                    // The "nickname" extra carries the sender's name. Passing messageList through
                    // putExtra requires MessageListBean to be Serializable or Parcelable.
                    intent.putExtra("nickname", message.getMsgFrom());
                    intent.putExtra("message", messageList);
                    Log.d("","message from id = " + id);
                    activity.startActivity(intent);

                }
            });

        } else {
            holder.fromLayout.setVisibility(View.GONE);
            holder.toLayout.setVisibility(View.VISIBLE);
            holder = (ViewHolder) convertView.getTag();
            final String content = message.getMessage();
            holder.contentTo.setText(Html.fromHtml(replaceEmoticons(TextUtils.htmlEncode(content)), imageGetter, null));
            holder.contentTo.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clip = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                        clip.setText(content);
                    } else {
                        android.content.ClipboardManager clip = (android.content.ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("contentValue", content);
                        clip.setPrimaryClip(clipData);
                    }
                    IOSUtils.showToastOnUiThread(activity, "已复制到剪贴板");
                    return false;
                }
            });
            // Outgoing rows always show the current user's avatar.
            ImageLoader.getInstance().displayImage(GlobalContext.getMiddleAvatarUrl(GlobalContext.getCurrentUser().getUid()),
                    holder.avatarTo, displayOptions, new GlobalContext.AnimateFirstDisplayListener());
            // Send status 0 shows the status icon, whose tap opens a resend/delete dialog. 1 hides
            // both the icon and the progress bar, and 2 shows only the progress bar. Any
            // other value leaves both as the recycled row had them.
            switch(message.getSendStatus()){
                case 0:
                    holder.sendStatusPic.setVisibility(View.VISIBLE);
                    holder.sendStatusPic.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                                // The dialog is built on each tap, so it always acts on the
                                // message bound when the listener was set, which is also when this
                                // row last passed through getView.
                                new AlertDialog.Builder(activity)
                                .setTitle("请选择")
                                .setItems(new String[]{"重新发送", "删除消息"}, new DialogInterface.OnClickListener(){
                                            public void onClick(DialogInterface dialog, int which) {
                                                // which is the index into the two-item array, so 0
                                                // means resend and 1 means delete. itemClickListener
                                                // is called without a null check and must be set
                                                // before the user can tap.
                                                switch (which) {
                                                    case 0:
                                                        itemClickListener.onResend(message);
                                                        break;
                                                    case 1:
                                                        itemClickListener.onDelete(message);
                                                        break;
                                                }
                                            }
                                })
                                        .setNegativeButton("取消", null)
                                .show();
                            }
                    });
                    // Hidden here as well, because a recycled row may still show the bar from an
                    // earlier sending message.
                    holder.sendProgress.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.sendStatusPic.setVisibility(View.GONE);
                    holder.sendProgress.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.sendStatusPic.setVisibility(View.GONE);
                    holder.sendProgress.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // createTime is in seconds and is scaled to milliseconds for the formatter. The L makes
        // the product a long.
        String time = TimeTool.formatRelativeTime(message.getCreateTime()*1000L);
        Log.d("","position="+position);
        /* 时间显示逻辑 如果间隔小于1分钟 不显示 否则就显示*/
        if (position > 0) {
            // Relies on the list being in ascending time order, which the add methods keep by
            // sorting.
            MessageViewBean prevMessage = messages.get(position - 1);
            // The gap is in seconds. For example, a previous message at 1000 and this one at 1059
            // give 59, so the label is hidden, while 1060 gives 60 and the label is shown.
            if ((message.getCreateTime()-prevMessage.getCreateTime()) < 60) {
                // Both labels are set because the recycled row holds both halves, even though only
                // one half is visible.
                holder.timeFrom.setVisibility(View.GONE);
                holder.timeTo.setVisibility(View.GONE);
            } else {
                holder.timeFrom.setVisibility(View.VISIBLE);
                holder.timeTo.setVisibility(View.VISIBLE);
                holder.timeFrom.setText(time);
                holder.timeTo.setText(time);
            }
        } else {
            // The first row always shows its time, since there is no earlier message to compare
            // with.
            holder.timeFrom.setVisibility(View.VISIBLE);
            holder.timeTo.setVisibility(View.VISIBLE);
            holder.timeFrom.setText(time);
            holder.timeTo.setText(time);
        }
        return convertView;
    }

    /**
     * Holds the child views of both halves so getView can switch between them without further
     * lookups.
     */
    static class ViewHolder {
        RelativeLayout fromLayout;
        RelativeLayout toLayout;

        ProgressBar sendProgress;
        ImageView sendStatusPic;
        TextView contentTo;
        TextView timeTo;
        CircleImageView avatarTo;

        TextView nicknameFrom;
        TextView contentFrom;
        TextView timeFrom;
        CircleImageView avatarFrom;

    }

    /**
     * Receives the choice from the failed-send dialog, with the message as it was bound to that
     * row.
     */
    public interface IMessageItemClick{
        void onResend(MessageViewBean messageViewBean);
        void onDelete(MessageViewBean messageViewBean);
    }

}
