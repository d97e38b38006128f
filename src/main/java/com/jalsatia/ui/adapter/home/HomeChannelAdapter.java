/*
 * Lists channels in a RecyclerView, each with avatar, name, a background image and a follow
 * toggle, and opens ChannelDetailActivity on tap. Pressing follow checks the network first, then
 * the access token. It then flips hasSub and the button at once and posts a subscribe or
 * unsubscribe request. isOperation is shared by all rows, so only one follow request runs at a
 * time across the whole list. The flag is cleared on success or failure, and on failure hasSub is
 * flipped back and the whole list rebinds.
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
import com.jalsatia.ui.activity.ChannelDetailActivity;
import com.jalsatia.ui.activity.LoginActivity;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.ToastUtils;
import com.jalsatia.utils.UiUtils;

import java.util.List;

public class HomeChannelAdapter extends RecyclerView.Adapter {

    /**
     * This is the caller's list, not a copy; follow presses write hasSub into its items directly.
     */
    private List<HomeChannelBean> mList;

    private Activity context;

    /**
     * True while a follow request is in flight. Follow presses on any row are ignored until it
     * clears.
     */
    private boolean isOperation = false;

    public HomeChannelAdapter(Activity context) {
        this.context = context;
    }

    public void setList(List<HomeChannelBean> homeChannelBean) {
        this.mList = homeChannelBean;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = View.inflate(context, R.layout.item_home_channel, null);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final HomeChannelBean data = mList.get(position);
            // The avatar is requested at a third of the screen width, e.g. 1080 pixels gives 360,
            // and only when it is present.
            if (data.avatar != null) {
                int width = UiUtils.SCREEN_WIDTH_PIXELS / 3;
                viewHolder.image.setImageURI(ImageUtils.getQiniuResizeUri(data.avatar, width));
            }
            viewHolder.textTitle.setText(data.name);
            viewHolder.btnFollow.setChecked(data.hasSub);
            // The button text mirrors hasSub: the follow label when not subscribed, the followed
            // label when subscribed.
            viewHolder.btnFollow.setText(!data.hasSub ? context.getString(R.string.tv_detail_btn_follow) : context.getString(R.string.followed));
            // headimg gets a fixed suffix appended and is loaded through a controller sized to a
            // tenth of the screen width and a sixteenth of its height. For example, a 1080x1920
            // screen gives 108x120.
            Uri uri = Uri.parse(data.headimg + "?imageMogr2/blur/50x25");
            int width = UiUtils.SCREEN_WIDTH_PIXELS / 10;
            int height = UiUtils.SCREEN_HEIGHT_PIXELS / 16;
            viewHolder.imageBackGround.setController(ImageUtils.getDraweeController(uri, width, height,
                    viewHolder.imageBackGround));
            viewHolder.btnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Network type 0 is treated as offline: a toast is shown and nothing else
                    // changes.
                    if (AndroidUtils.getNetworkType() == 0) {
                        ToastUtils.showBottomToastAtShortTime(JalsaTiaApplication.getInstance()
                                .getString(R.string.no_network));
                    } else if (UserPreferenceHelper.getAccessToken() == null) {
                        // Without an access token, the login screen is started for a result with
                        // request code 222, and the follow state stays unchanged.
                        LoginActivity.invokeForResult(HomeChannelAdapter.this.context, 222);
                    } else if (!isOperation) {
                        // Set before the request is sent, so another tap on this or any other row
                        // is ignored until the response or error arrives.
                        isOperation = true;
                        UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_CHANNELS);
                        // The scenario comes from the state before the flip. For example, a
                        // channel not yet followed sends "subscribe".
                        urlBuilder.addParams("scenario", !data.hasSub ?
                                "subscribe" : "unsubscribe");
                        // Optimistic update: the model and the button change before the server
                        // answers.
                        data.hasSub = !data.hasSub;
                        viewHolder.btnFollow.setChecked(data.hasSub);
                        viewHolder.btnFollow.setText(!data.hasSub ?
                                context.getString(R.string.tv_detail_btn_follow) : context.getString
                                (R.string.followed));
                        HttpRequest httpRequest = new HttpRequest<>(context, urlBuilder.builder(),
                                "POST",
                                Object.class, new BaseErrorListener() {
                            @Override
                            public void onErrorRequest(Exception e) {
                                super.onErrorRequest(e);
                                // The request failed, so the follow state goes back to what it was.
                                data.hasSub = !data.hasSub;
                                // A full refresh rebinds every row, so this button is redrawn from
                                // the restored hasSub.
                                HomeChannelAdapter.this.notifyDataSetChanged();
                                isOperation = false;
                            }
                        }, new HttpRequest.ResponseListener() {

                            @Override
                            public void onResponse(Object resp, int pagerCount) {
                                // Success keeps the flipped state and only releases the shared
                                // flag.
                                isOperation = false;
                            }
                        });
                        // The token is read again at send time and sent as a bearer Authorization
                        // header, and the channel id goes as a request parameter.
                        httpRequest.addHeader("Authorization", String.format("Bearer %s",
                                UserPreferenceHelper.getAccessToken()));
                        httpRequest.addParams("id", String.valueOf(data.id));
                        // No progress indicator is shown, since the button already displays the
                        // new state.
                        httpRequest.setShowProgress(false);
                        httpRequest.executeRequest();
                    }
                }
            });
            viewHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The channel id is passed to the detail screen as a string.
                    ChannelDetailActivity.invoke(context, String.valueOf(data.id));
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
        View itemContainer;

        public ViewHolder(View convertView) {
            super(convertView);
            image = (SimpleDraweeView) convertView.findViewById(R.id.image_head);
            btnFollow = (RadioButton) convertView.findViewById(R.id.btn_follow);
            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            imageBackGround = (SimpleDraweeView) convertView.findViewById(R.id.image_back_ground);
            itemContainer = convertView.findViewById(R.id.item_container);
        }
    }
}
