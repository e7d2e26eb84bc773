/*
 * Gson target for order creation: the "data" object yields the cart, order id and reference as
 * strings.
 */
package obnoro.com.embargos.rest.response;

import com.google.gson.annotations.SerializedName;

public class CreateOrderResponse extends BaseResponse {

    @SerializedName("data")
    public CreateOrderDataResponse data;

    /**
     * The nested object extends BaseResponse, so it can carry its own error field.
     */
    public class CreateOrderDataResponse extends BaseResponse {

        @SerializedName("cart")
        public String cart;

        @SerializedName("id")
        public String id;

        @SerializedName("reference")
        public String reference;
    }
}
