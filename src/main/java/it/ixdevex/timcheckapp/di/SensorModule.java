package it.ixdevex.timcheckapp.di;

import okhttp3.OkHttpClient;
import gson.converter.GsonConverterFactory;
import retrofit2.Retrofit;
import com.google.gson.Gson;
import it.ixdevex.timcheckapp.network.WhiteListService;

public class SensorModule {

    /**
     * Builds the WhiteListService interface from the given HTTP client.
     */
    WhiteListService provideWhiteListService(Gson okHttpClient) {

        OkHttpClient client = new OkHttpClient();

        Retrofit restAdapter = new Retrofit.Builder()
                    .baseUrl(System.getProperty("timcheckapp.whitelist.url", "http://api.example"))
                    .addConverterFactory(GsonConverterFactory.create(okHttpClient))
                    .client(client)
                    .build();

        // Returns the implementation for the interface.
        return restAdapter.create(WhiteListService.class);
    }

}
