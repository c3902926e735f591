/*
 * Builds the white-list REST client with Retrofit over OkHttp, decoding JSON with the Gson it is
 * given.
 */
package it.ixdevex.timcheckapp.di;

import okhttp3.OkHttpClient;
import gson.converter.GsonConverterFactory;
import retrofit2.Retrofit;
import com.google.gson.Gson;
import it.ixdevex.timcheckapp.network.WhiteListService;

public class SensorModule {

    /**
     * Builds the WhiteListService interface with the given Gson for the JSON body.
     */
    WhiteListService provideWhiteListService(Gson gson) {

        // A new OkHttpClient per call. The DoubleCheck wrapper in AppComponentBuilder means this
        // normally runs once per component.
        OkHttpClient client = new OkHttpClient();

        // The base URL comes from a system property and falls back to a fixed default when that
        // property is unset.
        Retrofit restAdapter = new Retrofit.Builder()
                    .baseUrl(System.getProperty("timcheckapp.whitelist.url", "http://api.example"))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client)
                    .build();

        return restAdapter.create(WhiteListService.class);
    }

}
