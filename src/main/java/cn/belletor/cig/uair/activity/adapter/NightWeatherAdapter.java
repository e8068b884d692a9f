package cn.belletor.cig.uair.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.entity.DayWeather;

import java.util.List;

/**
 * One cell per night, the grid under DayWeatherAdapter's: the same cells without the week day
 * (the day row above shows it).
 */
public class NightWeatherAdapter extends DayWeatherAdapter {

    public NightWeatherAdapter(Context context, List<DayWeather> weatherList) {
        super(context, weatherList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(R.id.text_weekDay).setVisibility(View.GONE);
        return view;
    }
}
