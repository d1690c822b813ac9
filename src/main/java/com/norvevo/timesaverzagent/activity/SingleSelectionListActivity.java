/*
 * Shows a list of items passed in the "selectableListItems" extra, one label per row. It returns
 * the tapped item to the caller as "selectedListItem" with RESULT_OK and then finishes. The
 * "activityTitle" extra becomes both the toolbar title and the analytics screen name. When the
 * list is null or empty, no adapter or click listener is set. Leaving by back or the up arrow then
 * sets no result, so the caller gets RESULT_CANCELED.
 */
package com.norvevo.timesaverzagent.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.application.TimesaverzAgentApplication;
import com.norvevo.timesaverzagent.model.SelectableListItem;

import java.util.ArrayList;

public class SingleSelectionListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_list_single_select);

        // Set up the toolbar of this page.
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);

        if (myToolbar != null) {
            String activityTitle = getIntent().getStringExtra("activityTitle");
            // A missing title becomes an empty string, so analytics and the toolbar always get a
            // non-null value.
            if (activityTitle == null) {
                activityTitle = "";
            }
            TimesaverzAgentApplication.sendGoogleAnalyticsScreenHit(activityTitle);

            myToolbar.setTitle(activityTitle);
            setSupportActionBar(myToolbar);
            // The toolbar's navigation icon behaves like the back key and finishes without setting
            // a result.
            myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        // Shows the up arrow whose clicks are handled by the navigation listener above.
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ListView listView = (ListView)findViewById(R.id.lv_selection);
        final ArrayList<SelectableListItem> selectableListItems = getIntent().getParcelableArrayListExtra("selectableListItems");

        // With a null or empty list the screen shows nothing selectable, so the only way out is
        // back with no result.
        if (selectableListItems != null && !selectableListItems.isEmpty()) {
            listView.setAdapter(new ArrayAdapter<SelectableListItem>(this, R.layout.list_item_label_selection, selectableListItems) {
                @Override
                @NonNull
                public View getView(final int position, View convertView, @NonNull final ViewGroup parent) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // holder pattern
                    ViewHolder holder = null;

                    // New rows are inflated and given a holder in their tag. Recycled rows reuse
                    // that holder, so the lookup of the caption view happens once per row view.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_item_label_selection, parent, false);
                        holder = new ViewHolder();
                        holder.displayText = (TextView) convertView.findViewById(R.id.caption);

                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    SelectableListItem selectableListItem = getItem(position);
                    // Each row shows only the item's label. The whole item is returned only on
                    // click.
                    holder.displayText.setText(selectableListItem.getLabel());

                    return convertView;
                }

                class ViewHolder {
                    // Caches a row's views to avoid repeated findViewById calls

                    TextView displayText;
                }

            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent data = new Intent();
                    // The position indexes the same list given to the adapter, so the returned
                    // item is the one whose label was tapped.
                    data.putExtra("selectedListItem", selectableListItems.get(position));
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }

    }
}
