/*
 * Shows a fixed screen: it inflates the activity_your layout and returns it as the fragment's view
 * without binding any data or attaching listeners.
 */
package bcpl.hifieduparentnew;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

public class yours extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View myFragmentView = inflater.inflate(R.layout.activity_your, container, false);
        return myFragmentView;
    }
    TableLayout tableLayout;
    private Context context;
}
