package com.jalsatia.ui2.fragment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatia.R;

/**
 * A BaseListFragment that shows a tip (the "tip_image" drawable over the "tip_text" string of its
 * arguments) while its list is empty.
 */
public class BaseListTipFragment extends BaseListFragment {

    private View mTipContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View.inflate(getActivity(), R.layout.fragment_base_list_tip, mRootView);
        mTipContainer = mRootView.findViewById(R.id.relative_nothing_container);
        ((ImageView) mRootView.findViewById(R.id.image_hint)).setImageResource(getArguments().getInt("tip_image"));
        ((TextView) mRootView.findViewById(R.id.text_no_data)).setText(getArguments().getInt("tip_text"));
        return view;
    }

    /**
     * Loads page 1 again, e.g. when the page comes back after the user changed something.
     */
    public void refreshList() {
        if (mAdapter != null) {
            refresh();
        }
    }

    @Override
    public void onDataComplete() {
        super.onDataComplete();
        mTipContainer.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
