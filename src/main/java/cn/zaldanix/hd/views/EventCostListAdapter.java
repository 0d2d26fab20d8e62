package cn.zaldanix.hd.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zaldanix.hd.R;

import java.util.List;
import java.util.Map;

/**
 * 活动费用明细适配器
 *
 * Shows the fee lines of an event. Each map needs the keys "type", "ismust" and "price";
 * "description" may be absent.
 */
public class EventCostListAdapter extends BaseAdapter {
  protected static final String TAG = EventCostListAdapter.class.getSimpleName();
  private Context context;
  private List<Map<String, String>> costs;

  public EventCostListAdapter(Context context, List<Map<String, String>> costs) {
    this.context = context;
    this.costs = costs;
  }

  @Override
  public int getCount() {
    return this.costs.size();
  }

  @Override
  public Object getItem(int position) {
    return this.costs.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Map<String, String> cost = costs.get(position);
    if (convertView == null) {
      ViewHolder holder = new ViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.event_cost_detail_item, null);
      holder.name = (TextView) convertView.findViewById(R.id.cost_name);
      holder.mustFlag = (TextView) convertView.findViewById(R.id.cost_must);
      holder.num = (TextView) convertView.findViewById(R.id.cost_num);
      holder.singleDesc = (TextView) convertView.findViewById(R.id.cost_single_desc);
      convertView.setTag(holder);
    }
    ViewHolder holder = (ViewHolder) convertView.getTag();
    holder.name.setText(cost.get("type"));
    // "ismust" must be present, because trim() runs on it. The match is case-sensitive after
    // trimming: " true " and "1" (the server's flag, as JsonUtils reads it) give 必付, while "True"
    // or "false" give 可选.
    String mustFlag = cost.get("ismust").trim();
    holder.mustFlag.setText("true".equals(mustFlag) || "1".equals(mustFlag) ? "必付" : "可选");
    // The price string is shown as given, e.g. "80" gives "¥ 80". A missing price gives "¥ null".
    holder.num.setText("¥ " + cost.get("price"));
    // A missing or empty description hides the line entirely. Visibility is set on both branches
    // because rows are recycled.
    if (cost.get("description") == null || "".equals(cost.get("description"))) {
      holder.singleDesc.setVisibility(View.GONE);
    } else {
      holder.singleDesc.setVisibility(View.VISIBLE);
      holder.singleDesc.setText(cost.get("description"));
    }
    return convertView;
  }

  static class ViewHolder {
    TextView name;

    TextView mustFlag;

    TextView num;

    TextView singleDesc;
  }
}
