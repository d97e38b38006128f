/*
 * Shows an activity's consultation thread as a two-type ListView, with questions and answers in
 * separate layouts. Raw Consultation items are converted through ConsultationList.createList, and
 * each row's type comes from isAnswer(). getView inflates the matching layout, gets the matching
 * holder subclass through the view tag, and binds time, body, author name and avatar.
 */
package com.jalsatia.ui.adapter.activities;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.R;
import com.jalsatia.bean.activities.Consultation;
import com.jalsatia.bean.activities.ConsultationList;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.DateUtils;
import com.jalsatia.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesCommentAdapter extends BaseAdapter {

    private List<ConsultationList> commentList;
    private Context context;

    /**
     * A null result from createList becomes an empty list, so getCount starts from an empty list
     * rather than null.
     */
    public ActivitiesCommentAdapter(Context context, List<Consultation> commentList) {
        this.context = context;
        this.commentList = ConsultationList.createList(commentList);
        if (this.commentList == null) {
            this.commentList = new ArrayList<>();
        }
    }

    /**
     * A null argument is ignored and the current rows stay.
     */
    public void setList(List<Consultation> list) {
        if (list != null) {
            commentList = ConsultationList.createList(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        //question or answer

        return commentList.size();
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
    public int getItemViewType(int position) {
        // Answers are type 1 and questions type 0; with a view type count of 2, ListView only
        // hands back a recycled view of the same type, so each case below can rely on
        // convertView's layout and tag.
        return commentList.get(position).isAnswer() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        ConsultationList data = commentList.get(position);

        switch (getItemViewType(position)) {
            case 0:
                if (convertView == null) {
                    convertView = View.inflate(JalsaTiaApplication.getInstance().getApplicationContext(), R.layout.item_activities_comment, null);
                }

                viewHolder = QuestionViewHolder.getHolder(convertView);
                // On MIUI the content padding is set in code; question rows get the wider 21dp on
                // the left, answer rows on the right.
                if (AndroidUtils.isMIUI()) {
                    viewHolder.contentContainer.setPadding(UiUtils.dpToPx(21), UiUtils.dpToPx(12), UiUtils.dpToPx(14), UiUtils.dpToPx(8));
                }
                break;
            case 1:
                if (convertView == null) {
                    convertView = View.inflate(JalsaTiaApplication.getInstance().getApplicationContext(), R.layout.item_activities_comment_answer, null);
                }

                viewHolder = AnswerViewHolder.getHolder(convertView);
                if (AndroidUtils.isMIUI()) {
                    viewHolder.contentContainer.setPadding(UiUtils.dpToPx(14), UiUtils.dpToPx(12), UiUtils.dpToPx(21), UiUtils.dpToPx(8));
                }
                break;
        }


        if (data != null) {
            try {
                // created_at is in seconds and is widened to milliseconds with 1000L; any
                // exception while formatting is printed and the time text is left unchanged.
                viewHolder.textTime.setText(DateUtils.formatDate(data.getCreated_at() * 1000L, "HH:mm"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolder.textContent.setText(data.getBody());
            // Author and avatar are cleared first so a recycled row does not keep the previous
            // user's name or picture when this entry has no user detail or avatar.
            viewHolder.textAuth.setText("");
            viewHolder.imageItem.setImageURI((Uri) null);
            if (data.getUserDetail() != null) {
                viewHolder.textAuth.setText(data.getUserDetail().getNickname());
                if (data.getUserDetail().getAvatar() != null) {
                    viewHolder.imageItem.setImageURI(Uri.parse(data.getUserDetail().getAvatar()));
                }
            }

        }

        return convertView;
    }

    /**
     * Field set shared by both layouts; the base constructor binds nothing, and each subclass
     * looks up the same ids in its own layout.
     */
    static abstract class ViewHolder {

        TextView textContent;
        SimpleDraweeView imageItem;
        TextView textAuth;
        TextView textTime;
        View contentContainer;

        public ViewHolder(View convertView) {
        }

    }

    static class QuestionViewHolder extends ViewHolder {


        public QuestionViewHolder(View convertView) {
            super(convertView);
            textContent = (TextView) convertView.findViewById(R.id.text_content);
            imageItem = (SimpleDraweeView) convertView.findViewById(R.id.image_item);
            textAuth = (TextView) convertView.findViewById(R.id.text_auth);
            textTime = (TextView) convertView.findViewById(R.id.text_time);
            contentContainer = convertView.findViewById(R.id.content_container);

        }

        /**
         * Returns the holder already in the tag, creating a QuestionViewHolder only on first use.
         */
        public static ViewHolder getHolder(View convertView) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new QuestionViewHolder(convertView);
                convertView.setTag(holder);
            }
            return holder;

        }
    }


    static class AnswerViewHolder extends ViewHolder {
        public AnswerViewHolder(View convertView) {
            super(convertView);

            textContent = (TextView) convertView.findViewById(R.id.text_content);
            imageItem = (SimpleDraweeView) convertView.findViewById(R.id.image_item);
            textAuth = (TextView) convertView.findViewById(R.id.text_auth);
            textTime = (TextView) convertView.findViewById(R.id.text_time);
            contentContainer = convertView.findViewById(R.id.content_container);
        }

        /**
         * Works like the question variant but creates an AnswerViewHolder for the answer layout.
         */
        public static ViewHolder getHolder(View convertView) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new AnswerViewHolder(convertView);
                convertView.setTag(holder);
            }
            return holder;

        }
    }
}
