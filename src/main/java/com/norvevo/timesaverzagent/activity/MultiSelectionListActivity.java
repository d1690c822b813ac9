/*
 * Shows a checkable list of SelectableListItem objects passed in the "selectableListItems" intent
 * extra and returns the checked ones as "selectedList" with RESULT_OK. onCreate builds an
 * anonymous ArrayAdapter whose rows come from a filtered copy of that list. Typing in the search
 * box runs the adapter's filter, which refills the copy and swaps the list for a no-results text
 * when nothing matches. The copy and selectableListItems hold references to the same item objects,
 * so a row toggled in the copy changes the item the done button later reads. The select-all
 * checkbox in the options menu sets every item in the full list at once.
 */
package com.norvevo.timesaverzagent.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.model.SelectableListItem;

import java.util.ArrayList;

public class MultiSelectionListActivity extends AppCompatActivity {

    ListView multiSelectList;
    /**
     * Full list as received from the intent; it is assigned only in onCreate, and filtering
     * changes filteredListItems instead.
     */
    ArrayList<SelectableListItem> selectableListItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_list_multi_select);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final Button doneButton = (Button) findViewById(R.id.btn_cta_save);
        final EditText searchText = (EditText) findViewById(R.id.search_text);
        final ImageView clearSearchIcon = (ImageView) findViewById(R.id.clear_icon);
        final View searchContainer = findViewById(R.id.search_container);
        final TextView noResultsText = (TextView) findViewById(R.id.tv_no_results);

        if (toolbar != null) {
            // A missing "activityTitle" extra becomes an empty string, so the analytics hit and
            // setTitle never get null.
            String title = getIntent().getStringExtra("activityTitle");
            if (title == null) {
                title = "";
            }
            TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(title);
            toolbar.setTitle(title);
            setSupportActionBar(toolbar);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // getSupportActionBar is non-null only after setSupportActionBar ran, which happens only
        // in the toolbar branch above.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        multiSelectList = findViewById(R.id.lv_selection);
        selectableListItems = getIntent().getParcelableArrayListExtra("selectableListItems");

        // With a null or empty list, no adapter, filter, click or search listener is attached; the
        // done button below is still wired and then shows the error toast.
        if (selectableListItems != null && !selectableListItems.isEmpty()) {

            // Starts with every item, so all rows show before any search; it is final because the
            // adapter, its filter and the click listener all close over this one list.
            final ArrayList<SelectableListItem> filteredListItems = new ArrayList<>(selectableListItems);

            // The adapter is given the full list, but getCount and getItem read
            // filteredListItems, so rows always come from the filtered copy.
            multiSelectList.setAdapter(new ArrayAdapter<SelectableListItem>(this, R.layout.list_item_checkbox_selection, selectableListItems) {

                // One filter per adapter; getFilter returns this same instance for every search.
                private MultiSelectFilter multiSelectFilter = new MultiSelectFilter();

                @Override
                @NonNull
                public View getView(int position, View convertView, @NonNull ViewGroup parent) {

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    ViewHolder holder;
                    // A new row is inflated and its caption and checkbox are looked up once into a
                    // ViewHolder kept as the view's tag; recycled rows take the holder back from
                    // the tag.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_item_checkbox_selection, parent, false);

                        holder = new ViewHolder();
                        holder.displayText = (TextView) convertView.findViewById(R.id.caption);
                        holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    // position indexes the filtered copy, because getItem is overridden below.
                    SelectableListItem selectableListItem = getItem(position);

                    holder.displayText.setText(selectableListItem.getLabel());
                    // The check state is set from the model on every bind, so a recycled row never
                    // keeps the previous item's state.
                    holder.checkBox.setChecked(selectableListItem.isSelected());

                    return convertView;
                }

                class ViewHolder {
                    TextView displayText;
                    CheckBox checkBox;
                }

                @Override
                public int getCount() {
                    return filteredListItems.size();
                }

                @Override
                @Nullable
                public SelectableListItem getItem(int position) {
                    return filteredListItems.get(position);
                }

                @NonNull
                @Override
                public Filter getFilter() {
                    return multiSelectFilter;
                }

                class MultiSelectFilter extends Filter {

                    String filterString;

                    @Override
                    protected FilterResults performFiltering(CharSequence charSequence) {
                        // Query and labels are both trimmed and lowercased. For example "  Sofa "
                        // becomes "sofa" and matches the label "Sofa Cleaning"; items with a null
                        // or blank label never match a non-empty query.
                        filterString = charSequence.toString().trim().toLowerCase();
                        FilterResults filterResults = new FilterResults();
                        int count = selectableListItems.size();
                        ArrayList<SelectableListItem> filteredSelectableListItems = new ArrayList<>();
                        // A blank query, including one of only spaces, copies all items and so
                        // restores the full list.
                        if (!filterString.equalsIgnoreCase("") && !filterString.isEmpty()) {
                            for (int i = 0; i < count; i++) {
                                SelectableListItem selectableListItem = selectableListItems.get(i);

                                if (selectableListItem.getLabel() != null && !selectableListItem.getLabel().trim().isEmpty() && selectableListItem.getLabel().trim().toLowerCase().contains(filterString)) {
                                    filteredSelectableListItems.add(selectableListItem);
                                }
                            }
                        } else {
                            filteredSelectableListItems.addAll(selectableListItems);
                        }
                        filterResults.values = filteredSelectableListItems;
                        filterResults.count = filteredSelectableListItems.size();
                        return filterResults;
                    }

                    @Override
                    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                        // Runs on the UI thread; the shared list is cleared and refilled in place
                        // rather than reassigned, since the adapter and the click listener hold
                        // that list.
                        if (filterResults.values != null) {
                            filteredListItems.clear();
                            filteredListItems.addAll((ArrayList<SelectableListItem>) filterResults.values);
                            notifyDataSetChanged();
                            // No match hides the list with INVISIBLE and shows the no-results
                            // text; any match reverses this.
                            if (filteredListItems.isEmpty()) {
                                multiSelectList.setVisibility(View.INVISIBLE);
                                noResultsText.setVisibility(View.VISIBLE);
                            } else {
                                noResultsText.setVisibility(View.INVISIBLE);
                                multiSelectList.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });

            multiSelectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The position is that of a visible filtered row; flipping the shared item
                    // object keeps the choice across later searches and makes it visible to the
                    // done button.
                    boolean isChecked = filteredListItems.get(position).isSelected();
                    filteredListItems.get(position).setSelected(!isChecked);
                    ((ArrayAdapter) multiSelectList.getAdapter()).notifyDataSetChanged();
                }
            });

            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear icon shows only while there is text; every change, clearing
                    // included, re-runs the filter, and an empty string brings back all items.
                    String searchText = s.toString();
                    if (searchText.isEmpty()) {
                        clearSearchIcon.setVisibility(View.INVISIBLE);
                    } else {
                        clearSearchIcon.setVisibility(View.VISIBLE);
                    }
                    ((ArrayAdapter) multiSelectList.getAdapter()).getFilter().filter(searchText);
                }
            });

            clearSearchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting empty text fires afterTextChanged, which hides the icon and
                    // refilters to the full list.
                    searchText.setText("");
                }
            });

            // The search box appears only for more than 10 items: 11 items show it, 10 hide it
            // with GONE.
            if (selectableListItems.size() > 10) {
                searchContainer.setVisibility(View.VISIBLE);
            } else {
                searchContainer.setVisibility(View.GONE);
            }
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the full list rather than the filtered copy, so selected items hidden by
                // the current search are still returned.
                ArrayList<SelectableListItem> selectedList = new ArrayList<>();
                if (selectableListItems != null) {
                    for (SelectableListItem listItem : selectableListItems) {
                        if (listItem.isSelected()) {
                            selectedList.add(listItem);
                        }
                    }
                }

                // With nothing selected the activity stays open and a toast is shown.
                if (selectedList.isEmpty()) {
                    Toast.makeText(MultiSelectionListActivity.this, getString(R.string.multi_select_error), Toast.LENGTH_SHORT).show();
                } else {

                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("selectedList", selectedList);
                    MultiSelectionListActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_select_all, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem menuItem = menu.findItem(R.id.item_select_all);

        View menuItemView = menuItem.getActionView();

        // The select-all checkbox is the action view of item_select_all from menu_select_all; its
        // listener is set each time the menu is prepared.
        CheckBox selectAllCheckbox = (CheckBox) menuItemView.findViewById(R.id.checkbox_select_all);
        selectAllCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Sets every item in the full list, rows hidden by a search included, then redraws
                // the visible rows; without a list it does nothing.
                if (selectableListItems != null && !selectableListItems.isEmpty()) {
                    for (SelectableListItem listItem : selectableListItems) {
                        listItem.setSelected(isChecked);
                    }
                    ((ArrayAdapter) multiSelectList.getAdapter()).notifyDataSetChanged();
                }
            }
        });

        return true;
    }
}
