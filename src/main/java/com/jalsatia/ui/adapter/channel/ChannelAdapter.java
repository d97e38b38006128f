/*
 * Binds a list of channels into rows with an avatar, a blurred header image, a name, a
 * description, a follow toggle and a horizontal strip of that channel's videos. Follow state lives
 * in subMap, keyed by channel id. setSubList fills it, and a tap flips it before the request goes
 * out. A single isOperation flag, shared by all rows, blocks further follow taps until the pending
 * request answers or fails. Tapping a row opens the channel detail screen, and each bind gives the
 * nested strip a new ChannelListVideoAdapter. setList must come before addList, which does nothing
 * while the list is null.
 */
package com.jalsatia.ui.adapter.channel;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.bean.channel.ChannelList;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.activity.ChannelDetailActivity;
import com.jalsatia.ui.activity.LoginActivity;
import com.jalsatia.ui.customview.ListView.HorizontalListView;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.ImageUtils;
import com.jalsatia.utils.ToastUtils;
import com.jalsatia.utils.UiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelAdapter extends BaseAdapter {

    private Activity context;
    private List<ChannelList> mList;
    /**
     * An id missing from the map reads as not followed, so only entries set to true show the
     * followed state.
     */
    private Map<Integer, Boolean> subMap = new HashMap<>();

    /**
     * There is one flag for the whole adapter, so a pending request on any row blocks follow taps
     * on every other row too.
     */
    private boolean isOperation = false;

    public ChannelAdapter(Activity context) {
        this.context = context;
    }

    /**
     * The caller's list is kept by reference, so a later addList appends into that same list
     * object.
     */
    public void setList(List<ChannelList> tvListBeans) {
        mList = tvListBeans;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and leaves the old follow states in place. A non-null list replaces
     * them all, so an empty list marks every channel unfollowed. Duplicate ids simply map to true
     * once.
     */
    public void setSubList(List<Integer> list) {
        if(list != null){
            subMap.clear();
            for (Integer id : list) {
                subMap.put(id, true);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return placeholders; getView reads rows straight from mList by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in. ViewHolder caches its child
        // lookups on the view's tag, so reuse skips findViewById.
        if (convertView == null)
            convertView = View.inflate(context, R.layout.item_channel, null);
        final ViewHolder viewHolder = ViewHolder.getHolder(convertView);

        final ChannelList data = mList.get(position);
        if (data.getAvatar() != null) {
            // The avatar is decoded at a tenth of screen width by an eighteenth of screen height.
            // For example, a 1080x1920 screen gives 108x106, since integer division drops the
            // fraction.
            int width = UiUtils.SCREEN_WIDTH_PIXELS / 10;
            int height = UiUtils.SCREEN_HEIGHT_PIXELS / 18;
            Uri uri = Uri.parse(data.getAvatar());
            viewHolder.imageHead.setController(ImageUtils.getDraweeController(uri, width, height, viewHolder.imageHead));
        }
        if (data.getHeadimg() != null) {
            // The header is decoded at three quarters of width by a fifth of height, so 1080x1920
            // gives 810x384.
            int width = UiUtils.SCREEN_WIDTH_PIXELS * 3 / 4;
            int height = UiUtils.SCREEN_HEIGHT_PIXELS / 5;
            // The query suffix asks the image host for a blurred rendition of the header image.
            Uri uri = Uri.parse(data.getHeadimg() + "?imageMogr2/blur/50x25");
            viewHolder.imageBackGround.setController(ImageUtils.getDraweeController(uri, width, height, viewHolder.imageBackGround));
        }
        viewHolder.textTitle.setText(data.getName());
        viewHolder.textDesc.setText(data.getDescription());

        // A missing entry becomes false here rather than unboxing a null Boolean, which would
        // throw.
        final boolean isSub = subMap.get(data.getId()) == null ? false : subMap.get(data.getId());
        viewHolder.textFollow.setChecked(isSub);
        viewHolder.textFollow.setText(isSub ? context.getString(R.string.followed) : context.getString(R.string.tv_detail_btn_follow));
        viewHolder.textFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is sent to login with request code 22, and the follow state is
                // left untouched.
                if(UserPreferenceHelper.needLogin()) {
                    LoginActivity.invokeForResult(context, 22);
                }else {
                    // Offline the request answers with no data instead of an error, so nothing
                    // would turn the flipped state back; the tap only shows a toast.
                    if (AndroidUtils.getNetworkType() == 0) {
                        ToastUtils.showBottomToastAtShortTime(context.getString(R.string.no_network));
                        return;
                    }
                    // 防连续点击
                    if (isOperation)
                        return;
                    isOperation = true;

                    // The map is read again at tap time instead of reusing isSub from the bind,
                    // because an earlier tap may have flipped the entry without this row being
                    // rebound.
                    final boolean isFollowed = subMap.get(data.getId()) == null ? false : subMap.get(data.getId());

                    UrlBuilder builder = new UrlBuilder(ApiManageHelper.POST_CHANNELS);
                    // The direction comes from the current state: not followed sends subscribe,
                    // followed sends unsubscribe.
                    builder.addParams("scenario", !isFollowed ? "subscribe" : "unsubscribe");
                    // The button and map flip before the request is sent. The error path clears
                    // the busy flag and restores the previous state.
                    viewHolder.textFollow.setChecked(!isFollowed);
                    viewHolder.textFollow.setText(!isFollowed ? context.getString(R.string.followed) : context.getString(R.string.tv_detail_btn_follow));
                    subMap.put(data.getId(), !isFollowed);
                    // The response body is read as a plain Object and ignored. Success only clears
                    // the busy flag and keeps the flipped state.
                    HttpRequest request = new HttpRequest<>(builder.builder(), "POST", Object.class, new BaseErrorListener() {
                        @Override
                        public void onErrorRequest(Exception error) {
                            super.onErrorRequest(error);
                            isOperation = false;
                            subMap.put(data.getId(), isFollowed);
                            // The rollback rebinds every row, so this row's button is redrawn from
                            // the restored map entry rather than set directly.
                            notifyDataSetChanged();
                        }
                    }, new HttpRequest.ResponseListener<Object>() {
                        @Override
                        public void onResponse(Object response, int pagerCount) {
                            isOperation = false;
                        }
                    });

                    // The channel id is attached as a request parameter before the request is
                    // handed to the authorization helper, the last step of the tap.
                    request.addParams("id", String.valueOf(data.getId()));
                    UserPreferenceHelper.authorization(request);
                }
            }
        });

        viewHolder.ItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelDetailActivity.invoke(context, String.valueOf(data.getId()));
            }
        });

        // Each bind gets a new nested adapter, so a recycled row always shows this channel's
        // videos rather than the previous channel's.
        ChannelListVideoAdapter adapter = new ChannelListVideoAdapter(context);
        adapter.setList(data.getVideos());
        viewHolder.listView.setAdapter(adapter);
        return convertView;
    }

    public void addList(List<ChannelList> list) {
        // Before setList has been called, an append is dropped without any notice.
        if (mList != null) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }


    /**
     * Holds one row's child views, found once and stored in the row's tag so that getHolder
     * returns the same holder whenever the view is reused.
     */
    static class ViewHolder {
        SimpleDraweeView imageHead;
        TextView textTitle;
        TextView textDesc;
        RadioButton textFollow;
        View ItemContainer;
        HorizontalListView listView;
        private final View channel;
        SimpleDraweeView imageBackGround;

        public ViewHolder(View convertView) {

            imageHead = (SimpleDraweeView) convertView.findViewById(R.id.image_head);

            textTitle = (TextView) convertView.findViewById(R.id.text_title);
            textDesc = (TextView) convertView.findViewById(R.id.text_desc);

            textFollow = (RadioButton) convertView.findViewById(R.id.btn_follow);

            ItemContainer = convertView.findViewById(R.id.item_container);
            listView = (HorizontalListView) convertView.findViewById(R.id.list_view);
            channel = convertView.findViewById(R.id.channel_container);
            imageBackGround = (SimpleDraweeView) convertView.findViewById(R.id.image_back_ground);
        }

        public static ViewHolder getHolder(View convertView) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            return holder;
        }
    }
}
