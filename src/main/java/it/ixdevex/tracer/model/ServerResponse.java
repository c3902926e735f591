/*
 * Fixed result of one server reply, built by the response reader only when a code is present;
 * code, logServerAddress and forcedVerbosityLevel are exposed through getters.
 */
package it.ixdevex.tracer.model;

import it.ixdevex.util.StringUtils;

public class ServerResponse {
    private Integer code;
    private String error;
    private String logServerAddress;
    private Integer forcedVerbosityLevel;

    public ServerResponse(Integer code, String error, String logServerAddress, Integer forcedVerbosityLevel) {
        this.code=code;
        this.error=error;
        this.logServerAddress=logServerAddress;
        this.forcedVerbosityLevel=forcedVerbosityLevel;
    }

    public Integer getCode() {
        return code;
    }

    public String getLogServerAddress() {
        return logServerAddress;
    }

    public Integer getForcedVerbosityLevel() {
        return forcedVerbosityLevel;
    }

    @Override
    public String toString() {
        // Null numeric fields print as the text null, because they are concatenated with an empty
        // string.
        return StringUtils.toKeyValueString(
            "code", ""+code,
            "error", error,
            "logServerAddress", logServerAddress,
            "forcedVerbosityLevel", ""+forcedVerbosityLevel);
    }
}
