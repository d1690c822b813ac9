/*
 * Binds grouped customisation items to an expandable list in which each item row shows a quantity
 * with plus and minus icons. Group headers come from the group names, and item rows come from each
 * group's item list. A group with an empty name is expanded automatically and shows no header.
 * Each tap changes the item's quantity on the model object and redraws the row's cost and icons
 * through the two private helpers. It then pushes the item's unit cost into the running total held
 * by the owning activity, so the activity total and the item quantities move together.
 */
package com.norvevo.timesaverzagent.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.activity.SelectCustomisationActivity;
import com.norvevo.timesaverzagent.helper.WebHelper;
import com.norvevo.timesaverzagent.model.RateCardCustomisationData;
import com.norvevo.timesaverzagent.model.RateCardCustomisationDataItems;

import java.util.List;

public class SelectionCustomisationListAdapter extends BaseExpandableListAdapter {
    Context context;
    WebHelper webHelper;
    int listGroupResource, listChildResource;
    /**
     * Group data read by every count, lookup and view method; the caller's list is stored as
     * given, so changes the caller makes to it show up here.
     */
    List<RateCardCustomisationData> groupList;
    /**
     * Owner of the running total: the click handlers read it, write it back and ask the activity
     * to redraw it.
     */
    SelectCustomisationActivity selectCustomisationActivity;

    public SelectionCustomisationListAdapter(SelectCustomisationActivity selectCustomisationActivity, Context context, int listGroupResource, int listChildResource, List<RateCardCustomisationData> groupList) {
        this.context = context;
        this.listGroupResource = listGroupResource;
        this.listChildResource = listChildResource;
        this.groupList = groupList;
        this.selectCustomisationActivity = selectCustomisationActivity;
        webHelper = new WebHelper(context);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses the recycled header view when the list passes one, and inflates the group layout
        // only when it does not.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(listGroupResource, parent, false);
        }

        LinearLayout captionContianer = view.findViewById(R.id.caption_container);
        TextView caption = view.findViewById(R.id.caption);
        ImageView arrowIcon = view.findViewById(R.id.new_label_icon);

        // An empty name marks a group that needs no heading: the group is expanded as soon as it
        // is drawn and its caption is hidden, so its rows appear without a header. Group names
        // must be non-null, since a null name would throw here.
        if (groupList.get(groupPosition).getGroupName().equalsIgnoreCase("")) {
            ((ExpandableListView) parent).expandGroup(groupPosition);
            captionContianer.setVisibility(View.GONE);
        } else {
            captionContianer.setVisibility(View.VISIBLE);
            caption.setText(groupList.get(groupPosition).getGroupName());
        }

        // The arrow direction follows the expanded state only for groups that have items; others
        // show the layout's down arrow.
        if (getChildrenCount(groupPosition) > 0) {
            if (isExpanded) {
                arrowIcon.setImageResource(R.drawable.ic_arrow_up);
            } else {
                arrowIcon.setImageResource(R.drawable.ic_arrow_down);
            }
        } else {
            arrowIcon.setImageResource(R.drawable.ic_arrow_down);
        }


        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(listChildResource, parent, false);
        }
        final TextView caption = view.findViewById(R.id.caption);
        final TextView cost = view.findViewById(R.id.cost);
        final ImageView increment = view.findViewById(R.id.increment);
        final ImageView decrement = view.findViewById(R.id.decrement);
        final TextView quantity = view.findViewById(R.id.quantity);
        // The listeners below capture this item object, so each rebind of a recycled row replaces
        // them with listeners tied to the newly bound item.
        final RateCardCustomisationDataItems rateCardCustomisationDataItems = groupList.get(groupPosition).getItems().get(childPosition);
        cost.setText(String.valueOf(rateCardCustomisationDataItems.getItemCost()));
        caption.setText(rateCardCustomisationDataItems.getItemName());
        quantity.setText(String.valueOf(rateCardCustomisationDataItems.getCustomisationQuantity()));
        // Replaces the plain unit cost set above with quantity times unit cost; for example, unit
        // cost 40 and quantity 3 give the rupee_symbol string followed by 120.
        setCostAndVisibility(cost, rateCardCustomisationDataItems);
        setIncrementDecrementButton(increment, decrement, rateCardCustomisationDataItems);

        // Raises the quantity by one, redraws the row, then adds one unit cost to the activity
        // total and has the activity display it; with unit cost 40 going from 2 to 3, the row
        // shows 3 and 120 and the total grows by 40.
        increment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int customisationQuantity = rateCardCustomisationDataItems.getCustomisationQuantity();
                customisationQuantity++;
                rateCardCustomisationDataItems.setCustomisationQuantity(customisationQuantity);
                setCostAndVisibility(cost, rateCardCustomisationDataItems);
                setIncrementDecrementButton(increment, decrement, rateCardCustomisationDataItems);
                quantity.setText(String.valueOf(rateCardCustomisationDataItems.getCustomisationQuantity()));
                int totalCost = selectCustomisationActivity.getTotalCost();
                selectCustomisationActivity.setTotalCost(totalCost + rateCardCustomisationDataItems.getItemCost());
                selectCustomisationActivity.setTotalCostValue(selectCustomisationActivity.getTotalCost());
            }
        });

        // Mirrors the increment handler but subtracts one unit cost. Because the minus icon is
        // hidden at quantity 0, taps made through the UI cannot take the quantity below zero.
        decrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int customisationQuantity = rateCardCustomisationDataItems.getCustomisationQuantity();
                customisationQuantity--;
                rateCardCustomisationDataItems.setCustomisationQuantity(customisationQuantity);
                setCostAndVisibility(cost, rateCardCustomisationDataItems);
                setIncrementDecrementButton(increment, decrement, rateCardCustomisationDataItems);
                quantity.setText(String.valueOf(rateCardCustomisationDataItems.getCustomisationQuantity()));
                int totalCost = selectCustomisationActivity.getTotalCost();
                selectCustomisationActivity.setTotalCost(totalCost - rateCardCustomisationDataItems.getItemCost());
                selectCustomisationActivity.setTotalCostValue(selectCustomisationActivity.getTotalCost());
            }
        });

        return view;
    }

    /**
     * Shows the line total rather than the unit cost. The text turns primary yellow once at least
     * one unit is chosen and switches to the darker elevation colour at zero.
     */
    private void setCostAndVisibility(TextView cost, RateCardCustomisationDataItems rateCardCustomisationDataItems) {
        cost.setText(context.getString(R.string.rupee_symbol) + String.valueOf(rateCardCustomisationDataItems.getCustomisationQuantity() * rateCardCustomisationDataItems.getItemCost()));
        if (rateCardCustomisationDataItems.getCustomisationQuantity() > 0) {
            cost.setTextColor(ContextCompat.getColor(context, R.color.primary_yellow));
        } else {
            cost.setTextColor(ContextCompat.getColor(context, R.color.elevation_color_dark));
        }
    }

    /**
     * Keeps taps within 0 to 10: minus is hidden at 0 and plus at 10 or more. INVISIBLE rather
     * than GONE keeps the icons' space, so the quantity text does not shift when one of them
     * disappears.
     */
    private void setIncrementDecrementButton(ImageView increment, ImageView decrement, RateCardCustomisationDataItems rateCardCustomisationDataItems) {
        if (rateCardCustomisationDataItems.getCustomisationQuantity() > 0) {
            decrement.setVisibility(View.VISIBLE);
        } else {
            decrement.setVisibility(View.INVISIBLE);
        }
        if (rateCardCustomisationDataItems.getCustomisationQuantity() < 10) {
            increment.setVisibility(View.VISIBLE);
        } else {
            increment.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupList.get(groupPosition).getItems().size();
    }

    /**
     * Returns the group's name string rather than the group data object.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition).getGroupName();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).getItems().get(childPosition);
    }

    /**
     * Child and group ids are plain positions, which matches hasStableIds reporting false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
