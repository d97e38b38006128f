/*
 * Shows a start-up screen with a randomly chosen saved ad image, then opens the main screen
 * through a delayed handler message. onCreate binds the views, then onInitData records the start
 * time, sets the image, posts a four-second fallback message, asks UpdateHelper whether an update
 * is required, and fires a first home-page request. The update answer replaces the fallback. A
 * required update reveals the download area, and the update listener shows progress and installs
 * the downloaded file. Otherwise the main screen opens once the splash has been up for at least
 * two seconds.
 */
package com.jalsatia.ui2.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.google.gson.reflect.TypeToken;
import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.bean2.home.HomeList;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.SettingPreferenceHelper;
import com.jalsatia.helper.UpdateHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.BaseActivity;
import com.jalsatia.ui2.activity.main.MainActivity;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.Constants;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

public class SplashActivity extends BaseActivity implements
		View.OnClickListener {
    
    private LinearLayout mDownloadContainer;
    private RelativeLayout mRootContainer;
    private ImageView mImageStart;
	private ProgressBar mProgressBar;
	/**
	 * Set at the start of onInitData; the minimum display time is measured from it.
	 */
	private long mStartTime;
	private TextView mTextProgress;
	/**
	 * Set only when a download ends, to the file passed to onEndUpdate.
	 */
	private File apk;
	private UpdateHelper.OnUpdateListener mUpdateListener;
	
	// Message 0 leaves the splash screen and opens the main screen
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
                MainActivity.invoke(SplashActivity.this);
                SplashActivity.this.finish();
                // Applied right after finish so the switch to the main screen uses the start-up
                // animations.
                SplashActivity.this.overridePendingTransition(R.anim.start_up_in, R.anim.start_up_out);
				break;
			}
		};
	};

	/**
	 * The start-up screen started for a result (the old main screen's request).
	 */
	public static void invoke(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, SplashActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_up, true);
        // Views must be bound before onInitData, which sets the image and whose update listener
        // writes to the progress views.
        onBindView();
        onInitData();
        onRegistAction();
	}
	
	public void onBindView() {
		mRootContainer = (RelativeLayout) findViewById(R.id.root_container);
        mImageStart = (ImageView) findViewById(R.id.image_start);
        mDownloadContainer = (LinearLayout) findViewById(R.id.download_container);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_download);
		mTextProgress = (TextView) findViewById(R.id.text_progress);
	}

	public void onInitData() {
		mStartTime = System.currentTimeMillis();
		HashSet<String> ads = (HashSet<String>) SettingPreferenceHelper.getADs();
		if(ads!=null&&ads.size()>0){
			ArrayList<String> adss = new ArrayList<>(ads);
			Random random = new Random();
			// One path is picked uniformly at random; with three saved paths, nextInt(3) yields
			// index 0, 1 or 2.
			String image = adss.get(random.nextInt(adss.size()));	
			Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(image);
			// A path that no longer decodes falls back to the bundled image, as does a null or
			// empty set.
			if (bitmap != null){
				Drawable drawable = new BitmapDrawable(bitmap);
	            mImageStart.setBackgroundDrawable(drawable);
			}else{
				mImageStart.setImageResource(R.drawable.start_up_image);
			}
		}else{
			mImageStart.setImageResource(R.drawable.start_up_image);
		}
        Constants.setWebViewUserAgent();
		mUpdateListener = new UpdateHelper.OnUpdateListener() {
			
			@Override
			public void onStartUpdate() {
				mTextProgress.setText(String.format("开始下载..."));
			}
			
			@Override
			public void onUpdating(int progress) {
				// onUpdating leaves 0 and 100 alone; completion is shown only by onEndUpdate once
				// the file exists.
				if (progress>0 && progress < 100) {
					mProgressBar.setProgress(progress);
					mTextProgress.setText(String.format("正在下载中...%d％", progress));
				}
			}
			
			@Override
			public void onEndUpdate(File file) {
				apk = file;
				mProgressBar.setProgress(100);
				mTextProgress.setText("安装");
				mTextProgress.setTextColor(getResources().getColor(R.color.green_8));
				// The install starts from the application context as soon as the download ends.
				AndroidUtils.installApk(JalsaTiaApplication.getInstance(), file);
			}
		};
		// Opens the main screen after four seconds if the update check has not answered by then.
		handler.sendEmptyMessageDelayed(0, 4 * 1000);
		UpdateHelper.initUpdate(this, mUpdateListener, new UpdateHelper.OnIsMustListener() {
			
			@Override
			public void onIsMust(boolean isMust) {
				// An answer after the splash has left (the fallback fired, or the user went back)
				// opens nothing more.
				if (isFinishing()) {
					return;
				}
				if (handler!=null&&handler.hasMessages(0)) {
					// Removes the four-second fallback so the answer alone decides what happens
					// next.
					handler.removeMessages(0);
				}
				if (isMust) {
					// No message is posted on this branch, so the splash stays open and only the
					// download flow continues.
					mDownloadContainer.setVisibility(View.VISIBLE);
					mTextProgress.setOnClickListener(SplashActivity.this);
				}else{
					// keep the splash visible for at least two seconds in total
					long time = 0;
					// An answer 500 ms after start gives a delay of 1500 ms; an answer at 2000 ms
					// or later gives 0 and opens the main screen at once.
					if (System.currentTimeMillis() - mStartTime < 2 * 1000) {
						time = 2 * 1000 - (System.currentTimeMillis() - mStartTime);
					}
                    handler.sendEmptyMessageDelayed(0, time);
				}
			}
		});
		
		// Sent after the fallback and update check are set up, so it does not hold up either.
		requestFirstPage();
	}

	public void onRegistAction() {

	}

	@Override
	protected void onDestroy() {
		// A splash left before its time opens no main screen later.
		handler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}


	// Requests the first home page; the response is not used here
	private void requestFirstPage() {
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_SELECTS);
        // Asks for page 1 with five entries per page; errors are ignored as well.
        urlBuilder.addParams("per-page", String.valueOf(5));
        urlBuilder.addParams("page", String.valueOf(1));
        // The TypeToken keeps the generic list type so the response can be parsed into HomeList
        // objects.
        Type type = new TypeToken<ArrayList<HomeList>>() {}.getType();
        new HttpRequest<ArrayList<HomeList>>(urlBuilder.builder(),
                "GET", type, new BaseErrorListener() {

            @Override
            public void onErrorRequest(Exception e) {
            }
        }, new HttpRequest.ResponseListener<ArrayList<HomeList>>() {

            @Override
            public void onResponse(ArrayList<HomeList> o, int pagerCount) {
            }
        }).executeRequest();
	}
}
