/*
 * Binds a list of Event objects to search-result rows. Each row has a cover image, the title
 * rendered from HTML, the nature, the leader name, a month-day date range and a price. The events
 * list is held by reference and setEvents does not refresh the view, so the caller triggers
 * notifyDataSetChanged. Covers load through the process-wide ImageLoader, which must already be
 * initialised, as FirstPagerAdapter's constructor does.
 */
package cn.zaldanix.hd.views;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zaldanix.hd.R;
import cn.zaldanix.hd.display.RoundedTopLeftRightBitmapDisplayer;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.utils.DateTools;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

/**
 * Search results. startEndDate shows the event's start and end dates, and imageUrl is the cover
 * image URL.
 */
public class EventSearchResultAdapter extends BaseAdapter {
  private Context context;
  private List<Event> events;
  private LayoutInflater inflater;
  DisplayImageOptions displayOptions;

  public EventSearchResultAdapter(Context context, List<Event> events) {
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    this.events = events;
    // Rows show image_placeholder while a cover loads and when the URL is empty. The old bitmap is
    // cleared before each load, so a recycled row does not keep another event's cover. Covers are
    // cached on disk and drawn with only the top corners rounded by the event_hot_bg_radius
    // dimension.
    displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_placeholder).showImageForEmptyUri(R.drawable.image_placeholder).resetViewBeforeLoading()
        .cacheOnDisc()
        .displayer(new RoundedTopLeftRightBitmapDisplayer((int) this.context.getResources().getDimension(R.dimen.event_hot_bg_radius)))
        .build();
    new ImageLoaderConfiguration.Builder(context)
        .denyCacheImageMultipleSizesInMemory()
        .enableLogging()
        .discCacheFileNameGenerator(
            new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .build();
  }

  public final Event getEvent(int position) {
    // Out-of-range positions, including negative ones, give null instead of throwing; getItem
    // relies on this.
    return (position < 0 || position >= this.events.size()) ? null : this.events.get(position);
  }

  public final void setEvents(List<Event> events) {
    this.events = events;
  }

  @Override
  public int getCount() {
    return events.size();
  }

  @Override
  public Object getItem(int position) {
    return getEvent(position);
  }

  @Override
  public long getItemId(int position) {
    // Unlike the other adapters here, the row id is the event's tid, so item click callbacks
    // receive that id rather than the position.
    return events.get(position).getTid();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Holder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.event_search_result_item, null);
      holder = new Holder();
      holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
      holder.subject = (TextView) convertView.findViewById(R.id.tv_subject);
      holder.nature = (TextView) convertView.findViewById(R.id.tv_nature);
      holder.cost = (TextView) convertView.findViewById(R.id.tv_cost);
      holder.leaderName = (TextView) convertView.findViewById(R.id.tv_leader_name);
      holder.startEndDate = (TextView) convertView.findViewById(R.id.tv_start_end_date);
      convertView.setTag(holder);
    } else {
      holder = (Holder) convertView.getTag();
    }
    holder.nature.setText(events.get(position).getNature());
    // Html.fromHtml turns markup in the title into styled text, so tags are not shown literally.
    holder.subject.setText(Html.fromHtml(events.get(position).getTitle()));
    holder.leaderName.setText(events.get(position).getLeaderName());
    holder.startEndDate.setText(DateTools.formatMonthDay(events.get(position).getStartTime()) + "至"
        + DateTools.formatMonthDay(events.get(position).getEndTime()));
    String cost = events.get(position).getCost();
    // Empty or null cost becomes "0". With the "+" added, "120" reads "120+" and null reads
    // "0+".
    cost = TextUtils.isEmpty(cost) ? "0" : cost;
    holder.cost.setText(cost + "+");
    // A null or empty cover URL is passed through as well, and displayOptions then shows the
    // placeholder.
    ImageLoader.getInstance().displayImage(events.get(position).getImageUrl(), holder.cover, displayOptions);
    return convertView;
  }

  static class Holder {
    ImageView cover;
    TextView subject;
    TextView nature;
    TextView cost;
    TextView leaderName;
    TextView startEndDate;
  }

}
