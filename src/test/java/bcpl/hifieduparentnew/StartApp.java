package bcpl.hifieduparentnew;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not one of the tests): Robolectric plays the phone. It builds and
 * shows the launcher activity, ToolsHomeActivity, and prints the labels of the cells it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ToolsHomeActivity home = Robolectric.buildActivity(ToolsHomeActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.home_grid);
        for (int cell = 0; cell < grid.getChildCount(); cell++) {
            System.out.println(((TextView) grid.getChildAt(cell).findViewById(R.id.home_tv_id)).getText());
        }
    }
}
