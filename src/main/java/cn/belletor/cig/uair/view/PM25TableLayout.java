/*
 * Wraps a single full-line ChartView and turns a FootmarkEntity's inhale list into the chart's x
 * labels, y labels and values in one setData call.
 */
package cn.belletor.cig.uair.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.belletor.cig.uair.entity.FootmarkEntity;
import cn.belletor.cig.uair.entity.Pm25InhaleEntity;

import java.util.List;

/**
 * 足迹详情的 PM2.5 吸入量表: the inhaled total after each fix of the trip, over the minutes since
 * the trip began, drawn as a line chart.
 */
public class PM25TableLayout extends LinearLayout {

	private ChartView chartView;

	public PM25TableLayout(Context context) {
		super(context);
		init();
	}

	public PM25TableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		chartView = new ChartView(getContext());
		chartView.setViewStyle(ChartView.Viewstyle.FullLine);
		addView(chartView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setData(FootmarkEntity entity) {
		List<Pm25InhaleEntity> list = entity.getPm25InhaleList();
		// A null list counts as empty, giving a chart with no points and the y labels 0 to 4.
		int n = list == null ? 0 : list.size();
		String[] xLabels = new String[n];
		int[] values = new int[n];
		int max = 0;
		for (int i = 0; i < n; i++) {
			Pm25InhaleEntity item = list.get(i);
			// getTime is divided by 60000 with integer division, so a time of 150000 is labelled
			// "2分".
			xLabels[i] = (item.getTime() / 60000) + "分";
			values[i] = item.getPm25();
			max = Math.max(max, values[i]);
		}
		// 五条刻度, 从 0 到不小于最大值的整数
		int step = Math.max(1, (max + 3) / 4);
		String[] yLabels = new String[5];
		for (int i = 0; i < 5; i++) {
			yLabels[i] = String.valueOf(step * i);
		}
		chartView.setData(xLabels, yLabels, values);
	}
}
