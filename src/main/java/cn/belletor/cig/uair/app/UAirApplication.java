/*
 * At process start, initialises the map SDK with the application context, then starts three
 * services: the app widget, notice and TTS services, in that order.
 */
package cn.belletor.cig.uair.app;

import android.content.Intent;

import cn.belletor.cig.uair.activity.notice.SetNoticeService;
import cn.belletor.cig.uair.appwidget.AppwidgetService;
import cn.belletor.cig.uair.tts.UAirTTSService;

import com.baidu.mapapi.SDKInitializer;

import net.iaf.framework.app.AppContextHolder;

public class UAirApplication extends AppContextHolder
{
      @Override
      public void onCreate() {
          super.onCreate();
          // 初始化百度SDK
          SDKInitializer.initialize(this);

          startService(new Intent(this, AppwidgetService.class));
          startService(new Intent(this, SetNoticeService.class));
          startService(new Intent(this, UAirTTSService.class));
      }
}
