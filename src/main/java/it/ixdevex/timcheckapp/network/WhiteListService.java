package it.ixdevex.timcheckapp.network;

import f.Call;
import f.b.Headers;
import f.b.f_2;

import it.ixdevex.timcheckapp.bean.RemoteWhiteList;

/**
 * Fetches the remote whitelist; the path is resolved against the client's base URL.
 */
public interface WhiteListService {

    @Headers("Content-Type: application/json")
    @f_2(a = "/timcheckapp/whitelist.txt")
    Call<RemoteWhiteList> fetchWhiteList();
}
