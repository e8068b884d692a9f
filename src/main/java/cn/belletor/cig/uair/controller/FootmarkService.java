/*
 * Stores and reads daily footmark records in tb_footmark_list, one row per date and start time.
 * getDates and getFootmarksByDay turn rows back into FootmarkEntity objects. saveFootmark inserts
 * a record, or merges it into the existing row with the same start time for today.
 * getBatchFootmarks builds a per-date map from the timeline and falls back to stored rows. The
 * SimpleDateFormat is shared between the synchronized saveFootmark and the batch task, which
 * parses under the same lock, because that class keeps parse state and is not safe for concurrent
 * use.
 */
package cn.belletor.cig.uair.controller;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.util.Log;

import cn.belletor.cig.uair.dao.DatabaseHelper;
import cn.belletor.cig.uair.entity.FootmarkEntity;
import cn.belletor.cig.uair.util.FootmarkTimeline;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.db.Database;
import net.iaf.framework.util.LogUtil;
import net.iaf.framework.exception.DBException;

@SuppressLint("SimpleDateFormat")
public class FootmarkService extends AsyncRequest {

    private Database db = new DatabaseHelper();
    /**
     * The yyyy-MM-dd pattern gives zero-padded text, so sorting the date column as text also sorts
     * it chronologically.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * Returns distinct dates, newest first; an empty table gives an empty list.
     */
    public ArrayList<String> getDates() {
        Cursor cursor = db.query("SELECT DISTINCT date FROM tb_footmark_list ORDER BY date DESC");

        ArrayList<String> dates = new ArrayList<String>();
        while (cursor.moveToNext()) {
            dates.add(cursor.getString(cursor.getColumnIndex("date")));
        }
        cursor.close();

        return dates;
    }

    public ArrayList<FootmarkEntity> getFootmarksByDay(String date) {
        // get footmark items
        Cursor cursor = db.query(
                "SELECT date, type ,content, startTime, endTime," +
                        "startLongitude,startLatitude,endLongitude,endLatitude, " +
                        "pm25, inhalePM25, lungPM25, inhalePM25List  " +
                        "FROM tb_footmark_list " +
                        "WHERE date= ?",
                new String[]{date});
        ArrayList<FootmarkEntity> footmarks = new ArrayList<FootmarkEntity>();
        LogUtil.info("footmark getFootmarkByDay date:%s--size:%d", date, cursor.getCount());
        // startTime and endTime are stored as text and parsed with Long.parseLong, so each row
        // must hold a decimal number there or a NumberFormatException escapes. The type column is
        // mapped back through FootmarkType.getEnum.
        while (cursor.moveToNext()) {
            FootmarkEntity footmark = new FootmarkEntity();
            footmark.setDate(cursor.getString(cursor.getColumnIndex("date")));
            footmark.setFootmarkType(FootmarkEntity.FootmarkType.getEnum(cursor.getString(cursor
                    .getColumnIndex("type"))));
            footmark.setContent(cursor.getString(cursor.getColumnIndex("content")));
            footmark.setStartTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("startTime"))));
            footmark.setEndTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("endTime"))));
            footmark.setStartLongitude(cursor.getString(cursor.getColumnIndex("startLongitude")));
            footmark.setStartLatitude(cursor.getString(cursor.getColumnIndex("startLatitude")));
            footmark.setEndLongitude(cursor.getString(cursor.getColumnIndex("endLongitude")));
            footmark.setEndLatitude(cursor.getString(cursor.getColumnIndex("endLatitude")));
            footmark.setPM25(cursor.getString(cursor.getColumnIndex("pm25")));
            footmark.setInhalePM25(cursor.getString(cursor.getColumnIndex("inhalePM25")));
            footmark.setLungPM25(cursor.getString(cursor.getColumnIndex("lungPM25")));
            footmark.setPm25InhaleList(cursor.getString(cursor.getColumnIndex("inhalePM25List")));
            footmarks.add(footmark);
        }// while
        cursor.close();

        return footmarks;
    }

    /**
     * Synchronized so that two concurrent saves cannot both miss the existing row and both insert,
     * and so that dateFormat is never used by two threads at once. A null entity is ignored.
     */
    public synchronized void saveFootmark(FootmarkEntity fm) {
        LogUtil.info("saveFootmarkData----FootmarkEntity=%s", fm);

        if (fm == null) {
            return;
        }
        db.beginTransaction();
        Cursor cursor = null;
        // The row key is the date at the time of saving, together with the entity's start time.
        String date = dateFormat.format(new Date());
        try {
            cursor = db.query("SELECT date, startTime, endTime, PM25 FROM tb_footmark_list " +
                    "WHERE date=? and startTime=?", new String[]{date, fm.getStartTime() + ""});
            // A match means this start time was already saved today. The stored pm25, start and
            // end go into a temporary entity, which is merged into fm before the row is
            // overwritten.
            if (cursor.moveToFirst()) {
                String oldPM25 = cursor.getString(cursor.getColumnIndex("pm25"));
                long startTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("startTime")));
                long endTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("endTime")));
                FootmarkEntity lastFootmark = new FootmarkEntity();
                lastFootmark.setPM25(oldPM25);
                lastFootmark.setStartTime(startTime);
                lastFootmark.setEndTime(endTime);
                String msg = "Merged: oldPM25 " + oldPM25 + " newPM25 " + fm.PM25;
                fm.mergeWithPreviousEntity(lastFootmark);
                msg += " mergedPM25 " + fm.PM25 + "\r\n";
                Log.i("FootmarkTag", msg + Calendar.getInstance().getTime() + " UPDATE startTime: " + fm.getStartTimeStr() + " endTime: "
                        + fm.getEndTimeStr() + " type: " + fm.typeName + " content: " + fm.getContent() + " pm25: " + fm.PM25 + "\r\n");

                // The WHERE clause finds the row by fm's start time as it stands after the merge.
                db.execute("UPDATE tb_footmark_list SET type=?, content=?, startTime=?, " +
                                "endTime=?, startLongitude=?, startLatitude=?, endLongitude=?, " +
                                "endLatitude=?, pm25=?, inhalePM25=?, lungPM25=?, inhalePM25List=? WHERE date=? and startTime=?;",
                        new Object[]{fm.footmarkType, fm.getContent(), fm.getStartTime(), fm.getEndTime(),
                                fm.startLongitude, fm.startLatitude, fm.endLongitude, fm.endLatitude,
                                fm.PM25, fm.inhalePM25 + "", fm.lungPM25 + "", fm.getPm25InhaleListJSonStr(),
                                date, fm.getStartTime()});
            } else {
                Log.i("FootmarkTag", Calendar.getInstance().getTime() + " INSERT startTime: " + fm.getStartTimeStr() + " endTime: "
                        + fm.getEndTimeStr() + " type: " + fm.typeName + " content: " + fm.getContent() + " pm25: " + fm.PM25 + "\r\n");
                db.execute("INSERT INTO tb_footmark_list (date, type ,content, startTime, endTime," +
                                "startLongitude,startLatitude,endLongitude,endLatitude, pm25," +
                                "inhalePM25, lungPM25,inhalePM25List) " +
                                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?);",
                        new Object[]{date, fm.footmarkType, fm.getContent(), fm.getStartTime(), fm.getEndTime(),
                                fm.startLongitude, fm.startLatitude, fm.endLongitude, fm.endLatitude,
                                fm.PM25, fm.inhalePM25 + "", fm.lungPM25 + "", fm.getPm25InhaleListJSonStr()});
            }
            // This is reached only when neither statement threw. A DBException skips it, so
            // endTransaction in the finally block closes the transaction without the success mark.
            db.setTransactionSuccessful();
        } catch (DBException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
    }

    public void getBatchFootmarks(
            Callback<Map<String, ArrayList<FootmarkEntity>>> callback,
            List<String> dateList) {
        // dateList is passed as the single varargs element, so run reads it as date[0].
        request("get_Batch_Footmarkdata", callback,
                new Task<List<String>, Map<String, ArrayList<FootmarkEntity>>>() {

                    @Override
                    public Map<String, ArrayList<FootmarkEntity>> run(List<String>... date)
                            {

                        FootmarkTimeline timeline = new FootmarkTimeline();
                        Map<String, ArrayList<FootmarkEntity>> footmarkMap = new HashMap<String, ArrayList<FootmarkEntity>>();
                        for (String tempDate : date[0]) {

                            try {
                                Date day;
                                // Parsing takes the same lock as saveFootmark because both use the
                                // one SimpleDateFormat.
                                synchronized (FootmarkService.this) {
                                    day = dateFormat.parse(tempDate);
                                }
                                ArrayList<FootmarkEntity> footmarks = timeline
                                        .getFootmarksForDate(day);

                                // When the timeline has nothing for a day, the first stored row
                                // for that date is added instead.
                                if (footmarks.size() == 0) {
                                    ArrayList<FootmarkEntity> localFootmarks = getFootmarksByDay(tempDate);
                                    // add the first footmark
                                    footmarks.add(localFootmarks.get(0));
                                }

                                footmarkMap.put(tempDate, footmarks);
                            } catch (Exception e) {
                                LogUtil.error(e.toString());
                            }
                        }
                        return footmarkMap;
                    }
                }, dateList);

    }
}
