/*
 * Stand-in for the wearable support library (see README, stubs/), which no registry serves: the
 * app names the fragment of each page, and the adapter puts it into the page's container through
 * the activity's FragmentManager.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class FragmentGridPagerAdapter {
    private final FragmentManager mFragmentManager;

    public FragmentGridPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getFragment(int row, int col);

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    /** Adds the page's fragment into the container, a view with an id in the activity's layout. */
    void instantiateItem(ViewGroup container, int row, int col) {
        mFragmentManager.beginTransaction().add(container.getId(), getFragment(row, col)).commit();
    }
}
