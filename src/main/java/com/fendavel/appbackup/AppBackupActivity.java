package com.fendavel.appbackup;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Vector;

/**
 * Lists the installed apps and ticks them one by one or all at once.
 */
public class AppBackupActivity extends Activity {

    int selectedCount;
    final Vector appItems = new Vector();
    ImageView selectAllIcon;
    View selectAllButton;
    AppListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        for(PackageInfo info : getPackageManager().getInstalledPackages(0)) {
            AppItem item = new AppItem();
            item.setPackageInfo(info);
            appItems.add(item);
        }
        selectAllIcon = (ImageView)findViewById(R.id.selectAllIcon);
        selectAllButton = findViewById(R.id.selectAllButton);
        selectAllButton.setTag(0);
        adapter = new AppListAdapter(this, this, R.layout.list_row, appItems);
        ListView listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(adapter);
    }

    public void selectAll(View view) {
        // Tag 1 means every item is selected, so the click unticks them all
        boolean select = !Integer.valueOf(1).equals(selectAllButton.getTag());
        for(Object item : appItems)
            ((AppItem)item).setSelected(select);
        selectedCount = select ? appItems.size() : 0;
        selectAllIcon.setImageDrawable(getResources().getDrawable(select ? R.drawable.check_box_all : R.drawable.check_box_no));
        selectAllButton.setTag(select ? 1 : 0);
        adapter.notifyDataSetChanged();
    }
}
