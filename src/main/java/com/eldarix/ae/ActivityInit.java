/*
 * Startup activity that records push parameters and deep links from the launch intent, then either
 * starts a Branch.io session or checks the server configuration itself. Once a configuration
 * exists, initApp runs once per instance, checks the network and the build flavor, and either
 * jumps to the splash screen using cached user data or asks the server to create a user. That
 * fetch reports back through dataFetched. Success opens the splash screen as a first run, and
 * failures show a retry dialog whose cancel ends the process.
 */
package com.eldarix.ae;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.eldarix.ae.branch_io.BranchIoHelper;
import com.eldarix.ae.helpers.DebugHelper;
import com.eldarix.ae.helpers.GlobalHelper;
import com.eldarix.ae.helpers.Logger;
import com.eldarix.ae.models.AppData;
import com.eldarix.ae.models.FetchType;
import com.eldarix.ae.models.FetchedDataListener;
import com.eldarix.ae.models.LocalizationSystem;
import com.eldarix.ae.models.ServerData;

public class ActivityInit extends Activity implements FetchedDataListener{

    private ImageView imageView;
    /**
     * Set the first time a configuration is found, so later onResume calls do not start
     * initialization again.
     */
    private boolean mStarted = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        AppData.setCurrentActivity(this);
        setContentView(R.layout.activity_init);


		DebugHelper.logFonts();
        DebugHelper.logCertificate(this);

		imageView = findViewById(R.id.loadImage);
	}


    @Override
    public void onNewIntent (Intent intent) {
        // Replacing the stored intent lets the next onResume read the new push extras and deep
        // link data.
        setIntent(intent); // Any call to getIntent() will return the data we just set
    }

	@Override
	protected void onResume() {
		super.onResume();
        Logger.i("aetrace.ActivityInit", "onResume()");
        Bundle message = getIntent().getBundleExtra("PUSH_MESSAGE_PARAMS");
        CustomApplication.setPushParametersFromBundle(message);

		// A deep link is taken only from intents not marked as Branch intents. For a URI whose
		// host is "open" or "complete", the URI is stored for later use. Its data is then cleared
		// so a later resume does not handle the same link twice.
		if (getIntent()!=null && getIntent().getData()!=null) {
			if (getIntent().getExtras()==null || getIntent().getExtras().get("branch_intent")==null) {
				Uri deepLinkUrl = getIntent().getData();
				String command = deepLinkUrl.getHost();
				if ("open".equals(command) || "complete".equals(command)) {
					CustomApplication.deepLinkUrl = deepLinkUrl;
					getIntent().setData(null);
				}
			}
		}

        if (BranchIoHelper.hasBranchIo()) {
            BranchIoHelper.initSession(this);
        } else {
            // Not using Branch.io; the initialization flow is a bit simpler.
            checkServerConfig();
        }
	}


	public void checkServerConfig() {
        Logger.i("aetrace.ActivityInit", "checkServerConfig()");

        // A null configuration is fatal: the dialog's OK button exits the process.
        if (AppData.getServerConfig() == null) {
            new AlertDialog.Builder(this)
                    .setTitle("Configuration error")
                    .setMessage("Error reading configuration file")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(-1);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            if (AppData.getServerConfig().getServerURL().contains("http://")) {
            }

            // Retry dialogs call initApp directly, so they are not blocked by this guard.
            if (!mStarted) {
                mStarted = true;
                initApp();
            }
        }
    }

	protected void initApp() {
		// Offline mode lets startup continue without a network. Otherwise, Retry runs the whole
		// check again, and cancelling the dialog exits the process.
		if(!GlobalHelper.isNetworkAvailable() && !AppData.allowOfflineMode())	{
			new AlertDialog.Builder(this)
			.setTitle(LocalizationSystem.getLocalizedString("no_internet"))
			.setMessage(LocalizationSystem.getLocalizedString("connection_lost"))
			.setPositiveButton(LocalizationSystem.getLocalizedString("retry"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					initApp();
				}})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						System.exit(-1);
					}

				}
				)
				.show();
		}
		else if ("apptestaction".equals(BuildConfig.FLAVOR)) {
			boolean success = AppData.createTestApplication(this);
			// If creating the test application fails, the activity stays on screen with no further
			// step.
			if (success) {
				Intent intent = new Intent(this, ActivityMain.class);
				startActivity(intent);
				finish();
			}
		}
		else if ("apptestcreateuser".equals(BuildConfig.FLAVOR)) {
			AppData.createTestApplication2(this);
			Intent intent = new Intent(this, ActivityMain.class);
			startActivity(intent);
			finish();
		}
		else {
			//the user has been created and we have uid
			if(AppData.getLocalSettings().getUserId() != null && AppData.getApplicationSettings() != null){
                Logger.d("aetrace.ActivityInit", "initApp() startNextActivity()");
				startNextActivity(false);
			}
			//user is not created or this is an old user
			else{
				imageView.setImageResource(R.drawable.img_loader);
                Logger.d("aetrace.ActivityInit", "initApp() ServerData.fetch()");
				// This activity is passed both as context and as the listener, so the result
				// arrives in dataFetched.
				ServerData.fetch(this, this, FetchType.CreateUser);
			}
		}
	}

	@Override
	public void startCompleteActionAnimation(View v) {
	}
	@Override
	public void dataFetched(final int errorCode) {

		if (errorCode==0) {
			startNextActivity(true);
		}
		else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(ActivityInit.this)
							.setTitle("Configuration error")
							.setMessage(LocalizationSystem.getLocalizedString("Please try again later"))
							.setPositiveButton(LocalizationSystem.getLocalizedString("retry"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									initApp();
								}})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialogInterface) {
									System.exit(-1);
								}
							}
							)
							.show();
				}
			});

		}
	}
    @Override
    public boolean waitForAdsToFinish() {
        // Always returns false, so this listener never asks to wait for ads.
        return false;
    }
	@Override
	public void stopCompleteActionAnimation() {
	}

    /**
     * The static flag is set before the splash screen starts, so its onResume reads the right
     * value. The isFinishing check stops a second launch after finish(), and
     * overridePendingTransition(0, 0) turns off the switch animation.
     */
    public void startNextActivity(boolean isFirstAppRun) {
        if (!isFinishing()) {
			ActivitySplashScreen.isFirstAppRun = isFirstAppRun;
            Intent intent = new Intent(this, ActivitySplashScreen.class);
            startActivity(intent);

			this.overridePendingTransition(0, 0);
			finish();
        }
    }
	
	@Override
	public void onBackPressed() {
		finish();
	}


}
