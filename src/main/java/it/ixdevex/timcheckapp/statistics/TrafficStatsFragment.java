/*
 * Shows this month's mobile traffic total for the provider's "device" entry on a clickable card
 * that opens the filtered statistics screen. While the fragment is started, an Observable backed
 * by a ContentObserver emits once at once and again on every change of the provider's day URI.
 * Emissions are debounced, then switched to the main thread, where they restart a loader. The
 * loader queries the provider in the background and caches its result for redelivery.
 * onLoadFinished passes the result to updateTraffic, which switches between the number and a
 * no-data message and saves the byte count in preferences.
 */
package it.ixdevex.timcheckapp.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.core.FormatUtils;
import it.ixdevex.timcheckapp.trafficmonitor.TrafficProviderNew;

import java.util.concurrent.TimeUnit;

import log.timber.Logger;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public class TrafficStatsFragment extends Fragment {

    SharedPreferences prefs;

    private TextView loadingMessage;

    private RelativeLayout groupLayout;
    private TextView monthView;
    private TextView numberView;
    private TextView unitView;
    private TextView bottomView;

    /**
     * The same id is used in restartLoader and checked in onLoadFinished, so both must stay equal.
     */
    private final int loaderId = 20;

    private LoaderManager.LoaderCallbacks<LoadResult> loaderCallbacks = new LoaderManager.LoaderCallbacks<LoadResult> () {
        @Override
        public Loader<LoadResult> onCreateLoader(int id, Bundle args) {
            // The loader is handed startOfMonth as computed in onCreate, so every reload in this
            // fragment's lifetime uses that same lower bound.
            return new MobileTrafficLoader(getContext(), startOfMonth);
        }

        @Override
        public void onLoadFinished(Loader<LoadResult> loader, LoadResult result) {
            // Results from loaders with any other id are ignored.
            if (loader.getId() == loaderId) {
                updateTraffic(result.hasData, result.mobileBytes);
            }
        }

        @Override
        public void onLoaderReset(Loader<LoadResult> loader) {
            // nothing to do on reset
        }
    };

    /**
     * The lower bound for the query's day filter ("day >= ?"), set once in onCreate.
     */
    private String startOfMonth;

    private String monthLabel;

    /**
     * Non-null only between onStart and onStop.
     */
    private Subscription subscription;

    // ----------------------------------------------------------------------------
    // Fragment methods
    // ----------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TimCheckApp.getComponent().inject(this);
        // Computed once per fragment creation, not on each reload.
        startOfMonth = FormatUtils.getFirstDayOfMonth();
        Logger.debug("Start of this month:   %s ", startOfMonth);
        monthLabel = FormatUtils.getCurrentMonthName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_home_traffstats, container, false);
        loadingMessage = (TextView) rootView.findViewById(R.id.loading_message);

        groupLayout = (RelativeLayout) rootView.findViewById(R.id.groupStorico);
        monthView = (TextView) rootView.findViewById(R.id.groupStoricoMese);
        numberView = (TextView) rootView.findViewById(R.id.groupStoricoNum);
        unitView = (TextView) rootView.findViewById(R.id.groupStoricoUnit);

        bottomView = (TextView) rootView.findViewById(R.id.groupStoricoBottom);
        // Makes the whole of the text that bottomView already holds from the layout bold.
        Spannable boldText = new SpannableString(bottomView.getText());
        boldText.setSpan(new StyleSpan(Typeface.BOLD), 0, boldText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomView.setText(boldText, TextView.BufferType.SPANNABLE);
        return rootView;
    }

    @Override
    public void onStart() {
        // The first emission is immediate, but debounce holds it for 500 ms, so the first reload
        // starts about half a second after onStart. A burst of provider changes inside 500 ms also
        // collapses into one reload. subscribeOn(io) means the handler-thread creation and
        // observer registration run off the main thread.
        super.onStart();
        // Subscribed in onStart() and unsubscribed in onStop(), so the content observer and its handler
        // thread exist only while the fragment is in that state.
        subscription = dataObservable
                // make sure the Observable operates on a background thread (I/O)
                .subscribeOn(Schedulers.io())
                // debounce the stream for 500ms
                .debounce(500L, TimeUnit.MILLISECONDS)
                // make sure the subscriber executes on the UI thread
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean> () {
                    @Override
                    public void call(Boolean selfChange) {
                        // restart the loader to reload the traffic data
                        getLoaderManager().restartLoader(loaderId, null, loaderCallbacks);
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (subscription != null) {
            // Unsubscribing runs the teardown action registered in dataObservable, which quits the
            // handler thread and unregisters the content observer.
            subscription.unsubscribe();
            subscription = null;
        }

    }

    // ----------------------------------------------------------------------------
    // Traffic loader methods
    // ----------------------------------------------------------------------------

    private static final class LoadResult {
        boolean hasData;
        /**
         * The summed mobile rx plus tx bytes. It is 0 whenever hasData is false.
         */
        long mobileBytes;

        LoadResult(Boolean hasData, long mobileBytes) {
            this.hasData = hasData;
            this.mobileBytes = mobileBytes;
        }
    }

    /**
     * Declared with the raw AsyncTaskLoader type, so deliverResult and loadInBackground work with
     * Object and cast to LoadResult. Being static, it holds only the context and startDay, not the
     * fragment.
     */
    private static final class MobileTrafficLoader extends AsyncTaskLoader {
        private LoadResult cachedResult;
        private final String startDay;

        @Override
        public void deliverResult(Object data) {
            // Every delivery, whether from a background load or from the cache, goes through
            // cacheAndDeliver, so cachedResult always holds the last delivered result.
            cacheAndDeliver((LoadResult) data);
        }

        @Override
        public Object loadInBackground() {
            return queryTraffic();
        }

        MobileTrafficLoader(Context ctx, String startDay) {
            super(ctx);
            this.startDay = startDay;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // The first start forces a background query. Later starts redeliver the cached result
            // without querying again.
            if (cachedResult == null) {
                forceLoad();
            } else {
                cacheAndDeliver(cachedResult);
            }
        }

        public LoadResult queryTraffic() {
            Uri uri = TrafficProviderNew.dayUri;
            // The two SUM expressions add received and sent bytes per network type. Only
            // MOBILE_TOT is read below.
            String[] projection = new String[]{"day", "packName", "SUM (mobileRx+mobileTx) AS MOBILE_TOT",
                    "SUM (wifiRx+wifiTx) AS WIFI_TOT"};
            String selection = "day >= ? AND packName LIKE ?";
            // The package filter value "device" has no wildcard characters, so LIKE matches only
            // that name.
            String[] selectionArgs = new String[]{startDay, "device"};
            // sort the query results by mobile traffic
            String sortOrder = "MOBILE_TOT DESC";
            Cursor cursor = null;
            LoadResult result;
            try {
                cursor = getContext().getContentResolver().query(
                        uri, projection, selection, selectionArgs, sortOrder);
                if (cursor != null) {
                    // The early returns here and below still pass through the finally block, so
                    // the cursor is closed on every path.
                    if (cursor.getCount() <= 0) {
                        // No records found
                        return new LoadResult(false, 0);
                    }
                    int mobileTotCol = cursor.getColumnIndexOrThrow("MOBILE_TOT");
                    cursor.moveToFirst();
                    // With no rows this month the single row holds a null sum: no data.
                    if (cursor.isNull(mobileTotCol)) {
                        return new LoadResult(false, 0);
                    }
                    long mobileBytes = cursor.getLong(mobileTotCol);
                    // A negative sum is clamped to 0 but still counts as data. For example, a sum
                    // of -5 yields LoadResult(true, 0).
                    if (mobileBytes <= 0) {
                        mobileBytes = 0;
                    }
                    // cursor not empty -> has data
                    result = new LoadResult(true, mobileBytes);
                } else {
                    // A null cursor from the resolver is treated the same as no records.
                    result = new LoadResult(false, 0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }

        public void cacheAndDeliver(LoadResult result) {
            cachedResult = result;
            super.deliverResult(result);
        }

        @Override
        protected void onReset() {
            // Clearing the cache here makes the next onStartLoading run a real query.
            cachedResult = null;
            super.onReset();
        }
    }

    public void updateTraffic(boolean hasData, long mobileBytes) {
        try {
            // A result can arrive when the fragment is detached or its activity is finishing. In
            // those cases nothing is touched.
            if (isAdded() && (getActivity() != null) && !getActivity().isFinishing()) {
                try {
                    if (hasData) {
                        loadingMessage.setVisibility(View.GONE);
                        monthView.setVisibility(View.VISIBLE);
                        numberView.setVisibility(View.VISIBLE);
                        unitView.setVisibility(View.VISIBLE);
                        bottomView.setVisibility(View.VISIBLE);
                        // The two calls differ only in their last two flags. Their outputs fill
                        // the separate number and unit views.
                        String num = FormatUtils.formatSize(mobileBytes, 0, true, false);
                        String unit = FormatUtils.formatSize(mobileBytes, 0, false, true);
                        monthView.setText(monthLabel);
                        numberView.setText(num);
                        unitView.setText(unit);
                        groupLayout.setOnClickListener(new StatisticsClickListener());
                        groupLayout.setEnabled(true);
                        // apply() writes the byte count to preferences asynchronously.
                        prefs.edit().putLong("traffCurrMob", mobileBytes).apply();
                    } else {
                        loadingMessage.setText(getActivity().getString(R.string.home_traffstats));
                        loadingMessage.setVisibility(View.VISIBLE);
                        monthView.setVisibility(View.GONE);
                        numberView.setVisibility(View.GONE);
                        unitView.setVisibility(View.GONE);
                        bottomView.setVisibility(View.GONE);
                        // The card stays clickable even without data, so the statistics screen can
                        // be opened from either branch.
                        groupLayout.setOnClickListener(new StatisticsClickListener());
                        groupLayout.setEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the filtered statistics screen
     */
    private final class StatisticsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The activity is built with the application context but started through the hosting
            // activity.
            Intent intent = new Intent(getActivity().getApplicationContext(), FilteredStatisticsActivity.class);
            getActivity().startActivity(intent);

        }
    }

    /**
     * Emits whenever the traffic provider's data changes, to trigger a reload
     */
    private Observable<Boolean> dataObservable = Observable.create(new Observable.OnSubscribe<Boolean>() {
        @Override
        public void call(final Subscriber<? super Boolean> subscriber) {
            final HandlerThread handlerThread = new HandlerThread("ContentObserver-thread");
            handlerThread.start();
            // emit a dummy event to trigger a refresh
            subscriber.onNext(true);
            // The Handler on the new thread's looper makes onChange run on that thread instead of
            // the main thread.
            final ContentObserver contentObserver = new ContentObserver(new Handler(handlerThread.getLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    subscriber.onNext(selfChange);
                }
            };
            // notifyForDescendants is false, so only notifications for dayUri itself are observed,
            // not those for URIs below it.
            getContext().getContentResolver().registerContentObserver(TrafficProviderNew.dayUri, false, contentObserver);
            // The action runs when the subscriber is unsubscribed, which onStop triggers. It stops
            // the thread and removes the observer.
            subscriber.add(Subscriptions.create(new Action0() {
                @Override
                public void call() {
                    handlerThread.quit();
                    getContext().getContentResolver().unregisterContentObserver(contentObserver);
                }
            }));
        }
    });

}
