package cn.belletor.cig.uair.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.entity.DayWeather;

import java.util.List;

/**
 * One cell per night, the grid under DayWeatherAdapter's. It has no week day (the day row above
 * shows it); the first cell is highlighted, and the last cell has no divider.
 */
public class NightWeatherAdapter extends BaseAdapter {

    List<DayWeather> mWeatherList;

    Context context;

    LayoutInflater inflater;

    public NightWeatherAdapter(Context context, List<DayWeather> weatherList) {
        this.context = context;
        this.mWeatherList = weatherList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mWeatherList == null ? 0 : mWeatherList.size();
    }

    @Override
    public Object getItem(int position) {
        return mWeatherList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_night_weather, null);
            holder = new ViewHolder();
            holder.weatherPhenomena = (TextView) convertView
                    .findViewById(R.id.text_windPhenomena);
            holder.weatherPhenomenaImage = (ImageView) convertView
                    .findViewById(R.id.image_weatherPhenomena);
            holder.windDirection = (TextView) convertView
                    .findViewById(R.id.text_windDirection);
            holder.windLevel = (TextView) convertView.findViewById(R.id.text_windLevel);
            holder.divider = convertView.findViewById(R.id.view_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DayWeather weatherEntity = mWeatherList.get(position);
        holder.windDirection.setText(weatherEntity.getWindDirectionName());
        holder.windLevel.setText(weatherEntity.getWindLevelName());

        String impName;
        int imgId;
        // 与白天一致：无天气现象或"99"时不显示名称和图标
        if (TextUtils.isEmpty(weatherEntity.getWeatherPhenomenaId()) ||
            weatherEntity.getWeatherPhenomenaId().equals("99")) {
            impName = "";
            imgId = R.color.transparent; // 透明
        } else {
            imgId = weatherEntity.getWeatherPhenomenaImage();
            impName = weatherEntity.getWeatherPhenomenaName();
        }
        holder.weatherPhenomena.setText(impName);
        holder.weatherPhenomenaImage.setImageResource(imgId);

        holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        if (position == 0) {
            holder.weatherPhenomena.setTextColor(context.getResources().getColor(
                    R.color.attention_gridview_current));
        }
        return convertView;
    }

    class ViewHolder {
        public TextView weatherPhenomena;
        public ImageView weatherPhenomenaImage;
        public TextView windDirection;
        public TextView windLevel;
        public View divider;
    }
}
