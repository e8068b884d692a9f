/*
 * Shows a feedback screen: a mail link whose subject carries the app's version name, and a grid of
 * eight labelled icons. onCreate wires the views. MyAdapter fills the grid from the parallel
 * arrays drawableId and feedbacks. The item click listener matches the tapped label against fixed
 * strings to decide where to go: most labels open ProdectRecommendActivity with a "feedback_type"
 * extra, one opens FAQActivity, and the last opens a market page for this package. onResume and
 * onPause bracket the page for MobclickAgent under a single page name.
 */
package cn.belletor.cig.uair.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belletor.cig.uair.R;

import com.umeng.analytics.MobclickAgent;

import net.iaf.framework.activity.BaseActivity;
import net.iaf.framework.util.AppInfoUtil;

public class FeedbackActivity extends BaseActivity {

    private LinearLayout mHeadViewLeft;
    private TextView mTitle;
    GridView mGridView;
    RelativeLayout feedback_title;
    /**
     * Grid icons; entry i pairs with feedbacks[i], and getView reads both arrays at the same
     * position, so the two must keep the same length and order.
     */
    int[] drawableId = {R.drawable.feedback_faq, R.drawable.attentionlist, R.drawable.air_map, R.drawable.my_footmark,
            R.drawable.date_update, R.drawable.product_recommend, R.drawable.other,R.drawable.appstore};
    /**
     * Labels shown in the grid, which also serve as the keys in onItemClick; renaming one here
     * without changing its equals check leaves that cell doing nothing when tapped.
     */
    String[] feedbacks = {"常见问题", "关注列表", "空气地图", "我的足迹", "数据刷新", "产品建议", "其他问题", "赏个好评"};

    /**
     * Page name passed to MobclickAgent in both onResume and onPause, so the start and end calls
     * refer to the same page.
     */
    private static final String mPageName = "Feedback/List";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_feedback);

        TextView textView_feedbackEmail = (TextView) findViewById(R.id.activity_feedback_email);

        // The subject is built from the running version name; for example, version "2.1" gives the
        // app name, then "2.1", then the feedback suffix.
        String subject = "小鱼天气" + AppInfoUtil.getVersionName() + "版本反馈";

        String mailto = "mailto:feedback@mail.example?subject=" + subject;

        // Html.fromHtml turns the anchor into a link span; without the LinkMovementMethod set on
        // the next line, the link is drawn but taps on it do nothing.
        textView_feedbackEmail.setText(Html.fromHtml("邮件反馈：<a href=\"" + mailto + "\">feedback@mail.example</a>"));
        textView_feedbackEmail.setMovementMethod(LinkMovementMethod.getInstance());

        mGridView = (GridView) findViewById(R.id.feedback_gridview);
        // The adapter is an inner class that reads the activity's arrays directly, so the grid has
        // one cell per label, eight in all.
        MyAdapter adapter = new MyAdapter(this);
        mGridView.setAdapter(adapter);

        TextView feed_under = (TextView) findViewById(R.id.feed_under);
        // Draws the text underlined by setting the underline flag on the TextView's Paint.
        feed_under.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mHeadViewLeft = (LinearLayout) findViewById(R.id.setting_head_view_left);
        mTitle = (TextView) findViewById(R.id.setting_head_view_title);
        mTitle.setText("意见反馈");

        // The left part of the header acts as a back control and closes this screen.
        mHeadViewLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each of the eight labels has exactly one branch below, written as separate if
                // statements; because the labels are distinct, only one branch matches a tap.
                if (feedbacks[position].equals("常见问题")) {
                    Intent intent = new Intent(FeedbackActivity.this, FAQActivity.class);
                    FeedbackActivity.this.startActivity(intent);
                }
                if (feedbacks[position].equals("产品建议")) {
                    Intent intent = new Intent(FeedbackActivity.this, ProdectRecommendActivity.class);
                    // All form branches open the same screen, and only this code string differs
                    // between them, for example "9" here and "8" for the next label.
                    intent.putExtra("feedback_type", "9");
                    FeedbackActivity.this.startActivity(intent);
                }

                if (feedbacks[position].equals("其他问题")) {
                    Intent intent = new Intent(FeedbackActivity.this, ProdectRecommendActivity.class);
                    intent.putExtra("feedback_type", "8");
                    FeedbackActivity.this.startActivity(intent);
                }

                if (feedbacks[position].equals("数据刷新")) {
                    Intent intent = new Intent(FeedbackActivity.this, ProdectRecommendActivity.class);
                    intent.putExtra("feedback_type", "5");
                    FeedbackActivity.this.startActivity(intent);
                }
                if (feedbacks[position].equals("空气地图")) {
                    Intent intent = new Intent(FeedbackActivity.this, ProdectRecommendActivity.class);
                    intent.putExtra("feedback_type", "3");
                    FeedbackActivity.this.startActivity(intent);
                }
                if (feedbacks[position].equals("我的足迹")) {
                    Intent intent = new Intent(FeedbackActivity.this, ProdectRecommendActivity.class);
                    intent.putExtra("feedback_type", "2");
                    FeedbackActivity.this.startActivity(intent);
                }
                if (feedbacks[position].equals("关注列表")) {
                    Intent intent = new Intent(FeedbackActivity.this, ProdectRecommendActivity.class);
                    intent.putExtra("feedback_type", "1");
                    FeedbackActivity.this.startActivity(intent);
                }
                if (feedbacks[position].equals("赏个好评")) {
                    // The market: URI points at the store listing for this app's own package name,
                    // read at run time.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // Opens the store in its own task instead of stacking it on this screen.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // startActivity throws when no installed app handles the URI; catching the
                    // exception makes the tap a silent no-op instead of a crash.
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // No installed application handles the market: scheme.
                    }
                }
            }
        });
    }

    /**
     * Adapter over the label and icon arrays; the count is the number of labels, and each item id
     * is just its position.
     */
    private class MyAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;

        public MyAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return feedbacks.length;
        }

        @Override
        public Object getItem(int position) {
            return feedbacks[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view carries its ViewHolder in its tag; a new view is inflated without a
            // parent and gets a fresh holder.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.feedback_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            // Views are looked up on every bind, not only on inflate, so the holder always refers
            // to the children of the current convertView.
            holder.imageView = (ImageView) convertView.findViewById(R.id.feedback_item_img);
            holder.textView = (TextView) convertView.findViewById(R.id.feedback_item_txt);

            holder.imageView.setImageResource(drawableId[position]);
            holder.textView.setText(feedbacks[position]);
            // Only the last cell, position 7 (the store-rating entry), forces its icon to be
            // visible.
            if(position == (drawableId.length - 1)){
                holder.imageView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Holds one grid cell's views; it is stored as the tag of the cell's root view.
     */
    private static class ViewHolder {
        TextView textView;
        ImageView imageView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page before pausing the session, the reverse of the order used in onResume.
        MobclickAgent.onPageEnd(FeedbackActivity.mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(FeedbackActivity.mPageName);
        MobclickAgent.onResume(this);
    }
}
