/*
 * Shows a consultation thread as a list with two row layouts, one for questions and one for
 * answers. The constructor and setList pass the incoming Consultation list through
 * ConsultationList.createList, and all other methods read that result. getView picks the layout
 * from getItemViewType, recycles views and keeps a per-layout holder in each view's tag.
 * getQuestionPosition finds a question's row from an id string.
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

public class ConsultationQuestionAdapter extends BaseAdapter {
    private List<ConsultationList> commentList;
    private Context context;

    public ConsultationQuestionAdapter(Context context, List<Consultation> commentList) {
        this.context = context;
        this.commentList = ConsultationList.createList(commentList);

        // An empty list replaces a null result, so getCount returns zero instead of failing.
        if (this.commentList == null) {
            this.commentList = new ArrayList<>();
        }
    }

    public void setList(List<Consultation> commentList) {
        // A null argument is ignored, and the current rows stay on screen.
        if (commentList != null) {
            this.commentList = ConsultationList.createList(commentList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Values must stay below getViewTypeCount(), since the list recycles views per type and
        // getView switches on them.
        return commentList.get(position).isAnswer() ? 1 : 0;
    }

    /**
     * Skips answers and returns the index of the first question whose id equals
     * Integer.decode(id), or getCount() when none matches. For rows [question 5, answer 7,
     * question 7] and id "7", index 0 fails on its id, index 1 is an answer, and 2 is returned.
     */
    public int getQuestionPosition(String id) {
        int i = 0;
        while (i < commentList.size() && (commentList.get(i).isAnswer() || !(commentList.get(i).getId() ==
                Integer.decode(id)))) {
            i++;
        }
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        // No row object or id is exposed; both methods return fixed values.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        ConsultationList data = commentList.get(position);
        switch (getItemViewType(position)) {
            case 0:
                //Question...
                if (convertView == null) {
                    // The list hands back only views of the same type, so a recycled convertView
                    // already has this layout.
                    convertView = View.inflate(JalsaTiaApplication.getInstance().getApplicationContext(), R.layout
                            .item_consultation_question, null);
                }
                viewHolder = QuestionViewHolder.getHolder(convertView);

                // On MIUI the padding is replaced, wider on the left for questions; the answer
                // branch mirrors it to the right.
                if (AndroidUtils.isMIUI()) {
                    viewHolder.contentContainer.setPadding(UiUtils.dpToPx(21.0F), UiUtils.dpToPx(12.0F),
                            UiUtils.dpToPx(14.0F), UiUtils.dpToPx(8.0F));
                }
                break;
            case 1:
                //Answer...
                if (convertView == null) {
                    convertView = View.inflate(JalsaTiaApplication.getInstance().getApplicationContext(), R.layout
                            .item_consultation_answer, null);
                }
                viewHolder = AnswerViewHolder.getHolder(convertView);
                if (AndroidUtils.isMIUI()) {
                    viewHolder.contentContainer.setPadding(UiUtils.dpToPx(14.0F), UiUtils.dpToPx(12.0F),
                            UiUtils.dpToPx(21.0F), UiUtils.dpToPx(8.0F));
                }
                break;
        }
        if (data != null) {
            try {
                // Multiplying by 1000L keeps the product in long, so a value like 1,700,000,000
                // does not overflow. A formatting failure is only logged, and the rest of the row
                // is still filled.
                viewHolder.textTime.setText(DateUtils.formatDate(data.getCreated_at() * 1000L, "HH:mm"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolder.textContent.setText(data.getBody());

            // Nickname and avatar are cleared first, then set only when present.
            viewHolder.textAuth.setText("");
            // Recycled rows still carry the previous row's nickname and image, and this reset
            // removes them.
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
     * Both layouts need views with ids text_content, image_item, text_auth, text_time and
     * content_container, because getView uses these fields without null checks.
     */
    abstract static class ViewHolder {
        TextView textTime;
        TextView textAuth;
        TextView textContent;
        SimpleDraweeView imageItem;
        View contentContainer;

        public ViewHolder(View convertView) {
            //Do nothing.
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
         * The holder is created once per inflated view and then read back from the tag, so
         * findViewById is not repeated on recycling.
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
         * Uses the same tag caching, building an AnswerViewHolder for views from the answer
         * layout.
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
