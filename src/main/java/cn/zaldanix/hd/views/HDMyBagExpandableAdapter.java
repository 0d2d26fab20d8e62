/*
 * Groups events into month buckets ("yyyy-MM" of each event's end time) and serves them to an
 * expandable list, with month labels as groups and events as children. groupByMonth rebuilds two
 * parallel structures from the one event list: groupLabels with groupedEvents, and the array
 * copies groupTitles with eventsByGroup. Child lookups read groupedEvents and group lookups read
 * groupTitles, so both must come from the same grouping pass. addEvents appends to the event list
 * and regroups the whole of it. clear only empties the list.
 */
package cn.zaldanix.hd.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.utils.DateTools;

import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 活动列表自定义适配器
 * 
 * 
 */
public class HDMyBagExpandableAdapter extends BaseExpandableListAdapter implements AbsListView.OnScrollListener {
	private Context context;
	private LayoutInflater inflater;
	DisplayImageOptions imageOptions;
	private List<Event> events;
	private List<String> groupLabels;
	private List<List<Event>> groupedEvents;
	private ArrayAdapter<CharSequence> natureLabelAdapter;
	private ArrayAdapter<CharSequence> natureAdapter;
	private float density;
	public String[] groupTitles;
	public Event[][] eventsByGroup;

	/**
	 * Keeps the caller's list by reference, so later addEvents calls grow that same list. The two
	 * nature adapters load parallel string arrays from resources, matched by position in
	 * getChildView.
	 */
	public HDMyBagExpandableAdapter(Context context, List<Event> events) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.events = events;
		// 获取屏幕密度
		density = this.context.getResources().getDisplayMetrics().density;

		// 图片载入选项
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().displayer(new FadeInBitmapDisplayer(500)).build();

		natureLabelAdapter = ArrayAdapter.createFromResource(this.context, R.array.hd_nature_lable,
				android.R.layout.simple_spinner_item);
		natureAdapter = ArrayAdapter.createFromResource(this.context, R.array.hd_nature, android.R.layout.simple_spinner_item);
		// With a null list no grouping runs and groupTitles stays unset.
		if (events != null) {
			groupByMonth(events);
		}
	}

	/**
	 * Rebuilds all group state from scratch on each call; earlier lists and arrays are replaced
	 * rather than updated.
	 */
	private void groupByMonth(List<Event> addedEvent) {
		this.events = addedEvent;
		// A null or empty list yields zero groups, because the loop then runs over a fresh empty
		// list.
		if (this.events == null || this.events.size() == 0) {
			addedEvent = new ArrayList<Event>();
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
		groupLabels = new ArrayList<String>();
		groupedEvents = new ArrayList<List<Event>>();
		List<Event> currentList = new ArrayList<Event>();
		String lastGroupLabel = "";
		for (Event event : addedEvent) {
			// End time is in seconds. Multiplying by 1000L in long gives milliseconds without int
			// overflow, e.g. 1400000000 becomes 1400000000000, and the label uses the default time
			// zone.
			String groupLabel = simpleDateFormat.format(new Date(event.getEndTime() * 1000L));
			// Only consecutive events merge: end months A, A, B, A give three groups A, B, A, so
			// the input needs ordering by end time to get one group per month.
			if (lastGroupLabel.equals(groupLabel)) {
				currentList.add(event);
			} else {
				currentList = new ArrayList<Event>();
				currentList.add(event);
				// The new list is stored before later events are added to it. The same reference
				// stays in groupedEvents, so following same-month events land in the stored group.
				groupedEvents.add(currentList);
				groupLabels.add(groupLabel);
			}
			lastGroupLabel = groupLabel;
		}
		// 转化为二维数据
		groupTitles = groupLabels.toArray(new String[0]);
		// Each row is first sized to the total event count, then replaced in the loop below by an
		// array exactly the size of its group.
		eventsByGroup = new Event[groupTitles.length][addedEvent.size()];
		int i = 0;
		for (List<Event> events : groupedEvents) {
			eventsByGroup[i] = events.toArray(new Event[0]);
			i++;
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupedEvents.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions inside a group, so the same ids repeat across groups.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled row already carries its Holder in the tag, so findViewById runs only when a
		// row is first inflated.
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hd_mybag_item_child, null);
			holder = new Holder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			holder.pictureView = (CircleImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.titleView.setText(getEvent(groupPosition, childPosition).getTitle());
		ImageLoader.getInstance().displayImage(getEvent(groupPosition, childPosition).getImageUrl(), holder.pictureView, imageOptions,
				new GlobalContext.AnimateFirstDisplayListener());
		holder.dateView.setText(DateTools.formatMonthDay(getEvent(groupPosition, childPosition).getStartTime()) + "至"
				+ DateTools.formatMonthDay(getEvent(groupPosition, childPosition).getEndTime()));
		try {
			this.natureLabelAdapter.getItem(this.natureAdapter.getPosition(getEvent(groupPosition, childPosition).getNature())).toString();
		} catch (Exception e) {
		}
		return convertView;
	}

	public final Event getEvent(final int groupPosition, final int childPosition) {
		return groupedEvents.get(groupPosition).get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupedEvents.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object object = null;
		// Returns null when there are no groups; getGroupView then leaves the title text as it
		// was.
		if (groupTitles != null && groupTitles.length > 0) {
			object = groupTitles[groupPosition];
		}
		return object;
	}

	@Override
	public int getGroupCount() {
		return groupTitles.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hd_mybag_item_group, null);
			holder = new Holder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.titleView.setTextColor(Color.parseColor("#7a7a7a"));
			// Padding is given in dp and scaled by density: at density 2.0, 10 dp on the left
			// becomes 20 px and 5 dp top and bottom become 10 px. Color and padding are set only
			// on inflate, because recycled rows keep them.
			holder.titleView.setPadding((int) (10 * density), (int) (5 * density), 0, (int) (5 * density));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (getGroup(groupPosition) != null) {
			holder.titleView.setText(getGroup(groupPosition).toString());
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Group and child ids are positions, which change when addEvents regroups.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	static class Holder {
		CircleImageView pictureView;
		TextView titleView;
		TextView dateView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Empties the event list only; the groups and arrays keep their old content until the next
	 * addEvents regroups.
	 */
	public final void clear() {
		this.events.clear();
	}

	/**
	 * A null argument adds nothing but still regroups. Appending to this.events grows the list
	 * given to the constructor, and then the whole list is regrouped.
	 */
	public final void addEvents(List<Event> addedEvent) {
		if (addedEvent != null) {
			for (Event event : addedEvent) {
				this.events.add(event);
			}
		}
		groupByMonth(this.events);
	}
}
