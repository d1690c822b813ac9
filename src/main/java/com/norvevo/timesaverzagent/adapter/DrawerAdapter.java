/*
 * Builds the side navigation drawer rows from SidebarMenuData, showing each entry's title, a
 * divider under one named entry, and a "new" badge on two referral entries. The adapter is typed
 * as String but reads everything from navList, which sets the row count.
 */
package com.norvevo.timesaverzagent.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvevo.timesaverzagent.R;
import com.norvevo.timesaverzagent.model.SidebarMenuData;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<String>
{

    private List<SidebarMenuData> navList;
    private Context adapterContext;

    public DrawerAdapter(Context context, List<SidebarMenuData> navList)
    {
        // The layout is fixed to list_item_side_nav, and no items are passed to super, so getCount
        // must come from navList.
        super(context, R.layout.list_item_side_nav);
        adapterContext = context;
        this.navList = navList;
    }

    @Override
    public int getCount()
    {
        return navList.size();
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        // Rows are inflated only when nothing is recycled; there is no holder, so the child views
        // are looked up on every bind.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) adapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_side_nav, parent, false);
        }
        //get the text views and set the menu title as the text
        TextView drawerText = (TextView) convertView.findViewById(R.id.drawer_text);
        TextView newBadderText = (TextView)convertView.findViewById(R.id.new_badge);
        drawerText.setText(navList.get(position).getDisplayTitle());

        View dividerView = convertView.findViewById(R.id.divider);

        // The divider depends on an exact, case-sensitive match of the display title, so renaming
        // that menu entry changes where the divider appears.
        if (navList.get(position).getDisplayTitle().equals("Agent Digital ID"))
        {
            dividerView.setVisibility(View.VISIBLE);
        }
        else
        {
            dividerView.setVisibility(View.GONE);
        }

        // Only these two exact titles show the badge; INVISIBLE keeps its space so the titles stay
        // aligned.
        if (navList.get(position).getDisplayTitle().equals("Refer an Agent") || navList.get(position).getDisplayTitle().equals("Refer Customer"))
        {
            newBadderText.setVisibility(View.VISIBLE);
        }
        else
        {
            newBadderText.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
