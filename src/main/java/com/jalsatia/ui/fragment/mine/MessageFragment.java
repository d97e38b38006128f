/*
 * Shows the signed-in user's notifications in a pull-to-refresh, load-more list, and opens the
 * consultation screen for the question behind a tapped message. onCreateView binds the views,
 * starts a first load and then wires the listeners. onResume, onRefresh and onLoadMore all go
 * through requestData, whose mode decides whether the result replaces the list or is appended to
 * it. messageList mirrors what the adapter shows so a tap can find its message, and pageNum holds
 * the last page received. When no access token is stored, the hint container takes the list's
 * place.
 */
package com.jalsatia.ui.fragment.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.notification.MineMessage;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.ConsultationListActivity;
import com.jalsatia.ui.adapter.mine.MessageAdapter;
import com.jalsatia.ui.customview.indicator.PagerSlidingTabStrip2;
import com.jalsatia.ui.customview.xlistview.XListView;
import com.jalsatia.utils.UiUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MessageFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
    private boolean isFirst = true;
    private View mRootView;
    private XListView mListView;
    private MessageAdapter mAdapter;
    private View mHintContainer;
    private TextView mBtnGoto;
    private ImageView mImageHint;
    private TextView mTextNoData;
    private ArrayList<MineMessage> messageList;
    private PagerSlidingTabStrip2 indicator;
    /**
     * Last page number that returned messages. It starts at 0, so the first load asks for page 1.
     */
    private int pageNum;
    private View mTipsContainer;
    private int num = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1 in refresh mode, so the first show triggers both this
        // and the mode 0 load from onInitData.
        if (UserPreferenceHelper.getAccessToken() != null) {
            requestData(1);
        }
        // requestData does nothing without a token, so this branch alone swaps the list for the
        // hint when the user is signed out.
        if (mHintContainer.getVisibility() == View.GONE && UserPreferenceHelper.getAccessToken() == null) {
            mHintContainer.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Sets the parent indicator's message count for tab index 3 to 0 whenever this page
        // pauses.
        if (indicator != null)
            indicator.setMessageNum(3, 0);
        super.onPause();
    }

    /**
     * mode: 0 = first load, 1 = refresh, 2 = load more
     */
    private void requestData(final int mode) {
        // Without a token no request is sent, and no refresh or load-more animation is stopped
        // here.
        if (UserPreferenceHelper.getAccessToken() != null) {

            UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_NOTIFICATIONS);
            final Type type = new TypeToken<ArrayList<MineMessage>>() {
            }.getType();
            // A refresh asks for page 1. Clearing the no-more flag lets load-more work again
            // after a refresh.
            if (mode == 1) {
                mListView.clearNoMore();
            }
            // pageNum advances only once a message list arrives. After page 2 has loaded, a
            // load-more sends page=3.
            final int page = mode == 1 ? 1 : pageNum + 1;
            urlBuilder.addParams("page", String.valueOf(page));

            // The error listener stops only the animation that its mode started. Mode 0 has no
            // animation to stop.
            HttpRequest<ArrayList<MineMessage>> messagesRequest = new HttpRequest<ArrayList<MineMessage>>(getActivity(), urlBuilder.builder(), "GET", type, new BaseErrorListener() {
                @Override
                public void onErrorRequest(Exception e) {
                    super.onErrorRequest(e);
                    if (mode == 1) {
                        mListView.stopRefresh();
                    } else if (mode == 2) {
                        mListView.stopLoadMore();
                    }
                }
            }, new HttpRequest.ResponseListener<ArrayList<MineMessage>>() {
                @Override
                public void onResponse(ArrayList<MineMessage> messages, int pagerCount) {
                    if (messages != null) {
                        pageNum = page;
                        // A load-more past the last page is discarded. For example, with
                        // pagerCount 3 and pageNum 3, a load-more asks for page 4; pageNum becomes
                        // 4, which is greater than 3, so the list is marked as having no more data
                        // and pageNum is set back to 3. The returned messages are not added.
                        if (mode == 2 && pagerCount < pageNum) {
                            mListView.noMoreData();
                            pageNum = pagerCount;
                        } else {
                            // The list is created on the first successful response and then
                            // reused. Modes 0 and 1 clear it, and mode 2 appends to it.
                            if (messageList == null) {
                                messageList = new ArrayList<>();
                            }
                            switch (mode) {
                                case 0:
                                    messageList.clear();
                                    messageList.addAll(messages);
                                    // onInitData issues mode 0 before it creates its own adapter,
                                    // so the callback creates one if it is still missing.
                                    if (mAdapter == null) {
                                        mAdapter = new MessageAdapter(getActivity(), messages);
                                    }
                                    // setList replaces the adapter's rows. addList in mode 2
                                    // appends to them, which keeps the rows in the same order as
                                    // messageList.
                                    mAdapter.setList(messages);
                                    break;
                                case 1:
                                    messageList.clear();
                                    messageList.addAll(messages);
                                    mListView.stopRefresh();
                                    mAdapter.setList(messages);
                                    break;
                                case 2:
                                    messageList.addAll(messages);
                                    mListView.stopLoadMore();
                                    mAdapter.addList(messages);
                                    break;
                            }
                            // Reaching the last page disables further load-more. For example, with
                            // pagerCount 2, loading page 2 marks the list as having no more data.
                            if (pageNum == pagerCount) {
                                mListView.noMoreData();
                            }

                            if (mListView != null && mHintContainer != null ) {
                                // Visibility follows the adapter's row count, so an empty first
                                // page shows the hint container.
                                if (mAdapter.getCount() == 0) {
                                    mHintContainer.setVisibility(View.VISIBLE);
                                    mListView.setVisibility(View.GONE);
                                } else {
                                    mHintContainer.setVisibility(View.GONE);
                                    mListView.setVisibility(View.VISIBLE);
                                }

                            }
                        }
                    } else if (mode == 1) {
                        mListView.stopRefresh();
                    } else if (mode == 2) {
                        mListView.stopLoadMore();
                    }
                }
            });
            messagesRequest.setShowProgress(false);
            isFirst = false;
            // Only modes 0 and 2 call setCache, so a pull-to-refresh never opts into the cached
            // response.
            if (mode != 1) {
                messagesRequest.setCache();
            }
            // The stored access token is sent as a Bearer Authorization header.
            messagesRequest.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()));
            messagesRequest.executeRequest();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = View.inflate(getActivity(),
                R.layout.fragment_like, null);

        // Views must be bound before onInitData touches them, and listeners are attached only
        // after the adapter is set.
        onBindView();
        onInitData();
        onRegisterListener();
        return mRootView;
    }

    private void onBindView() {
        mListView = (XListView) mRootView.findViewById(R.id.list_view);
        mHintContainer = mRootView.findViewById(R.id.relative_nothing_container);
        mBtnGoto = (TextView) mRootView.findViewById(R.id.btn_goto);
        mImageHint = (ImageView) mRootView.findViewById(R.id.image_hint);
        mTextNoData = (TextView) mRootView.findViewById(R.id.text_no_data);
        // The indicator is looked up in the parent fragment's view, so this fragment must be
        // nested in a parent whose view is already created and contains indicator_mine.
        indicator = (PagerSlidingTabStrip2) getParentFragment().getView().findViewById(R.id.indicator_mine);
        mTipsContainer = mRootView.findViewById(R.id.tips_container);
    }

    private void onInitData() {
        // The first load is sent before this method creates its adapter, which is why the response
        // callback can create the adapter itself.
        requestData(0);
        if (mAdapter == null) {
            mAdapter = new MessageAdapter(getActivity());
        }
        // When UiUtils reports a navigation bar height of 10 or more, the tips container gets 80dp
        // of bottom padding.
        if (UiUtils.getNavigationBarHeight(getActivity()) >= 10) {
            mTipsContainer.setPadding(0, 0, 0, UiUtils.dpToPx(80));
        }
        mListView.setAdapter(mAdapter);

        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);

        mTextNoData.setText(R.string.your_message);
        mBtnGoto.setText(R.string.goto_activity);
        mImageHint.setImageDrawable(getResources().getDrawable(R.drawable.notification));
        // The hint shows until a response gives the adapter rows.
        if (mAdapter.getCount() == 0) {
            mHintContainer.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mHintContainer.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    private void onRegisterListener() {
        mListView.setXListViewListener(this);
        mBtnGoto.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                if (messageList != null && (position - 1) >= 0 && (position - 1) < messageList.size()) {
                    if (messageList.get(position - 1) != null && messageList.get(position - 1).getQuestion() != null) {
                        // The question's activity id and question id are passed to
                        // ConsultationListActivity as strings. Messages without a question do not
                        // react to a tap.
                        ConsultationListActivity.invoke(getActivity(), String.valueOf(messageList.get(position - 1).getQuestion().getActivity_id()), String.valueOf(messageList.get(position - 1).getQuestion().getId()));
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull-down always reloads from page 1.
        requestData(1);
    }

    @Override
    public void onLoadMore() {
        // Load-more asks for the page after pageNum.
        requestData(2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_goto:
                // The button switches page 3 only when the parent fragment's view sits directly
                // inside a ViewPager. Otherwise the click does nothing.
                ViewParent viewPager = getParentFragment().getView().getParent();
                if (viewPager instanceof ViewPager) {
                    ((ViewPager) viewPager).setCurrentItem(3);
                }
                break;
            default:
                break;
        }
    }

}
