/*
 * Shows a grid of seven labelled icons and, when a cell is tapped, hides the grid and puts the
 * screen for that position into the home container. The labels come from the home_items string
 * array and the icons from a local array, and both go to HomeAdapter. screen() turns the tapped
 * position into a fragment. When the activity is recreated and the fragment manager has already
 * restored a screen, the grid starts hidden.
 */
package bcpl.hifieduparentnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class ToolsHomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_home);
        final GridView grid = (GridView) findViewById(R.id.home_grid);
        // Kept in the same order as the cases in screen(). The tapped position picks the fragment,
        // so moving an icon alone would make a cell open another screen.
        int[] icons = { R.drawable.ic_profile, R.drawable.ic_homework, R.drawable.ic_events,
                R.drawable.ic_fees, R.drawable.ic_marks, R.drawable.ic_update, R.drawable.ic_yours };
        grid.setAdapter(new HomeAdapter(this, getResources().getStringArray(R.array.home_items), icons));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nothing in this class shows the grid again, so from here on the container's
                // fragment is what the user sees.
                grid.setVisibility(View.GONE);
                // Replace drops any screen already in the container. commit() runs later on the
                // main thread, not before this call returns.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.home_container, screen(position)).commit();
            }
        });
        // super.onCreate has already restored any saved fragment, so this check must follow it.
        // Without the check, a restored screen would appear with the grid still visible.
        if (getSupportFragmentManager().findFragmentById(R.id.home_container) != null) {
            grid.setVisibility(View.GONE);
        }
    }

    /**
     * Positions 0 to 5 each name their screen. Any other position, 6 included, gets the Yours
     * screen.
     */
    private Fragment screen(int position) {
        switch (position) {
            case 0:
                return new welcome_Activity();
            case 1:
                return new Gallery_Activity(this);
            case 2:
                return new Event_Activity(this);
            case 3:
                return new Fees_Activity(this);
            case 4:
                return new MarksView_Activity(this);
            case 5:
                return new update_Activity();
            default:
                return new yours();
        }
    }
}
