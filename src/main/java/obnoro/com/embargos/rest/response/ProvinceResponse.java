/*
 * Gson target for provinces: "data" is read into an ArrayList of plain names.
 */
package obnoro.com.embargos.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProvinceResponse extends BaseResponse {

    @SerializedName("data")
    public ArrayList<String> data;
}
