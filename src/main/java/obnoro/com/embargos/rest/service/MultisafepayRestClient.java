/*
 * Builds a Retrofit 1 adapter for the payment service and exposes the MultisafepayApi proxy it
 * generates. The HTTP client carries the read and connect timeouts from Common, Gson parses
 * replies, and the endpoint comes from Constants.getURLBaseMultisafepay. Everything is set up once
 * in the constructor, so later calls reuse the same adapter and base URL.
 */
package obnoro.com.embargos.rest.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.Constants;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class MultisafepayRestClient {

    private MultisafepayApi appService;

    public MultisafepayRestClient(Context context){

        // Configured with 45-second read and connect timeouts, and passed to the RestAdapter
        // builder below.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(Common.REST_READ_TIMEOUT, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(Common.REST_CONNECTION_TIMEOUT, TimeUnit.SECONDS);

        // This Gson keeps Gson's default exclusions, transient and static, so unlike RestClient's
        // it still reads and writes final fields.
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                .create();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setClient(new OkClient(okHttpClient))
                .setEndpoint(Constants.getURLBaseMultisafepay(context))
                .setConverter(new GsonConverter(gson))
                .build();

        appService = restAdapter.create(MultisafepayApi.class);
    }

    public MultisafepayApi getAppService(){
        return this.appService;
    }

}
