/*
 * Fills each list row with one event: a cover image with rounded top corners, the title rendered
 * from HTML, a nature label, the leader name, a date range and a cost. The adapter holds the event
 * list by reference, and setEvents can swap it. getView, getItem and getItemId all index that same
 * list. Item ids come from each event's tid.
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
 * 推荐活动选择列表自定义适配器
 * 
 * 
 */
public class HotEventAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Event> events;
	DisplayImageOptions imageOptions;

	public HotEventAdapter(Context context, List<Event> events) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.events = events;
		// The placeholder shows while loading, for an empty URL and on failure. Images are cached
		// on disc and drawn with rounded top corners, using a radius read from a dimension
		// resource and truncated to whole pixels.
		imageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_placeholder).showImageForEmptyUri(R.drawable.image_placeholder).showImageOnFail(R.drawable.image_placeholder).cacheOnDisc()
				.displayer(new RoundedTopLeftRightBitmapDisplayer((int) context.getResources().getDimension(R.dimen.event_hot_bg_radius))).build();
		new ImageLoaderConfiguration.Builder(context).denyCacheImageMultipleSizesInMemory().enableLogging()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
	}

	public final Event getEvent(final int position) {
		return this.events.get(position);
	}

	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so the caller must do that
	 * before the list redraws.
	 */
	public final void setEvents(List<Event> events) {
		this.events = events;
	}

	@Override
	public int getCount() {
		return this.events.size();
	}

	@Override
	public Object getItem(int position) {
		return getEvent(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are event tids rather than positions.
		return events.get(position).getTid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Views are looked up once per inflated row and kept in the tag's Holder for reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hotevent_list_item, null);
			holder = new Holder();
			holder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover);
			holder.subjectView = (TextView) convertView.findViewById(R.id.tv_subject);
			holder.natureView = (TextView) convertView.findViewById(R.id.tv_nature);
			holder.costView = (TextView) convertView.findViewById(R.id.tv_cost);
			holder.leaderView = (TextView) convertView.findViewById(R.id.tv_leader_name);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_start_end_date);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Only the exact value commercial gets the club label. Any other value, null included,
		// shows the AA label, since equals is called on the literal.
		if ("commercial".equals(this.events.get(position).getNature())) {
			holder.natureView.setText("俱乐部活动");
		} else {
			holder.natureView.setText("AA活动");
		}
		holder.subjectView.setText(Html.fromHtml(this.events.get(position).getTitle()));
		holder.leaderView.setText(this.events.get(position).getLeaderName());
		// The range runs from the end time to the signup deadline, each formatted as month and
		// day.
		holder.dateView.setText(DateTools.formatMonthDay(this.events.get(position).getEndTime()) + "－"
				+ DateTools.formatMonthDay(this.events.get(position).getSignupDeadline()));
		String cost = this.events.get(position).getCost();
		// A null or empty cost is shown as "0", giving "0元+".
		if (TextUtils.isEmpty(cost)) {
			cost = "0";
		}
		holder.costView.setText(cost + "元+");
		// Loads asynchronously into the reused ImageView, and the stub placeholder shows until the
		// new image arrives.
		ImageLoader.getInstance().displayImage(this.events.get(position).getImageUrl(), holder.coverView, imageOptions);

		return convertView;
	}

	static class Holder {
		ImageView coverView;
		TextView subjectView;
		TextView natureView;
		TextView costView;
		TextView leaderView;
		TextView dateView;
	}
}
