/*
 * Base for paged RecyclerView adapters that fetch their rows over HTTP and also act as the
 * pull-to-refresh listener. Subclasses supply the URL, the response type and how to replace or
 * append rows. setData drives all three load modes and keeps the next page to request in mPage and
 * the server's page count in mCountPage. The first load starts from the constructor, a refresh
 * restarts at page one, and onLoadMore fetches the following page until the count is reached,
 * reporting each finish or failure to the OnDataCompleteListener.
 */
package com.jalsatia.ui2.adapter;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalsatia.helper.UserPreferenceHelper;
import com.jalsatia.network.BaseErrorListener;
import com.jalsatia.network.HttpRequest;
import com.jalsatia.network.UrlBuilder;

import java.lang.reflect.Type;
import java.util.List;

public abstract class BaseListAdapter extends RecyclerView.Adapter implements SwipeRefreshLayout.OnRefreshListener {

    protected boolean isRequesting = false;
    protected Activity context;
    /**
     * Total pages reported by the last response; 0 means unknown and never stops load-more.
     */
    private int mCountPage;
    /**
     * The next page to request, advanced each time a request URL is built.
     */
    private int mPage = 1;
    protected OnDataCompleteListener onDataCompleteListener;

    /**
     * initData runs inside this constructor, so subclass overrides of getRequestUrl and
     * getDataType run before the subclass's own constructor body and must not rely on its fields.
     */
    public BaseListAdapter(Activity context) {
        this.context = context;
        initData();
    }

    protected void initData() {
        setData(0);
    }

    @Override
    public void onRefresh() {
        // A refresh is skipped while isRequesting is true.
        if (!isRequesting) {
            setData(1);
        }
    }

    public void onLoadMore() {
        setData(2);
    }

    /**
     * @param mode 0 initial load, 1 refresh, 2 load next page
     */
    protected void setData(final int mode) {
        // Modes 0 and 1 restart at page one; mode 2 stops once the last page is loaded. For
        // example, with 3 pages, loading page 3 leaves mPage at 4, and 3 < 4 ends paging with only
        // a completion callback.
        if (mode != 2) {
            mPage = 1;
            mCountPage = 0;
        } else if (mCountPage > 0 && mCountPage < mPage) {
            if (onDataCompleteListener != null) {
                onDataCompleteListener.onDataComplete();
            }
            return;
        }
        HttpRequest<Object> httpRequest = new HttpRequest<>(getRequestUrl().addParams("page", String.valueOf(mPage++)).builder(), "GET", getDataType(), new BaseErrorListener() {
            @Override
            public void onErrorRequest(Exception e) {
                super.onErrorRequest(e);
                if (mode == 2) {
                    // Rolls back the post-increment so the next load-more asks for the same page
                    // again.
                    mPage--;
                }
                if (onDataCompleteListener != null) {
                    onDataCompleteListener.onDataError();
                }
            }
        }, new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(Object o, int pagerCount) {
                if (o != null && o instanceof List) {

                    mCountPage = pagerCount;
                    // A trailing null marks the end of the list
                    if (mCountPage > 0 && mCountPage < mPage && ((List) o).size() > 0) {
                        ((List) o).add(null);
                    }
                    switch (mode) {
                        case 0:
                        case 1:
                            setList((List) o);
                            break;
                        case 2:
                            addList((List) o);
                            break;
                    }
                    notifyDataSetChanged();
                }
                if (onDataCompleteListener != null) {
                    onDataCompleteListener.onDataComplete();
                }
            }
        });

        // When no login is needed, the request goes through UserPreferenceHelper.authorization;
        // otherwise it is executed directly.
        if (!UserPreferenceHelper.needLogin()) {
            UserPreferenceHelper.authorization(httpRequest);
        } else {
            httpRequest.executeRequest();
        }

    }

    protected abstract UrlBuilder getRequestUrl();

    protected abstract Type getDataType();

    protected abstract void setList(List list);

    protected abstract void addList(List list);

    public void setOnDataCompleteListener(OnDataCompleteListener onDataCompleteListener) {
        this.onDataCompleteListener = onDataCompleteListener;
    }


    public static class EndViewHolder extends RecyclerView.ViewHolder {
        public EndViewHolder(View convertView) {
            super(convertView);
        }
    }

}
