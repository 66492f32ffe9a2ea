package com.eldarix.ae;

import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.eldarix.ae.helpers.Logger;

/**
 * <h1>Monitor the keyboard and resize views when it pops up/hides</h1>
 */
public class ActivityWithKeyboardResize extends FragmentActivity
{
    /**
     * <h1>Detect changes to the window visibility size</h1>
     */
    ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    /**
     * <h1>How small of a change in window visibility to identify a keyboard change</h1>
     * <p>
     * No matter the device, the smallest software keyboard should be larger than
     * that (in portrait mode), so this is the minimum size we consider keyboard visible.
     */
    final int MIN_KEYBOARD_HEIGHT_PX = 150;

    /**
     * Off by default, so onStart attaches nothing until startMonitoringForKeypadChange is called.
     */
    private boolean mResizeOnKeypadChange = false;
    

    public void startMonitoringForKeypadChange() {
        mResizeOnKeypadChange = true;
        attachGlobalLayoutListener();
    }
    public void stopMonitoringForKeypadChange() {
        mResizeOnKeypadChange = false;
        detachListener();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStop leaves the listener attached, so the null check in attachGlobalLayoutListener
        // keeps this call from adding a second one.
        attachGlobalLayoutListener();
    }

    /**
     * <h1>Start listening for keyboard transitions</h1>
     */
    private void attachGlobalLayoutListener() {
        if (!mResizeOnKeypadChange) return;

        final View decorView = getWindow().getDecorView();
        // At most one listener, otherwise every layout pass would report the keyboard twice.
        if (mGlobalLayoutListener != null)
            return;

        Logger.i("aetrace.ui", "attachGlobalLayoutListener");
        
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect windowVisibleDisplayFrame = new Rect();
            // Stays 0 until the first layout pass, which only records the height.
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {
                Logger.i("aetrace.ui", "onGlobalLayout");

                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                if (lastVisibleDecorViewHeight != 0) {
                    // Only a jump of more than 150 px between two passes counts. For example, 1800
                    // to 1000 means shown, while 1800 to 1700 is ignored. Keyboard height is the
                    // decor height minus the visible bottom, e.g. 1920 - 1100 = 820.
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX) {
                        final int currentKeyboardHeight = decorView.getHeight() - windowVisibleDisplayFrame.bottom;
                        onKeyboardShown(currentKeyboardHeight);
                    } else if (lastVisibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX < visibleDecorViewHeight) {
                        onKeyboardHidden();
                    }
                }

                // Stored on every pass, so a shrink made of several small steps never counts as a
                // keyboard change.
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        };

        // Ask for a call to mGlobalLayoutListener.onGlobalLayout() when the layout changes
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    /**
     * <h1>Stop listening for keyboard transitions</h1>
     */
    private void detachListener() {
        View decorView = getWindow().getDecorView();
        if (null != mGlobalLayoutListener) {
            Logger.i("aetrace.ui", "detachListener");
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            // Cleared so that a later attach builds a fresh listener.
            mGlobalLayoutListener  = null;
        }        
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
     
    /**
     * <h1>The keyboard has been opened, shrink the activity window so the right element is
     * visible</h1>
     * (Having the keyboard cover dialogs containing input elements is bad)
     * @param keyboardHeight pixel size of the keyboard
     */
    private void onKeyboardShown(int keyboardHeight) {
        Logger.i("aetrace.ui", "onKeyboardShown:"+keyboardHeight);
        LinearLayout viewPagerContainer = getWindow().findViewById(R.id.viewPagerContainer);
        // Bottom padding equal to the keyboard keeps the container's content above it, and the
        // other sides are kept. Nothing happens if the layout has no viewPagerContainer.
        if (null != viewPagerContainer) viewPagerContainer.setPadding(viewPagerContainer.getPaddingLeft(),
                viewPagerContainer.getPaddingTop(), viewPagerContainer.getPaddingRight(), keyboardHeight);
    }

    /**
     * <h1>Restore the window to its original state</h1>
     */
    private void onKeyboardHidden() {
        Logger.i("aetrace.ui", "onKeyboardHidden");
        LinearLayout viewPagerContainer = getWindow().findViewById(R.id.viewPagerContainer);
        if (null != viewPagerContainer) {
        	viewPagerContainer.setPadding(viewPagerContainer.getPaddingLeft(), viewPagerContainer.getPaddingTop(), viewPagerContainer.getPaddingRight(), 0);
        	viewPagerContainer.requestLayout();
        }
    }
}
