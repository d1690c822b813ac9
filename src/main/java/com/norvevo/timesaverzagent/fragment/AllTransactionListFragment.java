/*
 * Shows one category of transactions handed in through its arguments. It uses a list adapter when
 * the list has entries, and otherwise a card whose message names the category. onCreate reads the
 * "transactionData" list and the "transactionType" string and builds the adapter once.
 * onCreateView picks which of the two views to show, and onNotifyDataSetChanged lets a holder ask
 * the adapter to redraw.
 */
package com.norvevo.timesaverzagent.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.adapter.AllTransactionsListAdapter;
import com.norvevo.timesaverzagent.model.TransactionData;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class AllTransactionListFragment extends Fragment {

    ListView allTransactionListView;
    AllTransactionsListAdapter allTransactionsListAdapter;
    ArrayList<TransactionData> allTransactionArrayList;
    CardView noTransactionHistoryContainer;
    TextView title;
    String transactionType;

    public AllTransactionListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        allTransactionArrayList = new ArrayList<>();
        // The parcelable list from the "transactionData" argument replaces the list made on the
        // line above, and the adapter built below holds this same list.
        allTransactionArrayList = getArguments().getParcelableArrayList("transactionData");
        transactionType = getArguments().getString("transactionType");
        allTransactionsListAdapter = new AllTransactionsListAdapter(getContext(), R.layout.list_item_all_transactions, allTransactionArrayList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View allTransactionListView = inflater.inflate(R.layout.fragment_all_transactions, container, false);
        this.allTransactionListView = allTransactionListView.findViewById(R.id.list_view_jobs);
        noTransactionHistoryContainer = allTransactionListView.findViewById(R.id.no_internet_card_layout);
        title = (TextView) allTransactionListView.findViewById(R.id.title);

        // The choice between card and list is made only here, at view creation; with an empty list
        // the ListView stays hidden and never gets the adapter, so a later onNotifyDataSetChanged
        // does not bring it into view.
        if (allTransactionArrayList.isEmpty()) {
            this.allTransactionListView.setVisibility(View.GONE);
            // The type is compared with four string resources ignoring letter case, so "RECHARGE"
            // and "recharge" select the same message; a type that matches none of the four leaves
            // the layout's own title text on the card.
            if (transactionType.equalsIgnoreCase(getString(R.string.recharge_value))) {
                title.setText(getString(R.string.recharge_transactions_not_available));
            } else if (transactionType.equalsIgnoreCase(getString(R.string.pending_value))) {
                title.setText(getString(R.string.pending_transactions_not_available));
            } else if (transactionType.equalsIgnoreCase(getString(R.string.completed_value))) {
                title.setText(getString(R.string.completed_transactions_not_available));
            } else if (transactionType.equalsIgnoreCase(getString(R.string.penalty_value))) {
                title.setText(getString(R.string.penalty_transactions_not_available));
            }
            noTransactionHistoryContainer.setVisibility(View.VISIBLE);
        } else {
            this.allTransactionListView.setAdapter(allTransactionsListAdapter);
            noTransactionHistoryContainer.setVisibility(View.GONE);
            this.allTransactionListView.setVisibility(View.VISIBLE);
        }
        return allTransactionListView;
    }

    public void onNotifyDataSetChanged() {
        // The adapter is created in onCreate, so a call made before that does nothing.
        if (allTransactionsListAdapter != null) {
            allTransactionsListAdapter.notifyDataSetChanged();
        }
    }
}
