/*
 * Feeds a pager with one player fragment per video, using a video list fetched over HTTP around a
 * starting video id. The constructor picks the initial, next and previous URL templates from the
 * page type and requests the first list. Its response sets the list, the total length and both
 * edge positions, then tries a next load, whose completion triggers a previous load. Later calls
 * to loadNext and loadPrev add pages after the last video id or before the first one, each limited
 * by its own in-flight counter. getItem and setCurrentItem use the fragment manager's fragments to
 * start the chosen video's player and release the others.
 */
package com.jalsatia.ui2.adapter.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jalsatia.bean2.video.PlayerVideoModel;
import com.jalsatia.bean2.video.PlayerVideos;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui2.adapter.AddPrevFragmentStatePagerAdapter;
import com.jalsatia.ui2.fragment.player.PlayerFragment;

import java.util.List;

public class PlayerFragmentAdapter extends AddPrevFragmentStatePagerAdapter {
    private List<PlayerVideoModel> mList;
    private final String mId;
    private final String mTypeId;
    /**
     * Total length reported by the server; loadNext stops once mNextPosition reaches it.
     */
    private int mLength;
    private int mNextPosition;
    /**
     * Server position of the first loaded video; loadPrev stops once it is zero or below.
     */
    private int mPrevPosition;
    private int pageType;
    private final FragmentManager mFm;
    private String mUrl;
    private String mNextUrl;
    private String mPrevUrl;
    private boolean isPrevAdd = false;


    /**
     * Types 11, 12, 14 and 15 set all three URL templates. Type 13 sets only mUrl, so mNextUrl
     * stays null and loadNext always returns early.
     */
    public PlayerFragmentAdapter(FragmentManager fm, String id, int type, String typeId) {
        super(fm);
        mFm = fm;
        pageType = type;
        mTypeId = typeId;
        switch (type) {
            case 11:
                mUrl = ApiManageHelper.GET_SELECTS_VIDEO;
                mNextUrl = ApiManageHelper.GET_SELECTS_VIDEO_NEXT;
                mPrevUrl = ApiManageHelper.GET_SELECTS_VIDEO_PRE;
                break;
            case 12:
                mUrl = ApiManageHelper.GET_TOYS_VIDEO;
                mNextUrl = ApiManageHelper.GET_TOYS_VIDEO_NEXT;
                mPrevUrl = ApiManageHelper.GET_TOYS_VIDEO_PRE;
                break;
            case 13:
                mUrl = ApiManageHelper.GET_MINE_VIDEO;
                break;
            case 14:
                mUrl = ApiManageHelper.GET_CHANNEL_VIDEO;
                mNextUrl = ApiManageHelper.GET_CHANNEL_VIDEO_NEXT;
                mPrevUrl = ApiManageHelper.GET_CHANNEL_VIDEO_PRE;
                break;
            case 15:
                mUrl = ApiManageHelper.GET_TOPIC_VIDEO;
                mNextUrl = ApiManageHelper.GET_TOPIC_VIDEO_NEXT;
                mPrevUrl = ApiManageHelper.GET_TOPIC_VIDEO_PRE;
                break;
        }
        // initData runs before mId is assigned; mId is read only in getItem.
        initData(id);
        this.mId = id;
    }

    @Override
    public Fragment getItem(int position) {
        PlayerFragment item = new PlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("video_id", mList.get(position).id);
        bundle.putSerializable("video_info",mList.get(position));
        item.setArguments(bundle);
        // Only the page whose video matches the id passed to the constructor starts itself when
        // created, so the opened video begins playing.
        if (mId.equals(mList.get(position).id)) {
            item.startPage();
        }
        return item;
    }

    /**
     * Walks every fragment the manager holds and compares its video_id argument with the video at
     * position: matches call startPage, all others call releasePlayer. position must be a valid
     * index into mList.
     */
    public void setCurrentItem(int position) {
        List<Fragment> list = mFm.getFragments();
        for (Fragment f : list) {
            if (f != null && f.getArguments() != null && mList != null && mList.get(position) != null && f instanceof PlayerFragment) {
                if (!mList.get(position).id.equals(f.getArguments().getString("video_id"))) {
                    ((PlayerFragment) f).releasePlayer();
                } else {
                    ((PlayerFragment) f).startPage();
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Raised before a next request and lowered in its completion callback, so a second loadNext is
     * ignored while one is pending.
     */
    private int nextRequestsInFlight;

    private int prevRequestsInFlight;

    private void loadNext(final boolean isInit) {
        if (mList == null || mList.isEmpty() || mList.get(mList.size() - 1) == null) {
            return;
        }
        // Also returns when the server has no more items, when mNextPosition is at or past
        // mLength.
        if (mNextPosition >= mLength || nextRequestsInFlight > 0 || mNextUrl == null) {
            return;
        }
        nextRequestsInFlight++;
        String id = String.valueOf(mList.get(mList.size() - 1).id);
        String url;
        // Channel (14) and topic (15) templates take mTypeId as a second argument after the edge
        // video id.
        if (mTypeId != null && (pageType == 14 || pageType == 15)) {
            url = String.format(mNextUrl, id, mTypeId);
        } else {
            url = String.format(mNextUrl, id);
        }
        UrlBuilder urlBuilder = new UrlBuilder(url);
        HttpRequest<PlayerVideos> tvRequest = new HttpRequest<>(urlBuilder.builder(),
                "GET", PlayerVideos.class, new BaseErrorListener(),
                new HttpRequest.ResponseListener<PlayerVideos>() {
                    @Override
                    public void onResponse(PlayerVideos o, int pagerCount) {
                        if (o != null) {
                            // New videos go at the tail; notifyDataSetChanged lets the pager add
                            // their pages.
                            mList.addAll(o.list);
                            notifyDataSetChanged();
                            mLength = o.length;
                            mNextPosition = o.position + 2;
                        }
                    }
                });
        tvRequest.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
            @Override
            public void onComplete() {
                nextRequestsInFlight--;
                // During initial loading the completion of this first next request starts the
                // first previous load. If loadNext returned early above, no previous load is
                // chained.
                if (isInit) {
                    loadPrev();
                }
            }
        }).executeRequest();
    }

    public void loadNext() {
        loadNext(false);
    }

    public void loadPrev() {
        if (mList == null || mList.isEmpty() || mList.get(0) == null) {
            return;
        }
        if (mPrevPosition <= 0 || prevRequestsInFlight > 0) {
            return;
        }
        prevRequestsInFlight++;
        String id = String.valueOf(mList.get(0).id);
        String url;
        if (mTypeId != null && (pageType == 14 || pageType == 15)) {
            url = String.format(mPrevUrl, id, mTypeId);
        } else {
            url = String.format(mPrevUrl, id);
        }
        UrlBuilder urlBuilder = new UrlBuilder(url);
        HttpRequest<PlayerVideos> tvRequest = new HttpRequest<>(urlBuilder.builder(),
                "GET", PlayerVideos.class, new BaseErrorListener(),
                new HttpRequest.ResponseListener<PlayerVideos>() {
                    @Override
                    public void onResponse(PlayerVideos o, int pagerCount) {
                        if (o != null) {
                            // Prepending shifts every existing index, so the count of added items
                            // is passed to notifyAddHeadItem rather than calling
                            // notifyDataSetChanged.
                            mList.addAll(0, o.list);
                            mLength = o.length;
                            // The new mPrevPosition comes straight from the response, so paging
                            // backwards ends once the server reports position zero.
                            mPrevPosition = o.position;
                            notifyAddHeadItem(o.list.size());
                        }
                    }
                });
        tvRequest.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
            @Override
            public void onComplete() {
                prevRequestsInFlight--;
            }
        }).executeRequest();
    }

    private void initData(String id) {
        String url;
        if (mTypeId != null && (pageType == 14 || pageType == 15)) {
            url = String.format(mUrl, id, mTypeId);
        } else {
            url = String.format(mUrl, id);
        }
        UrlBuilder urlBuilder = new UrlBuilder(url);
        new HttpRequest<>(urlBuilder.builder(),
                "GET", PlayerVideos.class, new BaseErrorListener(),
                new HttpRequest.ResponseListener<PlayerVideos>() {
                    @Override
                    public void onResponse(PlayerVideos o, int pagerCount) {
                        if (o != null) {
                            // Replaces any earlier list. Both edge positions start at the server's
                            // position for the requested video.
                            mList = o.list;
                            mLength = o.length;
                            mNextPosition = mPrevPosition = o.position;
                            notifyDataSetChanged();
                            loadNext(true);
                        }
                    }
                }).setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
            @Override
            public void onComplete() {
                // Runs when the request completes, whether or not a usable response arrived, so
                // the listener fires even if mList stays null.
                if (mOnDataCompleteListener != null) {
                    mOnDataCompleteListener.onLoadComplete();
                }
            }
        }).executeRequest();
    }

    /**
     * Set this before the initial request completes, or the load-complete notification is missed.
     */
    public void setOnDataComplete(OnDataCompleteListener listener) {
        mOnDataCompleteListener = listener;
    }

    private OnDataCompleteListener mOnDataCompleteListener;

    public interface OnDataCompleteListener {
        void onLoadComplete();
    }

}
