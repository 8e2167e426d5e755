/*
 * Pairs one installed package's info with a selected flag; the adapter reads both, and the
 * checkbox listener writes the flag.
 */
package com.fendavel.appbackup;

import android.content.pm.PackageInfo;

public class AppItem {

    private PackageInfo packageInfo;
    private boolean selected;

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected(){
        return selected;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

}
