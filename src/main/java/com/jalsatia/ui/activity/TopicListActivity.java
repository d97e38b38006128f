/*
 * Loads the list of topics from the server, shows them in a grid, and marks the ones the signed-in
 * user subscribes to. onCreate binds the views, sets the title, starts the topic request and then
 * attaches the adapter. Each time the screen comes to the front, onResume logs a view and fetches
 * the user's subscribed topics. Both network callbacks and onRegistAction share mAdapter and
 * create it if it is still null, so they work whichever of them runs first. A result with request
 * code 22 reloads the whole list.
 */
package com.jalsatia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.home.TopicList;
import com.jalsatia.bean.login.UserInfo;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.adapter.home.TopicAdapter;
import com.jalsatia.utils.StatisticsUtils;
import com.jalsatia.utils.TextUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class TopicListActivity extends BaseActivity implements View.OnClickListener {

    private View mImageBack;
    private TextView mTextTitle;
    private GridView mListView;
    private TopicAdapter mAdapter;
    /**
     * Set to the server's page count plus one on each topic response; with pagerCount 3 it becomes
     * 4.
     */
    private int pageNum = 1;
    private List<TopicList> mList;

    /**
     * Starts this screen from the given activity with no extras, because all of its data comes
     * from the network.
     */
    public static void invoke(Activity context) {
        Intent intent = new Intent(context, TopicListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        // onInitData already starts the request before onRegistAction creates the adapter, which
        // is why the response callback also creates the adapter when it is missing.
        onBindView();
        onInitData();
        onRegistAction();
    }

    public void onBindView() {
        View titleBar = findViewById(R.id.title_bar);
        mImageBack = titleBar.findViewById(R.id.image_back);
        mTextTitle = (TextView) titleBar.findViewById(R.id.title);
        mListView = (GridView) findViewById(R.id.list_view);
    }

    public void onInitData() {
        mTextTitle.setText(getResources().getString(R.string.jalsatia_topic));

        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtils.countListView("topic");
        checkFavorite();
    }

    public void onRegistAction() {
        if (mAdapter == null) {
            mAdapter = new TopicAdapter(this);
        }

        mListView.setAdapter(mAdapter);

        mImageBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 22 is the only one handled; any other result leaves the grid as it is.
        if (requestCode == 22) {
            requestData();
        }
    }

    /**
     * Shows the progress indicator, fetches the topic list with GET and a Gson TypeToken so the
     * JSON is parsed as an ArrayList of TopicList, and hands the list to the adapter.
     */
    private void requestData() {

        startProgress();
        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_TOPICS);
        Type type = new TypeToken<ArrayList<TopicList>>() {
        }.getType();
        HttpRequest<ArrayList<TopicList>> topicsRequest = new HttpRequest<>(this, urlBuilder.builder(), "GET", type, new BaseErrorListener(),
                new HttpRequest.ResponseListener<ArrayList<TopicList>>() {
                    @Override
                    public void onResponse(ArrayList<TopicList> result, int pagerCount) {
                        // With pagerCount 0 from the server, pageNum becomes 1.
                        pageNum = pagerCount + 1;
                        mList = result;
                        if (mAdapter == null) {
                            mAdapter = new TopicAdapter(TopicListActivity.this);
                        }
                        mAdapter.setList(mList);

                    }
                });
        // The bearer header is sent whenever a token exists, so an empty token still sends "Bearer
        // " with nothing after it; without a token the topics are fetched anonymously.
        if (UserPreferenceHelper.getAccessToken() != null) {
            topicsRequest.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()));
        }

        // The complete listener stops the progress indicator, and the response is cached under the
        // topics URL constant.
        topicsRequest.setOnRequestCompleteListener(new HttpRequest.RequestCompleteListener() {
            @Override
            public void onComplete() {
                stopProgress();
            }
        }).setUrlCacheKey(ApiManageHelper.GET_TOPICS).setCache()
                .executeRequest();
    }

    /**
     * Does nothing when there is no token or it is empty; otherwise it asks for the user record
     * expanded with subscribe_topic.
     */
    private void checkFavorite(){

        if (!TextUtils.isEmpty(UserPreferenceHelper.getAccessToken())) {
            UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_USERS_INFO);
            urlBuilder.addParams("expand", "subscribe_topic");
            HttpRequest<UserInfo> userInfoRequest = new HttpRequest<>(this, urlBuilder.builder(), "GET",
                    UserInfo.class, new BaseErrorListener(), new HttpRequest.ResponseListener<UserInfo>() {
                @Override
                public void onResponse(UserInfo result, int pagerCount) {
                    // A null result or a missing subscription list leaves the adapter's current
                    // subscriptions untouched.
                    if (result != null && result.subscribeTopic != null) {
                        if (mAdapter == null) {
                            mAdapter = new TopicAdapter(TopicListActivity.this);
                        }
                        mAdapter.setSubList(result.subscribeTopic);
                    }

                }
            });
            userInfoRequest.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()))
                    .executeRequest();
        }


    }
}
