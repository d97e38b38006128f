/*
 * Plays videos full screen, either one video or a vertically swiped series. Type 13 fetches a
 * single video record and puts one PlayerFragment in the content frame. Other types pass the id,
 * type and type id to PlayerFragmentAdapter, which fills the vertical pager and reports when its
 * data is loaded. Page changes ask the adapter to load more items near either end of the pager.
 * Opening and closing use matching slide animations.
 */
package com.jalsatia.ui2.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.jalsatia.R;
import com.jalsatia.bean2.video.PlayerVideoModel;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.BaseFragmentActivity;
import com.jalsatia.ui2.adapter.player.PlayerFragmentAdapter;
import com.jalsatia.ui2.custom.view.VerticalViewPager;
import com.jalsatia.ui2.fragment.player.PlayerFragment;
import com.jalsatia.utils.ToastUtils;

public class PlayerActivity2 extends BaseFragmentActivity {

    private VerticalViewPager mViewPager;
    private PlayerFragmentAdapter mAdapter;
    private int mVideoId;
    private int mVideoType;
    private String mTypeId;

    /**
     * Slides the player in over the caller while the caller stays still; finish plays the reverse.
     */
    public static void invoke(Activity context, int video_id, int video_type) {
        Intent intent = new Intent(context, PlayerActivity2.class);
        intent.putExtra("video_id", video_id);
        intent.putExtra("video_type", video_type);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.player_in_translate, R.anim.no_anim);
    }

    public static void invoke(Activity context, int video_id, int video_type, String type_id) {
        Intent intent = new Intent(context, PlayerActivity2.class);
        intent.putExtra("video_id", video_id);
        intent.putExtra("video_type", video_type);
        intent.putExtra("type_id", type_id);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.player_in_translate, R.anim.no_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 marks a missing extra; onBindView shows a toast and calls finish in that case.
        mVideoId = getIntent().getIntExtra("video_id", -1);
        mVideoType = getIntent().getIntExtra("video_type", -1);
        mTypeId = getIntent().getStringExtra("type_id");

        getWindow().setBackgroundDrawableResource(android.R.color.transparent); //去除默认的窗口的背景

        setContentView(R.layout.activity_player_2, true);
        onBindView();
        // type 13 loads a single video instead of the pager
        if (mVideoType != 13) {
            onInitData();
            onRegistAction();
        } else {
            onRequestData();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_anim, R.anim.player_out_translate);
    }

    public void onBindView() {
        mViewPager = (VerticalViewPager) findViewById(R.id.view_pager);
        if (mVideoId == -1 || mVideoType == -1) {
            ToastUtils.showBottomToastAtLongTime(getString(R.string.not_exist_video));
            finish();
        }
    }

    /**
     * Fetches the single video by id and builds the player fragment from the response.
     */
    private void onRequestData() {
        startProgress();
        UrlBuilder urlBuilder = new UrlBuilder(String.format(ApiManageHelper.GET_MINE_VIDEO, mVideoId));
        HttpRequest<PlayerVideoModel> request = new HttpRequest<PlayerVideoModel>(urlBuilder.builder(), "GET", PlayerVideoModel.class,
                new BaseErrorListener(), new HttpRequest.ResponseListener<PlayerVideoModel>() {
            @Override
            public void onResponse(PlayerVideoModel o, int pagerCount) {
                if (o != null) {
                    PlayerFragment item = new PlayerFragment();
                    Bundle bundle = new Bundle();
                    // The fragment receives both the id and the whole record, so it has no need to
                    // fetch the video again.
                    bundle.putString("video_id", o.id);
                    bundle.putSerializable("video_info", o);
                    item.setArguments(bundle);
                    item.startPage();
                    FragmentManager fm = getSupportFragmentManager();
                    // commitAllowingStateLoss lets the fragment be added even if the response
                    // arrives after the activity state was saved, where a plain commit would
                    // throw.
                    fm.beginTransaction().replace(R.id.frame_content, item).commitAllowingStateLoss();
                }
            }
        });
        request.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
            @Override
            public void onComplete() {
                // Ends the progress started at the top of onRequestData.
                stopProgress();
            }


        });
        request.executeRequest();
    }

    public void onInitData() {
        startProgress();
        // The progress stays up until the load-complete callback set in onRegistAction stops it.
        mAdapter = new PlayerFragmentAdapter(getSupportFragmentManager(), String.valueOf(mVideoId), mVideoType, mTypeId);
        mViewPager.setAdapter(mAdapter);
    }

    public void onRegistAction() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With fewer than 3 pages nothing is loaded; with 5, position 3 loads the next
                // items (3 + 2 >= 5), position 1 loads the previous ones, and position 2 does
                // neither.
                if (mAdapter.getCount() >= 3) {
                    mAdapter.setCurrentItem(position);
                    if (position + 2 >= mAdapter.getCount()) {
                        mAdapter.loadNext();
                    } else if (position - 1 <= 0) {
                        mAdapter.loadPrev();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mAdapter.setOnDataComplete(new PlayerFragmentAdapter.OnDataCompleteListener() {

            @Override
            public void onLoadComplete() {
                stopProgress();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 2 is Configuration.ORIENTATION_LANDSCAPE: back first returns the player to portrait, and
        // only a back press in portrait closes it.
        if (this.getResources().getConfiguration().orientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
