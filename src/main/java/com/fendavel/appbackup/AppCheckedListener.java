/*
 * Handles a row checkbox toggle by storing the new state on its AppItem and moving the activity's
 * selectedCount up or down by one. It then sets the select-all icon and button tag to 1 when that
 * count equals the number of app items, and to 0 otherwise.
 */
package com.fendavel.appbackup;

import android.widget.CompoundButton;

class AppCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final AppItem item;
    final AppListAdapter adapter;

    AppCheckedListener(final AppListAdapter adapter, final AppItem itemEntry) {
        this.adapter = adapter;
        this.item = itemEntry;
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
        item.setSelected(checked);
        if(checked){
            // The count changes by exactly one per call, so it stays accurate only while the
            // listener fires on real toggles; the adapter detaches it before restoring a row's
            // state.
            adapter.activity.selectedCount++;
        }else{
            adapter.activity.selectedCount--;
        }
        // Keep the select-all toggle in sync with the number of checked items
        if(adapter.activity.selectedCount == adapter.activity.appItems.size())
        {
            adapter.activity.selectAllIcon.setImageDrawable(adapter.activity.getResources().getDrawable(R.drawable.check_box_all));
            adapter.activity.selectAllButton.setTag(1);
        }else
        {
            adapter.activity.selectAllIcon.setImageDrawable(adapter.activity.getResources().getDrawable(R.drawable.check_box_no));
            adapter.activity.selectAllButton.setTag(0);
        }
    }
}
