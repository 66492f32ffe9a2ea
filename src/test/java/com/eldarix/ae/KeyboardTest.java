/*
 * Checks that ActivityMain pads its pager container by the height the keyboard takes once the
 * visible window shrinks enough, and drops the padding when the window regains its full height.
 * Each step shrinks the reported display, relayouts and reads the padding.
 */
package com.eldarix.ae;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    /** Robolectric reports the display's size as the window's visible frame; a layout pass follows. */
    private static void visibleHeight(View decor, int height) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height);
        decor.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Built by the test and torn down after it.
     */
    private ActivityController<ActivityMain> main;

    @After
    public void clean() {
        // Ends the activity after each test, in lifecycle order.
        main.pause().stop().destroy();
    }

    @Test
    public void shownKeyboardPadsContainerAndHiddenOneResetsIt() {
        main = MainScreenTest.start(null);
        View decor = main.get().getWindow().getDecorView();
        LinearLayout pager = main.get().findViewById(R.id.viewPagerContainer);
        // The full visible height, the baseline for each shrink.
        int height = decor.getHeight();
        visibleHeight(decor, height - 100); // too small a change for a keyboard
        assertEquals(0, pager.getPaddingBottom());
        // A 300 px drop counts as a keyboard, and the padding equals the drop.
        visibleHeight(decor, height - 300);
        assertEquals(300, pager.getPaddingBottom());
        // Back at full height, the padding returns to 0.
        visibleHeight(decor, height);
        assertEquals(0, pager.getPaddingBottom());
    }
}
