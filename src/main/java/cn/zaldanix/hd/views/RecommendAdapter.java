/*
 * Shows a list of apps, each row with a name, a summary and an image with rounded top corners. The
 * adapter starts with an empty list that setApps replaces by reference. getCount, getItem and
 * getView all read the current list.
 */
package cn.zaldanix.hd.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zaldanix.hd.R;
import cn.zaldanix.hd.display.RoundedTopLeftRightBitmapDisplayer;
import cn.zaldanix.hd.model.App;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐app列表自定义适配器
 * 
 * 
 */
public class RecommendAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<App> apps;
	DisplayImageOptions imageOptions;

	public RecommendAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.apps = new ArrayList<App>();
		// The placeholder covers loading, empty URLs and failures. Images are cached on disc and
		// drawn with rounded top corners, using a radius from a dimension resource.
		imageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.image_placeholder).showImageForEmptyUri(R.drawable.image_placeholder).showImageOnFail(R.drawable.image_placeholder).cacheOnDisc().displayer(new RoundedTopLeftRightBitmapDisplayer(
				(int) context.getResources().getDimension(R.dimen.event_hot_bg_radius))).build();
	}

	/**
	 * There is no notifyDataSetChanged here, so callers refresh the list themselves.
	 */
	public final void setApps(List<App> apps) {
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return this.apps.size();
	}

	@Override
	public Object getItem(int position) {
		return this.apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// The first inflate stores the looked-up views in a Holder tag, and recycled rows reuse
		// it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recommend_list_item, null);
			holder = new Holder();
			holder.appImageView = (ImageView) convertView.findViewById(R.id.recommend_app_image);
			holder.nameView = (TextView) convertView.findViewById(R.id.recommend_app_name);
			holder.descView = (TextView) convertView.findViewById(R.id.recommend_app_desc);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.nameView.setText(this.apps.get(position).getName());
		holder.descView.setText(this.apps.get(position).getSummary());
		// Loads asynchronously into the reused ImageView, with the placeholder showing until
		// loading ends.
		ImageLoader.getInstance().displayImage(this.apps.get(position).getImgUrl(), holder.appImageView, imageOptions);

		return convertView;
	}

	static class Holder {
		ImageView appImageView;
		TextView nameView;
		TextView descView;
	}
}
