/*
 * Fetches the remote whitelist when asked by Intent and hands it to DBService for storage. The
 * Retrofit call is enqueued, so the response arrives in a callback after onHandleIntent has
 * returned; the callback turns each package name into a ContentValues row and starts DBService
 * with UPDATE_WHITELIST_ACTION_DB. A failed or non-"OK" response is only logged, so the stored
 * whitelist stays as it was.
 */
package it.ixdevex.timcheckapp.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import log.timber.Logger;

import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.bean.RemoteWhiteList;
import it.ixdevex.timcheckapp.database.WhitelistValues;
import it.ixdevex.timcheckapp.network.WhiteListService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class DownloadService extends IntentService {

    private static final String TAG = DownloadService.class.getSimpleName();

    @Inject SharedPreferences preferences;
    /**
     * Used inside the asynchronous callback to start DBService, since the callback may run after
     * this service has finished its Intent.
     */
    @Inject Context context;
    @Inject WhiteListService remoteClient;

    public DownloadService() {
        super(TAG);
        TimCheckApp.getComponent().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            switch (intent.getAction()) {
                case "it.ixdevex.timcheckapp.DOWNLOAD_WHITELIST_ACTION_NET": {
                    Logger.debug("DOWNLOAD_WHITELIST_ACTION_NET received");
                    downloadWhiteList();
                    break;
                }
                default:
                    Logger.debug("NOT IMPLEMENTED ACTION called");
                    break;
            }
        }
    }

    private void downloadWhiteList() {
        // inizia download white list remota
        Call<RemoteWhiteList> call = remoteClient.fetchWhiteList();
        // enqueue returns at once; nothing here waits for the result, so onHandleIntent ends
        // before the response is handled.
        call.enqueue(new Callback<RemoteWhiteList>() {
            @Override
            public void onResponse(Call<RemoteWhiteList> call, Response<RemoteWhiteList> response) {
                // The body must report "OK" as well as having a success status; any other response
                // leaves the database untouched.
                if (response.isSuccessful() && response.body().getResponse().equals("OK")) {
                    Logger.debug("downloadWhiteList succeded");

                    // An empty remote list still produces an Intent, and DBService would then
                    // clear the whitelist table.
                    ArrayList<ContentValues> contentValues = new ArrayList<>();

                    List<String> items = response.body().getWhitelist();
                    int totalItems = items.size();
                    // aggiungi tutti i package della whitelist
                    for (int i = 0; i < totalItems; i++) {
                        String item = items.get(i);
                        contentValues.add(new WhitelistValues.Builder().setPackageName(item).build());
                    }

                    // start service to insert/delete from DB
                    Intent db_intent = new Intent(context, DBService.class);
                    db_intent.setAction("it.ixdevex.timcheckapp.UPDATE_WHITELIST_ACTION_DB");
                    // The list goes as a parcelable extra under the key DBService reads,
                    // "whitelist_extra_db".
                    db_intent.putExtra("whitelist_extra_db", contentValues);
                    context.startService(db_intent);

                } else {
                    Logger.debug("downloadWhiteList failed ");
                }
            }

            @Override
            public void onFailure(Call<RemoteWhiteList> call, Throwable t) {
                Logger.debug("downloadWhiteList failed!");
            }
        });
    }
}
