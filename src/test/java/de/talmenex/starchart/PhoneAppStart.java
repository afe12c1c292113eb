/*
 * Starts the phone activity with native graphics, lets 3 s of looper time pass, prints every
 * non-empty text and web view URL in the window, writes the window's pixels to target/phone.png
 * and then destroys the activity.
 */
package de.talmenex.starchart;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Starts the phone app under Robolectric: mvn -q test -Dtest=PhoneAppStart */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneAppStart {
    @Test
    public void start() throws Exception {
        ActivityController<StarChartActivity> app = Robolectric.buildActivity(StarChartActivity.class).setup();
        Host.run(3000);

        View window = app.get().getWindow().getDecorView();
        Host.printTexts(window);
        Host.writePng(window, "phone.png");

        app.pause().stop().destroy();
    }
}
