/*
 * Splits transactions into debit and credit lists on a background thread. The constructor receives
 * four caller-owned lists. loadInBackground appends the incoming items to the all list, sorts
 * every entry of that list into the debit or credit list, and returns the all list.
 */
package com.norvevo.timesaverzagent.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.norvevo.timesaverzagent.model.TransactionData;

import java.util.List;

public class AllTransactionLoader extends AsyncTaskLoader<List<TransactionData>> {

    List<TransactionData> transactionDataItems;
    List<TransactionData> debitTransactionItems;
    List<TransactionData> creditTransactionItems;
    List<TransactionData> allTransactionItems;

    public AllTransactionLoader(Context context, List<TransactionData> transactionDataItems,
                                List<TransactionData> allTransactionItems, List<TransactionData> creditTransactionItems,
                                List<TransactionData> debitTransactionItems) {
        super(context);
        this.transactionDataItems = transactionDataItems;
        this.allTransactionItems = allTransactionItems;
        this.creditTransactionItems = creditTransactionItems;
        this.debitTransactionItems = debitTransactionItems;
    }

    @Override
    public List<TransactionData> loadInBackground() {
        // Lists are filled in place, so a second run appends the same items again and duplicates
        // them in all three lists.
        allTransactionItems.addAll(transactionDataItems);
        for (int i = 0; i < allTransactionItems.size(); i++) {
            // Type must be non-null; matching ignores case, so "Debit" and "DEBIT" both go to
            // debit, while a type such as "refund" stays only in the all list.
            if (allTransactionItems.get(i).getTransactionType().toLowerCase().equalsIgnoreCase("debit")) {
                debitTransactionItems.add(allTransactionItems.get(i));
            } else if (allTransactionItems.get(i).getTransactionType().toLowerCase().equalsIgnoreCase("credit")) {
                creditTransactionItems.add(allTransactionItems.get(i));
            }
        }
        return allTransactionItems;
    }
}
