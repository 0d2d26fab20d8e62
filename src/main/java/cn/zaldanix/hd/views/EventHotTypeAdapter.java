/*
 * Grid adapter for the hot event types on the search screen. It starts from a six-slot array of
 * type names whose last slot holds the "更多" cell. resetItems swaps in the full name array and
 * invalidates the grid. Each name's icon comes from the parallel drawable array at the same index,
 * and the last collapsed cell gets a fixed more icon instead.
 */
package cn.zaldanix.hd.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zaldanix.hd.R;

/**
 * 活动搜索热门类型适配器
 *
 * Hot event types. Collapsed, it shows the first five names plus a "更多" cell. resetItems expands
 * it to every name.
 */
public class EventHotTypeAdapter extends BaseAdapter {
  ViewHolder holder;
  private Context context;
  public int visibleCount = 6;
  private String[] items = new String[visibleCount];
  private String[] typeNames;
  private TypedArray typeDrawables;

  public EventHotTypeAdapter(Context context) {
    this.context = context;
    typeNames = this.context.getResources().getStringArray(R.array.event_type_name);
    typeDrawables = this.context.getResources().obtainTypedArray(R.array.event_type_drawable);
    // Requires event_type_name to hold at least five entries; with visibleCount 6 this copies
    // indexes 0 to 4 and leaves index 5 for "更多".
    for (int i = 0; i < visibleCount - 1; i++) {
      items[i] = typeNames[i];
    }
    items[visibleCount - 1] = "更多";
  }

  public final String getItemName(int position) {
    return items[position];
  }

  public final void resetItems() {
    // The adapter now uses the resource array itself, so getCount becomes its full length.
    items = typeNames;
    notifyDataSetInvalidated();
  }

  public final String getItemTitle(int position) {
    return items[position];
  }

  @Override
  public int getCount() {
    return items.length;
  }

  @Override
  public Object getItem(int position) {
    return items[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(
          R.layout.event_search_keyword_parts_hottype_gridview_item, null);
      holder = new ViewHolder();
      holder.label = (TextView) convertView.findViewById(R.id.tv_event_type_item);
      convertView.setTag(holder);
    }
    holder = (ViewHolder) convertView.getTag();
    // The more icon is chosen while the array still has visibleCount entries and this is its last
    // cell, position 5. Otherwise the top drawable comes from the same index of typeDrawables, and
    // 0 means no drawable.
    if (items.length == visibleCount && visibleCount - 1 == position) {
      holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.event_type_more, 0, 0);
    } else {
      holder.label.setCompoundDrawablesWithIntrinsicBounds(0, typeDrawables.getResourceId(position, 0), 0,
          0);
    }
    holder.label.setText(items[position]);
    return convertView;
  }

  class ViewHolder {
    TextView label;
  }
}
