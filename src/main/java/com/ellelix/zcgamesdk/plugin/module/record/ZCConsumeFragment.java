/*
 * Shows a vertical list of consume records in zc_recycler through an inline adapter rather than
 * ZCConsumeAdapter. onCreateView inflates and stores rootView, then onViewCreated runs init, which
 * sets the layout manager and adapter before loadData fills consumeBeanList and notifies the
 * adapter. That order matters because loadData calls getAdapter() and would get null if it ran
 * first.
 */
package com.ellelix.zcgamesdk.plugin.module.record;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellelix.zcgamesdk.plugin.R;
import com.ellelix.zcgamesdk.plugin.model.ConsumeBean;

import java.util.ArrayList;
import java.util.List;

public class ZCConsumeFragment extends Fragment {
    private RecyclerView zc_recycler;

    private Context mContext;
    private List<ConsumeBean> consumeBeanList = new ArrayList<>();

    private int mPage = 1;
    private ZCConsumeAdapter zcConsumeAdapter;

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.zc_fr_list, null);
        // mContext comes from the hosting activity and is later used for the layout manager and
        // for inflating each row.
        mContext = getActivity();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init() {
        zc_recycler = (RecyclerView) rootView.findViewById(R.id.zc_recycler);

        setupRecyclerView();

        loadData();
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        zc_recycler.setLayoutManager(linearLayoutManager);
        // The row count and the row data both come from consumeBeanList. Each position binds
        // the record at that index.
        zc_recycler.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.zc_adapter_consume_item, viewGroup, false);
                return new ConsumeHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                ((ConsumeHolder) viewHolder).bind(consumeBeanList.get(position));
            }


            @Override
            public int getItemViewType(int position) {
                // Returning the default type gives every row the same view type and holder class.
                return super.getItemViewType(position);
            }

            @Override
            public int getItemCount() {
                return consumeBeanList.size();
            }
        });
    }

    private void loadData() {
        // Appends to the existing list rather than replacing it, so a second call would show forty
        // rows; notifyDataSetChanged then redraws every position.
        for (int i = 0; i < 20; i++) {
            consumeBeanList.add(new ConsumeBean());
        }
        zc_recycler.getAdapter().notifyDataSetChanged();
    }

    class ConsumeHolder extends RecyclerView.ViewHolder{

        public ConsumeHolder(View itemView) {
            super(itemView);
        }

        public void bind(ConsumeBean consumeBean) {

        }
    }
}
