/*
 * Gson target for social content, with "data" kept as an untyped Object.
 */
package obnoro.com.embargos.rest.response;

import com.google.gson.annotations.SerializedName;

public class SocialContentResponse extends BaseResponse {

    @SerializedName("data")
    public Object data;
}
