/*
 * Lists the people signed up for an event and picks each row's look from the user's role: 1 is the
 * leader, 2 the deputy leader and 0 an ordinary applicant. The adapter holds the caller's list by
 * reference, so clearUsers empties that same list. Neither clearUsers nor setUsers refreshes the
 * view, so the caller must call notifyDataSetChanged afterwards. Applicant avatars load through
 * the shared ImageLoader.
 */
package cn.zaldanix.hd.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.model.User;

import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class EventApplyListAdapter extends BaseAdapter {
  private Context context;
  private List<User> users;
  DisplayImageOptions displayOptions;

  public EventApplyListAdapter(Context context, List<User> users) {
    this.context = context;
    this.users = users;
    // Built once and shared by all rows: avatars are cached in memory and on disk and fade in over
    // 500 ms.
    displayOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
        .displayer(new FadeInBitmapDisplayer(500)).build();
  }

  public final User getUser(int position) {
    return users.get(position);
  }

  public final void clearUsers() {
    this.users.clear();
  }

  public final void setUsers(List<User> users) {
    this.users = users;
  }

  @Override
  public int getCount() {
    return users.size();
  }

  @Override
  public Object getItem(int position) {
    return getUser(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    User user = users.get(position);
    // Views are looked up only when a row is first inflated; recycled rows reuse the ViewHolder
    // stored in the tag.
    if (convertView == null) {
      ViewHolder holder = new ViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.item_event_apply_list, null);
      holder.type = 0;
      holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
      holder.verified = (TextView) convertView.findViewById(R.id.tv_verified);
      holder.memberCount = (TextView) convertView.findViewById(R.id.tv_nusers);
      holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
      convertView.setTag(holder);
    }
    ViewHolder holder = (ViewHolder) convertView.getTag();
    // For leader rows the title slot shows the role label, the member-count slot shows the
    // username, and the verified badge is hidden.
    if (user.getRole() == 1) {
      holder.nickname.setText("领队");
      holder.memberCount.setText(user.getUsername());
      holder.verified.setVisibility(View.GONE);
      // A recycled member row may still be loading its avatar: cancel it before the local one.
      ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
      holder.avatar.setImageResource(R.drawable.leader_avatar);
    } else if (user.getRole() == 2) {
      holder.nickname.setText("副领队");
      holder.memberCount.setText(user.getUsername());
      holder.verified.setVisibility(View.GONE);
      ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
      holder.avatar.setImageResource(R.drawable.leader_avatar_sub);
    } else if (user.getRole() == 0) {
      // Applicant rows make the badge visible again, since a recycled leader row left it gone.
      holder.verified.setVisibility(View.VISIBLE);
      // The avatar URL is built from the user's uid by GlobalContext.getMiddleAvatarUrl.
      ImageLoader.getInstance().displayImage(GlobalContext.getMiddleAvatarUrl(user.getUid()), holder.avatar,
          displayOptions, new GlobalContext.AnimateFirstDisplayListener());
      // Example: a user count of 3 gives "人数：3".
      holder.memberCount.setText("人数：" + user.getUserCount());
      // Verified 0 shows "未确认"; any other value shows "已确认".
      holder.verified.setText(user.getVerified() == 0 ? "未确认" : "已确认");

      holder.nickname.setText(user.getUsername());
    }

    return convertView;
  }

  static class ViewHolder {
    CircleImageView avatar;
    TextView verified;
    TextView nickname;
    TextView memberCount;
    int type;
  }

}
