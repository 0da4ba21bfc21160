/*
 * Adapts a growing, paged list for a ListView and adds one extra "more" row whenever a next-page
 * parameter is held. Clicking that row hands the held PagingParam to the OnMoreListener. The
 * isLoadingMore flag lets only one request run at a time. A MoreApiCallback created on the adapter
 * then shows and hides the row's loading state, appends the page through addItem, stores the next
 * PagingParam and refreshes the list once. setPagingParam keeps haveMore and nextPaging in step.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PPListAdapter<T> extends ArrayAdapter<T> {

    final LayoutInflater layoutInflater;

    private View viewMore;

    /**
     * True while a next page exists; it adds the trailing "more" row to getCount.
     */
    private AtomicBoolean haveMore = new AtomicBoolean(false);

    OnMoreListener onMoreListener = null;

    List<View> emptyGoneViews = Util.newList();

    private PagingParam nextPaging = null;
    
    /**
     * Set by a "more" click and cleared only by MoreApiCallback's onError or onSuccess; while it
     * is set, further clicks send no request.
     */
    AtomicBoolean isLoadingMore = new AtomicBoolean(false);

    public PPListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId, new ArrayList<T>());
        layoutInflater = LayoutInflater.from(context);
    }

    public void setOnMoreListener(OnMoreListener onMoreListener) {
        this.onMoreListener = onMoreListener;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // Example: 10 items with a next page gives 11 rows, the last being the "more" row.
        return count + (haveMore.get() ? 1 : 0);
    }

    /**
     * Counts only real items, without the "more" row; RoundedRectListView uses it to tell item
     * rows from the "more" row.
     */
    public int getItemCount() {
        return super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The row just past the items gets IGNORE_ITEM_VIEW_TYPE so the ListView does not recycle
        // the "more" view into an item slot.
        return position == super.getCount() ? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    /**
     * Subclasses build item rows here; convertView is never the "more" view.
     */
    abstract View getItemView(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == super.getCount() && haveMore.get()) {
            if (viewMore == null) {
                initViewMore(parent);
            }
            return viewMore;
        } else {
            // Passing null instead of the "more" view stops subclasses from rebinding it as an
            // item row.
            return getItemView(position, viewMore == convertView ? null : convertView, parent);
        }
    }

    /**
     * Inflates the "more" row once; later getView calls return the same view.
     */
    private void initViewMore(ViewGroup parent) {
        viewMore = layoutInflater.inflate(R.layout.pp_row_more, parent, false);
        viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMoreListener == null)
                    return;

                // getAndSet tests and sets the flag in one step, so a second click before the
                // reply does nothing.
                if (!isLoadingMore.getAndSet(true)) {
                    if (nextPaging != null)
                        onMoreListener.onMore(nextPaging);
                }
            }
        });
    }

    /**
     * Turns off automatic notification, so after this call changes appear only when
     * notifyDataSetChanged is called. Each notification hides the list and every emptyGoneViews
     * entry when the adapter is empty and shows them otherwise. isEmpty counts the "more" row, so
     * a list holding only that row stays visible and is resized.
     */
    public void setListViewHeightAutoChange(final ListView lv) {
        setNotifyOnChange(false);
        registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                int visibility = isEmpty() ? View.GONE : View.VISIBLE;
                lv.setVisibility(visibility);
                for (View v : PPListAdapter.this.emptyGoneViews)
                    v.setVisibility(visibility);

                if (!isEmpty())
                    Utility.setListViewHeightBasedOnChildren(lv, PPListAdapter.this.isRowHasSameHeight());
            }
        });
    }

    public void addEmptyGoneView(View v) {
        emptyGoneViews.add(v);
    }

    public View getViewMore() {
        return viewMore;
    }

    public void setViewMore(View viewMore) {
        this.viewMore = viewMore;
    }

    /**
     * Returns true here; overriding it changes what the height calculation receives.
     */
    public boolean isRowHasSameHeight() {
        return true;
    }

    public void setPagingParam(PagingParam nextPageParam) {
    	// paging stops once the start offset passes 1000
    	this.nextPaging = nextPageParam != null && 1000L < nextPageParam.start ? null : nextPageParam;
        // Example: a start of 1001 stores null and drops the "more" row; a start of 1000 is kept
        // because the test is strictly greater.
        haveMore.set(nextPaging != null);
    }

    public void showMoreLoading() {
        if (getViewMore() != null) {
            getViewMore().findViewById(R.id.pp_row_more_tv).setVisibility(View.GONE);
            getViewMore().findViewById(R.id.pp_row_more_loading).setVisibility(View.VISIBLE);
        }
    }

    public void stopMoreLoading() {
        if (getViewMore() != null) {
            getViewMore().findViewById(R.id.pp_row_more_tv).setVisibility(View.VISIBLE);
            getViewMore().findViewById(R.id.pp_row_more_loading).setVisibility(View.GONE);
        }
    }

    @Override
    public void remove(T object) {
        super.remove(object);
        
        // The next page's start drops by one to match the list losing an item: start 40, size 20
        // becomes start 39, size 20.
        if (nextPaging != null) { // need fix next paging param
            nextPaging = new PagingParam(nextPaging.start - 1L, nextPaging.size);
            
            // getCount includes the "more" row, so 1 here means no items remain, and the next page
            // is requested at once.
            if (getCount() == 1) // now empty
                onMoreListener.onMore(nextPaging);
        }
    }

    /**
     * Callback for a "more" request; as an inner class it updates the adapter that created it.
     */
    public abstract class MoreApiCallback<Result> extends ApiCallbackAdapter<PagingList<Result>> {

        @Override
        public void onPrepare() {
            showMoreLoading();
        }

        @Override
        public void onError(Throwable e) {
            isLoadingMore.set(false);
            stopMoreLoading();
        }

        @Override
        public void onSuccess(PagingList<Result> result) {

            isLoadingMore.set(false);

            // Notification stays off during the append and the paging update, so the list
            // refreshes once at the end with both the new items and the new "more" state.
            setNotifyOnChange(false);
            addItem(result.getList());
            setPagingParam(result.nextPageParam());
            stopMoreLoading();
            notifyDataSetChanged();
        }

        /**
         * Subclasses add the page's items to the adapter here.
         */
        abstract public void addItem(List<Result> list);

    }

}
