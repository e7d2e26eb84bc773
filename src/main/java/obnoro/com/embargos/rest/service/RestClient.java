/*
 * Builds the Retrofit 1 adapter for the main backend and hands out the Api proxy it creates.
 * Requests go through an OkHttp client with the timeouts from Common, and bodies are converted by
 * a Gson that uses ItemTypeAdapterFactory. The base URL is read from Constants.getURLBase once,
 * when the client is constructed.
 */
package obnoro.com.embargos.rest.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;

import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.Constants;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class RestClient {

    private Api appService;

    public RestClient(Context context){

        // The 45-second timeouts are set on this client, which the RestAdapter sends through.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(Common.REST_READ_TIMEOUT, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(Common.REST_CONNECTION_TIMEOUT, TimeUnit.SECONDS);

        // excludeFieldsWithModifiers replaces Gson's default set of transient and static, so final
        // fields are also skipped in both directions and a value meant to be parsed must not be
        // final.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                .create();

        GsonConverter gsonConverter = new GsonConverter(gson);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setClient(new OkClient(okHttpClient))
                .setEndpoint(Constants.getURLBase(context))
                .setConverter(gsonConverter)
                .build();

        // The returned proxy turns each annotated Api method into an HTTP call when invoked.
        appService = restAdapter.create(Api.class);
    }

    public Api getAppService(){
        return this.appService;
    }

}
