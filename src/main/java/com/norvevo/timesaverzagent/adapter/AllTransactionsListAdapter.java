/*
 * Fills a transaction history list, one row per TransactionData, with title, subtitle, date,
 * amount and a debit or credit icon. Rows reuse inflated views through a ViewHolder kept in each
 * view's tag. The row position decides whether the connector lines above and below are drawn, and
 * the transaction type picks the icon and the amount color.
 */
package com.norvevo.timesaverzagent.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.model.TransactionData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AllTransactionsListAdapter extends ArrayAdapter<TransactionData> {


    /**
     * Held by reference and used for both the count and every bind; the superclass is given no
     * items, hence the getCount override.
     */
    ArrayList<TransactionData> transactionDataArrayList;
    Context context;
    int resource;
    ViewHolder viewHolder;

    public AllTransactionsListAdapter(Context context, int resource,
                                      ArrayList<TransactionData> objects) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.transactionDataArrayList = objects;
    }

    /**
     * Cached views of one row: the two connector lines, four texts and the round type icon.
     */
    public class ViewHolder {
        View topLine;
        View bottomLine;
        TextView transactionTitle;
        TextView transactionAmount;
        TextView transactionDateTime;
        TextView transactionSubTitle;
        CircleImageView transactionImageType;
    }

    @Override
    public int getCount() {
        return this.transactionDataArrayList.size();
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View convertViews = convertView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A row is inflated only when no recycled view is offered; otherwise the lookups cached in
        // its tag are reused.
        if (convertViews == null) {
            convertViews = inflater.inflate(resource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.topLine = convertViews.findViewById(R.id.top_line);
            viewHolder.bottomLine = convertViews.findViewById(R.id.bottom_line);
            viewHolder.transactionTitle = (TextView) convertViews.findViewById(R.id.transaction_title);
            viewHolder.transactionSubTitle = (TextView) convertViews.findViewById(R.id.transaction_subtitle);
            viewHolder.transactionAmount = (TextView) convertViews.findViewById(R.id.transaction_amount);
            viewHolder.transactionDateTime = (TextView) convertViews.findViewById(R.id.transaction_data_time);
            viewHolder.transactionImageType = (CircleImageView) convertViews.findViewById(R.id.transaction_type_image);

            convertViews.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertViews.getTag();
        }

        // The top line is hidden on the first row and the bottom line on the last, so the
        // connector starts and ends at the outer rows. With three rows, row 0 hides its top, row 2
        // hides its bottom and row 1 shows both; a single row hides both. INVISIBLE keeps the
        // space, so rows stay aligned. Both branches are needed because a recycled view keeps the
        // visibility it had for its previous row.
        if (position == 0) {
            viewHolder.topLine.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.topLine.setVisibility(View.VISIBLE);
        }

        if (position == transactionDataArrayList.size() - 1) {
            viewHolder.bottomLine.setVisibility(View.INVISIBLE);
        } else{
            viewHolder.bottomLine.setVisibility(View.VISIBLE);
        }

        // Type is matched ignoring case: debit gets the debit icon and the reject color, and
        // credit gets the credit icon and the accept color. Any other value sets neither, leaving
        // whatever the reused view last showed.
        if (transactionDataArrayList.get(position).getTransactionType().equalsIgnoreCase("debit")) {
            viewHolder.transactionImageType.setImageResource(R.drawable.debit_icon);
            viewHolder.transactionAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.bg_reject));
        } else if (transactionDataArrayList.get(position).getTransactionType().equalsIgnoreCase("credit")) {
            viewHolder.transactionImageType.setImageResource(R.drawable.credit_icon);
            viewHolder.transactionAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.bg_accept));
        }

        // Amount text is the rupee symbol string followed directly by String.valueOf of the
        // amount, with no separator or number formatting.
        viewHolder.transactionAmount.setText(context.getString(R.string.rupee_symbol) + String.valueOf(transactionDataArrayList.get(position).getTransactionAmount()));
        viewHolder.transactionTitle.setText(transactionDataArrayList.get(position).getTransactionTitle());
        viewHolder.transactionDateTime.setText(transactionDataArrayList.get(position).getTransactionDate());
        viewHolder.transactionSubTitle.setText(transactionDataArrayList.get(position).getTransactionSubtitle());

        return convertViews;
    }
}
