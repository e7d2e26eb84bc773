/*
 * Gson target for a token reply: the "token" key fills a private field read through getToken,
 * alongside the inherited error.
 */
package obnoro.com.embargos.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import obnoro.com.embargos.rest.response.BaseResponse;

public class UserAccessToken extends BaseResponse {

    @Expose
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
