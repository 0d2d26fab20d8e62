/*
 * Binds a list of group chat-room messages to rows using the same two-sided layout as the
 * one-to-one chat. Each row shows the incoming half, with the sender's nickname, or the outgoing
 * half, based on the sender uid. Ownership is decided against a user loaded once in the
 * constructor. Text goes through HTML encoding and emoticon replacement, and the emoticon keys,
 * map, array and image getter must be set before rows are drawn. Times are in milliseconds, and
 * rows within a minute of the previous one hide their time label. List changes happen in place and
 * never notify the view, so callers must call notifyDataSetChanged.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.UserProfileActivity;
import cn.zaldanix.hd.model.ChatRoomBean;
import cn.zaldanix.hd.model.User;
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

public class ChatRoomAdapter extends BaseAdapter {

	/**
	 * The caller's list, changed in place by the add, append and remove methods. getChatItems
	 * hands it back as is.
	 */
	private List<ChatRoomBean> chatItems;
    Html.ImageGetter imageGetter;
    Activity activity;
    HashMap<String,Integer> emoticonMap = null;
    String[] emoticonKeys;
    TypedArray emoticonArray;
    IChatroomItemClick itemClickListener;
    /**
     * A snapshot taken when the adapter is built. A later change of logged-in user is not seen
     * here.
     */
    private User currentUser;
    DisplayImageOptions displayOptions;

    //将表情关键字替换为<img>标签
    private String replaceEmoticons(String content) {
        String replaceContent = content;
        // Needs emoticonKeys, emoticonMap and emoticonArray to be set, and a map entry for every
        // key, or this loop throws.
        for (String key:emoticonKeys){
            if (replaceContent.contains(key)){
                // The tag's src holds the resource id as a decimal string for imageGetter to
                // resolve. lv_hi is used when the array index has no resource.
                String replace = String.format("<img src='%d'/>", emoticonArray.getResourceId(emoticonMap.get(key), R.drawable.lv_hi));
                replaceContent = replaceContent.replace(key, replace);
            }
        }
        return replaceContent;
    }
    public final ChatRoomBean getChatItem(int index){
        return chatItems.get(index);
    }
    public final List<ChatRoomBean> getChatItems(){
        // Returns the live list, so changes made through it also change what the adapter shows.
        return chatItems;
    }
    public final void setEmoticonArray(TypedArray eArray){
        emoticonArray = eArray;
    }
    public final void setImageGetter(Html.ImageGetter fileGet){
        imageGetter = fileGet;
    }

    public final void removeItem(ChatRoomBean item){
        for (int i=0;i<chatItems.size();i ++){
            // Matches by id, so every entry with that id is removed.
            if (chatItems.get(i).getId() == item.getId()){
                // The decrement rechecks the slot after a removal. For example, with ids [3, 3],
                // removing index 0 moves the second 3 into index 0, and it is checked again rather
                // than skipped.
                chatItems.remove(i--);
            }
        }
    }

    public final void setItemClickListener(IChatroomItemClick clickListener){
        itemClickListener = clickListener;
    }
    public final void setEmoticonMap(HashMap<String,Integer> eMap){
        emoticonMap = eMap;
    }

    /**
     * Items whose id is already present are skipped. Accepted items are added at once, so repeats
     * within the batch are dropped too. The result is then sorted by getTimestamp ascending,
     * with equal values keeping insertion order.
     */
    public final void addItems(List<ChatRoomBean> items){

        // Each new item is compared with every existing one, so large batches cost in proportion
        // to both sizes.
        for(ChatRoomBean item: items){
            boolean findIt = false;
            for (ChatRoomBean itemOld: chatItems){
                if (itemOld.getId() == item.getId()){
                    findIt = true;
                    break;
                }
            }
            if (!findIt)
                chatItems.add(item);
        }
        //按时间排序
        Collections.sort(chatItems,new MyIntComparable());
    }
    public final void setEmoticonKeys(String[] eKeys){
        emoticonKeys = eKeys;
    }

    /**
     * Orders by getTimestamp, smallest first. It uses comparisons rather than subtraction, so
     * large values cannot overflow the result.
     */
    public class MyIntComparable implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            // The raw casts limit this comparator to lists of ChatRoomBean.
            ChatRoomBean m0 = (ChatRoomBean) arg0;
            ChatRoomBean m1 = (ChatRoomBean) arg1;
            return m0.getTimestamp() < m1.getTimestamp() ? -1
                    : (m0.getTimestamp() == m1.getTimestamp() ? 0 : 1);
        }
    }

    public final void appendItem(ChatRoomBean item){
        // Appended with no id check and no sort, so the caller must append in time order for the
        // one-minute gap logic in getView to hold.
        chatItems.add(item);
    }

	public ChatRoomAdapter(Activity context, List<ChatRoomBean> items) {
		activity = context;
		chatItems = items;
		// Loads the current user once from MySharedPreferences. getView reads its uid without a
		// null check, so a user must already be stored.
		currentUser = MySharedPreferences.loadUser(context);
        // Avatars are cached in memory and on disk, so recycled rows can show them again without
        // another fetch.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .build();
	}

	@Override
	public int getCount() {
		return chatItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Delegates to getChatItem, so an out-of-range position throws just as a direct list
		// lookup would.
		return getChatItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id and shifts whenever items are inserted or removed before
		// it.
		return position;
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatRoomBean chatItem = chatItems.get(position);

        // Inflation and view lookups happen only for a new row. Recycled rows reuse the holder
        // stored in the tag.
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

            convertView.setTag(holder);
        }
        // Every view inflated above gets its tag, so the cast works on both paths.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The sender's uid, chatItem.getUid(), is compared with the snapshot user's uid. A
        // mismatch draws the incoming layout, which here also shows the nickname.
        if (chatItem.getUid()!=currentUser.getUid()){
            holder.fromLayout.setVisibility(View.VISIBLE);
            holder.toLayout.setVisibility(View.GONE);
            // The row text is taken from getMsg() and run through the emoticon replacement.
            final String content = chatItem.getMsg();
            // HTML-encoding runs first, so typed markup shows as text and only the emoticon image
            // tags render. Keys are matched in their encoded form.
            holder.contentFrom.setText(Html.fromHtml( replaceEmoticons(TextUtils.htmlEncode(content)), imageGetter , null ));
            holder.contentFrom.setOnLongClickListener(new View.OnLongClickListener(){
                public boolean onLongClick(View view){
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clip = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                        clip.setText(content);
                    } else {
                        android.content.ClipboardManager clip = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("contentValue", content);
                        clip.setPrimaryClip(clipData);
                    }
                    IOSUtils.showToastOnUiThread(activity,"已复制到剪贴板");
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
            // Set on every incoming row, so a recycled row never keeps a previous sender's name.
            holder.nicknameFrom.setText(chatItem.getUserName());
            ImageLoader.getInstance().displayImage(GlobalContext.getMiddleAvatarUrl(chatItem.getUid()), 
                    holder.avatarFrom, displayOptions, new GlobalContext.AnimateFirstDisplayListener());

            holder.avatarFrom.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // 友盟统计
                    MobclickAgent.onEvent(activity, "u_showUserInfo", "fromGroupMsg");
                    Intent intent = new Intent(activity, UserProfileActivity.class);
                    // The uid is sent as a String extra.
                    intent.putExtra("uid", String.valueOf(chatItem.getUid()));
                    intent.putExtra("nickname", chatItem.getUserName());
                    activity.startActivity(intent);

                }
            });

        } else {
            holder.fromLayout.setVisibility(View.GONE);
            holder.toLayout.setVisibility(View.VISIBLE);
            final String content = chatItem.getMsg();
            // Same rendering as the incoming half, on the outgoing text view.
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
                    IOSUtils.showToastOnUiThread(activity,"已复制到剪贴板");
                    return false;
                }
            });
            // The outgoing avatar is also built from chatItem.getUid(), the same id the branch
            // test matched against the current user.
            ImageLoader.getInstance().displayImage(GlobalContext.getMiddleAvatarUrl(chatItem.getUid()), 
                    holder.avatarTo, displayOptions, new GlobalContext.AnimateFirstDisplayListener());
            // Status 0 shows the icon that opens the resend and delete dialog, 1 hides both the
            // icon and the progress bar, and 2 shows only the bar. Any other value leaves both as
            // the recycled row had them.
            switch(chatItem.getStatus()){
                case 0:
                    holder.sendStatusPic.setVisibility(View.VISIBLE);
                    holder.sendStatusPic.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                                new AlertDialog.Builder(activity)
                                .setTitle("请选择")
                                .setItems(new String[]{"重新发送", "删除消息"}, new DialogInterface.OnClickListener(){
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Index 0 is resend and 1 is delete, in the order of
                                                // the items array. itemClickListener must be set
                                                // before any tap, as it is called without a null
                                                // check.
                                                switch (which) {
                                                    case 0:
                                                        itemClickListener.onResend(chatItem);
                                                        break;
                                                    case 1:
                                                        itemClickListener.onDelete(chatItem);
                                                        break;
                                                }
                                            }
                                })
                                        .setNegativeButton("取消", null)
                                .show();
                            }
                    });
                    // Cleared in case the recycled row last showed a sending item.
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
        // getTimestamp() is passed straight to the formatter as milliseconds, with no scaling,
        // unlike the seconds used in ChatAdapter.
        String time = TimeTool.formatRelativeTime(chatItem.getTimestamp());

        /* 时间显示逻辑 如果间隔小于1分钟 不显示 否则就显示*/
        if (position > 0) {
            // Depends on chatItems being in ascending timestamp order.
            ChatRoomBean prevChatItem = chatItems.get(position - 1);
            // The gap is in milliseconds. For example, 120000 then 179999 gives 59999, which is
            // under 60000, so the label is hidden, while 180000 shows it.
            if ((chatItem.getTimestamp()-prevChatItem.getTimestamp()) < 60 * 1000) {
                // Both halves' labels are updated because the recycled row keeps both, even though
                // one is hidden.
                holder.timeTo.setVisibility(View.GONE);
                holder.timeFrom.setVisibility(View.GONE);
            } else {
                holder.timeTo.setVisibility(View.VISIBLE);
                holder.timeFrom.setVisibility(View.VISIBLE);
                holder.timeTo.setText(time);
                holder.timeFrom.setText(time);
            }
        } else {
            // The first row always shows its time.
            holder.timeTo.setVisibility(View.VISIBLE);
            holder.timeFrom.setVisibility(View.VISIBLE);
            holder.timeTo.setText(time);
            holder.timeFrom.setText(time);
        }
        return convertView;
    }
	
	/**
	 * Caches the views of both halves so switching sides on a recycled row needs no further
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
     * Called from the failed-send dialog with the item bound to that row.
     */
    public interface IChatroomItemClick{
        void onResend(ChatRoomBean chatItem);
        void onDelete(ChatRoomBean chatItem);
    }

}
