/*
 * Splash screen that decides when to leave for the login or main screen. Each onResume replaces
 * the ad view, starts a licensing check and runs a worker thread. The thread navigates at once on
 * a first run, or when the main activity exists and branches are cached. When data must be
 * reloaded, it logs in and then navigates. When cached data is complete, it processes that data
 * offline, logs in and sets navigateAfterDrawing, so the draw listener navigates after the splash
 * image is drawn.
 */
package com.eldarix.ae;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.eldarix.ae.ads.AdsHelper;
import com.eldarix.ae.branch_io.BranchIoHelper;
import com.eldarix.ae.helpers.GlobalHelper;
import com.eldarix.ae.helpers.Logger;
import com.eldarix.ae.helpers.TopCropImage;
import com.eldarix.ae.models.AppData;
import com.eldarix.ae.models.ServerData;

public class ActivitySplashScreen extends Activity {

    public static boolean isFirstAppRun = false;

	TopCropImage imageView;

	private View mAdView = null;
	/**
	 * Volatile because the worker thread writes it and the UI thread reads it in onDraw.
	 */
	volatile boolean navigateAfterDrawing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Logger.i("aetrace.SplashScreen", "onCreate");
		super.onCreate(savedInstanceState);
		
		AppData.setCurrentActivity(this);
		setContentView(R.layout.activity_splashscreen);

		imageView = findViewById(R.id.loadImage);
		imageView.mDrawListener = drawListener;
    }

	private ViewTreeObserver.OnDrawListener drawListener = new ViewTreeObserver.OnDrawListener() {
		@Override public void onDraw() {
            Logger.i("ae.ui", "OnDraw");

			if (navigateAfterDrawing) {
				navigate();
			}
		}
	};

	@Override
	protected void onResume() {
        Logger.i("aetrace.SplashScreen", "onResume");
		super.onResume();

        // The previous ad view is destroyed before a new one is made, so repeated resumes do not
        // keep old views.
        AdsHelper.destroyView(mAdView);
        mAdView = AdsHelper.createAdsView(this);
		new ServerData.CheckLicensingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		Runnable runnable=new Runnable(){
			public void run() {
				if(isFirstAppRun) {
					navigate();
				}
				else{
					if(ActivityMain.getInstance()!=null && AppData.getLocalSettings().getBranches()!=null){

						navigate();

					}else{
						try	{
							// A forced load, or any of branches, assets or game assets missing,
							// sends this down the login-then-navigate path.
							if(AppData.getApplicationSettings().getConfig().getForce_load_on_startup()  ||
									AppData.getLocalSettings().getBranches()==null ||
									AppData.getLocalSettings().getAssets()==null  ||
									AppData.getApplicationSettings().getGameAssets()==null){

								ServerData.loginUser(false);
								navigate();

							} else {
								// Cached data is complete: navigate once the splash image has been drawn
								navigateAfterDrawing = true;
								imageView.postInvalidate();
								ServerData.processServerInfoOffline();
								ServerData.loginUser(true);
							}
						} catch (Exception e) {
                            Logger.e("aetrace", "", e);
							GlobalHelper.showErrorAndCloseTheApp(ActivitySplashScreen.this, e);
						}
					}
				}
			}
		};

		new Thread(runnable).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AdsHelper.destroyView(mAdView);
	}

	/**
	 * Synchronized, and finish() makes isFinishing true, so a second call from the worker thread
	 * or onDraw returns without starting another screen.
	 */
	private synchronized void navigate() {
	
		if (isFinishing()) return;
		
		// A pending Branch link action takes priority over the home screen.
		if (BranchIoHelper.navigateToLinkAction(this)) return;

        Logger.d("aetrace.SplashScreen", "navigate() home action");

		Intent intent = null;
		// Login is required only when the auth config exists and start_without_registration is
		// exactly "0"; otherwise the main screen opens.
		if (AppData.getApplicationSettings().getAuthConfig()!=null && AppData.getApplicationSettings().getAuthConfig().getStart_without_registration().equals("0")) {
			Logger.i("aetrace.SplashScreen", "login is required, redirecting to LoginActivity...");
			intent = new Intent(this, LoginActivity.class);
		}
		else {
			Logger.i("aetrace.SplashScreen", "No login required, redirecting to ActivityMain...");
			intent = new Intent(this, ActivityMain.class);
		}
		startActivity(intent);
		finish();
    }

	@Override
	public void onBackPressed() {
		finish();
	}
}
