/*
 * Retrofit declaration of a GET request for the remote whitelist, returning a Call that yields a
 * RemoteWhiteList.
 */
package it.ixdevex.timcheckapp.network;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

import it.ixdevex.timcheckapp.bean.RemoteWhiteList;

public interface WhiteListService {

    /**
     * The leading slash makes Retrofit resolve the path against the base URL's host and drop any
     * base path.
     */
    @Headers("Content-Type: application/json")
    @GET("/timcheckapp/whitelist.txt")
    Call<RemoteWhiteList> fetchWhiteList();
}
