/*
 * Inflates a cost form filled with the current total and reports back through
 * UpdateJobCostInterface. Confirm checks only for empty input and leaves closing the dialog to the
 * callback's owner. Close dismisses first and then notifies. Both fields come from the
 * two-argument constructor and are not kept in the arguments bundle.
 */
package com.norvevo.timesaverzagent.dialogfragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.norvevo.timesaverzagent.R;

/**
 * Asks the agent to confirm the job's total cost before ending it. Confirm passes the new total,
 * or 0 when it is unchanged; the caller closes the dialog once it has handled it. Close hands
 * over to onDismiss.
 */
public class UpdateJobCostDialogFragment extends DialogFragment {

    /**
     * The cost shown when the dialog opens; a confirmed value equal to it is reported as 0.
     */
    private int totalCost;
    private UpdateJobCostInterface updateJobCostInterface;

    public UpdateJobCostDialogFragment() {
    }

    @SuppressLint("ValidFragment")
    public UpdateJobCostDialogFragment(int totalCost, UpdateJobCostInterface updateJobCostInterface) {
        this.totalCost = totalCost;
        this.updateJobCostInterface = updateJobCostInterface;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_update_job_cost, container, false);
        final EditText totalCostText = (EditText) v.findViewById(R.id.et_total_cost);
        totalCostText.setText(String.valueOf(totalCost));
        Button confirmButton = (Button) v.findViewById(R.id.btn_confirm_cost);
        Button closeButton = (Button) v.findViewById(R.id.btn_close);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so input of only spaces counts as empty and gets the error instead of a
                // callback.
                String text = totalCostText.getText().toString().trim();
                if (text.isEmpty()) {
                    totalCostText.setError(getString(R.string.please_enter_total_cost));
                    return;
                }
                // parseInt throws NumberFormatException on text that is not a whole number in int
                // range, such as "12.5" or "99999999999".
                int newCost = Integer.parseInt(text);
                // Example: opened with 500, entering 500 reports 0 and entering 650 reports 650.
                updateJobCostInterface.onConfirm(newCost == totalCost ? 0 : newCost);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismissAllowingStateLoss does not throw IllegalStateException when the host has
                // already saved its state.
                dismissAllowingStateLoss();
                updateJobCostInterface.onDismiss();
            }
        });
        return v;
    }

    public interface UpdateJobCostInterface {
        void onConfirm(int totalCost);

        void onDismiss();
    }
}
