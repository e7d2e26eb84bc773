/*
 * Gson target for a payment reply: "data" carries the payment URL and order id, matched by their
 * underscore field names.
 */
package obnoro.com.embargos.rest.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MultisafepayResponse extends BaseResponse {

    @SerializedName("data")
    public MultisafepayDataResponse data;

    public class MultisafepayDataResponse {

        @Expose
        public String payment_url;

        @Expose
        public String order_id;

    }

}
