/*
 * Shows one installed package in detail. An observable query on the applications table fills
 * appValues. loadPermissions then reads the package's requested permissions from PackageManager,
 * keeps those that have a resource array, and groups them by the array's group name.
 * refreshRunnable then fills the header, the icon, the risk text and the expandable list on the
 * main thread. A CursorLoader on the traffic provider's day rows sets hasStats, which the stats
 * button reads. Injection in onAttach must come before onViewCreated starts the query, and
 * onDestroy cancels everything held in subscriptions.
 */
package it.ixdevex.timcheckapp;

import android.content.ContentValues;
import com.squareup.sqlbrite.SqlBrite;
import com.squareup.sqlbrite.BriteDatabase;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.ixdevex.report.EventReporter;
import it.ixdevex.timcheckapp.adapter.AppDataInjectable;
import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.bean.ParcelableInfo;
import it.ixdevex.timcheckapp.bean.StringHolder;
import it.ixdevex.timcheckapp.database.ApplicationValues;
import it.ixdevex.timcheckapp.statistics.details.AppStatisticsActivity;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficProviderNew;
import it.ixdevex.timcheckapp.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import log.timber.Logger;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AppDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Set by AppDetailFragmentMembersInjector from onAttach; loadAppInfo needs it, so injection
	 * has to happen before onViewCreated.
	 */
	BriteDatabase database;
	/**
	 * Its text is passed to AppUtils as an argument when permission resource arrays and the level
	 * colour are looked up.
	 */
	StringHolder textHolder;
	SharedPreferences prefs;

	/**
	 * SQL for the app row; packageName is bound to the placeholder instead of being concatenated
	 * into the string.
	 */
	private String query;
	private String packageName;
	private View rootView;
	private View header;

	private ExpandableListView list;
	private LinearLayout noPermissions;
	private LinearLayout empty;

	/**
	 * Stays null until a query emission finds a row. After that it is only replaced, never reset,
	 * so a later emission with no row leaves the earlier values in place.
	 */
	private ContentValues appValues;
	private AppDataInjectable adapter;
	/**
	 * These lists hold this fragment's package permissions. loadPermissions clears and refills
	 * them, and the adapter and child click listener read them.
	 */
	private List<String> groupNames = new ArrayList<>();
	/**
	 * Runs parallel to groupNames: entry i holds every permission whose extra equals groupNames
	 * entry i.
	 */
	private List<List<ParcelableInfo>> groupedPermissions = new ArrayList<>();
	private List<ParcelableInfo> permissions = new ArrayList<>();
	private CompositeSubscription subscriptions = new CompositeSubscription();

	private Spannable levelText;
	private TextView statsText;
	private TextView headerText;
	private ImageView appIcon;
	private ImageButton statsButton;
	/**
	 * Volatile because it is written on the background thread started in onLoadFinished and read
	 * by the stats button's click listener on the main thread.
	 */
	private volatile boolean hasStats;

	private TextView uninstallText;
	private FrameLayout uninstallLayout;
	private FrameLayout statsLayout;
	private LinearLayout secondLineLayout;
	private ImageButton uninstallButton;
	private TextView levelView;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// onAttach runs before onCreate and onViewCreated, so the injected fields are ready before
		// loadAppInfo uses them.
		TimCheckApp.getComponent().inject(this);
	}

	public AppDetailFragment() {
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		Logger.debug( "onCreate");
		super.onCreate(savedInstanceState);
		hasStats = false;

		// The arguments bundle must carry "arg_packName". This one value keys the database query,
		// the loader selection, the transition name and every intent started here.
		packageName = getArguments().getString("arg_packName");
		// The package name is bound as a query argument
		query = "SELECT * FROM applications WHERE packageName=?";
		Logger.debug("QUERY: %s", query);
		EventReporter.putPageView("/Home/Applicazioni/DettaglioApplicazione");
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {

		Logger.debug("onCreateView");
		rootView = inflater.inflate(R.layout.fragment_single_app_detail, container, false);

		list = (ExpandableListView) rootView.findViewById(R.id.listView);
		empty = (LinearLayout) rootView.findViewById(R.id.empty);
		noPermissions = (LinearLayout) rootView.findViewById(R.id.noPermissions);

		// Initialize the adapter null for now
		adapter = new AppDataInjectable(null, null);
		// Reuses an existing header rather than adding a second one. The header is added before
		// setAdapter, because older platform versions reject addHeaderView once an adapter is set.
		if (list.getHeaderViewsCount() <= 0) {
			header = View.inflate(getContext(), R.layout.single_app_det_header, null);
			list.addHeaderView(header);
		} else { header = list.findViewById(R.id.rootHeader); }
		list.setAdapter(adapter);
		appIcon = (ImageView) header.findViewById(R.id.app_icon_detail);
		if (Build.VERSION.SDK_INT >= 21) {
			// Appending packageName makes the transition name unique per app, so it can match the
			// icon in the calling screen. Transition names exist only from API 21.
			appIcon.setTransitionName(getString(R.string.app_icon_transition_name) + packageName);
		}

		return rootView;
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs once the view exists, because the refresh it triggers touches list, header and
		// empty.
		loadAppInfo();
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// restartLoader, not initLoader, so the day query runs again each time the activity is
		// created instead of reusing old results.
		getActivity().getSupportLoaderManager().restartLoader(firstDayLoaderId, null, this);
	}

	@Override
	public void onDestroy() {
		Logger.debug("onDestroy");
		super.onDestroy();
		// Unsubscribing stops further query emissions and icon loads from touching a destroyed
		// fragment.
		if (subscriptions != null) { subscriptions.unsubscribe(); }
	}

	private void loadAppInfo() {
		// Subscription to get thi app's data
		Subscription subscription = database.createQuery("applications", query, new String[]{packageName})
		.subscribe(new Action1<SqlBrite.Query>() {
			@Override
			public void call(SqlBrite.Query query) {
				Logger.debug("getAppInfoQuery -> CALL");
				// run() may return null, so the cursor is null-checked both here and in the
				// finally block.
				Cursor cursor = query.run();
				try {
					Logger.debug("Ho eseguito la query");
					// Only the first matching row is read. Integer flag columns become booleans by
					// testing greater than zero.
					if (cursor != null && cursor.moveToFirst()) {
						// Create a new Instance of AppInfo
						appValues = new ApplicationValues.Builder()
								.setTitle(cursor.getString(cursor
										.getColumnIndex("title")))
								.setDescription(cursor.getString(cursor
										.getColumnIndex("descr")))
								.setPackageName(cursor.getString(cursor
										.getColumnIndex("packageName")))
								.setEmbedded(cursor.getInt(cursor
										.getColumnIndex("embedded")) > 0)
								.setInternet(cursor.getInt(cursor
										.getColumnIndex("internet")) > 0)
								.setPrevScore(cursor.getInt(cursor
										.getColumnIndex("prev_score")))
								.setScore(cursor.getInt(cursor
										.getColumnIndex("score")))
								.setWhitelist(cursor.getInt(cursor
										.getColumnIndex("whitelist")) > 0)
								.setSignatureLevel(cursor.getInt(cursor
										.getColumnIndex("signatureLevel")) > 0)
								.setVersionCode(cursor.getInt(cursor
										.getColumnIndex("versionCode")))
								.setVersionName(cursor.getString(cursor
										.getColumnIndex("versionName")))
								.build();
						Logger.debug("Ho costruito  AppInfo");

						// Populate the permissions
						loadPermissions();
						Logger.debug("Ho popolato le Permissions");
					}
				} catch(Exception e) {
					Logger.error(e, " - getAppInfoQuery");
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				// If the AppInfo is not null run the view refresh
				Logger.debug("Voglio eseguire il runnable sul MT");
				// Views are never touched from here; the refresh is posted to the UI thread
				// instead. No refresh is posted when no row has ever been found.
				if (isAdded() && !getActivity().isFinishing() && appValues != null) {
					Logger.debug("Chiamo la post del runnable sul MT");
					getActivity().runOnUiThread(refreshRunnable);
				} else {Logger.debug("Non posso eseguire il runnable sul MT");}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				// Query errors are only logged; once onError runs, the stream emits nothing more.
				Logger.warn(throwable.toString() + " - getAppInfoQuery");
			}
		});
		subscriptions.add(subscription);
	}

	private void loadPermissions() {
		// If the package is not found, packageInfo stays null and the lists below are not cleared,
		// so the adapter keeps any earlier data.
		PackageInfo packageInfo = null;
		try {
			packageInfo = getContext().getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(e, " - getAppInfoQuery Error on %s", packageName); }

		if (packageInfo == null) { Logger.error("getAppInfoQuery: no packageInfo on %s", packageName); }
		else {
			// Clear the already set permissions
			permissions.clear();
			groupNames.clear();
			groupedPermissions.clear();

			// Get the list of Permissions
			String[] declaredPermissions = packageInfo.requestedPermissions;
			List<String> listPermission = new ArrayList<>();
			if (declaredPermissions != null) {
				Collections.addAll(listPermission, declaredPermissions); }

			// Retrieve each permission from the RAW resource
			for (int i = 0; i < listPermission.size(); i++) {
				// Splits on a literal dot and keeps the last segment, so
				// "android.permission.CAMERA" becomes "CAMERA". A name with no dot is kept whole.
				String[] segments = TextUtils.split(listPermission.get(i), "\\.");
				String permissionName = segments[segments.length - 1];
				// A permission with no matching resource array is skipped and never shown.
				TypedArray permissionArray = AppUtils.getResourceArray(getContext(), textHolder.getText(), permissionName);
				if (permissionArray != null) {
					addPermission(permissionName, permissionArray); }
			}

			// Generate the set of grouped names
			Set<String> toBeSortedGroupNames = new HashSet<>();
			for (int i = 0; i < permissions.size(); i++) {
				toBeSortedGroupNames.add(permissions.get(i).getExtra()); }
			groupNames.addAll(toBeSortedGroupNames);

			// Generate the list of grouped permissions
			for (int i = 0; i < groupNames.size(); i++) {
				String groupName = groupNames.get(i);
				ArrayList<ParcelableInfo> singleGroup = new ArrayList<>();
				for (int j = 0; j < permissions.size(); j++) {
					ParcelableInfo singlePermission = permissions.get(j);
					if (singlePermission.getExtra().equals(groupName)) {
						singleGroup.add(singlePermission);
					}
				}
				groupedPermissions.add(singleGroup);
			}
		}
	}

	/**
	 * Reads the array by position: 0 is the key, 1 the value, 2 an int type (defaulting to 0), and
	 * 3 the group name stored as extra. The short permission name becomes the label.
	 */
	private void addPermission(String permissionName, TypedArray permissionArray) {
		ParcelableInfo permission = new ParcelableInfo();
		permission.setLabel(permissionName);
		permission.setValue(permissionArray.getString(1));
		permission.setKey(permissionArray.getString(0));
		permission.setType(permissionArray.getInt(2, 0));
		permission.setExtra(permissionArray.getString(3));
		permissions.add(permission);
	}

	// Refresh the view (must be executed on the Main Thread)
	private void refreshView() {

		Logger.debug("Sono nella refreshView");
		Logger.debug(appValues.getAsString("title") + " " +
				appValues.getAsString("packageName") + " " + appValues.getAsString("score"));
		list.setVisibility(View.VISIBLE);
		empty.setVisibility(View.GONE);

		// Set the app name header
		TextView appName = (TextView) header.findViewById(R.id.nomeApp);
		FrameLayout iconLayout = (FrameLayout) header.findViewById(R.id.iconLayout);
		final TextView appLevel = (TextView) header.findViewById(R.id.appLevel);

		SpannableString spanStr = new SpannableString(appValues.getAsString("title"));
		spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, spanStr.length(), 0);
		appName.setText(spanStr);

		// Set the app icon (load it in a separate thread)
		subscriptions.add(Observable.create(new Observable.OnSubscribe<Drawable>() {
			          @Override
			          public void call(Subscriber<? super Drawable> subscriber) {
				          try {
					          subscriber.onNext(AppUtils.getAppIcon(getContext(), packageName));
					          subscriber.onCompleted();
				          } catch (Exception e) {
					          subscriber.onError(e);
				          }
			          }
		          })
		.subscribeOn(Schedulers.newThread())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Action1<Drawable>() {
			@Override
			public void call(Drawable drawable) {
				appIcon.setImageDrawable(drawable);
				if (Build.VERSION.SDK_INT >= 21) {
					getActivity().startPostponedEnterTransition();
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				appIcon.setImageResource(R.mipmap.privacy_icon);
				if (Build.VERSION.SDK_INT >= 21) {
					getActivity().startPostponedEnterTransition();
				}
			}
		}));

		// Set the icon background color
		try {
			// The colour is picked from the score. Any failure is logged and leaves the default
			// background.
			int colorInt = (int) AppUtils.getAppLevColor(
					getContext(), textHolder.getText(), appValues.getAsInteger("score"));
			iconLayout.setBackgroundColor(colorInt);
		} catch (Exception e) {
			Logger.error(e, "");
		}

		// Get and initialize the buttons and listener
		uninstallButton = (ImageButton) header.findViewById(R.id.disinstallaBtn);
		statsButton = (ImageButton) header.findViewById(R.id.statsBtn);
		uninstallText = (TextView) header.findViewById(R.id.disinstallaTxt);
		statsText = (TextView) header.findViewById(R.id.statsTxt);
		uninstallLayout = (FrameLayout) header.findViewById(R.id.disinstallaLayoutAll);
		statsLayout = (FrameLayout) header.findViewById(R.id.statsLayoutAll);
		secondLineLayout = (LinearLayout) header.findViewById(R.id.secondLineBtn);
		headerText = (TextView) header.findViewById(R.id.header_list_txt);
		levelView = (TextView) header.findViewById(R.id.appLevel);

		setupList();
	}

	// Set up the content of the list inside the fragment
	private void setupList() {
		// updateLevelText needs levelView and appValues, and setupButtons needs the buttons found
		// in refreshView. Both run before the list data is set.
		updateLevelText();
		setupButtons();

		if (adapter != null) {
			// Set adapter's data
			adapter.setData(groupNames, groupedPermissions);
			adapter.notifyDataSetChanged();

			// Set the child click listener
			list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
											int groupPosition, int childPosition, long id) {
					// The positions index this fragment's lists, the data given to its adapter.
					ParcelableInfo currentPermission =
							groupedPermissions.get(groupPosition).get(childPosition);
					Intent intent = new Intent(getContext(), PermissionDetailActivity.class);
					intent.putExtra("arg_packName", packageName);
					intent.putExtra("arg_permission", currentPermission);
					startActivity(intent);
					return true;
				}
			});
			list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
											long id) {
					// Returning false leaves the default expand and collapse behaviour in place.
					return false;
				}
			});

			// Also true when the package requested permissions but none had a resource array.
			if (groupNames.isEmpty()) {
				noPermissions.setVisibility(View.VISIBLE);
				((TextView) noPermissions.findViewById(R.id.courtesyTxt))
						.setText(R.string.no_permissions);
			} else {
				noPermissions.setVisibility(View.GONE);
			}
		}
	}

	// Set up the buttons
	private void setupButtons() {
		// ACTION_DELETE with a package: URI asks the system to uninstall the app. A page view is
		// recorded first.
		uninstallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventReporter.putPageView("/RemovedFromTIMCheckApp/" + packageName);
				// Start the un-installation
				Intent intent = new Intent(
						Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
				startActivity(intent);
			}
		});
		statsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Stays false until the loader finds a day row for this package, so a tap before
				// the loader finishes shows the toast.
				if(hasStats) {
					Logger.debug("Show Stats Details for %s", packageName);
					Intent intent = new Intent(getContext(), AppStatisticsActivity.class);
					intent.putExtra("appPackageExtra", packageName);
					startActivity(intent);
				} else {
					Toast.makeText(getContext(),
							getResources().getString(R.string.app_detail_data_usage),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// Update the risk level text
	private void updateLevelText() {
		// Get the values
		int riskLevel = appValues.getAsInteger("score");
		String appRiskLevel;
		String appRiskText = "";
		String prettyRiskText = null;
		levelText = null;

		// Define the variables
		if (riskLevel < 0) {
			appRiskLevel = getString(R.string.ad_level_tim);
			levelText = new SpannableString(appRiskLevel);
		} else {
			int riskIndex = 1;
			String replace = "{" + riskIndex + "}";
			if (riskLevel == 0) {
				appRiskLevel = getString(R.string.ad_level_no);
				appRiskText = getString(R.string.ad_text_sub0);
				riskIndex = 3;
				replace = "{" + riskIndex + "}";
			} else if (riskLevel > 0 && riskLevel <= 20) {
				appRiskLevel = getString(R.string.ad_level);
				appRiskText = getString(R.string.ad_text_sub1);
			} else if (riskLevel > 20 && riskLevel <= 40) {
				appRiskLevel = getString(R.string.ad_level);
				appRiskText = getString(R.string.ad_text_sub2);
			} else if (riskLevel > 40 && riskLevel <= 60) {
				appRiskLevel = getString(R.string.ad_level_voc);
				appRiskText = getString(R.string.ad_text_sub3);
				riskIndex = 2;
				replace = "{" + riskIndex + "}";
			} else if (riskLevel > 60 && riskLevel <= 80) {
				appRiskLevel = getString(R.string.ad_level);
				appRiskText = getString(R.string.ad_text_sub4);
			} else { // >80
				appRiskLevel = getString(R.string.ad_level);
				appRiskText = getString(R.string.ad_text_sub5);
			}

			// Create the spannables
			int spStartPosition = appRiskLevel.indexOf(replace);
			// If the chosen sub-text is empty, levelText stays null and the view receives null
			// text.
			if (appRiskText != null && !appRiskText.equals("")) {
				prettyRiskText = appRiskLevel.replace(replace, appRiskText);
				levelText = new SpannableString(prettyRiskText);
				levelText.setSpan(
						new StyleSpan(Typeface.BOLD), spStartPosition,
						spStartPosition + appRiskText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				Logger.debug("spanned %s", levelText.toString());
			}
		}
		// Update the level text
		levelView.setText(levelText, TextView.BufferType.SPANNABLE);
	}

	// start my statistic
	private final int firstDayLoaderId = 52;
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle arguments) {
		// Selects only this package's day rows, sorted by ascending day, so the first row holds
		// the earliest recorded day.
		Uri uri = TrafficProviderNew.dayUri;
		String[] projection = {"packName", "day"};
		String[] selectionArgs = {packageName};
		return new CursorLoader(
				getContext(), uri, projection, "packName = ?",
				selectionArgs, "day ASC");
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
		// The cursor is read on a new thread. The result reaches the main thread only through the
		// volatile hasStats.
		new Thread(new Runnable() {
			@Override public void run() {
				// Check if the activity is still attached
				if (isAdded() &&
						getActivity() != null &&
						!getActivity().isFinishing()) {
					try {
						switch (loader.getId()) {
							case firstDayLoaderId:
								Logger.debug("LOADER for FIRSTDAY");
								if (cursor != null) {
									// An empty or null cursor leaves hasStats as it was, false
									// from onCreate unless an earlier load set it. A null day sets
									// it to false.
									if (cursor.getCount() > 0) {
										// -- extract the first day in the db
										int colIndex = cursor.getColumnIndexOrThrow("day");
										cursor.moveToFirst();
										String firstDayInDB = cursor.getString(colIndex);
										if(firstDayInDB != null) {
											hasStats = true;
											Logger.debug("FirstDay in DB:%s", firstDayInDB);
										} else {
											hasStats = false;
										}
									}
								}
								break;
						}
					} catch (Exception e) {
						// A failure is only printed, and hasStats keeps its previous value.
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Nothing to release: the cursor is never stored beyond onLoadFinished.
	 */
	@Override public void onLoaderReset(Loader<Cursor> loader) {
	}

	// Runnable to refresh the view
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			Logger.debug("Sono nel runnable della POST");
			if (isAdded() && !getActivity().isFinishing() && appValues != null) {
				refreshView(); }
			else if (isAdded() && !getActivity().isFinishing() && appValues == null) {
				list.setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);
				((TextView) rootView.findViewById(R.id.courtesyTxt)).setText(R.string.app_det_empty);
			}
		}
	};
}
