/*
 * Grid adapter that shows one emotion icon per cell, taken from a TypedArray of drawable
 * references. setEmotionIcons must be called before the grid asks for its count, because getCount
 * reads the array's length; each cell then gets its drawable as a background through
 * getEmotionResId.
 */
package cn.zaldanix.hd.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.zaldanix.hd.R;

public class EmotionsGridAdapter extends BaseAdapter {

  ViewHolder holder;
  private Context context;
  private TypedArray emotionIcons;

  public EmotionsGridAdapter(Context mContext) {
    this.context = mContext;
  }

  public final Integer getEmotionResId(int position) {
    // An index with no resource reference falls back to lv_hi.
    return emotionIcons.getResourceId(position, R.drawable.lv_hi);
  }

  public final void setEmotionIcons(TypedArray emotioIcons) {
    this.emotionIcons = emotioIcons;
  }

  @Override
  public int getCount() {
    return emotionIcons.length();
  }

  @Override
  public Object getItem(int position) {
    return getEmotionResId(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.emotions_item, null);
      holder = new ViewHolder();
      holder.icon = (ImageView) convertView.findViewById(R.id.img);
      convertView.setTag(holder);
    }
    // Fresh and recycled rows both reach this line, so after it the shared holder field points at
    // the row being bound.
    holder = (ViewHolder) convertView.getTag();
    holder.icon.setBackgroundResource(getEmotionResId(position));
    return convertView;
  }

  class ViewHolder {
    ImageView icon;
  }
}
