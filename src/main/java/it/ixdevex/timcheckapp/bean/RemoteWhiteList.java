package it.ixdevex.timcheckapp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Contenitore della risposta remota contenente la whitelist.
 */
public class RemoteWhiteList {
    /**
     * Only a constant here; this class never compares the response field against it.
     */
    public static final String RESPONSE_OK = "OK";
    /**
     * Gson fills this from the JSON key "whitelist"; if the key is absent, the empty list from the
     * initializer stays.
     */
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "whitelist")
    private List<String> whitelist = new ArrayList<>();
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "response")
    private String response;

    public RemoteWhiteList() {
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show through
     * getWhitelist.
     */
    public RemoteWhiteList(String resp, List<String> packageNames) {
        response = resp;
        whitelist = packageNames;
    }

    /**
     * Metodo che restituisce la risposta dell'operazione.
     *
     * @return una stringa contenente la risposta dell'operazione
     */
    public String getResponse() {
        return response;
    }

    /**
     * Metodo che imposta la risposta dell'operazione.
     *
     * @param response una stringa contenente la risposta dell'operazione
     */
    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * Metodo che restituisce gli elementi della whitelist.
     *
     * @return una lista contenente gli elementi della whitelist
     */
    public List<String> getWhitelist() {
        return whitelist;
    }

    /**
     * Metodo per impostare gli elementi della whitelist.
     *
     * @param whitelist una lista contenente gli elementi della whitelist
     */
    public void setWhitelist(List<String> whitelist) {
        this.whitelist = whitelist;
    }
}
