/*
 * Stand-in for the wearable support library (see README, stubs/), which no registry serves: once
 * attached to its window, it inflates its round layout on a round screen and its rectangular one
 * otherwise, tells its listener and hands the window's insets to the inflated views.
 */
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.wearable.R;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private final int mRectLayout;
    private final int mRoundLayout;
    private OnLayoutInflatedListener mListener;
    private boolean mInflated;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WatchViewStub);
        mRectLayout = a.getResourceId(R.styleable.WatchViewStub_rectLayout, 0);
        mRoundLayout = a.getResourceId(R.styleable.WatchViewStub_roundLayout, 0);
        a.recycle();
    }

    /** A listener set after the inflation is told at once. */
    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        mListener = listener;
        if (mInflated) {
            listener.onLayoutInflated(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mInflated) {
            boolean round = getResources().getConfiguration().isScreenRound();
            LayoutInflater.from(getContext()).inflate(round ? mRoundLayout : mRectLayout, this);
            mInflated = true;
            if (mListener != null) {
                mListener.onLayoutInflated(this);
            }
            // the inflated views learn the screen's shape from the window's insets
            dispatchApplyWindowInsets(getRootWindowInsets());
        }
    }
}
