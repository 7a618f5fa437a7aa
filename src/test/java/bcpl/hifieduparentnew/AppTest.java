/*
 * End-to-end Robolectric tests that launch ToolsHomeActivity, tap grid cells and check what each
 * screen shows. The data comes from a local SchoolService that answers from a records file.
 * serve() starts that service and points the app at it; @Before serves the shipped records and
 * @After stops the service. start() makes AsyncTask work run in line, so a screen's fetch finishes
 * inside open(). Tests seed the student database through DBController and seed preference files
 * whose key equals the file name.
 */
package bcpl.hifieduparentnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import bcpl.DBController;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import schoolservice.SchoolService;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Cell labels in grid order, checked cell by cell against the home grid.
     */
    static final String[] LABELS = { "Profile", "Homework", "Events & Circulars", "Fees", "Marks", "Update", "Yours" };

    /**
     * Static so that stopService can stop whichever server the last serve() call started.
     */
    private static HttpServer service;

    /** Starts the school service replacement on a free port with the given records, and points the app at it. */
    void serve(Path records) throws IOException {
        // Stops any running server first, so a test that calls serve() again replaces the @Before
        // server instead of leaving it bound.
        stopService();
        // Port 0 asks the system for a free port, and the actual port is read back for the
        // endpoint URL.
        service = SchoolService.start(0, records);
        System.setProperty("soap.endpoint", "http://127.0.0.1:" + service.getAddress().getPort());
    }

    @After
    public void stopService() {
        // The null check lets stopService run twice, once inside a test and again as @After,
        // without failing.
        if (service != null) {
            service.stop(0);
            service = null;
        }
    }

    /** Starts the app at its launcher activity; its screens' service calls run in line. */
    static ToolsHomeActivity start() {
        // Runnable::run runs each AsyncTask on the calling thread, so the screen's fetch and table
        // fill end before the activity is returned.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.buildActivity(ToolsHomeActivity.class).setup().get();
    }

    /** Taps a cell of the home grid and returns the screen it shows. */
    static Fragment open(ToolsHomeActivity home, int cell) {
        GridView grid = (GridView) home.findViewById(R.id.home_grid);
        // Position and id are both the cell index; the home listener reads only the position.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        // Idling the main looper runs the fragment commit, which happens after the tap returns, so
        // the lookup below finds the new screen.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    @Before
    public void serveShippedRecords() throws IOException {
        serve(Paths.get("stubs/service/schoolservice/school-records.txt"));
    }

    @Test
    public void gridShowsEveryScreenAndEachCellOpensIt() {
        Class<?>[] screens = { welcome_Activity.class, Gallery_Activity.class, Event_Activity.class,
                Fees_Activity.class, MarksView_Activity.class, update_Activity.class, yours.class };
        // A new activity for each cell, because a tap hides the grid for good.
        for (int cell = 0; cell < screens.length; cell++) {
            ToolsHomeActivity home = start();
            GridView grid = (GridView) home.findViewById(R.id.home_grid);
            assertEquals(LABELS.length, grid.getChildCount());
            TextView label = (TextView) grid.getChildAt(cell).findViewById(R.id.home_tv_id);
            assertEquals(LABELS[cell], label.getText().toString());

            Fragment screen = open(home, cell);
            assertEquals(screens[cell], screen.getClass());
            assertTrue(screen.getView().isShown());
            assertEquals(View.GONE, grid.getVisibility());
        }
    }

    @Test
    public void yoursShowsItsLayout() {
        View view = open(start(), 6).getView();
        // The Yours screen's root view holds a TextView as its first child.
        assertEquals("Yours", ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString());
    }

    @Test
    public void backOnAScreenOpensTheHomeScreen() {
        ToolsHomeActivity home = start();
        open(home, 3);
        // Back is sent as a down/up pair. The expected result is a new ToolsHomeActivity being
        // started, not the screen being popped.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ToolsHomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void updatesOpensTheStoreListingAndFinishes() {
        Updates updates = Robolectric.buildActivity(Updates.class).setup().get();
        Intent store = shadowOf(updates).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The listing id is the app's package name.
        assertEquals("market://details?id=bcpl.hifieduparentnew", store.getDataString());
        assertTrue(updates.isFinishing());
    }

    /**
     * Makes a records file in a new temporary folder beside a copy of the shipped photo named
     * photo.png, so a record can name the photo by file name. It returns the path of the records
     * file.
     */
    private static Path records(String... lines) throws IOException {
        Path dir = Files.createTempDirectory("school");
        Files.copy(Paths.get("stubs/service/schoolservice/photo-1001.png"), dir.resolve("photo.png"));
        return Files.write(dir.resolve("records.txt"), Arrays.asList(lines));
    }

    /**
     * The roll number is "roll " plus the id and the present address is "pres"; the profile test
     * reads both back.
     */
    private static void student(String sid, String name) {
        new DBController(RuntimeEnvironment.getApplication()).inserthifiprofile(sid, name, "roll " + sid, "adm",
                "class", "sec", "batch", "rel", "religion", "gender", "nat", "mt", "sm", "fm", "se", "fe", "perm", "pres");
    }

    /**
     * The file name is also the key. commit() writes before returning, so the screen opened next
     * sees the value.
     */
    private static void preference(String file, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit()
                .putString(file, value).commit();
    }

    private static String preference(String file) {
        // Returns "" when the key was never written.
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(file, "");
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The table's rows, each its cells' texts joined by '|'. */
    private static List<String> table(View screen) {
        TableLayout table = (TableLayout) screen.findViewById(R.id.tablelayout);
        List<String> rows = new ArrayList<String>();
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            StringBuilder cells = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                cells.append(c == 0 ? "" : "|").append(((TextView) row.getChildAt(c)).getText());
            }
            rows.add(cells.toString());
        }
        return rows;
    }

    @Test
    public void profileShowsTheStoredStudentAndThePhotoFromTheService() throws IOException {
        // Each record reads method|school code|student id|reply fields; this one gives student
        // 1001 of SC01 the photo.
        serve(records("GetPimage|SC01|1001|photo.png"));
        student("1001", "Asha");
        student("1002", "Ravi");
        // STUDNETID is left unset. The profile screen then shows the first stored student and
        // writes its id to STUDNETID, as checked below.
        preference("SCHOOLCODE", "SC01");

        View first = open(start(), 0).getView();
        assertEquals("Asha", text(first, R.id.name_tv));
        assertEquals("roll 1001", text(first, R.id.txtrollno));
        assertEquals("pres", text(first, R.id.txtpraddress));
        assertEquals("1001", preference("STUDNETID"));
        // Both image views hold the 64-pixel-wide decoded photo from the service.
        for (int id : new int[] { R.id.circleView, R.id.grid_home_image }) {
            BitmapDrawable photo = (BitmapDrawable) ((ImageView) first.findViewById(id)).getDrawable();
            assertEquals(64, photo.getBitmap().getWidth());
        }

        // With the id set to 1002, the second student shows. The service has no photo for that id,
        // so the circle view shows emp_icon.
        preference("STUDNETID", "1002");
        View second = open(start(), 0).getView();
        assertEquals("Ravi", text(second, R.id.name_tv));
        assertEquals(R.drawable.emp_icon,
                shadowOf(((ImageView) second.findViewById(R.id.circleView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void switchListsTheStudentsAndOkShowsTheChosenOne() throws IOException {
        // The service holds no records, so only the stored profiles matter here.
        serve(records());
        student("1001", "Asha");
        ToolsHomeActivity home = start();
        Switch oneStudent = (Switch) open(home, 0).getView().findViewById(R.id.swithover);
        // With one stored student the switch is hidden.
        assertEquals(View.GONE, oneStudent.getVisibility());

        student("1002", "Ravi");
        home = start();
        View profile = open(home, 0).getView();
        Switch swithover = (Switch) profile.findViewById(R.id.swithover);
        assertEquals(View.VISIBLE, swithover.getVisibility());
        swithover.setChecked(true);
        // The dialog's custom area holds a layout whose first child is the spinner of student
        // names.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup list = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        Spinner names = (Spinner) list.getChildAt(0);
        assertEquals(2, names.getCount());
        names.setSelection(1);
        // The negative button applies the choice. It shows the second student, stores the id,
        // starts a new ToolsHomeActivity and unchecks the switch.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ravi", text(profile, R.id.name_tv));
        assertEquals("1002", preference("STUDNETID"));
        assertEquals(ToolsHomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(swithover.isChecked());

        // The positive button only closes the dialog: the switch unchecks and the stored id stays
        // the same.
        swithover.setChecked(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(swithover.isChecked());
        assertEquals("1002", preference("STUDNETID"));
    }

    @Test
    public void homeworkShowsTheStudentsRowsNewestFirst() throws IOException {
        // The service has two dated rows for 1001, a row whose date is "N", and a row for 1002.
        // The table keeps the two dated 1001 rows, the later date first.
        serve(records("GetHomeWork|SC01|1001|2026-12-14|Maths|Sums 1 to 10",
                "GetHomeWork|SC01|1001|N|none|none",
                "GetHomeWork|SC01|1001|2026-12-15|English|A letter",
                "GetHomeWork|SC01|1002|2026-12-15|Science|Water cycle"));
        preference("STUDNETID", "1001");
        preference("SCHOOLCODE", "SC01");
        // This cached row is missing from the expected table, so a successful fetch replaces the
        // student's cached homework.
        new DBController(RuntimeEnvironment.getApplication()).inserthifihw("1001", "2026-01-01", "Old", "Stale");
        assertEquals(Arrays.asList("Date|Subject|Homework", "2026-12-15|English|A letter", "2026-12-14|Maths|Sums 1 to 10"),
                table(open(start(), 1).getView()));
    }

    @Test
    public void eventsShowTheStudentsRows() throws IOException {
        serve(records("GetEvent|SC01|1001|Sports Day|Annual meet|2026-12-20|2026-12-21",
                "GetEvent|SC01|1001|N|none|none|none"));
        preference("STUDNETID", "1001");
        preference("SCHOOLCODE", "SC01");
        assertEquals(Arrays.asList("Title|Event Desc.|From Date|To Date", "Sports Day|Annual meet|2026-12-20|2026-12-21"),
                table(open(start(), 2).getView()));
    }

    @Test
    public void feesShowTheStudentsRows() throws IOException {
        serve(records("GetFees|SC01|1001|Tuition|12000|8000|2026-12-31|2026-11-15",
                "GetFees|SC02|1001|Other school|1|1|1|1"));
        preference("STUDNETID", "1001");
        preference("SCHOOLCODE", "SC01");
        assertEquals(Arrays.asList("Fees|Total Amount|Paid Amount|Last Date|Paid Date",
                "Tuition|12000|8000|2026-12-31|2026-11-15"), table(open(start(), 3).getView()));
    }

    @Test
    public void offlineAScreenShowsTheCachedRows() throws IOException {
        serve(records("GetHomeWork|SC01|1001|2026-12-15|English|A letter"));
        preference("STUDNETID", "1001");
        new DBController(RuntimeEnvironment.getApplication()).inserthifihw("1001", "2026-01-01", "Old", "Cached");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the screen calls no service and shows only the cached row, even
        // though the service has a newer one.
        assertEquals(Arrays.asList("Date|Subject|Homework", "2026-01-01|Old|Cached"), table(open(start(), 1).getView()));
    }

    @Test
    public void marksFillTheTableAndPieChartForTheChosenExam() throws IOException {
        // Three Mid Term rows and one Unit Test row give the spinner two exams. The last field,
        // the total, appears as the fourth table column, before the status.
        serve(records("GetMarks|SC01|1001|Mid Term|MT1|Mathematics|MAT|18|62|P|80",
                "GetMarks|SC01|1001|Mid Term|MT1|Science|SCI|8|20|F|28",
                "GetMarks|SC01|1001|Mid Term|MT1|English|ENG|15|55|P|70",
                "GetMarks|SC01|1001|Unit Test|UT1|Mathematics|MAT|9|30|P|39"));
        preference("STUDNETID", "1001");
        preference("SCHOOLCODE", "SC01");
        View marks = open(start(), 4).getView();
        Spinner exams = (Spinner) marks.findViewById(R.id.spn);
        assertEquals(2, exams.getCount());
        exams.setSelection(0);
        // Idling for a second lets work posted after the selection run before the table is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList("S.Code|I.Mark|E.Mark|T.Mark|Status", "MAT|18|62|80|P", "SCI|8|20|28|F", "ENG|15|55|70|P"),
                table(marks));
        // Child 2 is the Science row, since child 0 is the header. Its F status is drawn red.
        TableRow science = (TableRow) ((TableLayout) marks.findViewById(R.id.tablelayout)).getChildAt(2);
        assertEquals(Color.RED, ((TextView) science.getChildAt(4)).getCurrentTextColor());
        PieDataSet counts = ((PieChart) marks.findViewById(R.id.piechart)).getData().dataSet;
        // The pie holds two entries: 2 for the two passes and 1 for the single fail.
        assertEquals(2f, counts.entries.get(0).value, 0f);
        assertEquals(1f, counts.entries.get(1).value, 0f);
    }

    @Test
    public void aNewerVersionOffersTheUpdate() throws IOException {
        // With only the current version listed, no dialog may still be showing once the check
        // ends.
        serve(records("UpdateNewVersion|KoneCar|1.0"));
        open(start(), 5);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }

        // A second, higher version makes the screen offer the update. Its positive button finishes
        // home and opens Updates.
        serve(records("UpdateNewVersion|KoneCar|1.0", "UpdateNewVersion|KoneCar|1.1"));
        ToolsHomeActivity home = start();
        open(home, 5);
        android.app.AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("UPDATE", shadowOf(update).getTitle().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertEquals(Updates.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screensOpenWhereWorldReadablePreferencesAreRefused() {
        // Android refuses world-readable preference modes with a SecurityException for apps
        // targeting N or later. The loop checks that screens 1 to 4 still open and show.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        for (int cell = 1; cell <= 4; cell++) {
            assertTrue(open(start(), cell).getView().isShown());
        }
    }

    @Test
    public void aFailedFetchKeepsTheCachedRows() {
        // With no server every fetch fails. Each table must still hold its one cached row
        // afterwards.
        stopService();
        preference("STUDNETID", "1001");
        DBController cache = new DBController(RuntimeEnvironment.getApplication());
        cache.inserthifihw("1001", "2026-01-01", "Old", "Cached");
        cache.inserthifievent("1001", "Trip", "Zoo", "2026-01-02", "2026-01-03");
        cache.inserthififees("1001", "Bus", "100", "50", "2026-01-04", "2026-01-05");
        cache.inserthifimarks("1001", "Unit Test", "UT1", "Mathematics", "MAT", "9", "30", "39", "P");
        for (int cell = 1; cell <= 4; cell++) {
            open(start(), cell);
        }
        assertEquals(Arrays.asList(1, 1, 1, 1), Arrays.asList(cache.gethwcount("1001"), cache.geteventcount("1001"),
                cache.getfeescount("1001"), cache.getmarkscount("1001")));
    }

    @Test
    public void aScreenComesBackAfterTheProcessIsKilled() throws IOException {
        serve(records("GetFees|SC01|1001|Tuition|12000|8000|2026-12-31|2026-11-15"));
        preference("STUDNETID", "1001");
        preference("SCHOOLCODE", "SC01");
        // Set here because start() is not used in this test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (int cell = 1; cell <= 4; cell++) {
            ActivityController<ToolsHomeActivity> killed = Robolectric.buildActivity(ToolsHomeActivity.class).setup();
            open(killed.get(), cell);
            Bundle saved = new Bundle();
            // Saving state and building a new activity from the bundle mimics the process being
            // killed. The restored screen must show, the grid must stay hidden, and the fees
            // screen must keep the fetched row.
            killed.saveInstanceState(saved);
            ToolsHomeActivity home = Robolectric.buildActivity(ToolsHomeActivity.class).setup(saved).get();
            Fragment screen = home.getSupportFragmentManager().findFragmentById(R.id.home_container);
            assertTrue(screen.getView().isShown());
            assertEquals(View.GONE, home.findViewById(R.id.home_grid).getVisibility());
            if (cell == 3) {
                assertEquals("Tuition|12000|8000|2026-12-31|2026-11-15", table(screen.getView()).get(1));
            }
        }
    }

    @Test
    public void leavingTheVersionCheckClosesItsProgressDialog() {
        List<Runnable> checks = new ArrayList<Runnable>();
        // Queued tasks are not run, so the version check's progress dialog stays up until the
        // activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(checks::add);
        ActivityController<ToolsHomeActivity> home = Robolectric.buildActivity(ToolsHomeActivity.class).setup();
        open(home.get(), 5);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        home.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // The queued check runs only after destruction. The test passes if its completion on the
        // main thread throws nothing.
        checks.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
