/*
 * Tests AEDivContainer's popup divs in the main activity's drawer: one shared blur under stacked
 * divs, centring, closing by button, outside tap, drag or the static hide methods once the main
 * looper runs, an unknown-id error, and re-measuring between margins.
 */
package com.eldarix.ae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.eldarix.ae.Views.AEDivContainer;
import com.eldarix.ae.fragments.FragmentArticleView;
import com.eldarix.ae.models.DivLayout;
import com.eldarix.ae.models.MainMenuItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DivTest {

    /**
     * Set per test by openA11 and destroyed after it; it is null when a test has already destroyed
     * it.
     */
    private ActivityController<ActivityMain> main;
    private ViewGroup drawer;

    private void openA11() throws Exception {
        TestServer.newUser();
        main = MainScreenTest.start("ae://open?action_id=a11");
        drawer = main.get().findViewById(R.id.drawer_layout);
    }

    private void click(String id) {
        TestServer.find(drawer, id).performClick();
        idle();
    }

    private static void idle() {
        // Runs the main looper's tasks, delayed ones included, for one second of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The drawer's children: "B" a blur layer, "D" a div, "-" anything else. */
    private String layers() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View v = drawer.getChildAt(i);
            s.append(v instanceof AEDivContainer ? "D" : "ae_blur_view".equals(v.getTag()) ? "B" : "-");
        }
        return s.toString();
    }

    private void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The coordinates are relative to v, since the event goes straight to it.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @After
    public void clean() {
        // Tears the activity down so the next test starts with a new one.
        if (main != null) main.pause().stop().destroy();
    }

    @Test
    public void showDivCentresItOverOneSharedBlurAndHideDivRemovesIt() throws Exception {
        openA11();
        click("btn_popup");
        assertEquals("-BD", layers());
        View div = drawer.getChildAt(2), content = TestServer.find(div, "popup_body");
        // The content is centred: left = (div width - content width) / 2, so a 1000-wide div with
        // 600-wide content gives 200.
        assertEquals((div.getMeasuredWidth() - content.getWidth()) / 2, content.getLeft());
        assertEquals((div.getMeasuredHeight() - content.getHeight()) / 2, content.getTop());
        click("btn_popup");
        // A second popup adds a div but no second blur.
        assertEquals("-BDD", layers());
        TestServer.find(drawer, "btn_close").performClick();
        assertEquals("-BDD", layers());
        idle();
        // Closing waits for the looper; afterwards the blur is gone too and only the first child
        // is left.
        assertEquals("-", layers());
    }

    @Test
    public void tapOutsideAndDragDownCloseTheDiv() throws Exception {
        openA11();
        click("btn_popup");
        View div = drawer.getChildAt(2);
        // A tap at (5,5), outside the content, closes the div.
        touch(div, MotionEvent.ACTION_DOWN, 5, 5);
        touch(div, MotionEvent.ACTION_UP, 5, 5);
        idle();
        assertEquals("-", layers());
        click("btn_popup");
        div = drawer.getChildAt(2);
        View content = TestServer.find(div, "popup_body");
        float x = content.getLeft() + 10, y = content.getTop() + 10;
        // A 250 px downward drag that starts inside the content also closes it.
        touch(div, MotionEvent.ACTION_DOWN, x, y);
        touch(div, MotionEvent.ACTION_MOVE, x, y + 250);
        touch(div, MotionEvent.ACTION_UP, x, y + 250);
        idle();
        assertEquals("-", layers());
    }

    @Test
    public void hideTopMostDivAndHideDivsAndUnknownDivError() throws Exception {
        openA11();
        click("btn_popup");
        click("btn_popup");
        // With two divs open, hideTopMostDiv removes one; hideDivs then removes the rest and
        // returns false once none is open.
        assertTrue(AEDivContainer.hideTopMostDiv());
        idle();
        assertEquals(1, layers().replaceAll("[^D]", "").length());
        assertTrue(AEDivContainer.hideDivs());
        idle();
        assertFalse(layers().contains("D"));
        assertFalse(AEDivContainer.hideDivs());
        MainMenuItem item = new MainMenuItem();
        item.div_id = "nope";
        AEDivContainer.hideDiv(item);
        idle();
        // An unknown div id shows this alert message.
        assertEquals("Div with id 'nope' not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        main.pause().stop().destroy();
        main = null;
        assertFalse(AEDivContainer.hideDivs());
    }

    @Test
    public void divBetweenLeftAndRightIsMeasuredAtTheContainersNewWidth() throws Exception {
        openA11();
        FragmentArticleView fragment = (FragmentArticleView) main.get().getSupportFragmentManager().findFragmentById(R.id.viewPagerContainer);
        View content = new View(main.get()) { // the narrower, the taller
            @Override
            protected void onMeasure(int width, int height) {
                // The content's height is 4000 divided by its width, so a stale width would give
                // the wrong height.
                setMeasuredDimension(MeasureSpec.getSize(width), resolveSize(4000 / MeasureSpec.getSize(width), height));
            }
        };
        fragment.getAction().getActionConfig().getLayoutConfig().divs.get("note").setViewInUi(content);
        MainMenuItem item = new MainMenuItem();
        item.div_id = "note";
        item.layout = new DivLayout();
        item.layout.left = item.layout.right = item.layout.top = "10";
        AEDivContainer.showDiv(item, null, fragment);
        View div = drawer.getChildAt(1);
        int height = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
        div.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), height);
        div.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), height);
        // At 40 wide, minus the 10-pixel left and right margins, the content gets 20, so its
        // height is 4000/20 = 200; content still at its 980-wide measure would show 4.
        assertEquals(4000 / 20, content.getMeasuredHeight());
    }
}
