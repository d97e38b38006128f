/*
 * Shows the question-and-answer comments of one activity as a paged list that loads from the
 * network. The constructor requests the first page. onRefresh reloads from page 1, and onLoadMore
 * requests the next page, through requestData. Each response is merged into mList, and a null
 * entry is appended once the last page is reached. getItemViewType picks the question, answer or
 * end layout from each entry, and onBindViewHolder fills question and answer rows, skipping null
 * entries. A listener set with setOnDataCompleteListener is told when each load finishes or fails.
 */
package com.jalsatia.ui2.adapter.way;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.jalsatia.R;
import com.jalsatia.bean.activities.Consultation;
import com.jalsatia.bean.activities.ConsultationList;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui2.adapter.OnDataCompleteListener;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.UiUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter implements
        SwipeRefreshLayout.OnRefreshListener {

    private Activity context;
    /**
     * Rows in display order; null until the first successful response or addComment, and may end
     * with one null end marker.
     */
    private List<ConsultationList> mList;
    /**
     * Set just before a request is sent and cleared in both callbacks; only onRefresh checks it.
     */
    private boolean isRequesting = false;
    private OnDataCompleteListener onDataCompleteListener;
    /**
     * Next page number to request; the request uses the current value and then increments it.
     */
    private int mPage = 0;
    /**
     * Total pages reported by the last response; 0 means not yet known, which disables the
     * last-page check.
     */
    private int mPageCount = 0;
    private final String mActivitiesId;

    public CommentAdapter(Activity activity, String activitiesId) {
        context = activity;
        this.mActivitiesId = activitiesId;
        initData();
    }

    private void initData() {
        setData(0);
    }

    /**
     * Finds a non-null, non-answer row whose id equals the decoded questionId. Integer.decode also
     * accepts hex or octal prefixes. If no row matches, the loop runs out and the result is
     * mList.size().
     */
    public int getQuestionPosition(String questionId) {
        int position = 0;
        for (; position < mList.size(); position++) {
            if (mList.get(position) != null && !mList.get(position).isAnswer()
                    && mList.get(position).getId() == Integer.decode(questionId)) {
                break;
            }
        }
        return position;
    }

    @Override
    public void onRefresh() {
        if (isRequesting) {
            return;
        }
        setData(1);
    }

    /**
     * Unlike onRefresh, this does not check isRequesting before requesting.
     */
    public void onLoadMore() {
        setData(2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = null;
        switch (viewType) {
            case 1:
                convertView = View.inflate(context,
                        R.layout.item_activities_comment, null);
                break;
            case 2:
                convertView = View.inflate(context,
                        R.layout.item_activities_comment_answer, null);
                break;
            case 3:
                convertView = View.inflate(context, R.layout.item_list_end, null);
                EndViewHolder endViewHolder = new EndViewHolder(convertView);
                break;
            default:
                break;
        }
        // Every view type gets a QuestionViewHolder, including the end layout; onBindViewHolder
        // then returns early for its null entry.
        QuestionViewHolder holder = new QuestionViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof EndViewHolder) return;
        ConsultationList data = mList.get(position);
        if (data == null) return;
        if (holder instanceof QuestionViewHolder) {
            QuestionViewHolder viewHolder = (QuestionViewHolder) holder;
            try {
                // created_at is multiplied by a long 1000 to turn seconds into milliseconds
                // without int overflow. A formatting failure is only logged, so the rest of the
                // row still binds.
                viewHolder.textTime.setText(
                        DateUtils.formatDate(data.getCreated_at() * 1000L, "HH:mm"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolder.textContent.setText(data.getBody());
            if (data.getUserDetail() != null) {
                viewHolder.textAuth.setText(data
                        .getUserDetail().getNickname());
                // Setting a null Uri clears the image, so a recycled row never keeps the previous
                // user's avatar.
                if (data.getUserDetail().getAvatar() != null) {
                    viewHolder.imageItem.setImageURI(Uri
                            .parse(data.getUserDetail()
                                    .getAvatar()));
                } else {
                    viewHolder.imageItem.setImageURI((Uri) null);
                }
            } else {
                viewHolder.textAuth.setText("");
                viewHolder.imageItem.setImageURI((Uri) null);
            }
            // Only the last row gets 15dp of bottom padding. Other rows are reset to 0 because
            // recycled holders may still carry it.
            if (position == mList.size() - 1) {
                viewHolder.relatviveItem.setPadding(0, 0, 0,
                        UiUtils.dpToPx(15.0F));
            } else {
                viewHolder.relatviveItem.setPadding(0, 0, 0, 0);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // A null row is the end marker.
        if (mList.get(position) == null) return 3;
        return mList.get(position).isAnswer() ? 2 : 1;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * New comments go to the top of the list; a null comment is ignored.
     */
    public void addComment(ConsultationList comment) {
        if (comment != null) {
            if (mList == null) {
                mList = new ArrayList<>();
            }
            mList.add(0, comment);
            this.notifyDataSetChanged();
        }
    }

    private void setData(int mode) {
        requestData(mode);
    }

    public void setOnDataCompleteListener(OnDataCompleteListener l) {
        onDataCompleteListener = l;
    }

    private void requestData(final int mode) {
        final UrlBuilder urlBuilder = new UrlBuilder(String.format(ApiManageHelper.GET_ALL_QUESTIONS, mActivitiesId));
        Type type = new TypeToken<List<Consultation>>() {
        }.getType();
        // Initial load (mode 0) and refresh (mode 1) restart paging: mPage becomes 1, so page 1 is
        // sent and mPage becomes 2.
        if (mode != 2) {//非加载更多
            mPage = 1;
            mPageCount = 0;
        } else {
            // For example, after a response with pageCount 1, mPage is 2, so load more only
            // reports completion and sends nothing.
            if (mPageCount > 0 && mPageCount < mPage) {
                if (onDataCompleteListener != null) {
                    onDataCompleteListener.onDataComplete();
                }
                return;
            }
        }
        urlBuilder.addParams("page", String.valueOf(mPage++));

        HttpRequest<List<Consultation>> request = new HttpRequest<>(urlBuilder.builder(), "GET", type, new BaseErrorListener() {
            @Override
            public void onErrorRequest(Exception error) {
                super.onErrorRequest(error);
                isRequesting = false;
                if (mode == 2) {
                    // Undoes the post-increment so the next load more asks for the same page
                    // again.
                    mPage--;
                }
                if (onDataCompleteListener != null) {
                    onDataCompleteListener.onDataError();
                }
            }
        }, new HttpRequest.ResponseListener<List<Consultation>>() {
            @Override
            public void onResponse(List<Consultation> response, int pageCount) {
                isRequesting = false;
                if (response != null) {
                    mPageCount = pageCount;
                    // Only a refresh clears the old rows, together with any end marker. The
                    // initial load and load more let createList add to the existing list.
                    if (mode == 1 && mList != null) {
                        mList.clear();
                    }
                    mList = ConsultationList.createList(response, mList);
                    // Same last-page test as in load more. With pageCount 3, the marker appears
                    // after page 3 is loaded, when mPage has reached 4.
                    if (mPageCount > 0 && mPageCount < mPage) {
                        mList.add(null);
                    }
                    notifyDataSetChanged();
                }
                // Called even when the response is null, so the caller can stop its loading
                // indicator.
                if (onDataCompleteListener != null) {
                    onDataCompleteListener.onDataComplete();
                }
            }
        });
        isRequesting = true;
        request.executeRequest();
    }

    static class EndViewHolder extends RecyclerView.ViewHolder {

        public EndViewHolder(View convertView) {
            super(convertView);
        }
    }

    static class QuestionViewHolder extends RecyclerView.ViewHolder {

        View relatviveItem;
        TextView textContent;
        TextView textTime;
        TextView textAuth;
        View contentContainer;
        SimpleDraweeView imageItem;

        public QuestionViewHolder(View convertView) {
            super(convertView);
            textContent = (TextView) convertView.findViewById(R.id.text_content);
            imageItem = (SimpleDraweeView) convertView.findViewById(R.id.image_item);
            textAuth = (TextView) convertView.findViewById(R.id.text_auth);
            textTime = (TextView) convertView.findViewById(R.id.text_time);
            contentContainer = convertView.findViewById(R.id.content_container);
            relatviveItem = convertView.findViewById(R.id.relative_item);
        }
    }

}
