/*
 * Adapts a list of topics to list rows whose follow state is kept apart from the topics, in subMap
 * keyed by the topic id string. setList copies the given topics into the adapter's own list, and
 * setSubList rebuilds the map from followed ids; both ignore null and redraw. A follow tap checks
 * login and network, then flips the button and the map entry before posting subscribe or
 * unsubscribe. An error puts the old map value back and redraws. The adapter-wide isOperation flag
 * ignores other follow taps until the request answers. Tapping the row opens topic detail with the
 * whole topic object.
 */
package com.jalsatia.ui.adapter.home;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.bean.home.TopicList;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicAdapter extends BaseAdapter {
    private Activity context;

    public TopicAdapter(Activity context) {
        this.context = context;
    }

    /**
     * The adapter owns this list. setList copies the elements in, so later changes to the caller's
     * list do not show until setList is called again.
     */
    private List<TopicList> mList = new ArrayList<>();
    /**
     * Keys are topic ids as decimal strings, matching data.getId(); for example, followed id 12 is
     * stored as "12". An id written differently, such as "012", would not be found.
     */
    private Map<String, Boolean> subMap = new HashMap<>();

    public void setList(List<TopicList> homeChannelBean) {
        // A null argument is ignored and the old rows stay; an empty list clears them.
        if(homeChannelBean!=null) {
            this.mList.clear();
            this.mList.addAll(homeChannelBean);
            notifyDataSetChanged();
        }
    }

    public void setSubList(List<Integer> list) {
        if(list!=null) {
            // The whole map is replaced, so any topic missing from the new list shows as not
            // followed.
            this.subMap.clear();
            for (Integer l : list) {
                subMap.put(String.valueOf(l), true);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // mList is created at construction and never set to null, so the null test here never
        // matches.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_topic_list, null);
        }
        final ViewHolder viewHolder = ViewHolder.getHolder(convertView);
        final TopicList data = mList.get(position);
        if (data.getRecommend_normal_image() != null) {
            Uri uri = Uri.parse(data.getRecommend_normal_image());
            viewHolder.image.setImageURI(uri);
        }
        viewHolder.textTitle.setText(data.getName());
        // A topic missing from the map counts as not followed.
        final boolean hasSub = subMap.get(data.getId()) == null ? false : subMap.get(data.getId());
        viewHolder.btnFollow.setChecked(hasSub);
        viewHolder.btnFollow.setText(!hasSub ?
                context.getString(R.string.tv_detail_btn_follow) : context.getString(R.string.followed));
        //屏幕1/3宽度
        int width =UiUtils.SCREEN_WIDTH_PIXELS/3;
        // The background is requested at a third of the screen width, for example 360 pixels on a
        // 1080-pixel screen.
        viewHolder.imageBackGround.setImageURI(ImageUtils.getQiniuResizeUri(data.getRecommend_background_image(),width));
        viewHolder.btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Login is checked before the network here. Without a token, login opens for a
                // result with request code 22.
                if (UserPreferenceHelper.getAccessToken() == null) {
                    LoginActivity.invokeForResult(context, 22);
                    return;
                }
                // Offline the request answers with no data instead of an error, so nothing
                // would turn the flipped state back; the tap only shows a toast.
                if (AndroidUtils.getNetworkType() == 0) {
                    ToastUtils.showBottomToastAtShortTime(context.getString(R.string.no_network));
                    return;
                }
                if (isOperation)
                    return;
                isOperation = true;
                // The state is read from the map again rather than from hasSub above, so a change
                // made after this row was bound is still taken into account.
                final boolean isCheck = subMap.get(data.getId()) == null ? false : subMap.get(data.getId());
                // The button is set to the new state: when isCheck is false the topic becomes
                // followed and shows the followed label.
                viewHolder.btnFollow.setChecked(!isCheck);
                viewHolder.btnFollow.setText(!isCheck ?
                        context.getString(R.string.followed) : context.getString(R.string.tv_detail_btn_follow));
                UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.GET_TOPICS);
                // Not followed sends "subscribe", and followed sends "unsubscribe".
                urlBuilder.addParams("scenario", !isCheck ? "subscribe" : "unsubscribe");
                // The map changes before the request is sent. The callbacks only reset
                // isOperation, and on error the old state is put back and the rows are redrawn.
                subMap.put(data.getId(), !isCheck);
                HttpRequest httpRequest = new HttpRequest(urlBuilder.builder(), "POST", Object.class, new BaseErrorListener() {
                    @Override
                    public void onErrorRequest(Exception exception) {
                        super.onErrorRequest(exception);
                        isOperation = false;
                        // isCheck is the value from before the tap, so the error path restores
                        // exactly what was shown before.
                        subMap.put(data.getId(), isCheck);
                        notifyDataSetChanged();
                    }
                }, new HttpRequest.ResponseListener<Object>() {
                    @Override
                    public void onResponse(Object obj, int pagerCount) {
                        // Success only frees the flag, because the map already holds the new
                        // state.
                        isOperation = false;
                    }
                });
                httpRequest.addHeader("Authorization", String.format("Bearer %s", UserPreferenceHelper.getAccessToken()));
                // The topic id is sent as a request parameter, while the scenario travels in the
                // URL built above.
                httpRequest.addParams("id", String.valueOf(data.getId()));
                httpRequest.setShowProgress(false);
                httpRequest.executeRequest();
            }
        });
        // The row listener opens the topic detail with the full TopicList object rather than only
        // its id.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicDetailActivity.invoke(context, data);
            }
        });
        return convertView;
    }
    /**
     * One flag for all rows, read and written only by the follow handlers and their callbacks.
     */
    private boolean isOperation = false;
    static class ViewHolder {
        SimpleDraweeView image;
        RadioButton btnFollow;
        TextView textTitle;
        SimpleDraweeView imageBackGround;

        public ViewHolder(View convertView) {
            this.image = (SimpleDraweeView) convertView.findViewById(R.id.image_head);
            this.btnFollow = (RadioButton) convertView.findViewById(R.id.btn_follow);
            this.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            this.imageBackGround = (SimpleDraweeView) convertView.findViewById(R.id.image_back_ground);
        }

        /**
         * The holder is built once per row view and kept in its tag, so recycled views skip the
         * findViewById calls.
         */
        public static ViewHolder getHolder(View convertView) {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            return viewHolder;
        }
    }
}
