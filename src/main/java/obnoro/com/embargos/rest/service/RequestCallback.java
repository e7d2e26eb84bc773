package obnoro.com.embargos.rest.service;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * Retrofit callback that carries the listener the result is reported to. ServiceHelper and
 * MultisafepayServiceHelper subclass it per request and call the listener with the request's idWS.
 */
public abstract class RequestCallback<T> implements Callback<T> {

    protected RequestListener listener;

    public RequestCallback(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the results of the requests; the int is the request code (idWS).
     */
    public interface RequestListener {
        void onSuccess(Object response, int idWS);
        void onSuccess(Object response, int idWS, Object result);
        void onFailure(RetrofitError error, int idWS);
    }
}
