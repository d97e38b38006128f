/*
 * Builds a home screen that loads banners, articles, TV entries, activities, channels, topics and
 * a promotion over HTTP, and shows each set through its own adapter. onCreate fires the requests
 * before any view exists. Each response stores its list in a field and hands it to an adapter,
 * creating the adapter if needed, and onCreateView later binds the views and passes in whatever
 * has arrived. Six of the seven requests share mCompleteCount, and the completion that brings it
 * to six stops the host activity's progress indicator. A Handler message that re-posts itself
 * every 5 seconds advances the banner, and onResume and onPause refill or empty the adapters
 * depending on which page the parent ViewPager shows.
 */
package com.jalsatia.ui.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.curiosities.CuriositiesList;
import com.jalsatia.bean.home.HomeActivitiesBean;
import com.jalsatia.bean.home.HomeActivitieslList;
import com.jalsatia.bean.home.HomeBanner;
import com.jalsatia.bean.home.HomeChannelBean;
import com.jalsatia.bean.home.HomeChannelList;
import com.jalsatia.bean.home.HomeTVListBean;
import com.jalsatia.bean.home.Promotions;
import com.jalsatia.bean.tv.TVList;
import com.jalsatia.bean.tv.TVListBean;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.ActivitiesDetailActivity;
import com.jalsatia.ui.activity.BaseFragmentActivity;
import com.jalsatia.ui.activity.ChannelListActivity;
import com.jalsatia.ui.activity.CuriositiesWebActivity;
import com.jalsatia.ui.activity.HomeActivity;
import com.jalsatia.ui.activity.LoginActivity;
import com.jalsatia.ui.activity.PlayerActivity;
import com.jalsatia.ui.activity.TopicListActivity;
import com.jalsatia.ui.adapter.curiosities.CuriositiesAdapter;
import com.jalsatia.ui.adapter.home.HomeActivitiesAdapter;
import com.jalsatia.ui.adapter.home.HomeBannerAdapter;
import com.jalsatia.ui.adapter.home.HomeChannelAdapter;
import com.jalsatia.ui.adapter.home.HomeTVAdapter;
import com.jalsatia.ui.adapter.home.HomeTopicAdapter;
import com.jalsatia.ui.customview.ListViewInScrollView;
import com.jalsatia.ui.customview.indicator.BannerIndicator;
import com.jalsatia.ui.customview.viewpager.ChildViewPager;
import com.jalsatia.ui.dialog.ShowH5Dialog;
import com.jalsatia.ui.fragment.BaseFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener: onRegisterListener attaches this to five count labels and the
 * promotion image, and onClick dispatches on the view id.
 */
@Deprecated
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root of the inflated layout. onBindView looks up every view field below from it, so it must
     * be set before onBindView runs.
     */
    private View mRootView;
    /**
     * Banner pager. Its current item is a large virtual position that the single-tap handler
     * reduces modulo the adapter's real count.
     */
    private ChildViewPager mViewPager;
    private BannerIndicator mIndicator;
    private ListViewInScrollView mNewsListView, mTVListView, mActivitiesListView;
    private RecyclerView mChannelListView, mTopicListView;

    private TextView mTextCuriositiesCount, mTextActivitiesCount, mTextTopicCount,
            mTextChannelCount, mTextTVCount;
    private ImageView mOpenPromotions;

    /**
     * Lists last received from the server; each stays null until its response arrives. They
     * outlive view recreation, so onInitData and notifyDataChange can hand them back to adapters
     * after clearData has emptied them.
     */
    private List<HomeChannelBean> mTopicList;
    private List<HomeChannelBean> mChannelList;
    private List<HomeTVListBean> mTVList;
    private List<HomeActivitiesBean> mActivitiesList;
    private ArrayList<HomeBanner> mBannerList;
    private ArrayList<CuriositiesList> mCuriositiesList;

    /**
     * Adapters are created lazily by whichever comes first, a response callback or onInitData, and
     * then reused, so both paths feed the same instance.
     */
    private HomeTopicAdapter mTopicAdapter;
    private HomeChannelAdapter mChannelAdapter;
    private HomeTVAdapter mTVAdapter;
    private HomeActivitiesAdapter mActivitiesAdapter;
    private HomeBannerAdapter mBannerAdapter;
    private CuriositiesAdapter mCuriositiesAdapter;

    /**
     * True until the banner auto-scroll has been started once. It keeps the 5-second loop from
     * being scheduled a second time by a later response; onResume clears any pending step first.
     */
    private boolean isEmpty = true;
    /**
     * Whether the last promotion, topic or channel request was sent with a token. onResume
     * compares it with the current token to decide whether to fetch the promotion again.
     */
    private boolean mIsLogin = false;
    /**
     * Last promotion that came with an H5 link. While it is null, the open button re-requests the
     * promotion instead of showing a dialog.
     */
    private Promotions mPromotions;
    /**
     * Built lazily from a promotion link and then reused. onPause dismisses and drops it, so the
     * next show after a pause builds a fresh one from the current promotion.
     */
    private ShowH5Dialog mPromoDialog;

    /**
     * Completions counted by the six request listeners; the one that brings it to 6 or more stops
     * progress and resets it to 0. Example: requestData sets 0 and six completions reach 6. If
     * onResume runs before any has arrived, it drops to -2 and issues two more requests, so the
     * stop happens at the eighth completion.
     */
    private int mCompleteCount = 0;

    /**
     * Refreshes the adapters only when the parent ViewPager shows page 0, then restarts the banner
     * loop and issues the refresh requests.
     */
    @Override
    public void onResume() {
        // getView() is null until onCreateView has returned, and the parent is a ViewPager only
        // when this fragment is hosted as one of its pages.
        if (getView() != null) {
            ViewParent parent = getView().getParent();
            if (parent != null && parent instanceof ViewPager) {
                if (((ViewPager) parent).getCurrentItem() == 0) {
                    notifyDataChange();
                }
            }
        }
        super.onResume();
        // Starts the banner auto-scroll, or restarts it after onPause, if the banner list arrived
        // before this resume.
        if (mBannerList != null && mBannerList.size() != 0) {
            // Each handled message re-posts itself, so a message left pending would run a second
            // loop alongside the new one; removing it first keeps a single chain.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 5000);
            isEmpty = false;
        }
        // Re-fetches the promotion only when the login state has changed since the last request.
        // Channel and topic are always refreshed; their two completions are taken off the counter
        // beforehand so they do not count toward the six.
        if (!mIsLogin && UserPreferenceHelper.getAccessToken() != null || mIsLogin && UserPreferenceHelper.getAccessToken() == null) {
            requestPromotions();
        }
        mCompleteCount -= 2;
        requestTopic();
        requestChannel();
    }

    /**
     * Empties the adapters when the parent ViewPager has moved off page 0, so notifyDataChange can
     * refill them on return. It then drops the dialog and halts the banner loop.
     */
    @Override
    public void onPause() {
        if (getView() != null) {
            ViewParent parent = getView().getParent();
            if (parent != null && parent instanceof ViewPager) {
                if (((ViewPager) parent).getCurrentItem() != 0) {
                    clearData();
                }
            }
        }
        super.onPause();
        if (mPromoDialog != null) {
            mPromoDialog.dismiss();
            mPromoDialog = null;
        }
        // Stops the pending banner step; without it the self-posting message would keep paging
        // while the fragment is paused.
        handler.removeMessages(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts before the view exists. onInitData() hands whatever lists have already
        // arrived to the adapters.
        requestData();
    }

    /**
     * Inflates with a null parent, so the container argument is unused. The three calls depend on
     * order: onBindView fills the view fields that onInitData and onRegisterListener dereference.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = View.inflate(getActivity(), R.layout.fragment_home, null);
        onBindView();
        onInitData();
        onRegisterListener();
        return mRootView;
    }

    /**
     * Looks up the views by id and casts them to the types the layout is expected to hold; a
     * layout with a different view type fails here with a ClassCastException.
     */
    private void onBindView() {
        mViewPager = (ChildViewPager) mRootView.findViewById(R.id.banner_view_page);
        mIndicator = (BannerIndicator) mRootView.findViewById(R.id.indicator);
        mNewsListView = (ListViewInScrollView) mRootView.findViewById(R.id.list_view_news);
        mTVListView = (ListViewInScrollView) mRootView.findViewById(R.id.list_view_tv);
        mTextTVCount = (TextView) mRootView.findViewById(R.id.text_tv_count);
        mChannelListView = (RecyclerView) mRootView.findViewById(R.id.list_view_channel);
        mTextChannelCount = (TextView) mRootView.findViewById(R.id.text_channel_count);
        mTopicListView = (RecyclerView) mRootView.findViewById(R.id.list_view_topic);
        mTextTopicCount = (TextView) mRootView.findViewById(R.id.text_topic_count);
        mActivitiesListView = (ListViewInScrollView) mRootView.findViewById(R.id.list_view_activities);
        mTextActivitiesCount = (TextView) mRootView.findViewById(R.id.text_activities_count);
        mTextCuriositiesCount = (TextView) mRootView.findViewById(R.id.text_curiosities_count);
        mOpenPromotions = (ImageView) mRootView.findViewById(R.id.image_open);
    }

    /**
     * Runs on every view creation. Each adapter is created if no response has made it yet, given
     * the list held in its field (null for data not yet received), and attached to its view.
     */
    private void onInitData() {
        if (mBannerAdapter == null) {
            mBannerAdapter = new HomeBannerAdapter(getActivity());
        }
        mBannerAdapter.setList(mBannerList);
        mViewPager.setAdapter(mBannerAdapter);
        mIndicator.setViewPager(mViewPager);

        // Channel and topic scroll horizontally, and each RecyclerView gets its own
        // LinearLayoutManager because one manager cannot be attached to two RecyclerViews.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mChannelListView.setLayoutManager(linearLayoutManager);

        LinearLayoutManager linearLayoutManagerTopic = new LinearLayoutManager(getActivity());
        linearLayoutManagerTopic.setOrientation(LinearLayoutManager.HORIZONTAL);
        if (mCuriositiesAdapter == null) {
            mCuriositiesAdapter = new CuriositiesAdapter(getActivity());
        }
        mCuriositiesAdapter.setList(mCuriositiesList);
        mNewsListView.setAdapter(mCuriositiesAdapter);

        if (mTVAdapter == null) {
            mTVAdapter = new HomeTVAdapter(getActivity());
        }
        // Receives the full TV list here, whereas the response callback and notifyDataChange pass
        // only firstThree of it; the same holds for activities below.
        mTVAdapter.setList(mTVList);
        mTVListView.setAdapter(mTVAdapter);

        mTopicListView.setLayoutManager(linearLayoutManagerTopic);
        if (mChannelAdapter == null) {
            mChannelAdapter = new HomeChannelAdapter(getActivity());
        }
        mChannelAdapter.setList(mChannelList);
        mChannelListView.setAdapter(mChannelAdapter);

        if (mTopicAdapter == null) {
            mTopicAdapter = new HomeTopicAdapter(getActivity());
        }
        mTopicAdapter.setList(mTopicList);
        mTopicListView.setAdapter(mTopicAdapter);

        if (mActivitiesAdapter == null) {
            mActivitiesAdapter = new HomeActivitiesAdapter(getActivity());
        }
        mActivitiesAdapter.setList(mActivitiesList);
        mActivitiesListView.setAdapter(mActivitiesAdapter);

        // Keeps the nested lists from taking focus.
        mActivitiesListView.setFocusable(false);
        mNewsListView.setFocusable(false);
        mTVListView.setFocusable(false);
    }

    /**
     * 获取弹窗
     */
    private void requestPromotions() {
        // Errors are dropped by the empty listener. Only a response with a non-null H5 link
        // changes state, so a response without one leaves the open button as it was.
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_PROMOTIONS);
        HttpRequest<Promotions> request = new HttpRequest<Promotions>(urlBuilder.builder(), "GET", Promotions.class, new HttpRequest.ErrorListener() {
            @Override
            public void onErrorRequest(Exception exception) {
            }
        }, new HttpRequest.ResponseListener<Promotions>() {
            @Override
            public void onResponse(Promotions o, int PagerCount) {
                if (o != null && o.getH5_app_link() != null) {
                    mPromotions = o;
                    mOpenPromotions.setVisibility(View.VISIBLE);
                    // The dialog or login opens automatically only when the host is not
                    // HomeActivity or its getPagePosition() is 0. Otherwise only the open button
                    // becomes visible.
                    if (!(getActivity() instanceof HomeActivity) || ((HomeActivity) getActivity()).getPagePosition() == 0) {
                        // With no token, the login screen opens with request code 15 instead of
                        // the dialog.
                        if (UserPreferenceHelper.getAccessToken() == null) {
                            LoginActivity.invokeForResult(getActivity(), 15);
                        } else {
                            // An existing dialog is reused, so it keeps the link it was built with
                            // even if this response carries a different one.
                            if (mPromoDialog == null) {
                                mPromoDialog = new ShowH5Dialog(getActivity(), o.getH5_app_link());
                            }
                            mPromoDialog.show();
                        }
                    }
                }
            }});
        // The token is read at send time, and mIsLogin records which case was sent so onResume can
        // spot a later login or logout.
        if (UserPreferenceHelper.getAccessToken() != null) {
            mIsLogin = true;
            request.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()));
        } else {
            mIsLogin = false;
        }
        // The request shows no progress of its own, and it has no completion listener, so the
        // promotion never counts toward mCompleteCount.
        request.setShowProgress(false);
        request.executeRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 注册Listener
     */
    private void onRegisterListener() {
        mTextCuriositiesCount.setOnClickListener(this);
        mTextTVCount.setOnClickListener(this);
        mTextChannelCount.setOnClickListener(this);
        mTextTopicCount.setOnClickListener(this);
        mTextActivitiesCount.setOnClickListener(this);
        mOpenPromotions.setOnClickListener(this);
        // A finger on the banner pauses the auto-scroll. Release or cancel schedules the next step
        // 5 seconds later. Returning false leaves the swipe to the ViewPager.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.removeMessages(0);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        handler.sendEmptyMessageDelayed(0, 5000);
                        break;
                }
                return false;
            }
        });
        // A single tap maps the virtual pager position to a real banner index and opens the target
        // by banner type: 1 opens activity detail, 2 the player and 3 an article page; any other
        // type does nothing. Example: with 4 banners and current item 40002, the index is 40002 %
        // 4 = 2.
        mViewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                // Guards the modulo below: a real count of 0 would throw an ArithmeticException,
                // and an empty list has nothing to open.
                if (mBannerList == null || mBannerList.isEmpty() || mBannerAdapter.getRealCount() == 0) {
                    return;
                }
                int position = mViewPager.getCurrentItem();
                HomeBanner data = mBannerList.get(position % mBannerAdapter.getRealCount());
                switch (data.type) {
                    case 1:
                        ActivitiesDetailActivity.invoke(getActivity(), data.distId);
                        break;
                    case 2:
                        // distId is a string; for type 2 it must parse as a decimal int, or
                        // parseInt throws a NumberFormatException.
                        PlayerActivity.invoke(getActivity(), Integer.parseInt(data.distId));
                        break;
                    case 3:
                        // The article URL is built by formatting GET_CURIOSITIES_DETAIL with
                        // distId, and the banner description is passed along with it.
                        CuriositiesWebActivity.invoke(getActivity(), data.description, String.format(ApiManageHelper.GET_CURIOSITIES_DETAIL, data.distId), data.distId);
                        break;
                }
            }
        });
    }

    /**
     * Starts the full load. Progress starts and the counter resets only when the host is a
     * BaseFragmentActivity. Seven requests are issued, and all but the promotion have completion
     * listeners.
     */
    private void requestData() {

        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).startProgress();
            mCompleteCount = 0;
        }
        requestBanner();
        requestCuriosities();
        requestTV();
        requestActivities();
        requestChannel();
        requestTopic();
        requestPromotions();

    }

    /**
     * 获取专题
     */
    private void requestTopic() {
        // Topic and channel are the only list requests sent with a Bearer token when one exists,
        // and the only ones onResume re-issues. The response replaces mTopicList and hands the
        // whole list to the adapter.
        UrlBuilder urlTopic = new UrlBuilder(ApiManageHelper.GET_INDEX);
        urlTopic.addParams("scenario", "topic");
        HttpRequest<HomeChannelList> topicRequest = new HttpRequest<HomeChannelList>(urlTopic.builder(), "GET", HomeChannelList.class, new BaseErrorListener(), new HttpRequest.ResponseListener<HomeChannelList>() {
            @Override
            public void onResponse(HomeChannelList o, int PagerCount) {
                if (o != null) {
                    mTopicList = o.models;
                    if (mTopicAdapter == null) {
                        mTopicAdapter = new HomeTopicAdapter(getActivity());
                    }
                    mTopicAdapter.setList(mTopicList);
                }
            }
        });
        if (UserPreferenceHelper.getAccessToken() != null) {
            mIsLogin = true;
            topicRequest.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()));
        } else {
            mIsLogin = false;
        }
        // Counts toward the shared total of six. Whichever request's completion reaches it stops
        // the host's progress, and the count then starts over at 0.
        topicRequest.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
            @Override
            public void onComplete() {
                mCompleteCount++;
                if (mCompleteCount >= 6 && getActivity() instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) getActivity()).stopProgress();
                    mCompleteCount = 0;
                }
            }
        }).executeRequest();
    }

    /**
     * 获取频道
     */
    private void requestChannel() {
        // Same flow as requestTopic with the channel scenario: optional Bearer header,
        // mChannelList replaced by the response, the full list passed to the adapter, and the
        // completion counted toward six.
        UrlBuilder urlChannel = new UrlBuilder(ApiManageHelper.GET_INDEX);
        urlChannel.addParams("scenario", "channel");
        HttpRequest<HomeChannelList> requestChannel = new HttpRequest<HomeChannelList>(urlChannel.builder(), "GET", HomeChannelList.class, new BaseErrorListener(), new HttpRequest.ResponseListener<HomeChannelList>() {
            @Override
            public void onResponse(HomeChannelList o, int PagerCount) {
                if (o != null) {
                    mChannelList = o.models;
                    if (mChannelAdapter == null) {
                        mChannelAdapter = new HomeChannelAdapter(getActivity());
                    }
                    mChannelAdapter.setList(mChannelList);
                }
            }
        });
        if (UserPreferenceHelper.getAccessToken() != null) {
            mIsLogin = true;
            requestChannel.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()));
        } else {
            mIsLogin = false;
        }
        requestChannel.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
            @Override
            public void onComplete() {
                mCompleteCount++;
                if (mCompleteCount >= 6 && getActivity() instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) getActivity()).stopProgress();
                    mCompleteCount = 0;
                }
            }
        }).executeRequest();
    }

    /**
     * 获取TV列表
     */
    private void requestTV() {
        // Parsed as TVList. mTVList keeps every item while the adapter shows at most three via
        // firstThree, so notifyDataChange can trim again from the full list.
        UrlBuilder urlTV = new UrlBuilder(ApiManageHelper.GET_INDEX);
        urlTV.addParams("scenario", "tv");
        Type type = new TypeToken<ArrayList<TVListBean>>() {
        }.getType();
        HttpRequest<TVList> requestTV = new HttpRequest<TVList>(urlTV.builder(), "GET", TVList.class, new BaseErrorListener(), new HttpRequest.ResponseListener<TVList>() {
            @Override
            public void onResponse(TVList o, int PagerCount) {
                if (o != null) {
                    mTVList = o.models;
                    if (mTVAdapter == null) {
                        mTVAdapter = new HomeTVAdapter(getActivity());
                    }
                    mTVAdapter.setList(firstThree(mTVList));
                }
            }
        });
        requestTV.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
            @Override
            public void onComplete() {
                mCompleteCount++;
                if (mCompleteCount >= 6 && getActivity() instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) getActivity()).stopProgress();
                    mCompleteCount = 0;
                }
            }
        }).executeRequest();
    }

    /**
     * 获取活动列表
     */
    private void requestActivities() {
        // Parsed through a TypeToken type instead of a class. As with TV, all items stay in
        // mActivitiesList and the adapter gets at most three.
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_INDEX);
        urlBuilder.addParams("scenario", "activity");
        Type type = new TypeToken<HomeActivitieslList>() {
        }.getType();
        HttpRequest<HomeActivitieslList> request = new HttpRequest<HomeActivitieslList>(urlBuilder.builder(), "GET", type, new BaseErrorListener(), new HttpRequest.ResponseListener<HomeActivitieslList>() {
            @Override
            public void onResponse(HomeActivitieslList o, int pagerCount) {
                if (o != null) {
                    mActivitiesList = o.models;
                    if (mActivitiesAdapter == null) {
                        mActivitiesAdapter = new HomeActivitiesAdapter(getActivity());
                    }
                    mActivitiesAdapter.setList(firstThree(mActivitiesList));
                }
            }
        });
        request.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
            @Override
            public void onComplete() {
                mCompleteCount++;
                if (mCompleteCount >= 6 && getActivity() instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) getActivity()).stopProgress();
                    mCompleteCount = 0;
                }
            }
        }).executeRequest();
    }

    /**
     * 获取文章列表
     */
    private void requestCuriosities() {
        // Parsed as a bare ArrayList, like banners, rather than a wrapper with models; the adapter
        // gets every article, not just the first three.
        UrlBuilder urlCuriosities = new UrlBuilder(ApiManageHelper.GET_INDEX);
        urlCuriosities.addParams("scenario", "article");
        urlCuriosities.addParams("sort", "-date_time,id");
        urlCuriosities.addParams("fields", "id,date_time,cover,title,digest,author,read_num,content_url");
        Type type = new TypeToken<ArrayList<CuriositiesList>>() {
        }.getType();
        HttpRequest<ArrayList<CuriositiesList>> requestCuriosities = new HttpRequest<ArrayList<CuriositiesList>>(urlCuriosities.builder(), "GET", type, new BaseErrorListener(), new HttpRequest.ResponseListener<ArrayList<CuriositiesList>>() {

            @Override
            public void onResponse(ArrayList<CuriositiesList> o, int PagerCount) {
                if (o != null) {
                    mCuriositiesList = o;
                    if (mCuriositiesAdapter == null) {
                        mCuriositiesAdapter = new CuriositiesAdapter(getActivity());
                    }
                    mCuriositiesAdapter.setList(mCuriositiesList);
                }
            }
        });
        requestCuriosities.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
            @Override
            public void onComplete() {
                mCompleteCount++;
                if (mCompleteCount >= 6 && getActivity() instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) getActivity()).stopProgress();
                    mCompleteCount = 0;
                }
            }
        }).executeRequest();
    }

    /**
     * 获取Banner图
     */
    private void requestBanner() {
        // Banner data starts the loop only on the first non-empty response while isEmpty is still
        // true; that same branch sets the adapter list and moves the pager.
        UrlBuilder urlBanner = new UrlBuilder(ApiManageHelper.GET_INDEX);
        urlBanner.addParams("scenario", "banner");
        Type type = new TypeToken<ArrayList<HomeBanner>>() {
        }.getType();
        HttpRequest<ArrayList<HomeBanner>> requestBanner = new HttpRequest<ArrayList<HomeBanner>>(urlBanner.builder(), "GET", type, new BaseErrorListener(), new HttpRequest.ResponseListener<ArrayList<HomeBanner>>() {

            @Override
            public void onResponse(ArrayList<HomeBanner> o, int PagerCount) {
                if (o != null) {
                    mBannerList = o;
                    if (mBannerAdapter == null) {
                        mBannerAdapter = new HomeBannerAdapter(getActivity());
                    }
                    // Once isEmpty is false, a later response still replaces mBannerList but
                    // leaves the adapter list and the loop unchanged.
                    if (mBannerList != null && mBannerList.size() != 0 && isEmpty) {
                        handler.sendEmptyMessageDelayed(0, 5000);
                        isEmpty = false;
                        mBannerAdapter.setList(mBannerList);
                        // Jumps to a multiple of the list size, so the single-tap handler's modulo
                        // maps it to index 0. Example: 4 banners give item 40000, and 40000 % 4 =
                        // 0.
                        mViewPager.setCurrentItem(mBannerList.size() * 10000);
                    }
                }

            }
        });
        requestBanner.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
            @Override
            public void onComplete() {
                mCompleteCount++;
                if (mCompleteCount >= 6 && getActivity() instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) getActivity()).stopProgress();
                    mCompleteCount = 0;
                }
            }
        }).executeRequest();
    }

    /**
     * Drives banner auto-scroll: message 0 advances one page and re-posts itself 5 seconds later,
     * so one message keeps the loop running until removeMessages(0). The no-argument Handler runs
     * on the looper of the thread that creates the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    sendEmptyMessageDelayed(0, 5000);
                    break;
            }
        }
    };

    /**
     * Dispatches on the clicked view's id. The article, TV and activities labels switch the parent
     * ViewPager to pages 1, 2 and 3, and do nothing if the fragment is not in one. The channel and
     * topic labels open their list activities.
     */
    @Override
    public void onClick(View v) {
        ViewParent parent = getView().getParent();
        switch (v.getId()) {
            case R.id.image_open:
                // With no promotion link yet, the promotion is fetched again and the click ends
                // here; the response callback may then open the dialog or login itself.
                if (mPromotions == null) {
                    requestPromotions();
                    return;
                }
                // The dialog is built before the token check, so after a login detour it already
                // exists and shows on the next click with a token.
                if (mPromoDialog == null) {
                    mPromoDialog = new ShowH5Dialog(getActivity(), mPromotions.getH5_app_link());
                }
                if (UserPreferenceHelper.getAccessToken() == null) {
                    LoginActivity.invokeForResult(getActivity(), 15);
                } else {
                    mPromoDialog.show();
                }
                break;
            case R.id.text_curiosities_count:
                if (parent instanceof ViewPager) {
                    ((ViewPager) parent).setCurrentItem(1);
                }
                break;
            case R.id.text_tv_count:
                if (parent instanceof ViewPager) {
                    ((ViewPager) parent).setCurrentItem(2);
                }
                break;
            case R.id.text_activities_count:
                if (parent instanceof ViewPager) {
                    ((ViewPager) parent).setCurrentItem(3);
                }
                break;
            case R.id.text_channel_count:
                ChannelListActivity.invoke(getActivity());
                break;
            case R.id.text_topic_count:
                TopicListActivity.invoke(getActivity());
                break;
        }
    }

    /**
     * The first three items, as a subList view, or the list itself when it is shorter or null.
     */
    private static <T> List<T> firstThree(List<T> list) {
        return list != null && list.size() > 3 ? list.subList(0, 3) : list;
    }

    /**
     * Three adapters are checked with getCount and the two RecyclerView adapters with
     * getItemCount. The banner adapter is not touched here.
     */
    @Override
    public void notifyDataChange() {
        // Only adapters emptied by clearData() are refilled, so visible lists are not reset. Here
        // TV and activities again receive only their first three items.
        if (mCuriositiesAdapter != null && mCuriositiesAdapter.getCount() == 0) {
            mCuriositiesAdapter.setList(mCuriositiesList);
        }
        if (mTVAdapter != null && mTVAdapter.getCount() == 0) {
            mTVAdapter.setList(firstThree(mTVList));
        }
        if (mChannelAdapter != null && mChannelAdapter.getItemCount() == 0) {
            mChannelAdapter.setList(mChannelList);
        }
        if (mTopicAdapter != null && mTopicAdapter.getItemCount() == 0) {
            mTopicAdapter.setList(mTopicList);
        }
        if (mActivitiesAdapter != null && mActivitiesAdapter.getCount() == 0) {
            mActivitiesAdapter.setList(firstThree(mActivitiesList));
        }

        super.notifyDataChange();
    }

    /**
     * Empties the five list adapters by passing null but keeps the field lists, which
     * notifyDataChange uses to refill them. The banner adapter and its list are untouched.
     */
    @Override
    public void clearData() {
        if (mCuriositiesAdapter != null) {
            mCuriositiesAdapter.setList(null);
        }
        if (mTVAdapter != null) {
            mTVAdapter.setList(null);
        }
        if (mChannelAdapter != null) {
            mChannelAdapter.setList(null);
        }
        if (mTopicAdapter != null) {
            mTopicAdapter.setList(null);
        }
        if (mActivitiesAdapter != null) {
            mActivitiesAdapter.setList(null);
        }
        super.clearData();
    }
}
