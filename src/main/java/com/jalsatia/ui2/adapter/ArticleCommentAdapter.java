/*
 * Shows an article's comments in a RecyclerView, one row per ArticleCommentModel plus an
 * end-of-list row for a null entry, with the quoted parent comment when a comment is a reply.
 * setList supplies the list, getItemViewType picks the row kind, onCreateViewHolder inflates it
 * and onBindViewHolder fills it. Reply taps go to the registered OnClickListener with the row
 * position. Deletion is handled inside the adapter: rows whose author id matches the id read at
 * construction get a delete button that asks for confirmation in a TipsDialog, sends an HTTP
 * DELETE for the comment and, on success, removes it from the list.
 */
package com.jalsatia.ui2.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.R;
import com.jalsatia.bean2.news.ArticleCommentModel;
import com.jalsatia.helper.ApiManageHelper;
import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;
import com.jalsatia.ui.dialog.TipsDialog;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.TextUtils;
import com.jalsatia.utils.ToastUtils;

import java.util.List;

public class ArticleCommentAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference rather than copied, so a successful delete removes the comment from the
     * caller's list as well.
     */
    private List<ArticleCommentModel> mList;
    /**
     * Static, so each new adapter overwrites it for every instance; it is read once in the
     * constructor, and a later change of logged-in user is only seen by an adapter built after
     * that change.
     */
    private static String userId;
    private Activity context;
    private OnClickListener onClickListener;

    public ArticleCommentAdapter(Activity context) {
        this.context = context;
        userId = UserPreferenceHelper.getUserId();
    }

    public void setList(List<ArticleCommentModel> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * View type 1 gives a comment row and type 3 gives the end marker; these are the only values
     * getItemViewType returns.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View convertView;
        switch (viewType) {
            case 1:
                convertView = View.inflate(context, R.layout.item_comment, null);
                viewHolder = new CommentViewHolder(convertView);
                break;
            case 3:
                convertView = View.inflate(context, R.layout.item_list_end, null);
                viewHolder = new EndViewHolder(convertView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // End rows have nothing to bind; a null entry at position 0 still gets type 1 and stops at
        // the null check below.
        if (!(holder instanceof EndViewHolder)) {
            final ArticleCommentModel data = mList.get(position);
            if (data == null) {
                return;
            }
            final CommentViewHolder viewHolder = (CommentViewHolder) holder;
            viewHolder.textAuth.setText(data.user_name);
            // created_at is multiplied by 1000 to turn seconds into milliseconds, and the 1000L
            // literal makes the product a long; for example, 1500000000 becomes 1500000000000.
            viewHolder.textTime.setText(DateUtils.getShowTime(data.created_at * 1000L));
            if (!TextUtils.isEmpty(data.avatar)) {
                viewHolder.imageItem.setImageURI(Uri.parse(data.avatar));
            } else {
                // Setting a null URI clears the avatar a recycled row may still show from its
                // previous comment.
                viewHolder.imageItem.setImageURI((Uri) null);
            }
            // A reply needs a non-empty reply user name; otherwise the row shows plain text and
            // hides the quoted block.
            if (data.replyUser != null && !TextUtils.isEmpty(data.replyUser.userName)) {
                viewHolder.replyContainer.setVisibility(View.VISIBLE);
                viewHolder.textAuthReply.setText(data.replyUser.userName);
                viewHolder.textContentReply.setText(data.replyUser.content);
                // The comment text is prefixed with the replied-to user's name, while the parent
                // comment's own text and time go into the reply container.
                viewHolder.textContent.setText(String.format("回复 @%s:%s", data.replyUser.userName, data.content));
                viewHolder.textTimeReply.setText(DateUtils.getShowTime(data.replyUser.created_at * 1000L));
            } else {
                viewHolder.textContent.setText(data.content);
                viewHolder.replyContainer.setVisibility(View.GONE);
            }

            // The click listener captures this bind's position, which is why any change to the
            // list must rebind the rows.
            viewHolder.btnReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onClick(position);
                    }
                }
            });

            // Only the author of a comment may delete it
            if (!TextUtils.isEmpty(data.userId) && data.userId.equals(userId)) {
                // The divider is shown only together with the delete button and hidden with it in
                // the else branch.
                viewHolder.btnDelete.setVisibility(View.VISIBLE);
                viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TipsDialog dialog = new TipsDialog(context);
                        dialog.setContent("确定删除评论吗?");
                        dialog.setBtnOkText("删除");
                        dialog.setBtnCancelText("取消");
                        dialog.setOnDialogListener(new TipsDialog.DialogListener() {
                            @Override
                            public void onCancelClick() {

                            }

                            @Override
                            public void onOkClick() {
                                // The DELETE is addressed to the comments endpoint with the
                                // comment id appended as the last path segment.
                                UrlBuilder urlBuilder = new UrlBuilder(ApiManageHelper.POST_ARTICLE_COMMENTS + "/" + data.id);
                                HttpRequest<Object> httpRequest = new HttpRequest<>(urlBuilder.builder(), "DELETE", Object.class,
                                        new BaseErrorListener() {
                                            @Override
                                            public void onErrorRequest(Exception e) {
                                                ToastUtils.showBottomToastAtLongTime("评论删除出错了");
                                            }
                                        }, new HttpRequest.ResponseListener() {
                                    @Override
                                    public void onResponse(Object o, int pagerCount) {
                                        ToastUtils.showBottomToastAtLongTime("评论删除成功");
                                        // Removes the deleted comment itself. The full
                                        // notifyDataSetChanged rebinds every row so their captured
                                        // positions match the shortened list.
                                        mList.remove(data);
                                        notifyDataSetChanged();
                                    }
                                });
                                // The request is not executed here but handed to
                                // UserPreferenceHelper.authorization.
                                UserPreferenceHelper.authorization(httpRequest);
                            }
                        });
                        dialog.show();
                    }
                });
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.GONE);
                viewHolder.btnDelete.setVisibility(View.GONE);
            }
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry means the end marker, except at position 0, which is always typed as a
        // comment row.
        if (position != 0 && mList.get(position) == null) {
            return 3;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // Before setList has been called, the adapter reports no rows instead of failing on a null
        // list.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up every child view once, when the holder is created, so binding only sets values.
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeItem;
        View divider;
        SimpleDraweeView imageItem;
        TextView textAuth;
        TextView textTime;
        TextView textContent;
        RelativeLayout replyContainer;
        TextView textAuthReply;
        TextView textTimeReply;
        TextView textContentReply;
        View btnDelete;
        View btnReply;

        public CommentViewHolder(View convertView) {
            super(convertView);
            relativeItem = (RelativeLayout) convertView.findViewById(R.id.relative_item);
            divider = convertView.findViewById(R.id.divider);
            imageItem = (SimpleDraweeView) convertView.findViewById(R.id.image_item);
            textAuth = (TextView) convertView.findViewById(R.id.text_auth);
            textTime = (TextView) convertView.findViewById(R.id.text_time);
            textContent = (TextView) convertView.findViewById(R.id.text_content);
            replyContainer = (RelativeLayout) convertView.findViewById(R.id.reply_container);
            textAuthReply = (TextView) convertView.findViewById(R.id.text_auth_reply);
            textTimeReply = (TextView) convertView.findViewById(R.id.text_time_reply);
            textContentReply = (TextView) convertView.findViewById(R.id.text_content_reply);
            btnDelete = convertView.findViewById(R.id.btn_delete);
            btnReply = convertView.findViewById(R.id.btn_reply);
        }
    }

    static class EndViewHolder extends RecyclerView.ViewHolder {
        public EndViewHolder(View convertView) {
            super(convertView);
        }
    }

    /**
     * Receives the adapter position of the row whose reply button was tapped.
     */
    public interface OnClickListener {
        void onClick(int position);
    }
}
