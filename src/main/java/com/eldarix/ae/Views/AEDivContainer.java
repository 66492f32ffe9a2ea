/*
 * Shows and hides full-window overlay panels ("divs") on top of the activity's drawer_layout, each
 * wrapped in an AEDivContainer that positions, animates and dismisses its content view. showDiv
 * builds a container from a MainMenuItem and the fragment's div definitions, and can add one
 * shared blur layer tagged ae_blur_view beneath it; hideDivsWithId and the touch handlers take
 * containers away through removeViewWithAnimation and removeFromParent. Two static flags
 * coordinate all containers: hasAnimation makes a new showDiv wait while an exit animation runs,
 * and removeBlurView decides whether the blur layer leaves with the exiting div. On each measure
 * pass, calculateLayoutParams turns the DivLayout rules (left/right/center, top/bottom/middle, or
 * "tap" to follow the last touch) into the content view's size and position.
 */
package com.eldarix.ae.Views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.eldarix.ae.ActivityMain;
import com.eldarix.ae.R;
import com.eldarix.ae.fragments.FragmentArticleView;
import com.eldarix.ae.helpers.ErrorsHandler;
import com.eldarix.ae.helpers.GlobalHelper;
import com.eldarix.ae.helpers.Logger;
import com.eldarix.ae.models.AppData;
import com.eldarix.ae.models.ArticleTransition;
import com.eldarix.ae.models.ArticleViewItem;
import com.eldarix.ae.models.DivLayout;
import com.eldarix.ae.models.MainMenuItem;
import com.eldarix.ae.models.StyleItem;
import com.crashlytics.android.Crashlytics;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.HashMap;

public class AEDivContainer extends BlurView {
	
	/**
	 * The div's own view, placed inside contentContainer; its bounds decide whether a touch counts
	 * as inside the div, and swipe-to-close moves it.
	 */
	private View contentView;
	/**
	 * FrameLayout wrapper around contentView; the from_bottom enter and exit animations run on it
	 * rather than on the whole container.
	 */
	private ViewGroup contentContainer;
    private static final String TAG = "ae.div";
    private DivLayout divLayout;
    /**
     * Last tap position, read from the sender's tag; "tap" layout values use it, and it stays null
     * when the sender carries no Point.
     */
    private Point tapPoint;
	private String divId;
	private boolean hasTapToClose;
	private boolean hasSwipeToClose;
	/**
	 * Kept so the exit matches the entry: from_bottom slides contentContainer out, any other value
	 * fades the whole container.
	 */
	private ArticleTransition transition;
	private boolean isDragging = false;
	/**
	 * Press start time and position, recorded on ACTION_DOWN; drag detection and swipe offsets are
	 * measured against them.
	 */
	private long pressStartTime;
	private float pressedX;
	private float pressedY;
	/**
	 * A press becomes a drag once it lasts longer than 1000 ms or moves more than 10 pixels.
	 */
	private static final int MAX_CLICK_DURATION = 1000;
	private static final int MAX_CLICK_DISTANCE = 10;
	private static boolean hasAnimation = false; //set while a div exit animation is running
	/**
	 * Set by a DOWN outside contentView, so a later UP with no drag counts as a tap to close.
	 */
	private boolean closeOnTouchUp = false;
	private boolean hasBlur = false; //shown with a background blur
	/**
	 * Static and shared by all containers: whether the ae_blur_view layer fades and is removed
	 * with the closing div. showDiv clears it to keep the layer for the next blurred div.
	 */
	private static boolean removeBlurView = true;
	/**
	 * Resting position of contentView from the last layout pass; swipe-to-close drags relative to
	 * it and snaps back to it.
	 */
	private float contentX;
	private float contentY;
	private float lastHeight = 0;
	private float lastWidth = 0;
	/**
	 * The content view's params as first seen, restored before every measurement.
	 */
	private FrameLayout.LayoutParams originalLayoutParams = null;
	
	/**
	 * Used by showDiv; divId is what hideDivsWithId matches. Containers inflated from XML keep a
	 * null divId, so only a hide-all call (null id) reaches them.
	 */
	public AEDivContainer(Context context, String divId) {
		super(context);
		this.divId = divId;
	}

	public AEDivContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AEDivContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 
	 * @return  true if stuff was actually hidden
	 */
	public static boolean hideDivs() {
		return hideDivsWithId(null,false);
	}
	
	/**
	 * 
	 * @return         true if stuff was actually hidden
	 */
	public static boolean hideTopMostDiv() {
		return hideDivsWithId(null,true);
	}

	/**
	 * Hides div/divs with a certain id. If id is null, hides all divs. 
	 * Set hideOnlyTopMost to true if you only want to hide the top one
	 * 
	 * @param id
	 * @return  true if stuff was actually hidden
	 */
	
	public static boolean hideDivsWithId(String id, boolean hideOnlyTopMost) {
		boolean hideAll = id == null;
		boolean hidden = false;
		
		if (ActivityMain.getInstance() == null || ActivityMain.getInstance().getWindow() == null) {
			Crashlytics.log(Log.ERROR,"null activity","hideDivsWithId has null activity");
			return hidden;
		}

		ViewGroup vg = ActivityMain.getInstance().getWindow().findViewById(R.id.drawer_layout);
		int N = vg.getChildCount();
		
		// Walks children from last to first, so the top-most div is handled first. hideOnlyTopMost
		// only applies when id is null; with an id, every matching div is hidden.
		for(int ind = N-1; ind>=0; ind--) {
			View child = vg.getChildAt(ind);
            if (child instanceof AEDivContainer) {
                AEDivContainer divContainer = (AEDivContainer) child;
                if (hideAll) {
                    divContainer.removeViewWithAnimation();
                    hidden = true;

                    if (hideOnlyTopMost) {
                        return true;
                    }
                }
                else {
                    if (id.equals(divContainer.divId)) {
                        divContainer.removeViewWithAnimation();
                        hidden = true;
                    }
                }
            }
		}

		// The soft keyboard is closed only when at least one div was hidden.
		if (hidden) {
			ActivityMain.getInstance().hideSoftKeyboard();
		}
		
		return hidden;
	}

	/**
	 * Shows an error when no container with item.div_id was found; the hiding itself is done by
	 * hideDivsWithId.
	 */
	public static void hideDiv(MainMenuItem item) {
		boolean hidden = hideDivsWithId(item.div_id, false);
		
		if (!hidden) {
			ErrorsHandler.showError("Error","Div with id '" + item.div_id + "' not found",false);
		}
	}
    
    /**
     * Finds the shared blur layer by its tag anywhere under the decor view; returns null when
     * there is no activity or no such layer.
     */
    private static View getBlurView() {
        if (ActivityMain.getInstance() == null){
            return null;
        }
        
        View elem = ActivityMain.getInstance().getWindow().getDecorView();  
        elem = elem.findViewWithTag("ae_blur_view");
        return elem;
    }

    /**
     * Navigation bar height as the real display height minus the usable height, e.g. 2340 real and
     * 2214 usable give 126. Below API 17, which lacks getRealMetrics, it stays 0.
     */
    private static int getSoftButtonsBarHeight() {
	    int navigationBarHeight = 0;
	    
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    DisplayMetrics metrics = new DisplayMetrics();
		    AppData.getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    int usableHeight = metrics.heightPixels;
		    AppData.getCurrentActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		    int realHeight = metrics.heightPixels;
		    
		    if (realHeight > usableHeight) {
                navigationBarHeight = realHeight - usableHeight;
		    }
        }
	    
	    return navigationBarHeight;
    }
	
	public static void showDiv(final MainMenuItem item, final View sender, final FragmentArticleView fragment) {
		if (hasAnimation) {
			
			//keep the existing blur layer for the div that is about to be shown
			if (item.hasBackgroundBlur()) {
				// This holds because removeViewWithAnimation sets the flag to true first, and the
				// blur fade and removal only read it later from posted runnables.
				AEDivContainer.removeBlurView = false;
			}
			
			/**
			 * If there's already a div animation running, we have to wait until it's done 
			 */
			
			Handler divHandler = new Handler(Looper.getMainLooper());
			divHandler.postDelayed(new Runnable() {
				public void run() {
					showDiv(item,sender,fragment);
				}
			}, 10);
		} else {
			// Looks up the div definition by item.div_id in the current action's layout config; a
			// missing map or id ends in an error dialog instead of a div.
			HashMap<String,ArticleViewItem> divs = fragment.getAction().getActionConfig().getLayoutConfig().divs;
			
			if (divs != null) {
					ArticleViewItem div = divs.get(item.div_id);
					
					if (div != null) {
						View view;
						
						// A view built earlier is reused: it is detached from its old parent
						// first, since a view can have only one parent, and its top is reset to 0.
						if (div.getViewInUi() == null) {
							view = fragment.createViewForArticleItem(div, false);
						} else {
							view = div.getViewInUi();
							
							if (view.getParent() != null) {
								ViewGroup oldParent = (ViewGroup) view.getParent();
								oldParent.removeView(view);
							}
							
							view.setTop(0);
						}

                        ViewGroup vg = ActivityMain.getInstance().getWindow().findViewById(R.id.drawer_layout);
                    	ActivityMain.getInstance().hideSoftKeyboard();

                        // The div id is stored on the container so hideDivsWithId can find it
                        // later.
                        AEDivContainer container = new AEDivContainer(ActivityMain.getInstance(),item.div_id);
                        container.contentView = view;
                        container.hasBlur = item.hasBackgroundBlur();

						// The div wraps its content unless its style gives a positive pixel width
						// or height; 0 keeps WRAP_CONTENT.
						FrameLayout.LayoutParams divParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

						StyleItem style = div.getFinalStyle();
						if (style != null) {
							if (style.getWidthInPixels() > 0) {
								divParams.width = style.getWidthInPixels();
							}
							
							if (style.getHeightInPixels() > 0) {
								divParams.height = style.getHeightInPixels();
							}
						}
						
						if (item.layout != null) {
							container.divLayout = item.layout;
						}
                    	
                    	// The sender's R.id.tag_last_tap tag must hold a Point; otherwise tapPoint
                    	// stays null and the layout code skips its "tap" branches.
                    	if (sender != null && sender.getTag(R.id.tag_last_tap) instanceof Point) {
                    		container.tapPoint = (Point) sender.getTag(R.id.tag_last_tap);
                    	}
						
						// Only one blur layer exists at a time: it is created only when
						// getBlurView finds none, and it is added to drawer_layout before the
						// container so it draws beneath it.
						if (item.hasBackgroundBlur()) {
							float radius = 7.5f;
							View decorView = ActivityMain.getInstance().getWindow().getDecorView();

							if (getBlurView() == null) {
                                ViewGroup rootView = decorView.findViewById(android.R.id.content);
                                Drawable windowBackground = decorView.getBackground();

                                final BlurView blurBackground = new BlurView(container.getContext());
                                // The blur setup with radius 7.5 runs only on API 17 and up; on
                                // older versions the layer is added without it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    blurBackground.setupWith(rootView)
                                            .windowBackground(windowBackground)
                                            .blurAlgorithm(new RenderScriptBlur(ActivityMain.getInstance()))
                                            .blurRadius(radius)
                                            .setHasFixedTransformationMatrix(true)
                                            .setBlurAutoUpdate(false);
                                }
                                blurBackground.setTag("ae_blur_view");

                                // beginDelayedTransition animates the layer's addition to vg; it
                                // needs API 19.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    TransitionManager.beginDelayedTransition(vg);
                                }

                                vg.addView(blurBackground, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
							}
						}

                        ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                        // contentContainer fills the container and holds the view with divParams;
                        // calculateLayoutParams replaces the view's params on each measure pass.
                        FrameLayout contentContainer = new FrameLayout(container.getContext());
                        contentContainer.addView(view, divParams);

                        container.addView(contentContainer, containerParams);
                        container.contentContainer = contentContainer;

						container.setFocusable(true);
                    	
                    	container.hasTapToClose = item.hasTapToClose();
                    	container.hasSwipeToClose = item.hasSwipeToClose();

						// Added last, the container sits above the blur layer and earlier divs,
						// which hideTopMostDiv relies on when it walks children backwards.
						vg.addView(container, containerParams);

						Animation fadeInAnimation = AnimationUtils.loadAnimation(ActivityMain.getInstance(), R.anim.fade_in);

						// Stored so removeViewWithAnimation picks the matching exit animation.
						container.transition = item.getTransition();

						// from_bottom slides in only contentContainer; any other transition fades
						// in the whole container.
						if (item.getTransition() == ArticleTransition.from_bottom) {
							Animation anim = AnimationUtils.loadAnimation(ActivityMain.getInstance(), R.anim.from_bottom);
							contentContainer.startAnimation(anim);
						}
						else {
							container.startAnimation(fadeInAnimation);
						}

						container.setPadding(0, 0, 0, 0);

				} else {
					ErrorsHandler.showError("show-div error","Div with id '" + item.div_id + " 'is not defined in the current action. 'divs':" + divs.toString(),false);
				}
			}
			else {
				ErrorsHandler.showError("show-div error","No divs found in the current action",false);
			}
		}
	}

	/**
	 * Left edge for divLayout.left, or -1 when it is empty. "tap" uses the tap x but pulls it back
	 * so the div fits: measured width 1080, divWidth 400 and tap x 900 give 680. Needs a non-null
	 * divLayout.
	 */
	private int getLayoutLeft(int divWidth) {
		if (!TextUtils.isEmpty(divLayout.left)) {
			if ("tap".equals(divLayout.left) && tapPoint != null) {
				if (tapPoint.x > getMeasuredWidth() - divWidth) {
					return getMeasuredWidth() - divWidth;
				}
				else {
					return tapPoint.x;
				}
			}
			else {
				return GlobalHelper.toPixels(divLayout.left);
			}
		}
		else {
			return -1;
		}
	}
	
	/**
	 * Right edge as an x coordinate: the right offset is subtracted from the measured width. "tap"
	 * keeps the edge at least divWidth so the div never starts left of 0: tap x 100 with divWidth
	 * 300 gives 300. Returns -1 when unset.
	 */
	private int getLayoutRight(int divWidth) {
		if (!TextUtils.isEmpty(divLayout.right)) {
			if ("tap".equals(divLayout.right) && tapPoint != null) {
				if (tapPoint.x < divWidth) {
					return divWidth;
				}
				else {
					return tapPoint.x;
				}	
			}
			else {
				return getMeasuredWidth() - GlobalHelper.toPixels(divLayout.right);
			}
		}
		else {
			return -1;
		}		
	}
	
	/**
	 * Top edge, shifted by the top padding; "tap" clamps tap y so the div's bottom stays inside
	 * the measured height. Returns -1 when unset.
	 */
	private int getLayoutTop(int divHeight) {
		if (!TextUtils.isEmpty(divLayout.top)) {
			if ("tap".equals(divLayout.top) && tapPoint != null) {
				if (tapPoint.y > getMeasuredHeight() - divHeight) {
					return getMeasuredHeight() - divHeight;
				}
				else {
					return tapPoint.y;
				}
			}
			else {
				return getPaddingTop() + GlobalHelper.toPixels(divLayout.top);
			}
		}
		else {
			return -1;
		}
	}

	/**
	 * Bottom edge as a y coordinate, counted up from the measured height minus the bottom padding;
	 * "tap" keeps it at least divHeight. Returns -1 when unset.
	 */
	private int getLayoutBottom(int divHeight) {
		if (!TextUtils.isEmpty(divLayout.bottom)) {
			if ("tap".equals(divLayout.bottom) && tapPoint != null) {
				if (tapPoint.y < divHeight) {
					return divHeight;
				}
				else {
					return tapPoint.y;
				}
			}
			else {
				return getMeasuredHeight() - GlobalHelper.toPixels(divLayout.bottom) - getPaddingBottom();
			}
		}
		else {
			return -1;
		}
	}
	
	/**
	 * Reads getMeasuredWidth/Height, so it must run after setMeasuredDimension in onMeasure. The
	 * child is measured first to learn its natural size, then the horizontal and vertical rules of
	 * divLayout fix the final box.
	 */
	private void calculateLayoutParams() {
		lastHeight = getMeasuredHeight();
		lastWidth = getMeasuredWidth();

		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getMeasuredWidth() - getPaddingRight();
		int bottom = getMeasuredHeight() - getPaddingBottom();
		int width = right-left;
		int height = bottom-top;
		int oldWidth = getMeasuredWidth();	
		int oldHeight = getMeasuredHeight();
		View child = contentView;
		
		// Restores a copy of the params from before the first pass, so margins and sizes computed
		// last time (the width set below included) do not feed into this measurement.
		if (originalLayoutParams == null) {
			originalLayoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
		}
		child.setLayoutParams(new FrameLayout.LayoutParams(originalLayoutParams));

		boolean setSize = false;
		int widthSpec;

		// When both left and right are given, the width is the span between them, and the tap
		// clamping inside them uses the full inner width as divWidth.
		if (divLayout != null && TextUtils.isEmpty(divLayout.left) == false && TextUtils.isEmpty(divLayout.right) == false) {
			setSize = true;
			left = getLayoutLeft(width);
			right = getLayoutRight(width);
			width = right-left;
		}

		//fix child width (can cause problems if child is bigger than parent in some cases when layout_width = WRAP_CONTENT)
		if (child.getLayoutParams().width > 0) {
			setSize = true;
			width = child.getLayoutParams().width;
		}

		// A known width is measured EXACTLY and written back into the child's params; otherwise
		// the child may take up to the inner width.
		if (setSize) {
			widthSpec = MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY);
			
			contentView.getLayoutParams().width = width;

		} else {
			widthSpec = MeasureSpec.makeMeasureSpec(width,MeasureSpec.AT_MOST);
		}

		int heightSpec;

		if (child.getLayoutParams().height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(child.getLayoutParams().height,MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(height,MeasureSpec.AT_MOST);
		}

		//measure the child to get its size
		child.measure(widthSpec, heightSpec);		
		width = child.getMeasuredWidth();
		height = child.getMeasuredHeight();

		// Without divLayout the child stays at the padding corner, with the params restored above.
		if (divLayout == null) {
			contentX = left;
			contentY = top;
			return;
		}
			
		if (!TextUtils.isEmpty(divLayout.width)) {
			width = GlobalHelper.toPixels(divLayout.width);
		}

		// center wins over left/right. Without "tap" it centres on the full measured width plus
		// the offset: width 1080, div 400, no padding, offset 0 give left 340. With "tap" it
		// centres on tap x and clamps to fit: tap x 1000 gives 800, clamped to 680.
		if (!TextUtils.isEmpty(divLayout.center)) {
			
			if ("tap".equals(divLayout.center) && tapPoint != null) {
				left = Math.max(0, tapPoint.x + left - (width / 2));
				
				if (left > oldWidth-width) {
					left = oldWidth-width;
				}
			} else {
				int offset = GlobalHelper.toPixels(divLayout.center);			
				left = left + ((oldWidth / 2) ) - (width / 2) + offset;
			}
			
			right = left + width;
			
		} else if (!TextUtils.isEmpty(divLayout.left) && !TextUtils.isEmpty(divLayout.right)){
			left = getLayoutLeft(width);
			right = getLayoutRight(width);
		} else if (!TextUtils.isEmpty(divLayout.left)) {
			left = getLayoutLeft(width);
			right = left + width;
		} else if (!TextUtils.isEmpty(divLayout.right)) {
			right = getLayoutRight(width);
			left = right - width;		
		} 
		
		if (!TextUtils.isEmpty(divLayout.height)) {
			height = GlobalHelper.toPixels(divLayout.height);
		}
		
		// middle wins the same way over top/bottom; its offset form ignores padding: height 1920,
		// div 600, offset 0 give top 660.
		if (!TextUtils.isEmpty(divLayout.middle)) {
			
			if ("tap".equals(divLayout.middle) && tapPoint != null) {
				top = Math.max(0, tapPoint.y - (height / 2));
				
				if (top > oldHeight-height) {
					top = oldHeight-height;
				}
			} else {
				int offset = GlobalHelper.toPixels(divLayout.middle);
				top = ((oldHeight / 2)) - ((height / 2)) + offset;
			}
			
			bottom = top + height;
			
		} else if (!TextUtils.isEmpty(divLayout.top) && !TextUtils.isEmpty(divLayout.bottom)){
			top = getLayoutTop(height);
			bottom = getLayoutBottom(height);
		} else if (!TextUtils.isEmpty(divLayout.top)) {
			top = getLayoutTop(height);
			bottom = top + height;
		} else if (!TextUtils.isEmpty(divLayout.bottom)) {
			bottom = getLayoutBottom(height);
			top = bottom - height;
		}
		
		// The final size comes from the edges, so with both sides set the span overrides the
		// measured size.
		width = right-left;
		height = bottom-top;

		// Recorded as the resting position that swipe-to-close returns contentView to.
		contentX = left;
		contentY = top;
		
		// The new params carry the computed size and the edges as margins; originalLayoutParams is
		// left alone, so the next pass starts again from it.
		FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(width,height);
		
		childParams.leftMargin = left;
		childParams.rightMargin = right;
		childParams.bottomMargin = bottom;
		childParams.topMargin = top;

		child.setLayoutParams(childParams);
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec,int heightMeasureSpec) {
		// Takes the full spec sizes as its own size before placing the child, since
		// calculateLayoutParams reads them; super.onMeasure then measures the children with the
		// new params.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(widthSize, heightSize);
		calculateLayoutParams();

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}
	
	/**
	 * Starts the exit animation, and when it ends clears hasAnimation and removes the container;
	 * while hasAnimation is set, showDiv waits.
	 */
	private void removeViewWithAnimation() {
		// Defaults to removing the shared blur layer (only a div shown with blur removes it). A
		// showDiv call arriving during the exit animation can set this back to false to keep it.
		AEDivContainer.removeBlurView = true;

		Animation anim;
		
		// from_bottom clears the background and slides only contentContainer out; other
		// transitions fade the whole container.
		if (transition == ArticleTransition.from_bottom) {
			
			setBackground(null);
			anim = AnimationUtils.loadAnimation(ActivityMain.getInstance(), R.anim.to_bottom);
			contentContainer.startAnimation(anim);
		}
		else {
			anim = AnimationUtils.loadAnimation(ActivityMain.getInstance(), R.anim.popup_fade_out);
			startAnimation(anim);
		}

        // Only a div shown with blur touches the shared layer.
        View blurView = hasBlur ? getBlurView() : null;

		if (blurView != null) {
			// The blur fade is posted, so a showDiv made during the same main-thread turn can
			// still clear removeBlurView and keep the layer visible.
			blurView.post(new Runnable() {
				@Override
				public void run() {
					if (removeBlurView) {
						Animation blurFadeOut = AnimationUtils.loadAnimation(ActivityMain.getInstance(), R.anim.popup_fade_out);
						getBlurView().startAnimation(blurFadeOut);
					}
				}
			});
		}

		AEDivContainer.hasAnimation = true;
		
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the flag here releases any waiting showDiv retry loop.
				AEDivContainer.hasAnimation = false;
				removeFromParent();
			}
		});
	}
	/**
	 * Removes the container, and the blur layer while removeBlurView is still true. Alpha is set
	 * to 0 at once, so both stay invisible until the posted removal runs.
	 */
	private void removeFromParent() {
        if (getParent() instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) getParent();
            final View blurView = hasBlur ? getBlurView() : null;

            setAlpha(0);

            if (removeBlurView && blurView != null) {
				blurView.setAlpha(0);
			}

            // The removal is posted rather than done here, because this runs from animation end
            // callbacks.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    if (removeBlurView && blurView != null) {
                        if (blurView.getParent() instanceof ViewGroup) {
                            ViewGroup blurParent = (ViewGroup) blurView.getParent();
                            blurParent.removeView(blurView);
                        }
                    }
                    parent.removeView(AEDivContainer.this);
                }
            });
        }
    }
	
	/**
	 * Remembers where and when the press started
	 */
	
	private void setStartDraggingPos(MotionEvent ev) {
		 // Only DOWN is recorded; other actions keep the previous press.
		 switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressStartTime = System.currentTimeMillis();
				pressedX = ev.getX();
				pressedY = ev.getY();
				break;
		 }
	}
	
	/**
	 * True only for a MOVE past either limit: 12 px after 200 ms starts a drag, 5 px after 300 ms
	 * does not. Every other action returns false.
	 */
	private boolean shouldStartDragging(MotionEvent ev) {
		  switch (ev.getAction()) {
		  case MotionEvent.ACTION_MOVE:
		    long pressDuration = System.currentTimeMillis() - pressStartTime;
		    float distance = GlobalHelper.distance(pressedX, pressedY, ev.getX(), ev.getY());
		    if (pressDuration > MAX_CLICK_DURATION || distance > MAX_CLICK_DISTANCE) {
		    	Logger.i("","start dragging [dist:" + distance + "][time:" + pressDuration + "]");
		    	return true;
		    }
		    
		    break;
		  }
		  
		  Logger.i(TAG,"still not dragging");
		  return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean dragging = true;

		Logger.d(TAG,"onInterceptTouchEvent" + event.getAction());

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isDragging = false;
			closeOnTouchUp = false;
		}

		boolean touchInContent = GlobalHelper.isInViewInBounds(contentView, (int) event.getX(),(int)event.getY());

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setStartDraggingPos(event);
			
			Logger.d(TAG,"onInterceptTouchEvent: is in view bounds: " + touchInContent);

			if (touchInContent == false) {
				closeOnTouchUp = true;
				return dragging;
			}
		}
		
		dragging = shouldStartDragging(event);
		
		if (dragging) {
			isDragging = true;
		}
		
		return dragging;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		Logger.d(TAG,"onTouchEvent:" + event.getAction());

		// A tap to close is an UP with no drag after a press outside contentView; hasTapToClose is
		// cleared after it, so another tap cannot start a second exit animation.
		if (event.getAction() == MotionEvent.ACTION_UP && hasTapToClose && !isDragging && closeOnTouchUp) {
			contentView.playSoundEffect(SoundEffectConstants.CLICK);
			this.removeViewWithAnimation();
			hasTapToClose = false;
		} else if (hasSwipeToClose) {
			 switch (event.getAction()) {
			 case MotionEvent.ACTION_MOVE:

				 isDragging = true;

				 // Only downward drags move the content; the offset never goes below 0.
				 float posY = Math.max(0, event.getY() - pressedY);

				 contentView.setY(contentY + posY);

				 break;

			 case MotionEvent.ACTION_UP:

			 case MotionEvent.ACTION_CANCEL:

				 float pos = Math.max(0, event.getY() - pressedY);

				 // Closes once the drag passes 200 px or the content's own height: a 150 px tall
				 // div closes at 160 px, a 600 px div snaps back at 180 px.
				 if (pos > 200.0f || pos > contentView.getHeight()) {

					 // kill view (from bottom)
					 AEDivContainer.removeBlurView = true;

					 // Slides contentView to the bottom edge over 300 ms and removes the container
					 // when the slide ends; this path sets no hasAnimation and runs no
					 // removeViewWithAnimation.
					 float to = getMeasuredHeight() - getPaddingBottom();
					 contentView.animate()
							 .setDuration(300)
							 .x(contentX)
							 .y(to)
							 .rotation(0)
							 .setListener(new AnimatorListenerAdapter() {
								 @Override
								 public void onAnimationEnd(Animator animation) {
								 	removeFromParent();
								 }
							 });

					 break;
				 }

				 // Shorter drags spring back to contentX/contentY over 150 ms with a small
				 // overshoot.
				 contentView.animate()
						 .setDuration(150)
						 .setInterpolator(new OvershootInterpolator(1.5f))
						 .x(contentX)
						 .y(contentY)
						 .rotation(0);
				 break;
		       }
		}
		
		return true;
	}
}
