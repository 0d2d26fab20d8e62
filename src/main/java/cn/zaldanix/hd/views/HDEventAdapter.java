/*
 * Adapter for a list of the user's events. Each row shows a date range, the title, a round picture
 * and a coloured status badge chosen from the event's status string. addEvents appends to the held
 * list, creating it if needed, while clearEvents empties it in place. Neither method refreshes the
 * view, so the caller calls notifyDataSetChanged.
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
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.utils.DateTools;

import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class HDEventAdapter extends BaseAdapter {

  private List<Event> events;
  private LayoutInflater inflater;

  DisplayImageOptions displayOptions;

  public HDEventAdapter(Context ct, List<Event> events) {
    this.events = events;
    inflater = LayoutInflater.from(ct);
    this.displayOptions = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .cacheOnDisc()
        .displayer(new FadeInBitmapDisplayer(500))
        .build();
  }

  /**
   * The list must be non-null here; clearing empties the same list object that the constructor
   * received.
   */
  public final void clearEvents() {
    events.clear();
  }

  public final void addEvents(List<Event> events) {

    // A null starting list is replaced by a new one, and a null batch adds nothing; appended
    // events keep their order.
    if (this.events == null) {
      this.events = new ArrayList<Event>();
    }
    if (events != null) {
      for (Event event : events) {
        this.events.add(event);
      }
    }
  }

  @Override
  public int getCount() {
    return events == null ? 0 : events.size();
  }

  @Override
  public Object getItem(int position) {
    // An empty or null list gives null; otherwise the position must be in range.
    return ((events == null || events.size() == 0) ? null : events.get(position));
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    EventHolder holder;
    if (convertView == null) {
      holder = new EventHolder();
      convertView = inflater.inflate(R.layout.hd_mybag_item_child, null);
      holder.date = (TextView) convertView.findViewById(R.id.tv_date);
      holder.title = (TextView) convertView.findViewById(R.id.tv_title);
      holder.status = (TextView) convertView.findViewById(R.id.tv_status);
      holder.pic = (CircleImageView) convertView.findViewById(R.id.iv_pic);
      convertView.setTag(holder);
    } else {
      holder = (EventHolder) convertView.getTag();
    }

    // The range runs from the end time to the signup deadline, both formatted by
    // DateTools.formatMonthDay and joined with "至".
    holder.date.setText(DateTools.formatMonthDay(Long.valueOf(events.get(position).getEndTime()))
        + "至" + DateTools.formatMonthDay(Long.valueOf(events.get(position).getSignupDeadline())));
    holder.title.setText(events.get(position).getTitle());
    // The imageUrl field is used as the picture URL.
    ImageLoader.getInstance().displayImage(
        events.get(position).getImageUrl(),
        holder.pic, displayOptions, new GlobalContext.AnimateFirstDisplayListener());

    String reminder = events.get(position).getEventStatus();
    if (reminder != null) {
      // The badge is made visible first because a recycled row may have been hidden by an unknown
      // status.
      holder.status.setVisibility(View.VISIBLE);
      // Matching is exact and case-sensitive: "eventend" shows 已成行 on gray, but "EventEnd" falls
      // through to the last branch.
      if (reminder.equals("eventunderway")) {
        holder.status.setText("正在进行");
        holder.status.setBackgroundResource(R.drawable.circle_corner_blue);

      } else if (reminder.equals("eventend")) {
        holder.status.setText("已成行");
        holder.status.setBackgroundResource(R.drawable.circle_corner_gray);

      } else if (reminder.equals("applying") || reminder.equals("applyend")) {
        holder.status.setText("即将开始");
        holder.status.setBackgroundResource(R.drawable.circle_corner_green);

      } else if (reminder.equals("cancel") || reminder.equals("block")) {
        holder.status.setText("已取消");
        holder.status.setBackgroundResource(R.drawable.circle_corner_orange);
      } else {
        // INVISIBLE rather than GONE keeps the badge's space in the layout.
        holder.status.setVisibility(View.INVISIBLE);
      }

    } else {
      holder.status.setVisibility(View.INVISIBLE);
    }

    return convertView;
  }

  class EventHolder {
    CircleImageView pic;
    TextView title;
    TextView date;
    TextView status;
  }
}
