/*
 * Builds one AppItem per installed package into the shared appItems vector, which AppListAdapter
 * renders and which the select-all and backup handlers read. selectAll ticks or unticks every item
 * and records the all-ticked state in both selectedCount and the select-all button's tag.
 * backupTicked and onItemClick each build a vector of PackageInfo and pass it to backup. backup
 * copies each APK into an "App Backup" folder on external storage, then refreshes the list and
 * reports how many copies succeeded.
 */
package com.fendavel.appbackup;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * Lists the installed apps and backs up the APKs of the ticked ones or of a tapped row.
 */
public class AppBackupActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * selectAll sets this to the list size or to zero.
     */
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
        selectAllIcon = findViewById(R.id.selectAllIcon);
        selectAllButton = findViewById(R.id.selectAllButton);
        // Starting at 0 means the first selectAll click ticks everything.
        selectAllButton.setTag(0);
        adapter = new AppListAdapter(this, this, R.layout.list_row, appItems);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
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

    public void backupTicked(View view) {
        Vector<PackageInfo> ticked = new Vector<PackageInfo>();
        for(Object item : appItems)
            if(((AppItem)item).isSelected())
                ticked.add(((AppItem)item).getPackageInfo());
        if(ticked.isEmpty())
            Toast.makeText(this, R.string.tick_first, Toast.LENGTH_SHORT).show();
        else
            backup(ticked);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Vector<PackageInfo> one = new Vector<PackageInfo>();
        // Relies on the tapped row view's tag holding that row's PackageInfo; anything else fails
        // the cast.
        one.add((PackageInfo)view.getTag());
        backup(one);
    }

    private void backup(Vector<PackageInfo> infos) {
        File folder = new File(Environment.getExternalStorageDirectory(), "App Backup");
        // The result is ignored; if the folder can't be made, each FileOutputStream below throws
        // and the app is not counted.
        folder.mkdirs();
        int saved = 0;
        byte[] buffer = new byte[8192];
        for(PackageInfo info : infos) {
            // Label "Notes" with version "2.1" gives "Notes_2.1.apk", so backing up the same
            // version again overwrites the earlier copy.
            String name = info.applicationInfo.loadLabel(getPackageManager())+"_"+info.versionName+".apk";
            try(FileInputStream in = new FileInputStream(info.applicationInfo.sourceDir);
                FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                // read returns -1 at end of file, which ends the loop.
                for(int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                // Counted only after a full copy; a failing app is printed and skipped, so two
                // apps with one failure report 1.
                saved++;
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        // Redraws the rows so they can reflect the files just written.
        adapter.notifyDataSetChanged();
        Toast.makeText(this, getString(R.string.backup_done, saved), Toast.LENGTH_SHORT).show();
    }
}
