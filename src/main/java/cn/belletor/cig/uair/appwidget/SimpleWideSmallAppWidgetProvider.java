package cn.belletor.cig.uair.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * 5x1 小部件（布局 appwidget_layout_simple_5x1）。内容由 AppwidgetService 填充：每次收到广播时确保服务在运行，
 * 系统要求更新时请服务立即重绘所有小部件。
 */
public class SimpleWideSmallAppWidgetProvider extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, AppwidgetService.class));
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.sendBroadcast(new Intent("android.appwidget.action.UPDATE_TIME"));
	}
}
