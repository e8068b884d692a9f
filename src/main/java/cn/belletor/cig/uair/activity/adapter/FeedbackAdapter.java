/*
 * Lists feedback entries, each ProductRecommendEntity giving content, like count, date, app
 * version and an optional reply, and lets the user praise an entry by tapping its image. The tap
 * builds a callback bound to that row's image, progress bar and like-count view, then passes it
 * with the entry id to the FeedbackRepository, which issues the request. paserDate is a separate
 * helper that turns a string holding a millisecond count after an opening parenthesis into display
 * text.
 */
package cn.belletor.cig.uair.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.belletor.cig.uair.R;
import cn.belletor.cig.uair.controller.FeedbackRepository;
import cn.belletor.cig.uair.activity.ProdectRecommendActivity;
import cn.belletor.cig.uair.entity.FeedbackPraiseEntity;
import cn.belletor.cig.uair.entity.ProductRecommendEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.iaf.framework.request.AsyncRequest;
import net.iaf.framework.util.NetworkUtils;

public class FeedbackAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;
    List<ProductRecommendEntity> mEntities;
    FeedbackRepository mFeedbackController;
    AsyncRequest.Callback<FeedbackPraiseEntity> callback;

    public FeedbackAdapter(Context context, List<ProductRecommendEntity> entities,
                           FeedbackRepository feedbackController) {
        this.mContext = context;
        this.mEntities = entities;
        this.inflater = LayoutInflater.from(context);
        this.mFeedbackController = feedbackController;
    }

    @Override
    public int getCount() {
        // The entity list must not be null, because size is called on it directly.
        return mEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrViewHolder prViewHolder;
        if (convertView != null) {
            prViewHolder = (PrViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.prod_rec_item, null);
            prViewHolder = new PrViewHolder();
            prViewHolder.prDesc = (TextView) convertView.findViewById(R.id.txt_feedback_content);
            prViewHolder.prReply = (TextView) convertView.findViewById(R.id.feedback_reply);
            prViewHolder.prTime = (TextView) convertView.findViewById(R.id.feedback_time);
            prViewHolder.prDate = (TextView) convertView.findViewById(R.id.feedback_date);
            prViewHolder.prVersion = (TextView) convertView.findViewById(R.id.feedback_version);
            prViewHolder.likeCount = (TextView) convertView.findViewById(R.id.like_count);
            prViewHolder.prImage = (ImageView) convertView.findViewById(R.id.feedback_praise);
            prViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.feedback_praise_probar);


            convertView.setTag(prViewHolder);
        }


        ProductRecommendEntity mFeedbackEntity = mEntities.get(position);

        prViewHolder.prDesc.setText(mFeedbackEntity.getContent());
        prViewHolder.likeCount.setText(mFeedbackEntity.getLikeCount());
        String date = mFeedbackEntity.getDate();
        prViewHolder.prTime.setText(date);
        prViewHolder.prVersion.setText(mFeedbackEntity.getAppVersion());

        // A null or empty reply hides the reply view, which also removes a reply left on a
        // recycled row. Otherwise the reply is shown after a fixed prefix.
        if (mFeedbackEntity.getReply() == null ||
            TextUtils.isEmpty(mFeedbackEntity.getReply())) { // 没有回复
            prViewHolder.prReply.setVisibility(View.GONE);
        } else { // 有回复
            prViewHolder.prReply.setVisibility(View.VISIBLE);
            prViewHolder.prReply
                    .setText("\u5c0f\u9c7c\u56de\u590d\uff1a" +
                             mFeedbackEntity.getReply());
        }

        // Copied into finals for the click listener. A new listener is installed on every bind, so
        // a recycled row always praises the entry it currently shows.
        final String feedbackId = mFeedbackEntity.getId();
        getDeviceId();
        final ImageView imageView = prViewHolder.prImage;
        final TextView textView = prViewHolder.likeCount;
        final ProgressBar progressBar = prViewHolder.progressBar;

        prViewHolder.prImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProdectRecommendActivity prodectRecommendActivity = new ProdectRecommendActivity();
                // The callback is given this row's image, progress bar and count view, and the
                // praise request carries this row's feedback id.
                ProdectRecommendActivity.GetFeedbackPraiseUpdateView callback = prodectRecommendActivity.new GetFeedbackPraiseUpdateView(mContext, imageView, progressBar, textView);
                mFeedbackController.praiseFeedback
                        (callback, feedbackId);
            }
        });
        return convertView;
    }

    private static class PrViewHolder {
        TextView prDesc;
        TextView prReply;
        TextView prTime;
        TextView prDate;
        TextView prVersion;
        TextView likeCount;
        ImageView prImage;
        ProgressBar progressBar;
    }

    public static String getDeviceId() {
        return NetworkUtils.getDeviceId();
    }

    /**
     * Reads the text after the first "(" up to two characters before the last "8" as epoch
     * milliseconds. For example, with "(" at index 5 and the last "8" at index 20, characters 6 to
     * 17 are parsed. A missing "(" starts at index 0. Any failure, such as no "8" or non-digit
     * text, is logged and returns null.
     */
    @SuppressLint("SimpleDateFormat")
    public String paserDate(String strDate) {
        String resultDate = null;
        try {
            int start = strDate.indexOf("(") + 1;
            int end = strDate.lastIndexOf("8") - 1 - 1;
            String millSecond = strDate.substring(start, end);
            System.out.println(millSecond);
            long millisecond = Long.parseLong(millSecond);
            // The Calendar's zone does not reach the output: format sees only the Date instant and
            // uses the formatter's default zone.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0800"));
            calendar.setTimeInMillis(millisecond);
            Date date = calendar.getTime();
            // Output is a 24-hour time, two spaces, then month without padding, two-digit day and
            // four-digit year.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm  M/dd/yyyy");
            resultDate = simpleDateFormat.format(date);
        } catch (Exception e) {
            Log.e("haha", "paserDate Exception " + e.getMessage());
        }
        return resultDate;
    }
}
