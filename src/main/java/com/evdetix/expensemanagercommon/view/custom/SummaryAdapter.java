/*
 * Feeds a spinner of tally summaries: the adapter's items are string keys, and each row's Tally is
 * looked up by key in the summaries map. The closed view shows name, count and total, while
 * dropdown rows use their own layout with "job"/"jobs" wording and a "Total =" prefix. updateItems
 * replaces the map and the key list together.
 */
package com.evdetix.expensemanagercommon.view.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evdetix.expensemanagercommon.AppResources;
import com.evdetix.expensemanagercommon.model.Tally;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SummaryAdapter extends ArrayAdapter<String> {
    private final LayoutInflater inflater;

    private HashMap<String, Tally> summaries = new HashMap<>();

    public SummaryAdapter(Context context) {

        // Both view methods are overridden and inflate their own layouts, so the layout passed
        // here is not what rows are built from.
        super(context, AppResources.LayoutRes.summaryDropdownItem);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if its tag is the summary item layout id, which is set on
        // every view inflated here; any other view is replaced.
        if (convertView == null || ((Integer) convertView.getTag()).intValue() != AppResources.LayoutRes.summaryItem) {
            convertView = inflater.inflate(AppResources.LayoutRes.summaryItem, parent, false);
            convertView.setTag(AppResources.LayoutRes.summaryItem);
        }

        // Each key must have an entry in summaries, because the tally is used without a null
        // check.
        Tally tally = summaries.get(getItem(position));

        TextView nameView = (TextView) convertView.findViewById(AppResources.IdRes.summaryName);
        TextView countView = (TextView) convertView.findViewById(AppResources.IdRes.summaryCount);
        TextView totalView = (TextView) convertView.findViewById(AppResources.IdRes.summaryTotal);

        nameView.setText(tally.getName());
        countView.setText(tally.getCountText());
        totalView.setText(tally.getTotalText());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Dropdown rows are inflated fresh each time; convertView is not reused.
        View dropdownView = inflater.inflate(AppResources.LayoutRes.summaryDropdownItem, parent, false);

        Tally tally = summaries.get(getItem(position));

        TextView nameView = (TextView) dropdownView.findViewById(AppResources.IdRes.dropdownName);
        TextView countView = (TextView) dropdownView.findViewById(AppResources.IdRes.dropdownCount);
        TextView totalView = (TextView) dropdownView.findViewById(AppResources.IdRes.dropdownTotal);

        nameView.setText(tally.getName());
        // A count text of exactly "1" reads "1 job"; anything else, "0" included, takes "jobs".
        if (tally.getCountText().equals("1")) {
            countView.setText(tally.getCountText() + " job");
        }
        else {
            countView.setText(tally.getCountText() + " jobs");
        }
        totalView.setText("Total = " + tally.getTotalText());

        return dropdownView;
    }

    public void updateItems(LinkedHashMap<String, Tally> summaries, ArrayList<String> keys) {
        // The map is stored by reference, and the key list alone sets which rows appear and in
        // what order.
        this.summaries = summaries;
        clear();
        for (String key : keys) {
            this.add(key);
        }
        notifyDataSetChanged();
    }
}
