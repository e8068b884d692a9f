/*
 * Shows one row per DayWeather with the weekday, the weather phenomenon name and icon, the wind
 * direction and the wind level, plus a divider under every row except the last. Row 0 is drawn in
 * the current-day highlight colour. So that recycled rows can undo it, the holder keeps the text
 * colours the layout had when it was inflated. A null list reads as empty in getCount.
 */
package cn.belletor.cig.uair.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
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

public class DayWeatherAdapter extends BaseAdapter {

    List<DayWeather> mWeatherList;

    Context context;

    LayoutInflater inflater;

    public DayWeatherAdapter(Context context, List<DayWeather> weatherList) {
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
            convertView = inflater.inflate(R.layout.item_day_weather, null);
            holder = new ViewHolder();
            // The colour lists are captured only at inflation, before any highlight has been
            // applied, so they hold the layout's own colours for later restores.
            holder.weekDayColors = ((TextView) convertView.findViewById(R.id.text_weekDay))
                    .getTextColors();
            holder.weatherPhenomenaColors = ((TextView) convertView
                    .findViewById(R.id.text_windPhenomena)).getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The views are looked up again on every bind; only the two colour lists are reused from
        // the cached holder.
        holder.weekDay = (TextView) convertView.findViewById(R.id.text_weekDay);
        holder.weatherPhenomena = (TextView) convertView
                .findViewById(R.id.text_windPhenomena);
        holder.weatherPhenomenaImage = (ImageView) convertView
                .findViewById(R.id.image_weatherPhenomena);
        holder.windDirection = (TextView) convertView
                .findViewById(R.id.text_windDirection);
        holder.windLevel = (TextView) convertView.findViewById(R.id.text_windLevel);
        holder.divider = convertView.findViewById(R.id.view_divider);

        DayWeather weatherEntity = mWeatherList.get(position);
        holder.weekDay.setText(weatherEntity.getWeekDay());
        holder.windDirection.setText(weatherEntity.getWindDirectionName());
        holder.windLevel.setText(weatherEntity.getWindLevelName());


        String impName;
        int imgId;
        // A null or empty id, or the id "99", shows no name and uses the transparent colour
        // resource as the image. This also clears any icon a recycled row still shows.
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

        // The divider is hidden only under the last row; for example, with 5 rows only row 4 loses
        // it.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Only row 0 gets the highlight colour. Other rows get back the colour from the layout.
        if (position == 0) {
            holder.weekDay.setTextColor(context.getResources().getColor(
                    R.color.attention_gridview_current));
            holder.weatherPhenomena.setTextColor(context.getResources().getColor(
                    R.color.attention_gridview_current));
        } else {
            holder.weekDay.setTextColor(holder.weekDayColors);
            holder.weatherPhenomena.setTextColor(holder.weatherPhenomenaColors);
        }
        return convertView;
    }

    class ViewHolder {
        public TextView weekDay;
        public TextView weatherPhenomena;
        public ImageView weatherPhenomenaImage;
        public TextView windDirection;
        public TextView windLevel;
        public View divider;
        public ColorStateList weekDayColors;
        public ColorStateList weatherPhenomenaColors;
    }
}
