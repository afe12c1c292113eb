/*
 * Starts the watch activity with native graphics, lets 3 s of looper time pass, then for each
 * child of the pager prints its texts and writes its pixels to target/watch-page<n>.png, with n
 * counting from 0, and destroys the activity at the end.
 */
package de.talmenex.starchart;

import android.view.View;
import android.view.ViewGroup;

import de.talmenex.starchart.main.StarChartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Starts the watch app under Robolectric: mvn -q test -Dtest=WatchAppStart */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchAppStart {
    @Test
    public void start() throws Exception {
        ActivityController<StarChartActivity> app = Robolectric.buildActivity(StarChartActivity.class).setup();
        Host.run(3000);

        ViewGroup pager = app.get().findViewById(R.id.pager);
        // Only the children the pager has at this moment are rendered, each one to its own file.
        for (int page = 0; page < pager.getChildCount(); page++) {
            View v = pager.getChildAt(page);
            Host.printTexts(v);
            Host.writePng(v, "watch-page" + page + ".png");
        }

        app.pause().stop().destroy();
    }
}
