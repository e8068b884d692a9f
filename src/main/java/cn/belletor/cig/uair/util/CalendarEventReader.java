/*
 * Reads today's remaining calendar event instances from the Android calendar provider and turns
 * each into a calendar-warning footmark. A window from now until 23:59:59 of the current day is
 * encoded into the Instances URI. The resolver query is then walked row by row, and each row's
 * begin, end and title fill a new entity appended to the returned list.
 */
package cn.belletor.cig.uair.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import cn.belletor.cig.uair.app.UAirApplication;
import cn.belletor.cig.uair.entity.FootmarkEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class CalendarEventReader
{
    public static ArrayList<FootmarkEntity> readCalendarEvents()
    {
        long beginTimeStamp = 0;
        long endTimeStamp = 0;
        Cursor c = null;
        // The window starts at the current instant, so events that already ended earlier today are
        // left out. The end keeps the current millisecond because MILLISECOND is never reset.
        beginTimeStamp = Calendar.getInstance().getTimeInMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        endTimeStamp = calendar.getTimeInMillis();
        ContentResolver contentResolver = UAirApplication.getContext().getContentResolver();
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // Instances URIs take begin and then end as path segments, so these two appends must stay
        // in this order.
        ContentUris.appendId(builder, beginTimeStamp);
        ContentUris.appendId(builder, endTimeStamp);
        ArrayList<FootmarkEntity> footmarks = new ArrayList<FootmarkEntity>();
        try
        {
            Uri eventUri = builder.build();
            // Any exception ends the loop, and the entities collected so far are returned,
            // possibly none. This includes a null cursor, or a missing column where getColumnIndex
            // gives -1.
            c = contentResolver.query(eventUri, null, null, null, null);
            while (c.moveToNext())
            {
                long eventID = c.getLong(c.getColumnIndex("event_id"));
                long beginVal = c.getLong(c.getColumnIndex("begin"));
                long endVal = c.getLong(c.getColumnIndex("end"));
                String title = c.getString(c.getColumnIndex("title"));
                FootmarkEntity calendarFootmark = new FootmarkEntity();
                calendarFootmark.setFootmarkType(FootmarkEntity.FootmarkType.CALENDAR_WARNING);
                calendarFootmark.setStartTime(beginVal);
                calendarFootmark.setEndTime(endVal);
                calendarFootmark.setContent(title);
                footmarks.add(calendarFootmark);

                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTimeInMillis(beginVal);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                String dateTime = sdf.format(mCalendar.getTime());
                Log.i("MyActivity", "Event:" + title + ";Date:" + dateTime + ";eventID:" + eventID);
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        return footmarks;
    }
}
