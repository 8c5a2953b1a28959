/*
 * Feeds a RecyclerView with consume records plus one trailing footer row that drives paged
 * loading. When the footer becomes fully visible in the NORMAL state, the scroll listener calls
 * onLoadMore; a tap on an enabled footer does the same. onLoadMore switches to LOADING and hands
 * off to the OnLoadMoreListener, which answers with add and one of onFinishLoad, onLoadFail or
 * onCompleted. A batch shorter than mPageSize marks the list COMPLETED, which ends scroll and tap
 * loading.
 */
package com.ellelix.zcgamesdk.plugin.module.record;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellelix.zcgamesdk.plugin.R;
import com.ellelix.zcgamesdk.plugin.model.ConsumeBean;

import java.util.ArrayList;
import java.util.List;

public class ZCConsumeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private List<ConsumeBean> mItems;


    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the adapter.
     */
    private Handler mHandler = new Handler();

    private int mPageSize = 10;

    /**
     * Holds one of NORMAL, LOADING, FAIL or COMPLETED and decides both whether a load may start
     * and how the footer is drawn.
     */
    private int mLoadState;

    private static final int NORMAL = 1;
    private static final int LOADING = 2;
    private static final int FAIL = 3;
    private static final int COMPLETED = 4;

    /**
     * The view types are the layout resource ids themselves, so onCreateViewHolder inflates the
     * viewType directly.
     */
    private int VIEW_TYPE_ITEM;
    private int VIEW_TYPE_LOAD;

    /**
     * The given list is copied into a fresh list; for example seven initial items are under the
     * page size of ten, so the adapter starts in COMPLETED.
     */
    public ZCConsumeAdapter(Context mContext, List<ConsumeBean> mItems) {
        this.mItems = new ArrayList<>();
        mLoadState = NORMAL;
        this.mContext = mContext;
        VIEW_TYPE_LOAD = R.layout.zc_adapter_loadmore_item;
        VIEW_TYPE_ITEM = R.layout.zc_adapter_consume_item;
        this.mItems.addAll(mItems);
        if (mItems.size() < mPageSize) {
            mLoadState = COMPLETED;
        }
    }





    @Override
    public int getItemCount() {
        // An empty list shows no rows, not even the footer; otherwise ten records give eleven rows
        // with the footer at position 10.
        return mItems.isEmpty() ? 0 : mItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return !mItems.isEmpty() && position == getItemCount() - 1 ? VIEW_TYPE_LOAD : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        return viewType == VIEW_TYPE_LOAD ? new LoadMoreHolder(inflater.inflate(VIEW_TYPE_LOAD, viewGroup, false)) :
                new ConsumeHolder(inflater.inflate(VIEW_TYPE_ITEM, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = viewHolder.getItemViewType();
        if (viewType == VIEW_TYPE_LOAD) {
            bindLoad((LoadMoreHolder) viewHolder);
        } else {
            bindItem((ConsumeHolder) viewHolder, position);
        }
    }

    private void bindItem(ConsumeHolder holder, int position) {
    }


    private class ConsumeHolder extends RecyclerView.ViewHolder {


        public ConsumeHolder(View itemView) {
            super(itemView);
        }
    }

    private void bindLoad(LoadMoreHolder holder) {
        // A disabled view gets no click callback, so taps load only in NORMAL and FAIL, the states
        // below that enable it; in FAIL this is the retry path.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLoadMoreListener != null) onLoadMore();
            }
        });
        // The status text is visible only in FAIL and COMPLETED; in NORMAL it is set but stays
        // hidden.
        if (mLoadState == LOADING || mLoadState == NORMAL) {
            holder.loadStateText.setVisibility(View.GONE);
        } else {
            holder.loadStateText.setVisibility(View.VISIBLE);
        }
        switch (mLoadState) {
            case NORMAL:
                holder.loadStateText.setText("加载中...");
                holder.itemView.setEnabled(true);
                break;
            case LOADING:
                holder.itemView.setEnabled(false);
                break;
            case FAIL:
                holder.loadStateText.setText("加载失败，点击重试");
                holder.itemView.setEnabled(true);
                break;
            case COMPLETED:
                holder.loadStateText.setText("没有更多了");
                holder.itemView.setEnabled(false);
                break;
        }
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // onLoadMore calls the listener without a null check, so this early return must guard
            // it.
            if (mLoadState == COMPLETED || onLoadMoreListener == null)
                return;
            // The cast requires a LinearLayoutManager or subclass; any other manager throws
            // ClassCastException here.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisiblePosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            // Requiring NORMAL keeps further scroll events from starting a second load while
            // LOADING, or after FAIL, where only a tap retries.
            if (lastVisiblePosition == getItemCount() - 1 && mLoadState == NORMAL) {
                onLoadMore();
            }
        }
    };

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(onScrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(onScrollListener);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Each result callback sets the state, then redraws only the last position, the footer.
     */
    public void onFinishLoad() {
        mLoadState = NORMAL;
        notifyItemChanged(getItemCount() - 1);
    }

    public void onLoadFail() {
        mLoadState = FAIL;
        notifyItemChanged(getItemCount() - 1);
    }

    public void onCompleted() {
        mLoadState = COMPLETED;
        notifyItemChanged(getItemCount() - 1);
    }


    public void add(List<ConsumeBean> items) {
        // A full batch leaves the state unchanged, so after a load the caller still needs
        // onFinishLoad before the next load can start.
        if (items.size() < mPageSize) {
            mLoadState = COMPLETED;
        }
        int start = mItems.size();
        mItems.addAll(items);
        // The new rows go where the footer was, and the footer shows the new state; from an empty
        // list the footer row is new as well.
        this.notifyItemRangeInserted(start, start == 0 ? getItemCount() : items.size());
        // With existing rows the footer only needs rebinding: 10 records plus 10 more insert
        // positions 10 to 19 and refresh the footer now at 20.
        if (start > 0) notifyItemChanged(getItemCount() - 1);
    }

    private class LoadMoreHolder extends RecyclerView.ViewHolder {
        public TextView loadStateText;

        public LoadMoreHolder(View itemView) {
            super(itemView);
            loadStateText = (TextView) itemView.findViewById(R.id.load_state_text);
        }
    }

    private void onLoadMore() {
        // LOADING is set before the listener runs, so a synchronous onFinishLoad, onLoadFail or
        // onCompleted overwrites it and the posted refresh draws that final state.
        mLoadState = LOADING;
        onLoadMoreListener.onLoadMore();
        // Posting defers the footer refresh until the current scroll or click callback has
        // returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(getItemCount() - 1);
            }
        });

    }

    interface OnLoadMoreListener {
        void onLoadMore();
    }
}
