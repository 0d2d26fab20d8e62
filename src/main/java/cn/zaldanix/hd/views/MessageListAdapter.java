package cn.zaldanix.hd.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.model.MessageListBean;
import cn.zaldanix.hd.utils.TimeTool;

import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息列表自定义适配器
 * 
 * 
 */
public class MessageListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MessageListBean> messages;
	DisplayImageOptions imageOptions;
	private Context context;

	public MessageListAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.messages = new ArrayList<MessageListBean>();

		// 图片载入选项
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().displayer(new FadeInBitmapDisplayer(500)).build();

	}

	public final MessageListBean getMessage(final int position) {
		return this.messages.get(position);
	}

	/**
	 * Empties the list in place. If setMessages handed over a caller's list, that list is emptied
	 * too.
	 */
	public final void clear() {
		this.messages.clear();
	}

	/**
	 * Keeps the caller's list and sorts it in place, newest dateline first, so the caller sees
	 * the new order too.
	 */
	public final void setMessages(List<MessageListBean> getMessages) {
		this.messages = getMessages;
		Collections.sort(this.messages, new MyIntComparable());
	}

	/**
	 * Appends, then re-sorts the whole list, so new messages land by dateline rather than at the
	 * end. A null argument throws.
	 */
	public final void addMessages(List<MessageListBean> getMessages) {
		for (MessageListBean message : getMessages) {
			this.messages.add(message);
		}
		Collections.sort(this.messages, new MyIntComparable());
	}

	@Override
	public int getCount() {
		return this.messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item shares id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.messagelist_item, null);
			holder = new Holder();
			holder.messageView = (TextView) convertView.findViewById(R.id.tv_message);
			holder.datelineView = (TextView) convertView.findViewById(R.id.tv_dateline);
			holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
			holder.newMessageView = (ImageView) convertView.findViewById(R.id.iv_new_message);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Read messages get the fixed chat icon and "toUsername:text" content. Unread ones load the
		// group avatar and show "表情" when the text is empty.
		if (messages.get(position).isRead()) {
			holder.avatarView.setImageResource(R.drawable.chatroom_msg_list_icon);
			String messageTitle = "";
			String messageSenderName = "";
			String messageContent = "";
			messageTitle = messages.get(position).getToUsername();
			messageContent = messages.get(position).getMessage();

			messageContent = messageTitle + ":" + messageContent;
			holder.messageView.setText(messageContent);
			messageSenderName = messages.get(position).getMsgFrom();
			holder.nicknameView.setText(messageSenderName);
		} else {

			ImageLoader.getInstance().displayImage(GlobalContext.getMiddleAvatarUrl(messages.get(position).getGroupId()), holder.avatarView, imageOptions,
					new GlobalContext.AnimateFirstDisplayListener());

			String messageSenderName = "";
			String messageContent = "";
			messageContent = messages.get(position).getMessage();
			if (TextUtils.isEmpty(messageContent)) {
				messageContent = "表情";
			}
			holder.messageView.setText(messageContent);
			messageSenderName = messages.get(position).getToUsername();
			holder.nicknameView.setText(messageSenderName);
		}
		// dateline is taken as seconds and multiplied in long to milliseconds, e.g. 1400000000
		// becomes 1400000000000.
		long temp = messages.get(position).getDateline();
		holder.datelineView.setText(TimeTool.formatRelativeTime(temp * 1000));

		// Only isNew 1 shows the new-message marker. Other values set it GONE so a recycled row
		// doesn't keep it.
		if (messages.get(position).getIsNew() == 1) {
			holder.newMessageView.setVisibility(View.VISIBLE);
		} else {
			holder.newMessageView.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class Holder {
		CircleImageView avatarView;
		TextView nicknameView;
		TextView datelineView;
		TextView messageView;
		ImageView newMessageView;
	}

	/**
	 * Sorts by dateline descending. Equal datelines compare as 0, and Collections.sort is stable, so
	 * their relative order is kept.
	 */
	public class MyIntComparable implements Comparator { // 实现了两个对象大小的比较算法

		public int compare(Object o1, Object o2) {
			MessageListBean e1 = (MessageListBean) o1;
			MessageListBean e2 = (MessageListBean) o2;
			if (e1.getDateline() > e2.getDateline()) {
				return -1;
			} else if (e1.getDateline() < e2.getDateline()) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}
