/*
 * Robolectric tests of DBController's local tables, each test working on a controller over the
 * test application. The first test checks that each of six table pairs (insert and delete) counts
 * and deletes rows by student id alone. The second test checks the profile queries: which row each
 * query puts first, and what an unknown id returns.
 */
package bcpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBControllerTest {

    private DBController db;

    @Before
    public void open() {
        // A new controller is opened before each test, on the application Robolectric creates for
        // that test.
        db = new DBController(RuntimeEnvironment.getApplication());
    }

    @Test
    public void eachTableCountsAndDeletesByItsSid() {
        // Id "7" is inserted twice and "8" once. Zero left for "7" shows that a delete removes
        // every matching row, and one left for "8" shows that it touches no other id.
        for (String sid : new String[] { "7", "7", "8" }) {
            db.inserthifihw(sid, "2026-12-01", "Maths", "Sums");
            db.inserthifievent(sid, "Sports", "Meet", "2026-12-20", "2026-12-21");
            db.inserthififees(sid, "Tuition", "100", "50", "2026-12-31", "2026-11-01");
            db.inserthifimarks(sid, "Mid", "M1", "Maths", "MAT", "10", "50", "60", "P");
            db.inserthifiatt(sid, "2026-12-01", "P");
            db.inserthifistt(sid, "Mon", "1", "2", "3", "4", "5", "6", "7", "8");
        }
        db.delhwmaster("7");
        db.deleventmaster("7");
        db.delfeesmaster("7");
        db.delmarksmaster("7");
        db.delattmaster("7");
        db.delsttmaster("7");
        // Counts are gathered in table order (homework, events, fees, marks, attendance,
        // timetable).
        int[] left = { db.gethwcount("7"), db.geteventcount("7"), db.getfeescount("7"),
                db.getmarkscount("7"), db.getattcount("7"), db.getsttcount("7") };
        int[] kept = { db.gethwcount("8"), db.geteventcount("8"), db.getfeescount("8"),
                db.getmarkscount("8"), db.getattcount("8"), db.getsttcount("8") };
        // The arrays are compared as strings, so a failure message shows all six counts at once.
        assertEquals("[0, 0, 0, 0, 0, 0]", java.util.Arrays.toString(left));
        assertEquals("[1, 1, 1, 1, 1, 1]", java.util.Arrays.toString(kept));
    }

    @Test
    public void profileLookUps() {
        // "20" is stored before "10", so the queries below can tell storage order from id order.
        profile("20", "Zara");
        profile("10", "Ravi");
        assertEquals(2, db.getprofilecount());

        // The cursors are read without moveToFirst, so the calls are expected to return them
        // already on their first row. Column 17 is the last of the eighteen values the profile
        // helper passes, the present address.
        Cursor first = db.seletemainprofile();
        assertEquals("20", first.getString(0));
        assertEquals("Zara", first.getString(1));
        assertEquals("present 20", first.getString(17));

        assertEquals("Ravi", db.seletemainprofilebysid("10").getString(1));
        assertEquals("10", db.seletemainprofileselected("Ravi").getString(0));
        // An unknown id gives an empty cursor, not null.
        assertFalse(db.seletemainprofilebysid("99").moveToFirst());

        // This query lists every profile, and its first row is the "10" student, unlike
        // seletemainprofile, whose first row is "20".
        Cursor all = db.seletemainprofilepu();
        assertEquals(2, all.getCount());
        assertEquals("Ravi", all.getString(1));
    }

    /**
     * Both addresses carry the id, so reading either column shows which row was returned.
     */
    private void profile(String sid, String name) {
        db.inserthifiprofile(sid, name, "r", "a", "c", "s", "b", "rel", "relig", "g", "n", "m",
                "sm", "fm", "se", "fe", "permanent " + sid, "present " + sid);
    }
}
