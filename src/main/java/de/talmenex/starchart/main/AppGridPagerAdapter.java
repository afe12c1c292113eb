/*
 * Supplies the watch's page grid of one row and three columns: column 0 is the star chart, 1 the
 * rise times and 2 the parameters, and a new fragment is built for each cell the pager asks for.
 */
package de.talmenex.starchart.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.wearable.view.FragmentGridPagerAdapter;

import de.talmenex.starchart.gui.ParametersFragment;
import de.talmenex.starchart.gui.RiseTimesFragment;
import de.talmenex.starchart.gui.StarChartFragment;

public class AppGridPagerAdapter extends FragmentGridPagerAdapter {

    public AppGridPagerAdapter(Context ctx, FragmentManager fm) {
        super(fm);
    }


    @Override
    public Fragment getFragment(int row, int col) {
        // A column outside 0..2 falls through the switch and returns null; the row is ignored
        // because there is only one.
        Fragment fragment = null;

        switch (col) {
            case 0: fragment = new StarChartFragment();  break;
            case 1: fragment = new RiseTimesFragment();  break;
            case 2: fragment = new ParametersFragment(); break;
        }

        return fragment;
    }


    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount(int i) {
        return 3;
    }
}
