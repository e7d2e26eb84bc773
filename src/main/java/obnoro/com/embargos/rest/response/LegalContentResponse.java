/*
 * Gson target for legal content: the "data" array becomes a list of Legal objects.
 */
package obnoro.com.embargos.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import obnoro.com.embargos.model.Legal;

public class LegalContentResponse extends BaseResponse {

    @SerializedName("data")
    public List<Legal> data;
}
