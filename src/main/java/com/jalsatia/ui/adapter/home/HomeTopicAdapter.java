/*
 * RecyclerView adapter for topic channel cards, each showing an avatar, a name, a header image at
 * a third of the screen width and a follow toggle. A tap on follow first checks the network and
 * login. It then flips the bean's hasSub and the button right away and posts a subscribe or
 * unsubscribe request. On error it flips hasSub back and rebinds every row. One isOperation flag
 * for the whole adapter ignores further follow taps on any row until the pending request answers.
 * Tapping the card opens the topic detail screen by id.
 */
package com.jalsatia.ui.adapter.home;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.bean.home.HomeChannelBean;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.LoginActivity;
import com.jalsatia.ui.activity.TopicDetailActivity;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.ToastUtils;
import com.jalsatia.utils.UiUtils;

import java.util.List;

public class HomeTopicAdapter extends RecyclerView.Adapter {
    private Activity context;

    public HomeTopicAdapter(Activity context) {
        this.context = context;
    }
    /**
     * Shared by every row: it is set true before a request and cleared only in that request's
     * success or error callback.
     */
    private boolean isOperation = false;


    private List<HomeChannelBean> mList;

    public void setList(List<HomeChannelBean> homeChannelBean) {
        this.mList = homeChannelBean;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = View.inflate(context, R.layout.item_home_topic, null);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // The model objects are the ones in the caller's list, so the hasSub changes made
            // below are visible through that list too.
            final HomeChannelBean data = mList.get(position);
            if (data.avatar != null) {
                Uri uri = Uri.parse(data.avatar);
                viewHolder.image.setImageURI(uri);
            }
            viewHolder.textTitle.setText(data.name);
            // The checked state and the label both come from hasSub: false shows the follow text,
            // and true shows the followed text.
            viewHolder.btnFollow.setChecked(data.hasSub);
            viewHolder.btnFollow.setText(!data.hasSub ?
                    context.getString(R.string.tv_detail_btn_follow) : context.getString(R.string.followed));
            Uri uri = data.headimg == null ? null : Uri.parse(data.headimg);
            //屏幕1/3宽度
            int width =UiUtils.SCREEN_WIDTH_PIXELS/3;
            //图片高度
            int height = UiUtils.SCREEN_HEIGHT_PIXELS/6;
            // The header image is requested at a third of the screen width, for example 1080 / 3 =
            // 360 pixels.
            viewHolder.imageBackGround.setImageURI(ImageUtils.getQiniuResizeUri(data.headimg, width));
            viewHolder.btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A network type of 0 counts as offline; the tap only shows a toast and
                    // changes nothing.
                    if (AndroidUtils.getNetworkType() == 0) {
                        ToastUtils.showBottomToastAtShortTime(JalsaTiaApplication.getInstance().
                                getString(R.string.no_network));
                        return;
                    }
                    // Without an access token, the tap opens login for a result with request code
                    // 3333, and the follow state is left alone.
                    if (UserPreferenceHelper.getAccessToken() == null) {
                        LoginActivity.invokeForResult(context, 3333);
                        return;
                    }
                    // A tap made while any row's request is pending is dropped silently, with no
                    // visual change.
                    if (isOperation)
                        return;
                    isOperation=true;
                    UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_TOPICS);
                    // The scenario is chosen from the state before the flip, so a topic not yet
                    // followed sends "subscribe".
                    urlBuilder.addParams("scenario",!data.hasSub?"subscribe":"unsubscribe");
                    // The model and button change before the request is sent. On error, hasSub is
                    // restored and the rows are rebound.
                    data.hasSub = !data.hasSub;
                    viewHolder.btnFollow.setText(!data.hasSub ?
                            context.getString(R.string.tv_detail_btn_follow) : context.getString(R.string.followed));
                    viewHolder.btnFollow.setChecked(data.hasSub);
                    // The error callback reverts the flip on the same bean object, and
                    // notifyDataSetChanged redraws the button from the restored hasSub.
                    HttpRequest httpRequest = new HttpRequest(context, urlBuilder.builder(), "POST", Object.class, new BaseErrorListener() {
                        @Override
                        public void onErrorRequest(Exception exception) {
                            super.onErrorRequest(exception);
                            isOperation = false;
                            data.hasSub = !data.hasSub;
                            notifyDataSetChanged();
                        }
                    }, new HttpRequest.ResponseListener<Object>() {
                        @Override
                        public void onResponse(Object obj, int pagerCount) {
                            // On success only the flag is cleared, because the model and button
                            // already show the new state.
                            isOperation = false;
                        }
                    });
                    // The token is read again when the request is built, so a login completed
                    // after the earlier check is used.
                    httpRequest.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()));
                    httpRequest.addParams("id", String.valueOf(data.id));
                    httpRequest.setShowProgress(false);
                    httpRequest.executeRequest();
                }
            });
            viewHolder.itemConainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen gets the numeric id as a string.
                    TopicDetailActivity.invoke(context, String.valueOf(data.id));
                }
            });
        }
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        RadioButton btnFollow;
        TextView textTitle;
        SimpleDraweeView imageBackGround;
        View itemConainer;

        public ViewHolder(View convertView) {
            super(convertView);
            this.image = (SimpleDraweeView) convertView.findViewById(R.id.image_head);
            this.btnFollow = (RadioButton) convertView.findViewById(R.id.btn_follow);
            this.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            this.imageBackGround = (SimpleDraweeView) convertView.findViewById(R.id.image_back_ground);
            this.itemConainer = convertView.findViewById(R.id.item_container);
        }

    }
}
