/*
 * Fills a row view for each AppItem in the activity's list with its name, version, icon,
 * last-update date, APK size and whether a backup APK already exists. Rows are recycled, so every
 * bind rewrites each field and gives the checkbox a new AppCheckedListener for the current item.
 * Any exception during binding is printed, and the view is returned as far as it was filled.
 */
package com.fendavel.appbackup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

class AppListAdapter extends ArrayAdapter
{
    Context context;

    final AppBackupActivity activity;

    public AppListAdapter(AppBackupActivity activity, Context context, int resource, Vector objects)
    {
        super(context, resource, objects);
        this.activity = activity;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        // With no recycled row available a new one is inflated; if inflation throws, null is
        // returned.
        if(convertView == null)
        {
            try
            {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_row, parent, false);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                return view;
            }
        }else
        {
            view = convertView;
        }
        try {
            // An empty list or a position past its end returns the view unfilled.
            if (activity.appItems.size()<=0 || position>=activity.appItems.size()) return view;
            final AppItem item = (AppItem) activity.appItems.get(position);
            PackageInfo info = item.getPackageInfo();
            TextView appNameTextView = view.findViewById(R.id.tv_app_name);
            TextView versionTextView = view.findViewById(R.id.tv_version);
            versionTextView.setText("v"+info.versionName);
            TextView dateSizeTextView = view.findViewById(R.id.tv_date_size);
            ImageView iconImageView = view.findViewById(R.id.iv_icon);
            appNameTextView.setText(info.applicationInfo.loadLabel(activity.getPackageManager()).toString());
            String sourceDir = info.applicationInfo.sourceDir;
            File file = new File(sourceDir);
            String apkSize = "";
            if(file.exists())
            {
                // Integer division drops the remainder: 1,536,000 bytes gives 1500 KB, which is
                // not below 1024, so it shows as 1500/1024 = "1.46 MB"; 512,000 bytes shows as
                // "500.00 KB".
                long sizeInKBytes = file.length() / 1024L;
                if(sizeInKBytes < 1024F)
                    apkSize = String.format("%.2f", Float.valueOf(sizeInKBytes))+" KB";
                else
                    apkSize = String.format("%.2f", Float.valueOf(sizeInKBytes / 1024F))+" MB";
            }
            String apkDate = null;
            try
            {
                // lastUpdateTime is in epoch milliseconds, so it wraps directly in a Date; if
                // formatting fails, apkDate stays null and is shown as "-".
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                apkDate = sdf.format(new Date(info.lastUpdateTime));
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            if(apkDate == null)
                apkDate = "-";
            dateSizeTextView.setText(apkDate+" | "+apkSize);
            iconImageView.setImageDrawable(info.applicationInfo.loadIcon(activity.getPackageManager()));
            // Show the status label when a backup of this app version already exists
            TextView tvBackupStatus = view.findViewById(R.id.tv_backup_status);
            // The path is built from the app label and version name, so the status label appears
            // only for an APK of this exact version in the App Backup folder.
            String appBackupFolder = Environment.getExternalStorageDirectory().getAbsolutePath()+"/App Backup";
            String appBackupFileName = info.applicationInfo.loadLabel(activity.getPackageManager()).toString()+"_"+info.versionName+".apk";
            String appBackupFilePath = appBackupFolder + "/"+appBackupFileName;
            File backupFile = new File(appBackupFilePath);
            if(backupFile.exists()){
                tvBackupStatus.setVisibility(View.VISIBLE);
            }else{
                tvBackupStatus.setVisibility(View.GONE);
            }

            final CheckBox checkBox = view.findViewById(R.id.checkBox);
            // Removing the listener first stops setChecked from firing the recycled row's old
            // listener and changing selectedCount.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(item.isSelected());
            checkBox.setOnCheckedChangeListener(new AppCheckedListener(this, item));
            view.setTag(info);
        }catch(Exception ex){ex.printStackTrace();}
        return view;
    }
}
