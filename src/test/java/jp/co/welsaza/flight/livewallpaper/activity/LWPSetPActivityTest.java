/*
 * Robolectric tests of the settings screen and the way into it. Each row of LWPSetPActivity shows
 * the stored choice of one list preference in the "LiveWallpaperPrefs" file; tapping a row opens a
 * single-choice dialog whose pick is stored and shown in that row only. Further tests cover the
 * vibrate toggle, the advice dialog and its don't-show-again box, the shortcut that
 * SettingActivity returns, and the manifest entries that resolve these activities. Most tests
 * store ADVICE_DIALOG as false first, so the advice dialog stays closed and getLatestAlertDialog()
 * returns the row's dialog.
 */
package jp.co.welsaza.flight.livewallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import jp.co.welsaza.flight.livewallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LWPSetPActivityTest {
    /**
     * Clickable rows, their description texts and their icons, kept in the same row order as KEYS.
     */
    private static final int[] ROWS = { R.id.relativelayout_vehicle, R.id.relativelayout_speed,
            R.id.relativelayout_weather, R.id.relativelayout_time, R.id.relativelayout_clouds };
    private static final int[] DESCS = { R.id.vehicle_desc, R.id.speed_desc, R.id.weather_desc, R.id.time_desc,
            R.id.clouds_desc };
    private static final int[] IMAGES = { R.id.vehicle_image, R.id.speed_image, R.id.weather_image,
            R.id.time_image, R.id.clouds_image };
    private static final String[] KEYS = { "VEHICLE", "SPEED", "WEATHER", "TIME_ZONE", "QUANTITY_OF_CLOUD" };
    /**
     * Entry counts of the five lists: the last index of each list is one less, for example 6 for
     * speed.
     */
    private static final int[] LENGTHS = { 8, 7, 4, 4, 3 };
    /**
     * The help icon of each list's last entry, which a row shows after its last entry is chosen.
     */
    private static final int[] LAST_ICONS = { R.drawable.helpicon_vehicle_8, R.drawable.helpicon_speed_07,
            R.drawable.helpicon_weather_4, R.drawable.helpicon_time_4, R.drawable.helpicon_cloud_3 };

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; the activity reads and writes this same file.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("LiveWallpaperPrefs", 0);

    @Test
    public void rowsShowTheStoredChoiceAndATappedChoiceIsStoredAndShown() {
        // Stored values 3 and 4 are list indices: vehicle index 3 shows "Naked bike" with
        // helpicon_vehicle_4, because icon numbers run one above the index.
        prefs.edit().putInt("VEHICLE", 3).putInt("SPEED", 4).putBoolean("ADVICE_DIALOG", false).commit();
        LWPSetPActivity activity = Robolectric.setupActivity(LWPSetPActivity.class);
        assertEquals("Vehicle", text(activity, R.id.vehicle_title));
        assertEquals("Naked bike", text(activity, R.id.vehicle_desc));
        assertEquals(R.drawable.helpicon_vehicle_4, icon(activity, R.id.vehicle_image));
        assertEquals("Mach 1", text(activity, R.id.speed_desc));
        assertEquals("Weather", text(activity, R.id.weather_title));
        // WEATHER is not stored, so the row shows entry 0 and icon _1.
        assertEquals("Clear", text(activity, R.id.weather_desc));
        assertEquals(R.drawable.helpicon_weather_1, icon(activity, R.id.weather_image));

        activity.findViewById(R.id.relativelayout_weather).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose the weather", shadowOf(dialog).getTitle());
        ListView list = dialog.getListView();
        assertEquals(4, list.getCount());
        assertEquals("Random", list.getItemAtPosition(3));
        // The dialog's checked item is the stored value, which is 0 for a key that was never
        // stored.
        assertEquals(0, list.getCheckedItemPosition());

        // Picking index 2 stores 2, updates the row to "Rain" with icon _3 and dismisses the
        // dialog.
        shadowOf(list).performItemClick(2);
        assertEquals(2, prefs.getInt("WEATHER", -1));
        assertEquals("Rain", text(activity, R.id.weather_desc));
        assertEquals(R.drawable.helpicon_weather_3, icon(activity, R.id.weather_image));
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.relativelayout_weather).performClick();
        // A newly opened dialog checks the item just stored.
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void eachRowRedrawsItselfAlone() {
        prefs.edit().putBoolean("ADVICE_DIALOG", false).commit();
        LWPSetPActivity activity = Robolectric.setupActivity(LWPSetPActivity.class);
        String[] lasts = { "Magic staff", "Mach 3", "Random", "Real time", "Many" };
        // Each pass picks the last entry of one more row; rows up to the current one must show
        // their last entry, and every later row must still show entry 0 both on screen and in the
        // preferences. For example, at row 2 weather becomes "Random" while time and clouds still
        // read 0.
        for (int row = 0; row < ROWS.length; row++) {
            activity.findViewById(ROWS[row]).performClick();
            ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
            assertEquals(LENGTHS[row], list.getCount());
            shadowOf(list).performItemClick(LENGTHS[row] - 1);
            for (int other = 0; other < ROWS.length; other++) {
                boolean changed = other <= row;
                assertEquals(changed ? lasts[other] : firstEntry(other), text(activity, DESCS[other]));
                assertEquals(changed, icon(activity, IMAGES[other]) == LAST_ICONS[other]);
                assertEquals(changed ? LENGTHS[other] - 1 : 0, prefs.getInt(KEYS[other], 0));
            }
        }
    }

    @Test
    public void theVibrateToggleIsStoredAndEnabledOnlyWhileAVehicleIsChosen() {
        prefs.edit().putBoolean("ADVICE_DIALOG", false).commit();
        LWPSetPActivity activity = Robolectric.setupActivity(LWPSetPActivity.class);
        ToggleButton toggle = activity.findViewById(R.id.VibrateButton);
        // With no VIBRATE stored the toggle starts checked, and with vehicle 0 it starts disabled.
        assertTrue(toggle.isChecked());
        assertFalse(toggle.isEnabled());

        // Vehicle index 4 is any choice other than 0, so the toggle becomes enabled.
        chooseVehicle(activity, 4);
        assertTrue(toggle.isEnabled());
        // One click unchecks the toggle, stores false and sets the text that belongs to the off
        // state.
        toggle.performClick();
        assertFalse(prefs.getBoolean("VIBRATE", true));
        assertEquals("Vibration: off", toggle.getText());
        chooseVehicle(activity, 0);
        assertFalse(toggle.isEnabled());

        // A new activity reads both the vehicle and the stored VIBRATE false, so its toggle is
        // enabled and unchecked.
        prefs.edit().putInt("VEHICLE", 2).commit();
        ToggleButton again = Robolectric.setupActivity(LWPSetPActivity.class).findViewById(R.id.VibrateButton);
        assertTrue(again.isEnabled());
        assertFalse(again.isChecked());
    }

    @Test
    public void theAdviceDialogOpensUntilItsBoxIsTickedAndTheMenuReopensIt() {
        // ADVICE_DIALOG is not stored here, so the advice dialog opens as the activity starts.
        LWPSetPActivity activity = Robolectric.setupActivity(LWPSetPActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("How to use", shadowOf(dialog).getTitle());
        ScrollView advice = dialog.findViewById(R.id.sv_advice);
        TextView first = (TextView) ((ViewGroup) advice.getChildAt(0)).getChildAt(0);
        assertEquals(app.getString(R.string.advice_dlg_desc1_1), first.getText().toString());
        CheckBox box = adviceBox(dialog);
        assertFalse(box.isChecked());

        box.setChecked(true);
        // OK stores the box's state, so a ticked box stores ADVICE_DIALOG as false; idling the
        // main looper lets the dismissal run before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(prefs.getBoolean("ADVICE_DIALOG", true));

        LWPSetPActivity next = Robolectric.setupActivity(LWPSetPActivity.class);
        // Since no new dialog was made, the latest dialog is still the closed one from the first
        // activity.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        Menu menu = new RoboMenu(next);
        next.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        assertEquals("How to use", menu.getItem(0).getTitle());
        // The menu's single item reopens the dialog, and its box now shows the stored false as
        // ticked.
        next.onOptionsItemSelected(menu.getItem(0));
        AlertDialog reopened = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, reopened);
        assertTrue(reopened.isShowing());
        assertTrue(adviceBox(reopened).isChecked());
    }

    @Test
    public void closingTheAdviceDialogWithoutOKLeavesItsSettingAsItWas() {
        Robolectric.setupActivity(LWPSetPActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        adviceBox(dialog).setChecked(true);
        // Cancelling skips the OK handler, so nothing is stored and the next activity shows the
        // dialog again.
        dialog.cancel();
        assertFalse(prefs.contains("ADVICE_DIALOG"));
        Robolectric.setupActivity(LWPSetPActivity.class);
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void settingActivityOpensTheSettingsScreenAndHandsBackAShortcutToItself() {
        // SettingActivity starts LWPSetPActivity and finishes with RESULT_OK and a shortcut back
        // to SettingActivity.
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        assertEquals(LWPSetPActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SettingActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals("Flight settings", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getResources().getResourceName(R.drawable.icon_setting), icon.resourceName);

        // The manifest must offer SettingActivity for ACTION_CREATE_SHORTCUT within this package.
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT).setPackage(app.getPackageName());
        assertEquals(SettingActivity.class.getName(),
                app.getPackageManager().resolveActivity(create, 0).activityInfo.name);
    }

    @Test
    public void theWallpapersOwnSettingsEntryNamesTheSettingsScreen() throws Exception {
        PackageManager pm = app.getPackageManager();
        Intent wallpaper = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName());
        // GET_META_DATA is needed for WallpaperInfo to read the wallpaper's XML; get(0) requires
        // at least one wallpaper service in the manifest.
        ResolveInfo service = pm.queryIntentServices(wallpaper, PackageManager.GET_META_DATA).get(0);
        WallpaperInfo info = new WallpaperInfo(app, service);
        assertEquals(LWPSetPActivity.class.getName(), info.getSettingsActivity());
        assertEquals(app.getString(R.string.description), info.loadDescription(pm).toString());

        Intent settings = new Intent().setClassName(info.getPackageName(), info.getSettingsActivity());
        assertEquals(LWPSetPActivity.class.getName(), pm.resolveActivity(settings, 0).activityInfo.name);
        // The wallpaper picker starts the settings screen from outside the app, so the activity
        // must be exported.
        assertTrue(pm.resolveActivity(settings, 0).activityInfo.exported);
    }

    /**
     * Returns entry 0 of a row's list, which is what a row shows before anything is stored.
     */
    private String firstEntry(int row) {
        int[] lists = { R.array.vehicle_list_entries, R.array.speed_list_entries, R.array.weather_list_entries,
                R.array.time_list_entries, R.array.cloud_list_entries };
        return app.getResources().getStringArray(lists[row])[0];
    }

    /**
     * which is an index into the vehicle list; the pick goes through the same dialog that a tap
     * opens.
     */
    private static void chooseVehicle(LWPSetPActivity activity, int which) {
        activity.findViewById(R.id.relativelayout_vehicle).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(which);
    }

    /**
     * Reaches the checkbox by position: the first child of ll_advice_root, then that view's second
     * child, then its first child, so any change to the layout moves it.
     */
    private static CheckBox adviceBox(AlertDialog dialog) {
        ViewGroup root = dialog.findViewById(R.id.ll_advice_root);
        return (CheckBox) ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(1)).getChildAt(0);
    }

    private static String text(LWPSetPActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(LWPSetPActivity activity, int id) {
        // Returns the resource id the row's background drawable was created from, as recorded by
        // Robolectric; it is the background that is read, not the image source.
        return shadowOf(((ImageView) activity.findViewById(id)).getBackground()).getCreatedFromResId();
    }
}
