package cn.belletor.cig.uair.appwidget;

/**
 * 4x2 小部件（布局 appwidget_layout_simple_4x2）。与 4x1 的 SimpleSmallAppWidgetProvider 相同：每次收到广播时确保
 * AppwidgetService 在运行，系统要求更新时请服务立即重绘所有小部件。
 */
public class SimpleMediumAppWidgetProvider extends SimpleSmallAppWidgetProvider {
}
