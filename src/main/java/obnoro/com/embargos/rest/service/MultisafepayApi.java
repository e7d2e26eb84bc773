/*
 * Declares the single Retrofit 1 call that posts an order as JSON to the payment service, with the
 * key in an api_key header.
 */
package obnoro.com.embargos.rest.service;

import com.google.gson.JsonObject;

import obnoro.com.embargos.rest.response.MultisafepayResponse;

import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

public interface MultisafepayApi {

    @POST("/orders")
    void postCreateOrder(@Body JsonObject body, @Header("api_key") String apiKey, RequestCallback<MultisafepayResponse> callback);

}
