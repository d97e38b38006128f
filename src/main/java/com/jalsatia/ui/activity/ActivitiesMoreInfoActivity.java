/*
 * Shows an activity's extra details from an ActivitiesDetailBean passed in the launching intent.
 * The screen has a title, a schedule list with one row per day and an info list of titled HTML
 * sections. onCreate reads the bean, then binds views, fills both lists and registers clicks, in
 * that order. The back button closes the screen. The share button opens a share dialog built from
 * the same bean. Page-view analytics start in onResume and end in onPause.
 */
package com.jalsatia.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.bean.activities.ActivitiesDetailBean;
import com.jalsatia.bean.jsbean.ShareContent;
import com.jalsatia.ui.customview.HtmlImageGetter;
import com.jalsatia.ui.customview.ListViewInScrollView;
import com.jalsatia.ui.customview.line.DottedLine;
import com.jalsatia.ui2.dialog.AppShareDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 活动详情
 *
 */
public class ActivitiesMoreInfoActivity extends BaseActivity implements View.OnClickListener {

    private View mImageBackTb;
    private TextView mTextTitleTb;
    private ListViewInScrollView mScheduleListView;
    private ListViewInScrollView mInfoListView;
    /**
     * Set only from the intent extra in onCreate; if it is null, none of the views below are
     * bound.
     */
    private ActivitiesDetailBean mActivitiesDetail;

    private ImageView mBtnShareTb;


    /**
     * @param context 上下文对象
     */
    public static void invoke(Context context, ActivitiesDetailBean adb) {
        // The bean travels as a Serializable extra under the key "adb", the key onCreate reads
        // back.
        Intent intent = new Intent(context, ActivitiesMoreInfoActivity.class);
        intent.putExtra("adb", adb);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_activities_more_info);
        //获取和校验数据
        mActivitiesDetail = (ActivitiesDetailBean) getIntent().getSerializableExtra("adb");
        // Without detail data the layout stays on screen, but no adapters are set and no clicks
        // are registered, so back and share do nothing.
        if (mActivitiesDetail == null)
            return;

        //view操作
        onBindView();
        // onInitData and onRegistAction dereference the view fields that onBindView has just
        // assigned, so they must run after it or they throw NullPointerException.
        onInitData();
        onRegistAction();

    }

    public void onBindView() {

        // The casts assume these ids in the layout are an ImageView, a TextView and
        // ListViewInScrollView instances; any other type throws ClassCastException.
        mBtnShareTb = (ImageView) findViewById(R.id.btn_share_tb);
        mImageBackTb = findViewById(R.id.image_back_title_tb);
        mTextTitleTb = (TextView) findViewById(R.id.text_title_tb);
        mScheduleListView = (ListViewInScrollView) findViewById(R.id.list_view_schedule);
        mInfoListView = (ListViewInScrollView) findViewById(R.id.list_view_info);
    }

    //	*************************生命周期*****************************
    @Override
    protected void onPause() {
        // Tracking is paired: the page ends here before super.onPause, and onResume starts it
        // after super.onResume.
        MobclickAgent.onPageEnd("activity_more_detail");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("activity_more_detail");
    }

    public void onInitData() {
        mTextTitleTb.setText(mActivitiesDetail.title);
        mScheduleListView.setFocusable(false);
        mInfoListView.setFocusable(false);
        // Each list gets its own new adapter built from the bean's lists; a null list shows no
        // rows because getCount returns 0.
        ScheduleAdapter scheduleAdapter = new ScheduleAdapter();
        scheduleAdapter.setData(this, mActivitiesDetail.scheduleContents);
        mScheduleListView.setAdapter(scheduleAdapter);
        ContentsAdapter contentsAdapter = new ContentsAdapter();
        contentsAdapter.setData(this, mActivitiesDetail.singleContents);
        mInfoListView.setAdapter(contentsAdapter);
    }

    public void onRegistAction() {
        mImageBackTb.setOnClickListener(this);
        mBtnShareTb.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.image_back_title_tb:
                finish();
                break;
            case R.id.btn_share_tb:
                shareActivities();
                break;
            default:
                break;
        }

    }

    /**
     * 分享活动
     */
    private AppShareDialog mShareDialog;
    /**
     * The description falls back to the title when shareContent is null; if the bean is null,
     * nothing is shown.
     */
    private void shareActivities() {
        if (mActivitiesDetail!=null) {
            ShareContent mShareContent = new ShareContent();
            mShareContent.setAvatar(mActivitiesDetail.headimg);
            mShareContent.setLink(mActivitiesDetail.shareLink);
            mShareContent.setTitle(mActivitiesDetail.title);
            mShareContent.setDescription(mActivitiesDetail.shareContent != null ? mActivitiesDetail.shareContent : mActivitiesDetail.title);
            //分享dialog
            if (mShareDialog == null) {
                // The dialog is created on the first share and reused afterwards, so later taps
                // show the same dialog and its first content.
                mShareDialog = new AppShareDialog(this, mShareContent);
            }
            mShareDialog.show();
        }
    }


    //	*************************数据接口*****************************
    static class ScheduleAdapter extends BaseAdapter {

        /**
         * May be null until setData runs; getCount guards this, but getView reads it directly.
         */
        private List<ActivitiesDetailBean.ScheduleContents> mList;
        private Activity context;

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        public void setData(Activity context, List<ActivitiesDetailBean.ScheduleContents> list) {
            this.context = context;
            this.mList = list;
        }


        @Override
        public Object getItem(int position) {
            // Every row reports a null item and id 0, so ListView lookups by position or id return
            // no data.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is inflated only when none is recycled; a recycled row keeps its
                // views, and only their contents are refilled below.
                convertView = View.inflate(JalsaTiaApplication.getInstance().getApplicationContext(), R.layout.item_detail_schedule, null);
            }
            final ViewHolder holder = ViewHolder.getHolder(convertView);

            // The HTML is parsed with an image getter bound to this row's TextView, so inline
            // images load into that view.
            holder.textContent.setText(Html.fromHtml(mList.get(position).content, new HtmlImageGetter(context, holder.textContent), null));
            // The day label is one-based: position 0 shows 第1天 and position 2 shows 第3天.
            holder.textDay.setText(String.format("第%d天", (position + 1)));

            //画虚线
            // The cast needs the line's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.line.getLayoutParams();
            // The line's height is reset to 0 before measuring, so a height left from a recycled
            // row cannot make this row measure taller.
            params.height = 0;
            holder.line.setLayoutParams(params);
            // Example: a parent 720 pixels wide with 16 pixels of padding on each side gives an
            // exact width of 688. Before layout the width is 0 or less, so spec 0 (UNSPECIFIED) is
            // used instead.
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            convertView.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY) : 0, 0);
            holder.line.setOrientation(1);
            // The measure above uses the list's width once it is known, so wrapped text counts. It
            // runs after the text is set, so it gives this row's natural height, and the dotted
            // line is stretched to that height.
            params.height = convertView.getMeasuredHeight();
            holder.line.setLayoutParams(params);

            return convertView;
        }


        /**
         * Caches a row's child views in the row's tag, so findViewById runs only once per inflated
         * row.
         */
        static class ViewHolder {
            TextView textDay;
            TextView textContent;
            DottedLine line;

            public ViewHolder(View convertView) {
                textDay = (TextView) convertView.findViewById(R.id.text_day);
                textContent = (TextView) convertView.findViewById(R.id.text_content);
                line = (DottedLine) convertView.findViewById(R.id.line);
            }

            public static ViewHolder getHolder(View convertView) {
                // A row without a tag gets a new holder stored on it; a reused row returns the
                // holder it already has.
                ViewHolder holder = (ViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }
                return holder;
            }

        }


    }


    /**
     * Follows the same data, null-count and holder pattern as ScheduleAdapter, but fills titled
     * HTML sections and does no line measuring.
     */
    static class ContentsAdapter extends BaseAdapter {

        private List<ActivitiesDetailBean.SingleContents> mList;
        private Activity mContext;

        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        public void setData(Activity context, List<ActivitiesDetailBean.SingleContents> list) {
            this.mContext = context;
            this.mList = list;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(JalsaTiaApplication.getInstance().getApplicationContext(), R.layout.item_contents, null);
            }
            final ViewHolder holder = ViewHolder.getHolder(convertView);

            // Each section's content is parsed as HTML with an image getter tied to its TextView,
            // and its title is set as plain text.
            holder.textContent.setText(Html.fromHtml(mList.get(position).content, new HtmlImageGetter(mContext, holder.textContent), null));
            holder.textTitle.setText(mList.get(position).title);

            return convertView;
        }


        /**
         * Stores the title and content views in the row's tag, as ScheduleAdapter's holder does,
         * but without a dotted line.
         */
        static class ViewHolder {
            TextView textTitle;
            TextView textContent;

            public ViewHolder(View convertView) {
                textTitle = (TextView) convertView.findViewById(R.id.text_title);
                textContent = (TextView) convertView.findViewById(R.id.text_content);
            }

            public static ViewHolder getHolder(View convertView) {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }
                return holder;
            }

        }
    }
}
