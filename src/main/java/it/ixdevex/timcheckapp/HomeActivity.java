/*
 * Main screen: shows a privacy level derived from the share of stored applications scoring above
 * 60, hosts the apps, traffic and bundle fragments, and runs the first-run dialogs. A headless
 * WorkerFragment, started on each resume, calls back onStateChanged to open the disclaimer,
 * tutorial or usage access prompt, and each dialog returns the user's answer through
 * onUserResponse. A live SqlBrite query feeds updateStatusRunnable, which draws the level on the
 * UI thread and stores the chosen resource ids in SharedPreferences so a recreated activity can
 * redraw them at once. The banner image alternates between two pictures across pause and resume.
 */
package it.ixdevex.timcheckapp;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import javax.inject.Inject;

import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import log.timber.Logger;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import it.ixdevex.report.EventReporter;
import it.ixdevex.timcheckapp.WorkerFragment.WorkerState;
import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.bundle.BundleFragment;
import it.ixdevex.timcheckapp.core.SpannableHelper;
import it.ixdevex.timcheckapp.service.DBService;
import it.ixdevex.timcheckapp.statistics.TrafficStatsFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HomeActivity extends AppCompatActivity implements WorkerFragment.WorkerStateListener {
	@Inject
	BriteDatabase database;
	@Inject
	SharedPreferences prefs;
	private ImageView levelImage;
	private RelativeLayout detailLayout;
	private TextView levelText;
	private Spannable summaryText;
	/**
	 * Drawable id picked by updateStatusRunnable; it is also saved as prefPrivacyLevTotResId so
	 * onCreate can redraw the icon after recreation.
	 */
	private int levelIconRes;
	private WorkerFragment homeWorker;
	private WebView disclaimerWebView;
	private Dialog disclaimerDialog;
	private Dialog tutorialDialog;
	private Dialog usageStatsDialog;
	private ImageView bannerImage;
	/**
	 * Static, so the last banner type is shared by every instance of this activity; updateBanner
	 * sets it from prefBannerType and toggleBannerType reads it on pause to store the other type.
	 */
	private static int bannerType;
	/**
	 * Whole percent of applications with score above 60, from 0 to 100; written by the query
	 * callback and read by updateStatusRunnable on the UI thread.
	 */
	private int criticalPercent;
	/**
	 * Holds the live database query so onDestroy can end it; until unsubscribed the query keeps
	 * calling back into this activity.
	 */
	private CompositeSubscription subscriptions = new CompositeSubscription();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("onCreate");
		// Injection must come before any use of database or prefs below, since both are injected
		// fields.
		TimCheckApp.getComponent().inject(this);
		setContentView(R.layout.activity_home);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		levelImage = (ImageView) findViewById(R.id.riepilogoDetailImage);
		detailLayout = (RelativeLayout) findViewById(R.id.riepilogoDetail);
		detailLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						HowItWorksActivity.class);
				startActivity(intent);
			}
		});
		levelText = (TextView) findViewById(R.id.riepilogoDetailLevelTxtVal);
		// Only on a fresh start are the two init flags cleared and the three content fragments
		// added; on recreation the fragment manager restores the fragments itself, and replacing
		// them again would discard the restored ones.
		if (savedInstanceState == null) {
			prefs.edit().putBoolean("pref_appTableInitialized", false).apply();
			HomeAppsFragment fragHomeApps = new HomeAppsFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_home_apps_container, fragHomeApps)
					.commit();
			TrafficStatsFragment fragHomeStats = new TrafficStatsFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_home_traffstats_container,
							fragHomeStats).commit();
			BundleFragment fragHomeBundle = new BundleFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.fragment_home_traffbundle_container,
							fragHomeBundle).commit();
			prefs.edit().putBoolean("pref_trafficSnapshotInitialized", false)
					.apply();
        } else if (prefs.getInt("prefPrivacyLevTotTxtSpan1", 0) != 0) {
            Logger.debug("Fragments already created");
            // On recreation the summary is rebuilt from the resource ids stored by
            // updateStatusRunnable; skipped while none are stored yet (0 is no resource id).
            int spanTxtRes1 = prefs.getInt("prefPrivacyLevTotTxtSpan1", 0);
            int spanTxtRes2 = prefs.getInt("prefPrivacyLevTotTxtSpan2", 0);
            int summTxtPhVal = prefs.getInt("prefPrivacyLevTotTxtSpan3", 0);
            summaryText = SpannableHelper.highlightPlaceholderAt(getString(spanTxtRes1), getString(spanTxtRes2), summTxtPhVal);
            levelText.setText(summaryText, TextView.BufferType.SPANNABLE);
            int resId = prefs.getInt("prefPrivacyLevTotResId", 0);
            levelImage.setImageResource(resId);
        }
		// recupera il fragment worker se e' gia' stato creato

		this.homeWorker = (WorkerFragment) getSupportFragmentManager()
				.findFragmentByTag(WorkerFragment.class.getCanonicalName());
		// The worker is found by its class-name tag, so a recreated activity reuses the instance
		// the fragment manager restored and only a fresh start adds one; it is added with no view
		// container.
		if (this.homeWorker != null) {
			Logger.debug("HomeWorkerFragment already exist");
		} else {
			this.homeWorker = new WorkerFragment();
			getSupportFragmentManager().beginTransaction().add(this.homeWorker, WorkerFragment.class.getCanonicalName())
					.commit();
		}

		bannerImage = (ImageView) findViewById(R.id.banner);
        // Tapping the banner opens the external site and records a page view for it.
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProtectSite();
                EventReporter.putPageView("/Home/TIMProtect");
            }
        });
        // Subscribes once per activity instance; the result arrives asynchronously, so the level
        // views are filled in later by updateStatusRunnable.
        loadCriticalPercent();
		// rimuove la notifica indicata nell'intent di apertura
		int notificationNumber = getIntent().getIntExtra(
				"prefNotificationNumberExtra", -1);
		// The extra defaults to -1, so only an intent carrying a positive notification number asks
		// DBService to remove that one notification.
		if (notificationNumber > 0) {
			Intent intent = new Intent(this, DBService.class);
			intent.setAction("it.ixdevex.timcheckapp.REMOVE_NOTIFICATION_ACTION_DB");
			intent.putExtra("prefNotificationNumberExtra",
					notificationNumber);
			startService(intent);
		}
		// When opened from the widget (is_widget true) a separate event is recorded before the
		// usual Home page view.
		if (getIntent().getBooleanExtra("is_widget", false))
			EventReporter.putTTracerEvent("WidgetClicked");
		EventReporter.putPageView("Home");

		// On a fresh start every notification shown by this app is cleared from the status bar and
		// DBService is sent the remove-all action; a recreation leaves them alone.
		if (savedInstanceState == null) {
			NotificationManager notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
			Intent intent = new Intent(this, DBService.class);
			intent.setAction("it.ixdevex.timcheckapp.REMOVE_ALL_NOTIFICATION_ACTION_DB");
			startService(intent);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets Calligraphy apply its custom fonts to the views this
		// activity inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onResumeFragments() {
		Logger.debug("onResumeFragments");
		super.onResumeFragments();
		// Runs after the activity's fragments have resumed, so the worker is started on every
		// return to the foreground, with the home fragments already live.
		if (homeWorker != null)
			homeWorker.start();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
        Logger.debug("onResume");
        // Shows the banner type stored by toggleBannerType on the last pause.
        updateBanner();
	}
	@Override
	protected void onPause() {
        super.onPause();
        // Stores the other banner type, so each return to this screen shows the other image; e.g.
        // type 1 shown now means type 2 next time.
        toggleBannerType();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
		// Ending the subscription stops further query callbacks into this activity; open dialogs
		// are cancelled so none outlives the activity window.
		if (subscriptions != null)
			subscriptions.unsubscribe();

		if ( disclaimerDialog != null && disclaimerDialog.isShowing() )
			disclaimerDialog.cancel();
		if ( tutorialDialog != null && tutorialDialog.isShowing() )
			tutorialDialog.cancel();
		if ( usageStatsDialog != null && usageStatsDialog.isShowing() )
			usageStatsDialog.cancel();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean res;
		int id = item.getItemId();
		if (id == R.id.action_tutorial) {
			showTutorial(0);
			res = true;
		} else if (id == R.id.action_disclaimer) {
			showDisclaimer(true);
			res = true;
		} else if (id == R.id.action_about) {
			// versionName stays empty if the package lookup fails, so the toast then shows only
			// the app name followed by the info string.
			String versionName = "";
			try {
				PackageInfo pInfo = this.getApplicationContext()
						.getPackageManager()
						.getPackageInfo(this.getPackageName(), 0);
				versionName = pInfo.versionName;

			} catch (PackageManager.NameNotFoundException e) {
				Logger.verbose(e.getMessage());
			}
			Toast.makeText(
					this,
					this.getResources().getString(R.string.app_name) + " "
							+ versionName
							+ this.getResources().getString(R.string.app_version_info),
					Toast.LENGTH_LONG).show();
			res = true;
		} else {
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}

	/**
	 * Each call builds a new dialog and keeps it in disclaimerDialog so onDestroy can cancel it.
	 */
	private void showDisclaimer(boolean fromMenu) {
		Logger.debug("showDisclaimer");
		this.disclaimerDialog = createDisclaimerDialog(fromMenu);
		this.disclaimerDialog.show();
	}

	private Dialog createDisclaimerDialog(boolean fromMenu) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View disclaimerLayout = inflater.inflate(R.layout.disclaimer_dialog,
				null);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this,
				R.style.AppCompatAlertDialogStyle);
		// Not cancelable, so back or an outside tap cannot close it; the user must press one of
		// the buttons.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle(R.string.discl_title);
		dialogBuilder.setView(disclaimerLayout);
		this.disclaimerWebView = (WebView) disclaimerLayout
				.findViewById(R.id.wv_disclaimer);
		this.disclaimerWebView.getSettings().setJavaScriptEnabled(false);
		// The WebView shows only bundled asset pages; setting a WebViewClient makes link loads
		// stay inside the WebView instead of going to a browser.
		this.disclaimerWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});
		String file;
		// First-run mode, whose answer goes to the worker; the read-only mode in the else branch,
		// used from the menu, only has a dismiss button.
		if (!fromMenu) {
			file = "file:///android_asset/disclaimer.html";
			this.disclaimerWebView.loadUrl(file);
			dialogBuilder.setNegativeButton(R.string.discl_no,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,
	                                        int which) {
	                        dialog.cancel();
	                        // Declining reports false to an attached worker; with no worker
	                        // attached the activity closes instead.
	                        if (homeWorker != null && homeWorker.isAdded()) {
	                            homeWorker.onUserResponse(false);
	                        } else
	                            HomeActivity.this.finish();
	                    }
	                });
			// The real handler is set in onShow because getButton returns the button only once the
			// dialog is shown; a listener set there replaces the builder's auto-dismiss, so the
			// code cancels the dialog itself.
			dialogBuilder.setPositiveButton(R.string.discl_si, null);
			disclaimerDialog = dialogBuilder.create();
			disclaimerDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(final DialogInterface dialog) {
                    Button positiveButton = ((AlertDialog) dialog)
                            .getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Accepting stores pref_show_disclaimer as false before the worker
                            // hears true.
                            prefs.edit().putBoolean("pref_show_disclaimer", false).apply();
                            Logger.debug("Ho accettato il Disclaimer");
                            dialog.cancel();
                            if (homeWorker != null && homeWorker.isAdded()) {
                                homeWorker.onUserResponse(true);
                            }
                        }
                    });
                }
            });
		} else {
			file = "file:///android_asset/disclaimer_readonly.html";
			disclaimerWebView.loadUrl(file);
			dialogBuilder.setNegativeButton(R.string.discl_dismiss,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			disclaimerDialog = dialogBuilder.create();
		}

		return disclaimerDialog;
	}

	/**
	 * Shows tutorial page {@code page} (0 to 3); the strings alertMsg<page>, alertTitle<page> and
	 * drawable tut_<page> are looked up by name, so each page needs all three resources.
	 */
	private void showTutorial(final int page) {

		Resources res = getResources();
		int msgId = res.getIdentifier("alertMsg" + page, "string",
				getPackageName());
		String msg = (String) getResources().getText(msgId);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tutorialLayout = inflater.inflate(R.layout.tutorial_layout, null);
		ImageView img = ((ImageView) tutorialLayout.findViewById(R.id.image));

		img.setImageResource(getResources()
				.getIdentifier("tut_" + page, "drawable", getPackageName()));

		int titleId = res.getIdentifier("alertTitle" + page, "string",
				getPackageName());
		String title = (String) getResources().getText(titleId);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this,
				R.style.AppCompatAlertDialogStyle);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle(title);
		TextView message = (TextView) tutorialLayout
				.findViewById(R.id.message);
		message.setText(msg);
		dialogBuilder.setView(tutorialLayout);
		String nextKey = null;
		String skipKey = null;
		// The last page (3) gets only an end button; pages 0 to 2 also get a skip button.
		if (page == 3) {
			nextKey = getResources().getString(R.string.tut_end);
		} else {
			nextKey = getResources().getString(R.string.tut_next);
			skipKey = getResources().getString(R.string.tut_skip);
		}

		if (skipKey != null)
			dialogBuilder.setNegativeButton(skipKey,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Logger.debug("skip button");
							// Skipping turns the tutorial off via pref_show_tutorial and reports
							// false to the worker.
							prefs.edit().putBoolean("pref_show_tutorial", false).apply();
							dialog.cancel();
							if (homeWorker != null && homeWorker.isAdded()) {
								homeWorker.onUserResponse(false);
							}
						}
					});
		dialogBuilder.setNeutralButton(nextKey,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Logger.debug("ok button select: %s", which);
						// Example: on page 2 the next page is 3, so 3 is stored and shown; on page
						// 3 the next page is 4, which turns the tutorial off and reports true. The
						// stored page lets a later SHOW_TUTORIAL resume where the user stopped;
						// the current page's dialog is dismissed by the AlertDialog button itself.
						int nextPage = page + 1;
						if (nextPage < 4) {
							prefs.edit()
								.putInt("pref_curr_tutorial_page", nextPage)
								.apply();
							showTutorial(nextPage);
						} else {
							prefs.edit()	
							.putBoolean("pref_show_tutorial", false)
							.apply();
							dialog.cancel();
							if (homeWorker != null && homeWorker.isAdded()) {
								homeWorker.onUserResponse(true);
							}
						}
					}
				});
		// Only the newest page is kept in tutorialDialog; earlier pages were already dismissed by
		// their button.
		tutorialDialog = dialogBuilder.create();
		tutorialDialog.show();

		EventReporter.putPageView("/Home/Tutorial");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 is the one createUsageStatsDialog uses to open the usage access settings
		// screen.
		switch (requestCode) {
		case 10:
			// returning from the usage access settings
			Logger.debug("onActivityResult from UStats Settings");
			// A running worker gets a positive answer; an attached worker that is not running is
			// started again instead; a detached worker is ignored.
			if (homeWorker != null && homeWorker.isAdded()
					&& homeWorker.running) {
				homeWorker.onUserResponse(true);
			} else if (homeWorker != null && homeWorker.isAdded())
				homeWorker.start();
			break;
		}

	}

    private void openProtectSite() {
		// Hands a fixed web address to whichever app handles ACTION_VIEW.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://shield.example"));
		startActivity(intent);
	}

    private void updateBanner() {
		try {
            // Defaults to 1 when nothing is stored; a value other than 1 or 2 leaves the current
            // image in place.
            bannerType = prefs.getInt("prefBannerType", 1);
            switch (bannerType) {
                case 1:
                    bannerImage.setImageDrawable(getResources().getDrawable(R.drawable.banner_parental));
                    bannerImage.invalidate();
                    break;
                case 2:
                    bannerImage.setImageDrawable(getResources().getDrawable(R.drawable.banner_tech));
                    bannerImage.invalidate();
                    break;
            }
		} catch (Exception e) {
			// Failures are only printed, so if a drawable cannot be loaded the previous banner
			// stays.
			e.printStackTrace();
		}
	}

    private void toggleBannerType() {
        // A value other than 1 or 2 is stored back unchanged, so the banner then stops
        // alternating.
        int nextType = bannerType;
        switch (bannerType) {
            case 1:
                nextType = 2;
                break;
            case 2:
                nextType = 1;
                break;
        }
        prefs.edit().putInt("prefBannerType", nextType).apply();
    }

	@Override
	public void onStateChanged(WorkerState state) {
		if (state.equals(WorkerState.SHOW_DISCLAIMER)) {
			Logger.debug("onFragmentInteraction: SHOW_DISCLAIMER");
			showDisclaimer(false);
		} else if (state.equals(WorkerState.ENABLE_USAGESTATS)) {
			Logger.debug("onFragmentInteraction: ENABLE_USAGESTATS");
			// Kept in a field so onDestroy can cancel it.
			this.usageStatsDialog = createUsageStatsDialog(HomeActivity.this);
			this.usageStatsDialog.show();
		} else if (state.equals(WorkerState.DISCLAIMER_KO)) {
			Logger.debug("onFragmentInteraction: DISCLAIMER_KO");
			HomeActivity.this.finish();
		} else if (state.equals(WorkerState.SHOW_TUTORIAL)) {
			Logger.debug("onFragmentInteraction: SHOW_TUTORIAL");
			// Resumes the tutorial at the page stored by its next button, or page 0 when none is
			// stored.
			showTutorial(prefs
					.getInt("pref_curr_tutorial_page", 0));
		}
	}

	/**
	 * context supplies the theme and strings, while the buttons act on this activity and its
	 * worker.
	 */
	public Dialog createUsageStatsDialog(Context context) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context,
				R.style.AppCompatAlertDialogStyle);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle(R.string.ustat_alert_title);

		dialogBuilder.setMessage(R.string.ustat_alert_msg);
		dialogBuilder.setPositiveButton(context.getResources()
						.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Logger.debug("ok button select: %s", which);
						dialog.cancel();
						try {
							Intent intent = new Intent(
									Settings.ACTION_USAGE_ACCESS_SETTINGS);
							// Request code 10 brings the result back to onActivityResult, which
							// resumes the worker.
							startActivityForResult(intent, 10);
						} catch (ActivityNotFoundException e) {
							Logger.error(e, " - ActivityNotFoundException: class NOT implemented on This Device");
							Logger.debug(
									"Sono su un device >=lollipop ma non posso utilizzare le UStats");
							if (HomeActivity.this.homeWorker != null && HomeActivity.this.homeWorker.isAdded())
								HomeActivity.this.homeWorker.onUserResponse(true);
						}
					}

				});

		dialogBuilder.setNegativeButton(context.getResources()
						.getString(android.R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Logger.debug("cancel button select: %s", which);
						dialog.cancel();
                        // Refusing reports false to an attached worker.
                        if (HomeActivity.this.homeWorker != null && HomeActivity.this.homeWorker.isAdded())
                            HomeActivity.this.homeWorker.onUserResponse(false);
					}
				});
		return dialogBuilder.create();
	}

	/**
	 * Posted by the query callback through runOnUiThread; maps criticalPercent to a level, draws
	 * it, and saves the chosen ids for the restore path in onCreate.
	 */
	private Runnable updateStatusRunnable = new Runnable() {
		public void run() {
			// Skipped once the activity is finishing, since the query can deliver after finish was
			// called.
			if (!isFinishing()) {
				int iconLevel;
				int txtLevel1Id;
                int txtLevel2Id;
                // Thresholds: 0 to 20 percent gives level 2, 21 to 60 gives level 3, above 60
                // gives level 4; e.g. 35 percent picks home_level3_icn, homeStatus3 and text_sub3.
                if (criticalPercent <= 20) {
                    iconLevel = 2;
                    levelIconRes = R.drawable.home_level2_icn;
                    txtLevel1Id = R.string.homeStatus2;
                    txtLevel2Id = R.string.text_sub2;
                } else if (criticalPercent <= 60) {
                    iconLevel = 3;
                    levelIconRes = R.drawable.home_level3_icn;
                    txtLevel1Id = R.string.homeStatus3;
                    txtLevel2Id = R.string.text_sub3;
                } else if (criticalPercent > 60) {
                    iconLevel = 4;
                    levelIconRes = R.drawable.home_level4_icn;
                    txtLevel1Id = R.string.homeStatus4;
                    txtLevel2Id = R.string.text_sub4;
                } else {
                    iconLevel = 1;
                    levelIconRes = R.drawable.home_level1_icn;
                    txtLevel1Id = R.string.homeStatus1;
                    txtLevel2Id = R.string.text_sub1;
                }

				levelImage.setImageResource(levelIconRes);
				// rileggo il testo
                summaryText = SpannableHelper.highlightPlaceholderAt(
                        getString(txtLevel1Id),
                        getString(txtLevel2Id), iconLevel);
				levelText.setText(summaryText, TextView.BufferType.SPANNABLE);
				// These keys are read back in onCreate on recreation, which restores only once
				// prefPrivacyLevTotTxtSpan1 is non-zero; the raw percentage is saved as well under
				// prefPercCriticalApps.
				prefs
						.edit()
						.putInt("prefPrivacyLevTotResId", levelIconRes)
						.apply();
				summaryText.toString();
				prefs.edit()
						.putInt("prefPrivacyLevTotTxtSpan1", txtLevel1Id)
						.apply();
				prefs.edit()
						.putInt("prefPrivacyLevTotTxtSpan2", txtLevel2Id)
						.apply();
				prefs.edit()
						.putInt("prefPrivacyLevTotTxtSpan3", iconLevel)
						.apply();
				prefs.edit()
						.putInt("prefPercCriticalApps", criticalPercent)
						.apply();
			}
		}
	};

	// computes the percentage of applications with score > 60
	private void loadCriticalPercent() {
		// createQuery emits once on subscribe and again each time the applications table is
		// changed through this BriteDatabase, so the level follows new scores while subscribed.
		// The single row holds the total count and, via a subquery, the count with score above 60.
		Subscription subscription = database.createQuery("applications",
				"SELECT count(*) as total, ( SELECT count(*)  FROM applications WHERE score>60 ) as critical FROM applications",
				new String[0])
				.subscribe(new Action1<SqlBrite.Query>() {
					public void call(SqlBrite.Query allApps) {
						Cursor appCursor = allApps.run();
						int count = 0;
						int critcount = 0;
						try {
							criticalPercent = 0;
							if (appCursor != null) {
								if (appCursor.moveToFirst()) {
									count = appCursor.getInt(appCursor
											.getColumnIndex("total"));
									critcount = appCursor.getInt(appCursor
											.getColumnIndex("critical"));
									Logger
											.debug("getPercCriticalQuery: appCritNum=%d",
													critcount);
								}
							}
							if (count > 0) {
								// Multiplying before dividing keeps integer precision: 7 critical
								// of 20 apps gives 100*7/20 = 35, and 1 of 3 gives 33, rounded
								// down. With no apps count stays 0, the division is skipped and
								// criticalPercent stays 0.
								criticalPercent = 100 * critcount / count;
							} else
								Logger
										.error("getPercCriticalQuery: impossibile effettuare il calcolo (0 apps??)");
						} finally {
							// The cursor is closed even if reading a column throws.
							if (appCursor != null) {
								appCursor.close();
							}
						}

						if (!isFinishing()) {
							// runOnUiThread posts to the main thread, or runs at once when already
							// on it, so the views are touched only there.
							runOnUiThread(updateStatusRunnable);
						}
					}
				}, new Action1<Throwable>() {
					// Errors are only logged; in Rx an error ends the subscription, so the level
					// stops updating after one.
					public void call(Throwable throwable) {
						Logger.warn("getPercCriticalQuery %s",
								throwable != null ? throwable.toString() : "");
					}
				});
		subscriptions.add(subscription);
	}

}
