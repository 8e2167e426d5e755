/*
 * Robolectric tests that register two fake packages, start the activity and check its list rows,
 * selection state and backup copies. Each package's sourceDir points at a zero-filled file on the
 * emulated external storage, so a backup copy can be compared byte for byte with its source. The
 * view and box helpers find rows among the ListView's visible children. assertSelected checks the
 * activity's count, the select-all icon and the button tag together.
 */
package com.fendavel.appbackup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppBackupActivityTest {

    private final File storage = Environment.getExternalStorageDirectory();
    private final File backups = new File(storage, "App Backup");
    private AppBackupActivity activity;
    private ListView list;

    @Before
    public void start() throws Exception {
        // 2048 bytes should show as 2.00 KB, and 1572864 bytes (1.5 × 1024 × 1024) as 1.50 MB.
        install("Notes", 2048);
        install("Maps", 1572864);
        activity = Robolectric.setupActivity(AppBackupActivity.class);
        list = activity.findViewById(R.id.listView);
    }

    private void install(String label, int size) throws Exception {
        Files.write(new File(storage, label).toPath(), new byte[size]);
        PackageInfo info = new PackageInfo();
        info.packageName = label;
        info.versionName = "2.1";
        // The date column asserted later is derived from this timestamp.
        info.lastUpdateTime = 1700050000000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.nonLocalizedLabel = label;
        // Points at the file written above, so backup copies exactly those bytes.
        info.applicationInfo.sourceDir = storage + "/" + label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private TextView view(String label, int id) {
        // Runs pending main-thread work, such as a relayout after notifyDataSetChanged, before the
        // children are read.
        ShadowLooper.idleMainLooper();
        for(int i = 0; i < list.getChildCount(); i++)
            if(label.equals(((TextView)list.getChildAt(i).findViewById(R.id.tv_app_name)).getText()))
                return list.getChildAt(i).findViewById(id);
        // No visible row carries this label, so the failure message names it.
        throw new AssertionError(label);
    }

    /**
     * The position indexes visible child views, not adapter positions; this works only while every
     * row fits on screen.
     */
    private CheckBox box(int position) {
        return list.getChildAt(position).findViewById(R.id.checkBox);
    }

    private void assertSelected(int count, boolean all) {
        assertEquals(count, activity.selectedCount);
        int icon = all ? R.drawable.check_box_all : R.drawable.check_box_no;
        assertEquals(icon, shadowOf(activity.selectAllIcon.getDrawable()).getCreatedFromResId());
        // The activity sets the tag as an Integer, so it is compared with a boxed 1 or 0.
        assertEquals(all ? 1 : 0, activity.selectAllButton.getTag());
    }

    private void assertCopied(String label) throws Exception {
        // The name follows backup's label_version.apk pattern with the fixed version "2.1".
        byte[] copy = Files.readAllBytes(new File(backups, label + "_2.1.apk").toPath());
        assertArrayEquals(Files.readAllBytes(new File(storage, label).toPath()), copy);
        assertEquals(View.VISIBLE, view(label, R.id.tv_backup_status).getVisibility());
    }

    @Test
    public void listsInstalledAppsAndWhichAreBackedUp() throws Exception {
        backups.mkdirs();
        // An empty file with the expected name is enough for Notes to show as backed up, while
        // Maps has none.
        new File(backups, "Notes_2.1.apk").createNewFile();
        activity.adapter.notifyDataSetChanged();
        assertEquals("v2.1", view("Notes", R.id.tv_version).getText());
        assertEquals("15.11.2023 | 2.00 KB", view("Notes", R.id.tv_date_size).getText());
        assertEquals("15.11.2023 | 1.50 MB", view("Maps", R.id.tv_date_size).getText());
        assertEquals(View.VISIBLE, view("Notes", R.id.tv_backup_status).getVisibility());
        assertEquals(View.GONE, view("Maps", R.id.tv_backup_status).getVisibility());
    }

    @Test
    public void ticksAppsOneByOneAndAllAtOnce() {
        int count = activity.appItems.size();
        for(int i = 0; i < count; i++)
            box(i).setChecked(true);
        assertSelected(count, true);
        // Unticking one row must lower the count and clear the all-ticked state.
        box(0).setChecked(false);
        assertSelected(count - 1, false);
        // With the tag at 0, the first click ticks every row; the tag is then 1, so the second
        // click unticks them all.
        for(boolean all : new boolean[] {true, false}) {
            activity.selectAllButton.performClick();
            ShadowLooper.idleMainLooper();
            for(int i = 0; i < count; i++)
                assertEquals(all, box(i).isChecked());
            assertSelected(all ? count : 0, all);
        }
    }

    @Test
    public void backsUpATappedRowOrTheTickedApps() throws Exception {
        View backup = activity.findViewById(R.id.backupButton);
        // Nothing is ticked yet, so only a toast appears and the folder is never created.
        backup.performClick();
        assertFalse(backups.exists());
        int notes = list.getPositionForView(view("Notes", R.id.tv_app_name));
        list.performItemClick(list.getChildAt(notes), notes, 0);
        assertArrayEquals(new String[] {"Notes_2.1.apk"}, backups.list());
        assertCopied("Notes");
        view("Notes", R.id.checkBox).performClick();
        view("Maps", R.id.checkBox).performClick();
        backup.performClick();
        // The Notes copy is overwritten and Maps is added, which leaves two files.
        assertEquals(2, backups.list().length);
        assertCopied("Maps");
    }
}
