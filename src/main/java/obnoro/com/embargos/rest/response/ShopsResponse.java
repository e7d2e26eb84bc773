/*
 * Gson target for shops: the "data" array becomes a list of Shops objects.
 */
package obnoro.com.embargos.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import obnoro.com.embargos.model.Shops;

public class ShopsResponse extends BaseResponse {

    @SerializedName("data")
    public List<Shops> data;
}
