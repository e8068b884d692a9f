/*
 * Sorts an air quality index into six bands: 0–50, 51–100, 101–150, 151–200, 201–300 and above
 * 300. Each band then becomes a color, drawable, text or formatted string for the UI. The int
 * methods take an already parsed value, while the String ones parse it themselves and handle a
 * parse failure each in its own way. Methods that read resources go through
 * UAirApplication.getContext, so the application context must exist when they run. What a negative
 * value yields differs per method and is noted at each.
 */
package cn.belletor.cig.uair.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.app.UAirApplication;

public class AqiUtils {

	/**
	 * Returns a color resource id, not a color value, so callers resolve it through Resources
	 * before drawing; negative input gets grade_null_30.
	 */
	public static int getAqiTranslucentColor(int aqi){
		int color;
		if (aqi >= 0 && aqi <= 50) { // 一级
			color = R.color.grade_one_30;
		} else if (aqi >= 51 && aqi <= 100) { // 二级
			color = R.color.grade_two_30;
		} else if (aqi >= 101 && aqi <= 150) { // 三级
			color = R.color.grade_three_30;
		} else if (aqi >= 151 && aqi <= 200) { // 四级
			color = R.color.grade_four_30;
		} else if (aqi >= 201 && aqi <= 300) { // 五级
			color = R.color.grade_five_30;
		} else if (aqi > 300) { // 六级
			color = R.color.grade_six_30;
	
		}else {
			color = R.color.grade_null_30;
		}
		return color;
	}
	
	/**
	 * Unlike the resource-based methods, this returns packed ARGB values directly and needs no
	 * context; negative input yields the final fallback constant.
	 */
	public static int getAqiRawColor(int aqi){
		int color;
		if (aqi >= 0 && aqi <= 50) { // 一级
			color = 0xFF8CA760;
		} else if (aqi >= 51 && aqi <= 100) { // 二级
			color = 0xFFD8C25F;
		} else if (aqi >= 101 && aqi <= 150) { // 三级
			color = 0xFFDF9F62;
		} else if (aqi >= 151 && aqi <= 200) { // 四级
			color = 0xFFCC7272;
		} else if (aqi >= 201 && aqi <= 300) { // 五级
			color = 0xFFB66F9B;
		} else if (aqi > 300) { // 六级
			color = 0xFF92624C;	
		}else {
			color = 0xFF666666;
		}
		return color;
	}
	
	/**
	 * Negative input matches no branch and returns the initial 0, which is not a valid drawable
	 * id.
	 */
	public static int getAqiGradeDrawable(int aqi) {
		int drawable = 0;
		if (aqi >= 0 && aqi <= 50) { // 一级
			drawable = R.drawable.aqi_grade_one;
		} else if (aqi >= 51 && aqi <= 100) { // 二级
			drawable = R.drawable.aqi_grade_two;
		} else if (aqi >= 101 && aqi <= 150) { // 三级
			drawable = R.drawable.aqi_grade_three;
		} else if (aqi >= 151 && aqi <= 200) { // 四级
			drawable = R.drawable.aqi_grade_four;
		} else if (aqi >= 201 && aqi <= 300) { // 五级
			drawable = R.drawable.aqi_grade_five;
		} else if (aqi > 300) { // 六级
			drawable = R.drawable.aqi_grade_six;
	
		}
		return drawable;
	}

	/**
	 * Returns a fixed name per band; values below 0 give "--".
	 */
	public static String getAqiLevelName(int aqi) {
		String name;
		if (aqi >= 0 && aqi <= 50) { // 一级
			name = "\u4f18";
		} else if (aqi >= 51 && aqi <= 100) { // 二级
			name = "\u826f";
		} else if (aqi >= 101 && aqi <= 150) { // 三级
			name = "\u8f7b\u5ea6\u6c61\u67d3";
		} else if (aqi >= 151 && aqi <= 200) { // 四级
			name = "\u4e2d\u5ea6\u6c61\u67d3";
		} else if (aqi >= 201 && aqi <= 300) { // 五级
			name = "\u91cd\u5ea6\u6c61\u67d3";
		} else if (aqi > 300) { // 六级
			name = "\u4e25\u91cd\u6c61\u67d3";
		} else {
			name = "--";
		}
		return name;
	}

	/**
	 * Negative values fall back to the plain widgeticon drawable rather than to 0.
	 */
	public static int getAqiWidgetIcon(int aqi) {
		int drawable;
		if (aqi >= 0 && aqi <= 50) { // 一级
			drawable = R.drawable.widgeticon1;
		} else if (aqi >= 51 && aqi <= 100) { // 二级
			drawable = R.drawable.widgeticon2;
		} else if (aqi >= 101 && aqi <= 150) { // 三级
			drawable = R.drawable.widgeticon3;
		} else if (aqi >= 151 && aqi <= 200) { // 四级
			drawable = R.drawable.widgeticon4;
		} else if (aqi >= 201 && aqi <= 300) { // 五级
			drawable = R.drawable.widgeticon5;
		} else if (aqi > 300) { // 六级
			drawable = R.drawable.widgeticon6;
	
		}else {
			drawable = R.drawable.widgeticon;
		}
		return drawable;
	}
	
	public static int getAqiColor(int aqi) {
		int color;
		Resources res = UAirApplication.getContext().getResources();
		// grade_null is loaded first and kept only when no band matches, that is for negative
		// input; a matching band costs a second resource lookup.
		color = res.getColor(R.color.grade_null);
		if (aqi >= 0 && aqi <= 50) { // 一级
			color = res.getColor(R.color.grade_one);
		} else if (aqi >= 51 && aqi <= 100) { // 二级
			color = res.getColor(R.color.grade_two);
		} else if (aqi >= 101 && aqi <= 150) { // 三级
			color = res.getColor(R.color.grade_three);
		} else if (aqi >= 151 && aqi <= 200) { // 四级
			color = res.getColor(R.color.grade_four);
		} else if (aqi >= 201 && aqi <= 300) { // 五级
			color = res.getColor(R.color.grade_five);
		} else if (aqi > 300) { // 六级
			color = res.getColor(R.color.grade_six);
	
		}
		return color;
	}

	public static int getAqiBackground(String aqi) {
		// Stays -1 when the string is null or not an integer, which keeps a parse failure apart
		// from negative numbers, which get bg_aqi_level_0.
		int aqi_background = -1;
		try {
			int value = Integer.parseInt(aqi);
			if (value >= 0 && value <= 50) { // 一级
				aqi_background = R.drawable.bg_aqi_level_1;
			} else if (value >= 51 && value <= 100) { // 二级
				aqi_background = R.drawable.bg_aqi_level_2;
			} else if (value >= 101 && value <= 150) { // 三级
				aqi_background = R.drawable.bg_aqi_level_3;
			} else if (value >= 151 && value <= 200) { // 四级
				aqi_background = R.drawable.bg_aqi_level_4;
			} else if (value >= 201 && value <= 300) { // 五级
				aqi_background = R.drawable.bg_aqi_level_5;
			} else if (value > 300) { // 六级
				aqi_background = R.drawable.bg_aqi_level_6;
	
			} else { // 负数时为无等级
				aqi_background = R.drawable.bg_aqi_level_0;
			}
		} catch (Exception e) {
		}
		return aqi_background;
	}

	/**
	 * 解析AQI等级方法
	 * @param mAqiLevelLayout
	 * @param mAqiLevelText
	 * @param aqi
	 */
	public static void applyAqiLevel(View mAqiLevelLayout, TextView mAqiLevelText, String aqi){
		Resources res = UAirApplication.getContext().getResources();
		String txt = res.getString(R.string.aqi_level_1);
		int level;
		// The layout is shown even for a missing value, which then displays the no-grade text and
		// background.
		mAqiLevelLayout.setVisibility(View.VISIBLE);
		// The -1 survives a failed parse, so null or non-numeric input lands in the final else
		// branch together with negative numbers.
		int value = -1;
		try{
			value = Integer.parseInt(aqi);
		} catch (Exception e) {
		}
		if (value >= 0 && value <= 50) { // 一级
			txt = res.getString(R.string.aqi_level_1);
			level = R.drawable.bg_aqi_level_1;
		} else if (value >= 51 && value <= 100) { // 二级
			txt = res.getString(R.string.aqi_level_2);
			level = R.drawable.bg_aqi_level_2;
		} else if (value >= 101 && value <= 150) { // 三级
			txt = res.getString(R.string.aqi_level_3);
			level = R.drawable.bg_aqi_level_3;
		} else if (value >= 151 && value <= 200) { // 四级
			txt = res.getString(R.string.aqi_level_4);
			level = R.drawable.bg_aqi_level_4;
		} else if (value >= 201 && value <= 300) { // 五级
			txt = res.getString(R.string.aqi_level_5);
			level = R.drawable.bg_aqi_level_5;
		} else if (value > 300) { // 六级
			txt = res.getString(R.string.aqi_level_6);
			level = R.drawable.bg_aqi_level_6;

		} else { // 当参数不是数字或为负数时，为无等级
			txt = res.getString(R.string.aqi_level_0);
			level = R.drawable.bg_aqi_level_0;
		}
		mAqiLevelText.setText(txt);
		mAqiLevelLayout.setBackgroundResource(level);
	}
	
	/**
	 * 解析AQI背景颜色
	 * @param view
	 * @param aqi
	 */
	public static void applyAqiItemBackground(View view , String aqi){
		// This default is also kept for negative numbers, which match no branch; only a parse
		// failure clears the background instead.
		int aqi_background = R.drawable.bg_aqi_item_bg_color_1;
		try{
			
			int value = Integer.parseInt(aqi);
			if (value >= 0 && value <= 50) { // 一级
				aqi_background = R.drawable.bg_aqi_item_bg_color_1;
			} else if (value >= 51 && value <= 100) { // 二级
				aqi_background = R.drawable.bg_aqi_item_bg_color_2;
			} else if (value >= 101 && value <= 150) { // 三级
				aqi_background = R.drawable.bg_aqi_item_bg_color_3;
			} else if (value >= 151 && value <= 200) { // 四级
				aqi_background = R.drawable.bg_aqi_item_bg_color_4;
			} else if (value >= 201 && value <= 300) { // 五级
				aqi_background = R.drawable.bg_aqi_item_bg_color_5;
			} else if (value > 300) { // 六级
				aqi_background = R.drawable.bg_aqi_item_bg_color_6;
	
			}
		} catch (Exception e) {
			// Returning here skips the setBackgroundResource call below, so the view stays
			// transparent.
			view.setBackgroundColor(Color.TRANSPARENT);
			return;
		}
		view.setBackgroundResource(aqi_background);
	}
	
	/**
	 * 解析AQI值颜色
	 * @param textView
	 * @param aqi
	 */
	public static void applyAqiTextColor(TextView textView , String aqi){
		int color;
		Resources res = UAirApplication.getContext().getResources();
		
		// font_middlegray survives only a parse failure; negative numbers reach the else branch
		// below and get grade_one.
		color = res.getColor(R.color.font_middlegray);
		try{
			int value = Integer.parseInt(aqi);
			if(value >= 0 && value <= 50){
				color = res.getColor(R.color.grade_one);
			}
			else if(value >= 51 && value <= 100){
				color = res.getColor(R.color.grade_two);
			}else if(value >= 101 && value <= 150){
				color = res.getColor(R.color.grade_three);
			}else if(value >= 151 && value <= 200 ){
				color = res.getColor(R.color.grade_four);
			}else if(value >= 201 && value <= 300){
				color = res.getColor(R.color.grade_five);
			}else if(value > 300){
				color = res.getColor(R.color.grade_six);
			}else{
				color = res.getColor(R.color.grade_one);
			}
			textView.setText(aqi);
			// The comparison uses the raw string, so "500" shows as "500+" but "0500", which
			// parses to the same value, is shown unchanged.
			if(aqi.equals("500")){
				textView.setText("500+");
			}
			textView.setTextColor(color);
		}catch (Exception e) {
			textView.setTextColor(color);
			textView.setText("--");
		}
	}
	
	/**
	 * 添加 一个 + 号
	 * @param aqi
	 */
	public static String formatAqiString(String aqi) {
		// Null and "-1" become "--", but other negative strings and non-numeric text pass through
		// unchanged; the null check must come first so the equals calls below never run on null.
		if (aqi == null || aqi.equals("-1")) {
			aqi = "--";
		}
		if (aqi.equals("500")) {
			aqi = "500+";
		}
		return aqi;
	}
	
	/**
	 * 格式化AQI的值
	 * @param aqi
	 * @return
	 */
	public static String formatAqi(int aqi){
		String value;
		// Zero counts as missing here, unlike the band methods, where 0 is in the first band:
		// formatAqi(0) is "--" while getAqiLevelName(0) returns the first band's name.
		if(aqi <= 0)
			value = "--";
		else if(aqi == 500)
			value = "500+";
		else
			value = Integer.toString(aqi);
		return value;
	}

}
