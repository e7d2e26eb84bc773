/*
 * Base class that the reply classes extend, adding an error string read through getError and a
 * status field that Gson skips because it is transient.
 */
package obnoro.com.embargos.rest.response;

import com.google.gson.annotations.SerializedName;

public abstract class BaseResponse {

    private String error = null;

    @SerializedName("status")
    private transient String status = null;

    public String getError() {
        return error;
    }
}
