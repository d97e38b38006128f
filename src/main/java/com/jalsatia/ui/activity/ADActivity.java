package com.jalsatia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsatia.R;
import com.jalsatia.ui.adapter.advertisement.ADAdapter;
import com.jalsatia.ui.customview.viewpager.ScrollViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Description : 广告页面
 */
@Deprecated
public class ADActivity extends BaseActivity implements View.OnClickListener {

    private ScrollViewPager mViewPage;
    private LinearLayout mBtnSkip;
    private TextView mTextTime;
    private ArrayList<File> mImageList;
    private ArrayList<String> mPathList;
    private ADAdapter mAdapter;
    /**
     * Total number of image files found across all directories. The adapter is given only one of
     * them.
     */
    private int mCount;

    // 每秒倒计数一次，到 0 时关闭广告页
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // mSecondsLeft starts at 3, so the label shows 2, 1 and 0 one second apart. The
                    // next tick, at 0, closes the page.
                    if(mSecondsLeft>0){
                        mTextTime.setText(String.valueOf(--mSecondsLeft));
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }else {
                        finish();
                        overridePendingTransition(R.anim.start_up_in,R.anim.start_up_out);
                    }
                    break;
            }
        }
    };
    private int mSecondsLeft=3;

    private long mStartTime;

    /**
     * Each path is read as a directory, and its files become the candidate images. The list is
     * passed under the "list" extra that onCreate reads.
     */
    public static void invoke(Activity context, ArrayList<String> pathList, int code) {
        Intent intent = new Intent(context, ADActivity.class);
        intent.putExtra("list", pathList);
        context.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPathList = getIntent().getStringArrayListExtra("list");
        // Without the extra the page closes at once, before any view is bound, so no countdown is
        // posted.
        if(mPathList==null){
            finish();
        }else{
            setContentView(R.layout.activity_advertisement, true);
            mStartTime = System.currentTimeMillis();
            onBindView();
            onInitData();
            onRegistAction();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending tick so the countdown pauses while the page is hidden. onResume posts
        // it again.
        handler.removeMessages(0);
    }

    public void onBindView() {
        mViewPage = (ScrollViewPager) findViewById(R.id.view_page);
        mBtnSkip = (LinearLayout) findViewById(R.id.btn_skip);
        mTextTime = (TextView) findViewById(R.id.text_time);
    }

    public void onInitData() {
        mViewPage.setScrollEnabled(false);
        int i;
        Random random = new Random();
        for ( i=0;i<mPathList.size();i++){
            File file = new File(mPathList.get(i));
            if (mImageList ==null){
                mImageList =new ArrayList<>();
            }
            File[] fileList = file.listFiles();
            // listFiles() is null when the path is missing or not a directory
            if (fileList != null) {
                for (File f : fileList){
                    mImageList.add(f);
                }
            }
        }
        if (mImageList !=null&& mImageList.size()>0){
            // One image is picked at random. With 5 files, i is 0 to 4, and subList(i, i+1) holds
            // just that file. When no files were found, no adapter is set.
            i=random.nextInt(mImageList.size());
            mAdapter = new ADAdapter(this, mImageList.subList(i,i+1));
            mViewPage.setAdapter(mAdapter);
            mCount = mImageList.size();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the ad closes only through the skip button or the countdown.
        return keyCode == KeyEvent.KEYCODE_BACK||super.onKeyDown(keyCode,event);
    }

    public void onRegistAction() {
        mBtnSkip.setOnClickListener(this);
        handler.sendEmptyMessageDelayed(0,1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_skip:
                finish();
                overridePendingTransition(R.anim.start_up_in,R.anim.start_up_out);
                break;
        }
    }

}
