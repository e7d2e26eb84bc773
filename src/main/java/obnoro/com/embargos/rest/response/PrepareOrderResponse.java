/*
 * Gson target for order pricing: the "data" object carries total, shipping, price, old price and
 * price_wt_taxes.
 */
package obnoro.com.embargos.rest.response;

import com.google.gson.annotations.SerializedName;

public class PrepareOrderResponse extends BaseResponse {

    @SerializedName("data")
    public PrepareOrderDataResponse data;

    public class PrepareOrderDataResponse extends BaseResponse {

        /**
         * All amounts are doubles, so a missing key leaves 0.0, and the usual binary rounding
         * applies to sums.
         */
        @SerializedName("total")
        public double total;

        @SerializedName("shipping")
        public double shipping;

        @SerializedName("price")
        public double price;

        @SerializedName("oldPrice")
        public double oldPrice;

        @SerializedName("price_wt_taxes")
        public double price_wt_taxes;
    }
}
