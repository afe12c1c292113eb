/*
 * Stand-in for the wearable support library (see README, stubs/), which no registry serves: shows
 * the adapter's pages one at a time at full size, from row 0, column 0; a horizontal swipe moves to
 * the next or previous column, and taps and long presses reach the page.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class GridViewPager extends FrameLayout {
    private final int mTouchSlop;
    private View[][] mPages;
    private int mRow, mCol;
    private float mDownX, mDownY;
    private boolean mSwiping;

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(FragmentGridPagerAdapter adapter) {
        removeAllViews();
        mPages = new View[adapter.getRowCount()][];
        for (int row = 0; row < mPages.length; row++) {
            mPages[row] = new View[adapter.getColumnCount(row)];
            for (int col = 0; col < mPages[row].length; col++) {
                FrameLayout page = new FrameLayout(getContext());
                page.setId(View.generateViewId());
                addView(page);
                adapter.instantiateItem(page, row, col);
                mPages[row][col] = page;
            }
        }
        showPage(0, 0);
    }

    private void showPage(int row, int col) {
        mRow = row;
        mCol = col;
        for (int r = 0; r < mPages.length; r++) {
            for (int c = 0; c < mPages[r].length; c++) {
                mPages[r][c].setVisibility(r == row && c == col ? VISIBLE : INVISIBLE);
            }
        }
    }

    /** Takes the gesture from the page once it is a horizontal drag past the touch slop. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return followSwipe(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        followSwipe(ev);
        return true;
    }

    private boolean followSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                mSwiping |= dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
                break;
            case MotionEvent.ACTION_UP:
                if (mSwiping) {
                    // a drag to the left shows the next column
                    int col = mCol + (ev.getX() < mDownX ? 1 : -1);
                    if (col >= 0 && col < mPages[mRow].length) {
                        showPage(mRow, col);
                    }
                }
                mSwiping = false;
                break;
        }
        return mSwiping;
    }
}
