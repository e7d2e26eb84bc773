package obnoro.com.embargos.rest.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;

import obnoro.com.embargos.main.MainApplication;
import obnoro.com.embargos.rest.response.MultisafepayResponse;
import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.Constants;
import obnoro.com.embargos.utils.Utils;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Thin wrapper that sends an order to Multisafepay and forwards the result to a RequestListener.
 */
public class MultisafepayServiceHelper {

    /**
     * Both onSuccess and onFailure get WS_POST_MULTISAFEPAY, so a listener shared by
     * several requests can tell this one apart.
     */
    public static void postCreateOrder(Context context, JsonObject body,
                           final RequestCallback.RequestListener listener){
        MainApplication.getMultisafepayRestClient().getAppService().postCreateOrder(body, Constants.getApiKeyMultisafepay(context),
                new RequestCallback<MultisafepayResponse>(listener) {
                    @Override
                    public void success(MultisafepayResponse responsedata, Response response) {
                        // The listener gets onSuccess only when the response holds data with a
                        // non-null payment_url; any other answer is reported as a failure (with
                        // no RetrofitError).
                        if (responsedata != null && responsedata.data != null) {
                            String paymentUrl = responsedata.data.payment_url;
                            if (paymentUrl == null) {
                                if (this.listener != null) {
                                    this.listener.onFailure(null, Common.WS_POST_MULTISAFEPAY);
                                }
                                return;
                            }
                            if (this.listener != null) {
                                // The third argument passes responsedata.data separately, so the
                                // listener reaches payment_url without unwrapping the response.
                                this.listener.onSuccess(responsedata, Common.WS_POST_MULTISAFEPAY, responsedata.data);
                            }
                        } else if (this.listener != null) {
                            this.listener.onFailure(null, Common.WS_POST_MULTISAFEPAY);
                        }
                    }

                    @Override
                    public void failure(RetrofitError err) {
                        // Logs only the cause. For an HTTP error response the cause can be null,
                        // so the log line may show "null".
                        Log.e(Utils.TAG, "Error : " + err.getCause());
                        if (this.listener != null) {
                            this.listener.onFailure(err, Common.WS_POST_MULTISAFEPAY);
                        }
                    }
                });
    }
}
