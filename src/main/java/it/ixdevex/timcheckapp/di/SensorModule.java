package it.ixdevex.timcheckapp.di;

import d.w;
import it.ixdevex.timcheckapp.network.WhiteListService;

public class SensorModule {

    /**
     * Builds the WhiteListService interface from the given HTTP client.
     */
    WhiteListService provideWhiteListService(com.b.a.f_2 okHttpClient) {

        w client = new w();

        f.m restAdapter = new f.m.a_2()
                    .a("http://api.example")
                    .a(f.a.a.a_2.a(okHttpClient))
                    .a(client)
                    .a();

        // Returns the implementation for the interface.
        return restAdapter.a(WhiteListService.class);
    }

}
