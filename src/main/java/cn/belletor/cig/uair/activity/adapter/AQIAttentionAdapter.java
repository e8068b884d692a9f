/*
 * Feeds a ListView with one row per AreaAQIInfo, showing the area name, AQI value, its description
 * and the PM2.5, PM10 and NO2 readings. getView inflates attention_item only when no recycled row
 * is offered, and keeps the six TextViews in a ViewHolder stored as the row's tag so later binds
 * skip the lookups. The constructor keeps the caller's list reference, so the caller's later
 * changes to that list appear after the usual data-set-changed notification.
 */
package cn.belletor.cig.uair.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.entity.AreaAQIInfo;

import java.util.List;

/**
 * attention list view adapter
 */
public class AQIAttentionAdapter extends BaseAdapter {

    private Context mContext;
    private List<AreaAQIInfo> mAQIInfos;

    public AQIAttentionAdapter(Context context, List<AreaAQIInfo> AQIInfos) {
        mContext = context;
        mAQIInfos = AQIInfos;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of calling size on
        // null.
        return mAQIInfos != null ? mAQIInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mAQIInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries the holder that was attached as its tag when it was first
        // inflated.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.attention_item, null);
            viewHolder = new ViewHolder();
            viewHolder.areaText = (TextView) convertView.findViewById(R.id.text_area);
            viewHolder.AQIText = (TextView) convertView.findViewById(R.id.text_AQI);
            viewHolder.AQIDecText = (TextView) convertView.findViewById(R.id.text_AQIDec);
            viewHolder.pm25Text = (TextView) convertView.findViewById(R.id.text_PM2_5);
            viewHolder.pm10Text = (TextView) convertView.findViewById(R.id.text_PM10);
            viewHolder.NO2Text = (TextView) convertView.findViewById(R.id.text_NO2);
            convertView.setTag(viewHolder);
        }
        AreaAQIInfo info = mAQIInfos.get(position);
        // Appending "" turns the value into a String, so the CharSequence overload of setText
        // shows it instead of treating a number as a string resource id.
        viewHolder.AQIText.setText(info.AQI + "");
        viewHolder.areaText.setText(info.area);
        viewHolder.AQIDecText.setText(info.AQIDec);
        viewHolder.pm25Text.setText(info.pm25);
        viewHolder.pm10Text.setText(info.pm10);
        viewHolder.NO2Text.setText(info.no2);
        return convertView;
    }

    class ViewHolder {
        TextView AQIText;
        TextView areaText;
        TextView AQIDecText;
        TextView pm25Text;
        TextView pm10Text;
        TextView NO2Text;
    }
}
