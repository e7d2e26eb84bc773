/*
 * Wraps the app's REST calls in static methods. Each method sends a request through
 * MainApplication's rest client, writes the decoded result into ActiveAndroid tables or
 * SharedPreferences, and reports to a RequestListener with a Common.WS_* tag naming the call,
 * sometimes with a payload. Many endpoints come in pairs: a get... dispatcher reads the stored
 * token and picks the overload that sends it when it is non-null, and both overloads share one
 * ...Success method that does the storing. The database writes run inside begin,
 * setTransactionSuccessful and end calls, so a thrown exception rolls back the deletes and inserts
 * of that batch together. Several success handlers start further requests, for example login leads
 * to getPrivateData, then conversations, then each channel's messages, so one call can produce
 * many listener callbacks in no fixed order.
 */
package obnoro.com.embargos.rest.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.main.MainApplication;
import obnoro.com.embargos.model.Address;
import obnoro.com.embargos.model.AttribComb;
import obnoro.com.embargos.model.Categories;
import obnoro.com.embargos.model.Combinations;
import obnoro.com.embargos.model.Comment;
import obnoro.com.embargos.model.Conversation;
import obnoro.com.embargos.model.Features;
import obnoro.com.embargos.model.Legal;
import obnoro.com.embargos.model.Message;
import obnoro.com.embargos.model.Notification;
import obnoro.com.embargos.model.Product;
import obnoro.com.embargos.model.ProductCarriers;
import obnoro.com.embargos.model.Province;
import obnoro.com.embargos.model.Shops;
import obnoro.com.embargos.model.Social;
import obnoro.com.embargos.model.User;
import obnoro.com.embargos.rest.model.UserAccessToken;
import obnoro.com.embargos.rest.response.AddressDataResponse;
import obnoro.com.embargos.rest.response.CategoriesResponse;
import obnoro.com.embargos.rest.response.CommentsResponse;
import obnoro.com.embargos.rest.response.ConversationsResponse;
import obnoro.com.embargos.rest.response.CreateOrderResponse;
import obnoro.com.embargos.rest.response.DataContentResponse;
import obnoro.com.embargos.rest.response.LegalContentResponse;
import obnoro.com.embargos.rest.response.MessagesPostResponse;
import obnoro.com.embargos.rest.response.MessagesResponse;
import obnoro.com.embargos.rest.response.NotificationResponse;
import obnoro.com.embargos.rest.response.PrepareOrderResponse;
import obnoro.com.embargos.rest.response.ProductDetailResponse;
import obnoro.com.embargos.rest.response.ProductsResponse;
import obnoro.com.embargos.rest.response.ProvinceResponse;
import obnoro.com.embargos.rest.response.ShopsResponse;
import obnoro.com.embargos.rest.response.SocialContentResponse;
import obnoro.com.embargos.rest.response.UserDataResponse;
import obnoro.com.embargos.rest.service.RequestCallback.RequestListener;
import obnoro.com.embargos.utils.Common;
import obnoro.com.embargos.utils.Utils;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Holds no state of its own; every member is static. The shared state it touches is the
 * userAccessPreferences and productsPreferences files, the ActiveAndroid tables, MainApplication's
 * search result lists and the drawer badges set through MainActivity.
 */
public class ServiceHelper {

    /**
     * User data, conversations
     * @param context
     * @param listener
     */
    public static void getPrivateData(Context context, RequestListener listener) {
        // The two requests run independently. conversations is called with loadMessages true, so
        // once the conversation list arrives it also requests each channel's messages. The
        // listener can therefore receive WS_GET_USER, WS_GET_CONVERSATIONS and one WS_GET_MESSAGES
        // result per channel, in whatever order the replies come back.
        ServiceHelper.getUserData(context, listener);
        ServiceHelper.conversations(context, true, listener);
    }

    /**
     * getDataContent, getProductsList (online and shop), getPrivateData
     * @param context
     * @param listener
     */
    public static void getAllData(Context context, RequestListener listener) {
        // The token is read here only to decide whether the private requests are sent; each public
        // call below reads it again itself to choose its own overload.
        String token = User.getTokenAuthorization(context);
        ServiceHelper.getDataContent(context, listener);
        // The online and shop lists are requested separately with the default paging values.
        // Because the offset is Common.OFFSET, productsSuccess treats each reply as a first page
        // and empties that mode's stored products before saving the new ones.
        ServiceHelper.getProductsList(context, String.valueOf(Common.LIMIT), Common.OFFSET, Common.SORT, Common.MODE_ONLINE, listener);
        ServiceHelper.getProductsList(context, String.valueOf(Common.LIMIT), Common.OFFSET, Common.SORT, Common.MODE_SHOP, listener);
        // An empty since with null beacon and geofence ids goes through notificationsAll, and
        // geofencing false means a success comes back as WS_GET_NOTIFICATIONS.
        ServiceHelper.getNotificationList(context, "", null, null, false, listener);
        // Without a stored token no user, conversation or message request is made, so a logged-out
        // start fills only the public tables.
        if (token != null) {
            ServiceHelper.getPrivateData(context, listener);
        }
        // Provinces are requested last, but like the calls above they complete asynchronously, so
        // their result can arrive before any of the others.
        ServiceHelper.getProvincesList(context, listener);
    }

    /**
     * Registers a device id for push messages. Nothing is sent when no token is stored, and a
     * successful reply is not passed to the listener, so a caller hears about this call only
     * through onFailure with WS_POST_DEVICES_PUSH.
     */
    public static void postUsuarioDispositivos(final Context context, String regid, final RequestListener listener) {
        String token = User.getTokenAuthorization(context);
        if (token != null) {
            // Common.TYPE_PUSH is sent with the id and the token; the reply body is not read.
            MainApplication.getRestClient().getAppService().postUsuarioDispositivos(regid, Common.TYPE_PUSH, token, new RequestCallback<Response>(listener) {
                @Override
                public void success(Response responsedata, Response response) {
                }
                @Override
                public void failure(RetrofitError error) {
                    Log.e(Utils.TAG, "Error : " + error.getCause());
                    if (listener != null) {
                        listener.onFailure(error, Common.WS_POST_DEVICES_PUSH);
                    }
                }
            });
        }
    }

    /**
     * Login
     * @param context
     * @param email
     * @param password
     * @param listener
     */
    public static void login(final Context context, final String email, final String password, final RequestListener listener) {
        // The email and password go straight to the login endpoint; all local changes happen only
        // after a non-null token object comes back.
        MainApplication.getRestClient().getAppService().authLogin(email, password, new RequestCallback<UserAccessToken>(listener) {
            @Override
            public void success(UserAccessToken accessToken, Response response) {
                // With a null body the method returns without calling the listener.
                if (accessToken != null) {
                    Log.d(Utils.TAG, "Response login received");
                    // The email and token are kept in the userAccessPreferences file and any
                    // stored password is removed. commit writes synchronously, so the values are
                    // stored before the follow-up requests below are started.
                    SharedPreferences.Editor editor = context.getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE).edit();
                    String accessTokenValue = accessToken.getToken();
                    editor.putString("user_email", email);
                    editor.remove("user_password");
                    editor.putString("user_access_token", accessTokenValue);
                    editor.commit();
                    // The listener hears about the login before the private data requests are
                    // sent, so WS_GET_USER_LOGIN comes ahead of their results.
                    if (listener != null) {
                        listener.onSuccess(accessToken, Common.WS_GET_USER_LOGIN);
                    }
                    ServiceHelper.getPrivateData(context, listener);
                    // The push registration id is read from the preferences file named after
                    // MainActivity's simple class name. A missing or whitespace-only id skips
                    // device registration.
                    SharedPreferences pushPref = context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
                    String regId = pushPref.getString("registration_id", null);
                    if (regId != null && regId.trim().length() > 0) {
                        ServiceHelper.postUsuarioDispositivos(context, regId, listener);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error login : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_USER_LOGIN);
                }
            }
        });
    }

    /**
     * Register
     * @param context
     * @param name
     * @param surname
     * @param email
     * @param password
     * @param listener
     */
    public static void register(final Context context, final String name, final String surname, final String email, final String password, final RequestListener listener) {
        // Creates an account and logs in with the token the server returns. It follows the same
        // steps as login but ends in getAllData instead of getPrivateData, so public content and
        // both product lists are reloaded too.
        MainApplication.getRestClient().getAppService().authPassword(name, surname, email, password, new RequestCallback<UserAccessToken>(listener) {
            @Override
            public void success(UserAccessToken accessToken, Response response) {
                if (accessToken != null) {
                    Log.d(Utils.TAG, "Response login received");
                    // The submitted name fields, the email and the new token are written to
                    // userAccessPreferences, and any stored password is removed, before the
                    // listener and the follow-up requests run.
                    SharedPreferences.Editor editor = context.getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE).edit();
                    String accessTokenValue = accessToken.getToken();
                    editor.putString("user_surname", name);
                    editor.putString("user_name", surname);
                    editor.putString("user_email", email);
                    editor.remove("user_password");
                    editor.putString("user_access_token", accessTokenValue);
                    editor.commit();
                    if (listener != null) {
                        listener.onSuccess(accessToken, Common.WS_GET_USER_REGISTER);
                    }
                    // getAllData decides for itself, through User.getTokenAuthorization, whether
                    // to add the private requests.
                    ServiceHelper.getAllData(context, listener);
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error login : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_USER_REGISTER);
                }
            }
        });
    }

    /**
     * Auth facebook
     * @param context
     * @param code
     * @param token
     * @param redirectUri
     * @param listener
     */
    public static void authFacebook(final Context context, String code, String token, String redirectUri, final RequestListener listener) {
        // Exchanges the Facebook code or token and the redirect URI for the app's own access
        // token.
        MainApplication.getRestClient().getAppService().authFacebook(code, token, redirectUri, new RequestCallback<UserAccessToken>(listener) {
            @Override
            public void success(UserAccessToken accessToken, Response response) {
                // There are three outcomes. A null body is reported as onFailure with a null
                // error. A body whose token is null or blank is dropped without any callback. Only
                // a non-blank token is stored and followed by getAllData.
                if (accessToken != null) {
                    if (accessToken.getToken() != null && accessToken.getToken().trim().length() > 0) {
                        Log.d(Utils.TAG, "Response login received");
                        SharedPreferences.Editor editor = context.getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE).edit();
                        String accessTokenValue = accessToken.getToken();
                        // Unlike login and register, only the token is stored here; no email or
                        // name is written.
                        editor.putString("user_access_token", accessTokenValue);
                        editor.commit();
                        if (listener != null) {
                            listener.onSuccess(accessToken, Common.WS_GET_USER_LOGIN_REGISTER_FACEBOOK);
                        }
                        ServiceHelper.getAllData(context, listener);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(null, Common.WS_GET_USER_LOGIN_REGISTER_FACEBOOK);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error login : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_USER_LOGIN_REGISTER_FACEBOOK);
                }
            }
        });
    }

    /**
     * Recover Password
     * @param context
     * @param email
     * @param listener
     */
    public static void recoverPass(Context context, String email, final RequestListener listener) {
        // Asks the server to start password recovery for the email. Nothing is stored, and the raw
        // Retrofit Response is handed to the listener as the result.
        MainApplication.getRestClient().getAppService().recover(email, new RequestCallback<Response>(listener) {
            @Override
            public void success(Response responsedata, Response response) {
                if (responsedata != null) {
                    if (listener != null) {
                        listener.onSuccess(responsedata, Common.WS_GET_USER_RECOVER_PASS);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error login : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_USER_RECOVER_PASS);
                }
            }
        });
    }

    /**
     * Event Track
     * @param context
     * @param eventID
     * @param listener
     */
    public static void eventTrack(Context context, String eventID, final RequestListener listener) {
        String token = User.getTokenAuthorization(context);
        // The event id is passed as both of the first two endpoint arguments, and the token is
        // null when nobody is logged in. The result is reported under
        // WS_GET_USER_EVENT_INVITE_FACEBOOK whatever the event id.
        MainApplication.getRestClient().getAppService().event(eventID, eventID, token, new RequestCallback<Response>(listener) {
            @Override
            public void success(Response responsedata, Response response) {
                if (responsedata != null) {
                    if (listener != null) {
                        listener.onSuccess(responsedata, Common.WS_GET_USER_EVENT_INVITE_FACEBOOK);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error login : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_USER_EVENT_INVITE_FACEBOOK);
                }
            }
        });
    }

    /**
     * getShopsList
     * @param context
     * @param listener
     */
    public static void getShopsList(Context context, final RequestListener listener) {
        // Picks the token overload when a token is stored, otherwise the anonymous one. Both end
        // in shopsSuccess, so callers get the same WS_GET_SHOPS result either way.
        String token = User.getTokenAuthorization(context);
        if (token != null) {
            ServiceHelper.shops(context, token, listener);
        } else {
            ServiceHelper.shops(context, listener);
        }
    }

    /**
     * Shops WithToken
     * @param context
     * @param token
     * @param listener
     */
    public static void shops(final Context context, String token, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().shops(token, new RequestCallback<ShopsResponse>(listener) {
            @Override
            public void success(ShopsResponse responsedata, Response response) {
                // Both shop overloads share this handler, so replies with and without a token are
                // stored and reported the same way.
                ServiceHelper.shopsSuccess(responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_SHOPS);
                }
            }
        });
    }

    /**
     * Shops
     * @param context
     * @param listener
     */
    public static void shops(final Context context, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().shops(new RequestCallback<ShopsResponse>(listener) {
            @Override
            public void success(ShopsResponse responsedata, Response response) {
                ServiceHelper.shopsSuccess(responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_SHOPS);
                }
            }
        });
    }

    /**
     * shopsSuccess
     * @param responsedata
     * @param response
     * @param listener
     */
    public static void shopsSuccess(ShopsResponse responsedata, Response response, final RequestListener listener) {
        // A null body produces no callback. A body with null data still reaches the listener, with
        // a null list as the payload.
        if (responsedata != null) {
            if (responsedata.data != null) {
                // Shops are saved one by one without clearing the table first; whether a save
                // replaces an existing row depends on the Shops model.
                ActiveAndroid.beginTransaction();
                try {
                    for (Shops item : responsedata.data) {
                        item.save();
                    }
                    // This line is reached only when every save returned normally. If a save
                    // throws, endTransaction in the finally block rolls back the whole batch.
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
            if (listener != null) {
                listener.onSuccess(responsedata, Common.WS_GET_SHOPS, responsedata.data);
            }
        }
    }

    /**
     * getProductsList
     * @param context
     * @param limit
     * @param offset
     * @param sort
     * @param mode
     * @param listener
     */
    public static void getProductsList(Context context, String limit, String offset, String sort, String mode, final RequestListener listener) {
        // Chooses the authenticated request when a token is stored. limit, offset, sort and mode
        // are passed through unchanged and come back to productsSuccess, which uses offset and
        // mode to decide what to clear and which tag to report.
        String token = User.getTokenAuthorization(context);
        if (token != null) {
            ServiceHelper.products(context, limit, offset, sort, mode, token, listener);
        } else {
            ServiceHelper.products(context, limit, offset, sort, mode, listener);
        }
    }

    /**
     * products
     * @param context
     * @param limit
     * @param offset
     * @param sort
     * @param mode
     * @param token
     * @param listener
     */
    public static void products(final Context context, final String limit, final String offset, final String sort, final String mode, String token, final RequestListener listener) {
        // The endpoint returns a raw JsonElement so that this callback chooses the Gson settings
        // for the mapping itself.
        MainApplication.getRestClient().getAppService().products(limit, offset, sort, mode, token, new RequestCallback<JsonElement>(listener) {
            @Override
            public void success(JsonElement responseElement, Response response) {
                if (responseElement != null) {
                    // This Gson maps only fields marked with @Expose and skips static, transient
                    // and final ones. The anonymous overload builds its Gson without the @Expose
                    // filter, so the two can fill different fields of ProductsResponse from the
                    // same JSON.
                    Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, java.lang.reflect.Modifier.FINAL).excludeFieldsWithoutExposeAnnotation().create();
                    ProductsResponse responsedata = gson.fromJson(responseElement, ProductsResponse.class);
                    if (responsedata != null) {
                        ServiceHelper.productsSuccess(context, limit, offset, sort, mode, responsedata, response, listener);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                // A failure on the first page (offset equal to Common.OFFSET) is reported as
                // WS_GET_PRODUCTS. A failure on a later page, or with a null offset, is reported
                // as WS_GET_PRODUCTS_MORE, so a listener can tell a reload error from a paging
                // error.
                if (listener != null && offset != null && offset.equals(Common.OFFSET)) {
                    listener.onFailure(error, Common.WS_GET_PRODUCTS);
                } else if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_PRODUCTS_MORE);
                }
            }
        });
    }

    /**
     * products
     * @param context
     * @param limit
     * @param offset
     * @param sort
     * @param mode
     * @param listener
     */
    public static void products(final Context context, final String limit, final String offset, final String sort, final String mode, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().products(limit, offset, sort, mode, new RequestCallback<JsonElement>(listener) {
            @Override
            public void success(JsonElement responseElement, Response response) {
                if (responseElement != null) {
                    // Parse errors and reflection SecurityExceptions are wrapped in a Retrofit
                    // unexpectedError for the response URL and passed to this callback's own
                    // failure method. The listener then gets the same WS_GET_PRODUCTS or
                    // WS_GET_PRODUCTS_MORE failure as for a network error.
                    try {
                        // Every non-static, non-transient, non-final field is mapped here, whether
                        // or not it has @Expose.
                        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, java.lang.reflect.Modifier.FINAL).create();
                        ProductsResponse responsedata = gson.fromJson(responseElement, ProductsResponse.class);
                        if (responsedata != null) {
                            ServiceHelper.productsSuccess(context, limit, offset, sort, mode, responsedata, response, listener);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        failure(RetrofitError.unexpectedError(response.getUrl(), e));
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        failure(RetrofitError.unexpectedError(response.getUrl(), e));
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null && offset != null && offset.equals(Common.OFFSET)) {
                    listener.onFailure(error, Common.WS_GET_PRODUCTS);
                } else if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_PRODUCTS_MORE);
                }
            }
        });
    }

    /**
     * productsSuccess
     * @param context
     * @param limit
     * @param offset
     * @param sort
     * @param mode
     * @param responsedata
     * @param response
     * @param listener
     */
    public static void productsSuccess(Context context, String limit, String offset, String sort, String mode, ProductsResponse responsedata, Response response, final RequestListener listener) {
        // A null body produces no callback. Null data skips all storing but still reports success,
        // with a null list as payload.
        if (responsedata != null) {
            if (responsedata.data != null) {
                ActiveAndroid.beginTransaction();
                try {
                    // Only a first page empties stored products, and only those of the requested
                    // mode: MODE_ONLINE clears the online rows, and any other mode, null included,
                    // clears the shop rows. Later pages are added to what earlier pages saved, so
                    // paging builds the stored list up across calls.
                    if (offset != null && offset.equals(Common.OFFSET)) {
                        if (mode != null && mode.equals(Common.MODE_ONLINE)) {
                            Product.deleteTableOnline();
                        } else {
                            Product.deleteTableShop();
                        }
                    }
                    for (Product item : responsedata.data) {
                        // Each product is tagged with the mode it was fetched for, 1 for
                        // MODE_ONLINE and 0 for anything else, so rows from the two lists can be
                        // told apart by this field.
                        int modeOnline = 0;
                        if (mode != null && mode.equals(Common.MODE_ONLINE)) {
                            modeOnline = 1;
                        }
                        item.online = modeOnline;
                        // The status list is stored as JSON text in statusdata, and only when it
                        // is non-empty. An empty or null list leaves statusdata as it came from
                        // the parse.
                        if (item.status != null && item.status.size() > 0) {
                            item.statusdata = new Gson().toJson(item.status);
                        }
                        item.save();
                        // Comments embedded in the product are linked to it by the product's id as
                        // a string and saved. Existing comments of the product are not deleted
                        // here.
                        if (item.comments != null) {
                            for (Comment itemComment : item.comments) {
                                itemComment.id_product = String.valueOf(item.id);
                                itemComment.save();
                            }
                        }
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                // Paging metadata is kept in productsPreferences. The total is stored separately
                // for each mode, but limit and offset share one pair of keys, so they hold
                // whichever page of either mode was loaded last. For example, loading an online
                // page and then a shop page leaves offset_product at the shop page's offset.
                if (responsedata.meta != null && responsedata.meta.list != null) {
                    int total = responsedata.meta.list.total;
                    int limitData = responsedata.meta.list.limit;
                    int offsetData = responsedata.meta.list.offset;
                    SharedPreferences prefs = context.getSharedPreferences("productsPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorPref = prefs.edit();
                    if (mode != null && mode.equals(Common.MODE_ONLINE)) {
                        editorPref.putInt("total_product_online", total);
                    } else {
                        editorPref.putInt("total_product_shop", total);
                    }
                    editorPref.putInt("limit_product", limitData);
                    editorPref.putInt("offset_product", offsetData);
                    editorPref.commit();
                }
            }
            // The page's product list from the reply, not a database query, is passed as the
            // payload, so the listener receives exactly this page.
            if (listener != null && offset != null && offset.equals(Common.OFFSET)) {
                listener.onSuccess(responsedata, Common.WS_GET_PRODUCTS, responsedata.data);
            } else if (listener != null) {
                // Si no es offset es que no quiero actualizar la lista principal, quiero informar a través de otro responseListener...
                listener.onSuccess(responsedata, Common.WS_GET_PRODUCTS_MORE, responsedata.data);
            }
        }
    }

    /**
     * getSearchProductsList
     * @param context
     * @param limit
     * @param offset
     * @param q
     * @param sort
     * @param mode
     * @param listener
     */
    public static void getSearchProductsList(Context context, String limit, String offset, String q, String sort, String cat, String mode, final RequestListener listener) {
        // Chooses one of four endpoints by which filters are present; a filter counts as absent
        // when it is null or whitespace only. Neither filter uses NoCatNoText, text only uses
        // NoCat, category only uses NoText, and both use the full search. For example, cat " "
        // with q "lamp" goes to searchProductsNoCat. The token only decides between the
        // authenticated and anonymous form of the chosen endpoint.
        String token = User.getTokenAuthorization(context);
        if (token != null) {
            if ((cat == null || cat.trim().length() == 0) && (q == null || q.trim().length() == 0)) {
                ServiceHelper.searchProductsNoCatNoText(context, limit, offset, sort, mode, token, listener);
            } else if (cat == null || cat.trim().length() == 0) {
                ServiceHelper.searchProductsNoCat(context, limit, offset, q, sort, mode, token, listener);
            } else if (q == null || q.trim().length() == 0) {
                ServiceHelper.searchProductsNoText(context, limit, offset, sort, cat, mode, token, listener);
            } else {
                ServiceHelper.searchProducts(context, limit, offset, q, sort, cat, mode, token, listener);
            }
        } else {
            if ((cat == null || cat.trim().length() == 0) && (q == null || q.trim().length() == 0)) {
                ServiceHelper.searchProductsNoCatNoText(context, limit, offset, sort, mode, listener);
            } else if (cat == null || cat.trim().length() == 0) {
                ServiceHelper.searchProductsNoCat(context, limit, offset, q, sort, mode, listener);
            } else if (q == null || q.trim().length() == 0) {
                ServiceHelper.searchProductsNoText(context, limit, offset, sort, cat, mode, listener);
            } else {
                ServiceHelper.searchProducts(context, limit, offset, q, sort, cat, mode, listener);
            }
        }
    }

    /**
     * searchProducts
     * @param context
     * @param limit
     * @param offset
     * @param q
     * @param sort
     * @param cat
     * @param mode
     * @param token
     * @param listener
     */
    public static void searchProducts(final Context context, final String limit, final String offset, String q, String sort, String cat, String mode, final String token, final RequestListener listener) {
        // The full search sends every filter. Its reply is mapped with the @Expose-only Gson and
        // handed on with all the original arguments.
        MainApplication.getRestClient().getAppService().searchProducts(limit, offset, q, sort, cat, mode, token, new RequestCallback<JsonElement>(listener) {
            @Override
            public void success(JsonElement responseElement, Response response) {
                if (responseElement != null) {
                    Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, java.lang.reflect.Modifier.FINAL).excludeFieldsWithoutExposeAnnotation().create();
                    ProductsResponse responsedata = gson.fromJson(responseElement, ProductsResponse.class);
                    if (responsedata != null) {
                        ServiceHelper.searchProductsSuccess(context, limit, offset, q, sort, cat, mode, responsedata, response, listener);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    // Search failures use WS_GET_PRODUCTS_SEARCH whatever the page or mode, while
                    // a success is reported separately for online and shop.
                    listener.onFailure(error, Common.WS_GET_PRODUCTS_SEARCH);
                }
            }
        });
    }

    /**
     * searchProductsNoCatNoText
     * @param context
     * @param limit
     * @param offset
     * @param sort
     * @param mode
     * @param token
     * @param listener
     */
    public static void searchProductsNoCatNoText(final Context context, final String limit, final String offset, String sort, String mode, final String token, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().searchProductsNoCatNoText(limit, offset, sort, mode, token, new RequestCallback<JsonElement>(listener) {
            @Override
            public void success(JsonElement responseElement, Response response) {
                if (responseElement != null) {
                    Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, java.lang.reflect.Modifier.FINAL).excludeFieldsWithoutExposeAnnotation().create();
                    ProductsResponse responsedata = gson.fromJson(responseElement, ProductsResponse.class);
                    if (responsedata != null) {
                        // The text and category that were not sent are passed on as empty strings.
                        ServiceHelper.searchProductsSuccess(context, limit, offset, "", sort, "", mode, responsedata, response, listener);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_PRODUCTS_SEARCH);
                }
            }
        });
    }

    /**
     * searchProductsNoCat
     * @param context
     * @param limit
     * @param offset
     * @param q
     * @param sort
     * @param mode
     * @param token
     * @param listener
     */
    public static void searchProductsNoCat(final Context context, final String limit, final String offset, String q, String sort, String mode, final String token, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().searchProductsNoCat(limit, offset, q, sort, mode, token, new RequestCallback<JsonElement>(listener) {
            @Override
            public void success(JsonElement responseElement, Response response) {
                if (responseElement != null) {
                    Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, java.lang.reflect.Modifier.FINAL).excludeFieldsWithoutExposeAnnotation().create();
                    ProductsResponse responsedata = gson.fromJson(responseElement, ProductsResponse.class);
                    if (responsedata != null) {
                        // Only the category is missing here, so it is passed on as an empty
                        // string.
                        ServiceHelper.searchProductsSuccess(context, limit, offset, q, sort, "", mode, responsedata, response, listener);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_PRODUCTS_SEARCH);
                }
            }
        });
    }

    /**
     * searchProductsNoText
     * @param context
     * @param limit
     * @param offset
     * @param sort
     * @param cat
     * @param mode
     * @param token
     * @param listener
     */
    public static void searchProductsNoText(final Context context, final String limit, final String offset, String sort, String cat, String mode, final String token, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().searchProductsNoText(limit, offset, sort, cat, mode, token, new RequestCallback<JsonElement>(listener) {
            @Override
            public void success(JsonElement responseElement, Response response) {
                if (responseElement != null) {
                    Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, java.lang.reflect.Modifier.FINAL).excludeFieldsWithoutExposeAnnotation().create();
                    ProductsResponse responsedata = gson.fromJson(responseElement, ProductsResponse.class);
                    if (responsedata != null) {
                        // Only the text is missing here, so it is passed on as an empty string.
                        ServiceHelper.searchProductsSuccess(context, limit, offset, "", sort, cat, mode, responsedata, response, listener);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_PRODUCTS_SEARCH);
                }
            }
        });
    }

    /**
     * searchProducts
     * @param context
     * @param limit
     * @param offset
     * @param q
     * @param sort
     * @param cat
     * @param mode
     * @param listener
     */
    public static void searchProducts(final Context context, final String limit, final String offset, String q, String sort, String cat, String mode, final RequestListener listener) {
        // This anonymous full search uses the same @Expose-only mapping as the authenticated one.
        MainApplication.getRestClient().getAppService().searchProducts(limit, offset, q, sort, cat, mode, new RequestCallback<JsonElement>(listener) {
            @Override
            public void success(JsonElement responseElement, Response response) {
                if (responseElement != null) {
                    Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, java.lang.reflect.Modifier.FINAL).excludeFieldsWithoutExposeAnnotation().create();
                    ProductsResponse responsedata = gson.fromJson(responseElement, ProductsResponse.class);
                    if (responsedata != null) {
                        ServiceHelper.searchProductsSuccess(context, limit, offset, q, sort, cat, mode, responsedata, response, listener);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_PRODUCTS_SEARCH);
                }
            }
        });
    }

    /**
     * searchProductsNoCatNoText
     * @param context
     * @param limit
     * @param offset
     * @param sort
     * @param mode
     * @param listener
     */
    public static void searchProductsNoCatNoText(final Context context, final String limit, final String offset, String sort, String mode, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().searchProductsNoCatNoText(limit, offset, sort, mode, new RequestCallback<JsonElement>(listener) {
            @Override
            public void success(JsonElement responseElement, Response response) {
                if (responseElement != null) {
                    Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, java.lang.reflect.Modifier.FINAL).excludeFieldsWithoutExposeAnnotation().create();
                    ProductsResponse responsedata = gson.fromJson(responseElement, ProductsResponse.class);
                    if (responsedata != null) {
                        // Like the token variant, the filters that were not sent are passed on as
                        // empty strings.
                        ServiceHelper.searchProductsSuccess(context, limit, offset, "", sort, "", mode, responsedata, response, listener);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_PRODUCTS_SEARCH);
                }
            }
        });
    }

    /**
     * searchProductsNoCat
     * @param context
     * @param limit
     * @param offset
     * @param q
     * @param sort
     * @param mode
     * @param listener
     */
    public static void searchProductsNoCat(final Context context, final String limit, final String offset, String q, String sort, String mode, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().searchProductsNoCat(limit, offset, q, sort, mode, new RequestCallback<JsonElement>(listener) {
            @Override
            public void success(JsonElement responseElement, Response response) {
                if (responseElement != null) {
                    Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, java.lang.reflect.Modifier.FINAL).excludeFieldsWithoutExposeAnnotation().create();
                    ProductsResponse responsedata = gson.fromJson(responseElement, ProductsResponse.class);
                    if (responsedata != null) {
                        ServiceHelper.searchProductsSuccess(context, limit, offset, q, sort, "", mode, responsedata, response, listener);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_PRODUCTS_SEARCH);
                }
            }
        });
    }

    /**
     * searchProductsNoText
     * @param context
     * @param limit
     * @param offset
     * @param sort
     * @param cat
     * @param mode
     * @param listener
     */
    public static void searchProductsNoText(final Context context, final String limit, final String offset, String sort, String cat, String mode, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().searchProductsNoText(limit, offset, sort, cat, mode, new RequestCallback<JsonElement>(listener) {
            @Override
            public void success(JsonElement responseElement, Response response) {
                if (responseElement != null) {
                    Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, java.lang.reflect.Modifier.FINAL).excludeFieldsWithoutExposeAnnotation().create();
                    ProductsResponse responsedata = gson.fromJson(responseElement, ProductsResponse.class);
                    if (responsedata != null) {
                        ServiceHelper.searchProductsSuccess(context, limit, offset, "", sort, cat, mode, responsedata, response, listener);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_PRODUCTS_SEARCH);
                }
            }
        });
    }

    /**
     * searchProductsSuccess
     * @param context
     * @param limit
     * @param offset
     * @param q
     * @param sort
     * @param cat
     * @param mode
     * @param responsedata
     * @param response
     * @param listener
     */
    public static void searchProductsSuccess(Context context, String limit, String offset, String q, String sort, String cat, String mode, ProductsResponse responsedata, Response response, final RequestListener listener) {
        // Unlike productsSuccess, a search never deletes stored products. Each result is saved as
        // a freshly built Product with the mode flag and serialized status, and the parsed objects
        // are kept for the in-memory result lists.
        if (responsedata != null) {
            final List<Product> productList = responsedata.data;
            if (productList != null) {
                ActiveAndroid.beginTransaction();
                try {
                    int position = 0;
                    for (Product item : productList) {
                        // Status is serialized even when it is null or empty, so statusdata can
                        // become the text null or an empty JSON array rather than staying unset.
                        String statusdata = new Gson().toJson(item.status);
                        item.statusdata = statusdata;
                        int modeOnline = 0;
                        if (mode != null && mode.equals(Common.MODE_ONLINE)) {
                            modeOnline = 1;
                        }
                        // position follows the loop index, so this sets the mode flag on the same
                        // parsed object as item. That object is what reaches MainApplication's
                        // result lists and the listener.
                        if (productList.get(position) != null) {
                            productList.get(position).online = modeOnline;
                        }
                        position++;
                        // A new Product built from the parsed fields is saved instead of the
                        // parsed object, with the mode given both to the constructor and through
                        // the online field.
                        Product product = new Product(item.id, item.quantity, item.name, statusdata, item.created, item.updated, item.price, item.cover, item.description_short, item.description, modeOnline, item.oldPrice);
                        product.online = modeOnline;
                        product.save();
                        if (item.comments != null) {
                            for (Comment itemComment : item.comments) {
                                itemComment.id_product = String.valueOf(item.id);
                                itemComment.save();
                            }
                        }
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                // The paging metadata is stored exactly as in productsSuccess: a total per mode,
                // and one shared pair of keys for limit and offset.
                if (responsedata.meta != null && responsedata.meta.list != null) {
                    int total = responsedata.meta.list.total;
                    int limitData = responsedata.meta.list.limit;
                    int offsetData = responsedata.meta.list.offset;
                    SharedPreferences prefs = context.getSharedPreferences("productsPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorPref = prefs.edit();
                    if (mode != null && mode.equals(Common.MODE_ONLINE)) {
                        editorPref.putInt("total_product_online", total);
                    } else {
                        editorPref.putInt("total_product_shop", total);
                    }
                    editorPref.putInt("limit_product", limitData);
                    editorPref.putInt("offset_product", offsetData);
                    editorPref.commit();
                }
            }
            // Search results are also collected in memory: MainApplication.resultSearchOnlineList
            // for MODE_ONLINE and resultSearchShopList for any other mode. This happens only when
            // a listener is given. A first page clears the list before adding and later pages
            // append, so with 20 hits on the first page and 20 on the next the list holds 40.
            if (listener != null) {
                if (mode != null && mode.equals(Common.MODE_ONLINE)) {
                    if (offset != null && offset.equals(Common.OFFSET)) {
                        MainApplication.resultSearchOnlineList.clear();
                    }
                    if (productList != null) {
                        MainApplication.resultSearchOnlineList.addAll(productList);
                    }
                    listener.onSuccess(responsedata, Common.WS_GET_PRODUCTS_SEARCH_ONLINE, productList);
                } else {
                    if (offset != null && offset.equals(Common.OFFSET)) {
                        MainApplication.resultSearchShopList.clear();
                    }
                    if (productList != null) {
                        MainApplication.resultSearchShopList.addAll(productList);
                    }
                    listener.onSuccess(responsedata, Common.WS_GET_PRODUCTS_SEARCH_SHOP, productList);
                }
            }
        }
    }

    /**
     * getProductDetail
     * @param context
     * @param idProduct
     * @param listener
     */
    public static void getProductDetail(Context context, String idProduct, String mode, final RequestListener listener) {
        // Picks the token overload when a token is stored. mode is not sent to the server; it is
        // only used when the product is saved.
        String token = User.getTokenAuthorization(context);
        if (token != null) {
            ServiceHelper.productDetail(context, token, idProduct, mode, listener);
        } else {
            ServiceHelper.productDetail(context, idProduct, mode, listener);
        }
    }

    /**
     * productDetail
     * @param context
     * @param token
     * @param id
     * @param listener
     */
    public static void productDetail(final Context context, String token, String id, final String mode, final RequestListener listener) {
        // The id and token go to the server. mode is kept only so productDetailSuccess can set the
        // product's online flag.
        MainApplication.getRestClient().getAppService().productDetail(id, token, new RequestCallback<JsonElement>(listener) {
            @Override
            public void success(JsonElement responsedata, Response response) {
                ServiceHelper.productDetailSuccess(context, mode, responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_PRODUCTS_DETAIL);
                }
            }
        });
    }

    /**
     * productDetail
     * @param context
     * @param id
     * @param listener
     */
    public static void productDetail(final Context context, String id, final String mode, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().productDetail(id, new RequestCallback<JsonElement>(listener) {
            @Override
            public void success(JsonElement responsedata, Response response) {
                ServiceHelper.productDetailSuccess(context, mode, responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_PRODUCTS_DETAIL);
                }
            }
        });
    }

    /**
     * productDetailSuccess
     * @param context
     * @param mode
     * @param responseElement
     * @param response
     * @param listener
     */
    public static void productDetailSuccess(Context context, String mode, JsonElement responseElement, Response response, final RequestListener listener) {
        // The reply is unwrapped by hand: the top-level object's data member is serialized again
        // and parsed as ProductDetailResponse with the @Expose-only Gson. A reply without data
        // makes data null, and the exception that follows inside the try is reported as onFailure
        // with a null error under WS_GET_PRODUCTS_DETAIL. A null reply produces no callback.
        if (responseElement != null) {
            JsonElement data = responseElement.getAsJsonObject().get("data");
            try {
                Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.TRANSIENT, java.lang.reflect.Modifier.FINAL).excludeFieldsWithoutExposeAnnotation().create();
                ProductDetailResponse responsedataDetail = gson.fromJson(data.toString(), ProductDetailResponse.class);
                if (responsedataDetail != null) {
                    ServiceHelper.productDetailSuccess(context, mode, responsedataDetail, response, listener);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailure(null, Common.WS_GET_PRODUCTS_DETAIL);
                }
            }
        }
    }

    /**
     * productDetailSuccess
     * @param context
     * @param mode
     * @param responsedata
     * @param response
     * @param listener
     */
    public static void productDetailSuccess(Context context, String mode, ProductDetailResponse responsedata, Response response, final RequestListener listener) {
        // Refreshes everything stored for one product in a single transaction. First the product
        // row is saved. Then comments, features, and combinations with their attribute rows each
        // have this product's old rows deleted before the new ones are inserted, so a detail reply
        // replaces them rather than adding to them. If any step throws, everything rolls back, the
        // deletes included.
        if (responsedata != null) {
            if (responsedata != null) {
                ActiveAndroid.beginTransaction();
                // modeOnline is 1 only for MODE_ONLINE, so a detail loaded with any other mode
                // stores the product with the shop flag.
                int modeOnline = 0;
                try {
                    if (mode != null && mode.equals(Common.MODE_ONLINE)) {
                        modeOnline = 1;
                    }
                    String status = null;
                    // Status is stored as JSON only when the list is non-empty; otherwise null
                    // goes to the constructor.
                    if (responsedata.status != null && responsedata.status.size() > 0) {
                        status = new Gson().toJson(responsedata.status);
                    }
                    // The product row is rebuilt from the detail reply with the computed mode
                    // flag, so a detail load can change the stored online value of a product.
                    Product item = new Product(responsedata.id, responsedata.quantity, responsedata.name, status, responsedata.created, responsedata.updated, responsedata.price, responsedata.cover, responsedata.description_short, responsedata.description, modeOnline, responsedata.oldPrice);
                    item.save();
                    // The product id as a string is the key that links comments, features,
                    // combinations, attribute rows and carriers to this product.
                    Comment.deleteCommentsByProductId(String.valueOf(item.id));
                    if (responsedata.comments != null) {
                        // Comments arrive wrapped in an object whose data field holds the list.
                        List<Comment> comments = responsedata.comments.data;
                        for (Comment itemComment : comments) {
                            itemComment.id_product = String.valueOf(item.id);
                            itemComment.save();
                        }
                    }
                    // Features are keyed and replaced the same way as comments.
                    Features.deleteFeaturesByProductId(String.valueOf(item.id));
                    if (responsedata.features != null) {
                        List<Features> features = responsedata.features;
                        for (Features itemFeature : features) {
                            itemFeature.id_product = String.valueOf(item.id);
                            itemFeature.save();
                        }
                    }
                    // Combinations and their attribute rows are cleared together, so no attribute
                    // row is left pointing at a combination from an older reply.
                    Combinations.deleteCombinationsByProductId(String.valueOf(item.id));
                    AttribComb.deleteAttribCombByIdProduct(String.valueOf(item.id));
                    if (responsedata.combinations != null) {
                        List<ProductDetailResponse.ProductCombinationsResponse> combinations = responsedata.combinations;
                        for (ProductDetailResponse.ProductCombinationsResponse itemCombination : combinations) {
                            // Each combination is saved with the product id and its own price,
                            // quantity and old price.
                            Combinations combination = new Combinations(itemCombination.id, String.valueOf(item.id), itemCombination.price, itemCombination.quantity, itemCombination.oldPrice);
                            combination.save();
                            if (itemCombination.groups != null) {
                                for (ProductDetailResponse.ProductGroupsResponse group : itemCombination.groups) {
                                    // Each attribute row stores its group data, its combination id
                                    // and the product id, which ties it to both parents.
                                    AttribComb attribComb = new AttribComb(group.id, group.id_attr, itemCombination.id, group.value, String.valueOf(item.id), group.group, group.type);
                                    attribComb.save();
                                }
                            }
                        }
                    }
                    // Unlike the other child tables, carriers are cleared for every product, not
                    // just this one. After a detail load, only the carriers of the product loaded
                    // last remain.
                    ProductCarriers.deleteTable();
                    if (responsedata.carriers != null) {
                        List<ProductDetailResponse.ProductCarriersResponse> carriers = responsedata.carriers;
                        for (ProductDetailResponse.ProductCarriersResponse itemCarrier : carriers) {
                            // Carrier rows get a compound id of product id, underscore and carrier
                            // id. For example, product 12 with carrier 3 gives 12_3, so the same
                            // carrier gets one row per product.
                            String id_carrier_product = item.id + "_" + itemCarrier.id;
                            ProductCarriers productCarrier = new ProductCarriers(id_carrier_product, itemCarrier.name, String.valueOf(item.id), itemCarrier.id, itemCarrier.delay, itemCarrier.price);
                            productCarrier.save();
                        }
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
            // The listener receives the parsed detail object, not the saved rows.
            if (listener != null) {
                listener.onSuccess(responsedata, Common.WS_GET_PRODUCTS_DETAIL);
            }
        }
    }

    /**
     * commentsProduct
     * @param context
     * @param idProduct
     * @param offset
     * @param limit
     * @param listener
     */
    public static void commentsProduct(final Context context, final boolean fromLoadingMore, final String idProduct, String offset, String limit, final RequestListener listener) {
        // Both branches do the same work and differ only in whether the token is sent.
        // fromLoadingMore is carried into productCommentDetailSuccess, where it chooses the
        // success tag.
        String token = User.getTokenAuthorization(context);
        if (token != null) {
            MainApplication.getRestClient().getAppService().productComments(idProduct, offset, limit, token, new RequestCallback<CommentsResponse>(listener) {
                @Override
                public void success(CommentsResponse responsedata, Response response) {
                    ServiceHelper.productCommentDetailSuccess(context, idProduct, fromLoadingMore, responsedata, response, listener);
                }
                @Override
                public void failure(RetrofitError error) {
                    Log.e(Utils.TAG, "Error : " + error.getCause());
                    if (listener != null) {
                        listener.onFailure(error, Common.WS_GET_MESSAGES);
                    }
                }
            });
        } else {
            MainApplication.getRestClient().getAppService().productComments(idProduct, offset, limit, new RequestCallback<CommentsResponse>(listener) {
                @Override
                public void success(CommentsResponse responsedata, Response response) {
                    ServiceHelper.productCommentDetailSuccess(context, idProduct, fromLoadingMore, responsedata, response, listener);
                }
                @Override
                public void failure(RetrofitError error) {
                    Log.e(Utils.TAG, "Error : " + error.getCause());
                    if (listener != null) {
                        listener.onFailure(error, Common.WS_GET_MESSAGES);
                    }
                }
            });
        }
    }

    /**
     * productCommentDetailSuccess
     * @param context
     * @param idProduct
     * @param responsedata
     * @param response
     * @param listener
     */
    public static void productCommentDetailSuccess(Context context, String idProduct, final boolean fromLoadingMore, CommentsResponse responsedata, Response response, final RequestListener listener) {
        // Returned comments are added for idProduct without removing stored ones. The page is
        // reported as WS_GET_PRODUCTS_DETAIL_LOAD_MORE when paging and as WS_GET_PRODUCTS_DETAIL
        // otherwise, with the comment list as payload.
        if (responsedata != null) {
            if (responsedata.data != null) {
                ActiveAndroid.beginTransaction();
                try {
                    if (responsedata.data != null) {
                        for (Comment itemComment : responsedata.data) {
                            itemComment.id_product = idProduct;
                            itemComment.save();
                        }
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
            if (listener != null) {
                if (fromLoadingMore) {
                    listener.onSuccess(responsedata, Common.WS_GET_PRODUCTS_DETAIL_LOAD_MORE, responsedata.data);
                } else {
                    listener.onSuccess(responsedata, Common.WS_GET_PRODUCTS_DETAIL, responsedata.data);
                }
            }
        }
    }

    /**
     * getLegalContent
     * @param context
     * @param listener
     */
    public static void getLegalContent(Context context, final RequestListener listener) {
        // Same token dispatch as for shops; both overloads end in legalContentSuccess.
        String token = User.getTokenAuthorization(context);
        if (token != null) {
            ServiceHelper.legalContent(context, token, listener);
        } else {
            ServiceHelper.legalContent(context, listener);
        }
    }

    /**
     * legalContent
     * @param context
     * @param token
     * @param listener
     */
    public static void legalContent(final Context context, String token, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().legalContent(token, new RequestCallback<LegalContentResponse>(listener) {
            @Override
            public void success(LegalContentResponse responsedata, Response response) {
                // Replies with and without a token are stored the same way.
                ServiceHelper.legalContentSuccess(responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_SHOPS);
                }
            }
        });
    }

    /**
     * legalContent
     * @param context
     * @param listener
     */
    public static void legalContent(final Context context, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().legalContent(new RequestCallback<LegalContentResponse>(listener) {
            @Override
            public void success(LegalContentResponse responsedata, Response response) {
                ServiceHelper.legalContentSuccess(responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_SHOPS);
                }
            }
        });
    }

    /**
     * legalContentSuccess
     * @param responsedata
     * @param response
     * @param listener
     */
    public static void legalContentSuccess(LegalContentResponse responsedata, Response response, final RequestListener listener) {
        // Legal texts are replaced as a whole. The table is dropped and refilled within the same
        // transaction, and a null body produces no callback.
        if (responsedata != null) {
            if (responsedata.data != null) {
                ActiveAndroid.beginTransaction();
                try {
                    Legal.dropTable();
                    for (Legal item : responsedata.data) {
                        item.save();
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
            if (listener != null) {
                listener.onSuccess(responsedata, Common.WS_GET_LEGAL_CONTENT);
            }
        }
    }

    /**
     * getSocialContent
     * @param context
     * @param listener
     */
    public static void getSocialContent(Context context, final RequestListener listener) {
        // Same token dispatch; both overloads end in socialContentSuccess.
        String token = User.getTokenAuthorization(context);
        if (token != null) {
            ServiceHelper.socialContent(context, token, listener);
        } else {
            ServiceHelper.socialContent(context, listener);
        }
    }

    /**
     * socialContent
     * @param context
     * @param listener
     */
    public static void socialContent(Context context, String token, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().socialContent(token, new RequestCallback<SocialContentResponse>(listener) {
            @Override
            public void success(SocialContentResponse responsedata, Response response) {
                ServiceHelper.socialContentSuccess(responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_SHOPS);
                }
            }
        });
    }

    /**
     * socialContent
     * @param context
     * @param listener
     */
    public static void socialContent(Context context, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().socialContent(new RequestCallback<SocialContentResponse>(listener) {
            @Override
            public void success(SocialContentResponse responsedata, Response response) {
                ServiceHelper.socialContentSuccess(responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_SHOPS);
                }
            }
        });
    }

    /**
     * socialContentSuccess
     * @param responsedata
     * @param response
     * @param listener
     */
    public static void socialContentSuccess(SocialContentResponse responsedata, Response response, final RequestListener listener) {
        // The social data is handled as an untyped map. Each entry becomes one Social row with a
        // running id, the key as title, the value as content, and an order from
        // Utils.getSocialPosition(key). For example, a map with two entries yields ids 0 and 1 in
        // the map's iteration order. A value that is not a String throws ClassCastException, which
        // rolls back the transaction, the drop included.
        if (responsedata != null) {
            if (responsedata.data != null) {
                ActiveAndroid.beginTransaction();
                try {
                    Social.dropTable();
                    Map data = (Map) responsedata.data;
                    int i = 0;
                    if (data != null) {
                        Set entries = data.entrySet();
                        Iterator entriesIterator = entries.iterator();
                        while (entriesIterator.hasNext()) {
                            Map.Entry thisEntry = (Map.Entry) entriesIterator.next();
                            String key = (String) thisEntry.getKey();
                            String value = (String) thisEntry.getValue();
                            Social item = new Social();
                            item.id = String.valueOf(i);
                            item.title = key;
                            item.content = value;
                            item.position = Utils.getSocialPosition(key);
                            item.save();
                            i++;
                        }
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
            if (listener != null) {
                listener.onSuccess(responsedata, Common.WS_GET_SOCIAL_CONTENT);
            }
        }
    }

    /**
     * getProvincesList
     * @param context
     * @param listener
     */
    public static void getProvincesList(Context context, final RequestListener listener) {
        // Same token dispatch; both overloads replace the Province table with the returned names.
        String token = User.getTokenAuthorization(context);
        if (token != null) {
            ServiceHelper.getProvinces(context, token, listener);
        } else {
            ServiceHelper.getProvinces(context, listener);
        }
    }

    /**
     * getProvinces
     * @param context
     * @param token
     * @param listener
     */
    public static void getProvinces(final Context context, String token, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().provinces(token, new RequestCallback<ProvinceResponse>(listener) {
            @Override
            public void success(ProvinceResponse responsedata, Response response) {
                // Each returned name becomes one Province row after the table is dropped, so the
                // stored list matches the last successful reply. Success is reported with
                // WS_GET_DATA_CONTENT, the same tag dataContentSuccess uses, and failure with
                // WS_GET_SHOPS.
                if (responsedata != null) {
                    if (responsedata.data != null) {
                        ActiveAndroid.beginTransaction();
                        try {
                            Province.dropTable();
                            for (String item : responsedata.data) {
                                Province province = new Province();
                                province.name = item;
                                province.save();
                            }
                            ActiveAndroid.setTransactionSuccessful();
                        } finally {
                            ActiveAndroid.endTransaction();
                        }
                    }
                    if (listener != null) {
                        listener.onSuccess(responsedata, Common.WS_GET_DATA_CONTENT);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_SHOPS);
                }
            }
        });
    }

    /**
     * getProvinces
     * @param context
     * @param listener
     */
    public static void getProvinces(final Context context, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().provinces(new RequestCallback<ProvinceResponse>(listener) {
            @Override
            public void success(ProvinceResponse responsedata, Response response) {
                // The anonymous variant stores and reports exactly as the token variant above
                // does.
                if (responsedata != null) {
                    if (responsedata.data != null) {
                        ActiveAndroid.beginTransaction();
                        try {
                            Province.dropTable();
                            for (String item : responsedata.data) {
                                Province province = new Province();
                                province.name = item;
                                province.save();
                            }
                            ActiveAndroid.setTransactionSuccessful();
                        } finally {
                            ActiveAndroid.endTransaction();
                        }
                    }
                    if (listener != null) {
                        listener.onSuccess(responsedata, Common.WS_GET_DATA_CONTENT);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_SHOPS);
                }
            }
        });
    }

    /**
     * getDataContent
     * @param context
     * @param listener
     */
    public static void getDataContent(Context context, final RequestListener listener) {
        // Same token dispatch; both overloads end in dataContentSuccess.
        String token = User.getTokenAuthorization(context);
        if (token != null) {
            ServiceHelper.dataContent(context, token, listener);
        } else {
            ServiceHelper.dataContent(context, listener);
        }
    }

    /**
     * dataContent
     * @param context
     * @param token
     * @param listener
     */
    public static void dataContent(Context context, String token, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().dataContent(token, new RequestCallback<DataContentResponse>(listener) {
            @Override
            public void success(DataContentResponse responsedata, Response response) {
                ServiceHelper.dataContentSuccess(responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_SHOPS);
                }
            }
        });
    }

    /**
     * dataContent
     * @param context
     * @param listener
     */
    public static void dataContent(Context context, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().dataContent(new RequestCallback<DataContentResponse>(listener) {
            @Override
            public void success(DataContentResponse responsedata, Response response) {
                ServiceHelper.dataContentSuccess(responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_SHOPS);
                }
            }
        });
    }

    /**
     * dataContentSuccess
     * @param responsedata
     * @param response
     * @param listener
     */
    public static void dataContentSuccess(DataContentResponse responsedata, Response response, final RequestListener listener) {
        // Refreshes four content tables from one reply. Shops, Social, Legal and Categories are
        // all dropped first, so a section that is null in the reply leaves its table empty. A null
        // body or null data produces no callback.
        if (responsedata != null && responsedata.data != null) {
            ActiveAndroid.beginTransaction();
            try {
                Shops.dropTable();
                Social.dropTable();
                Legal.dropTable();
                Categories.dropTable();
                DataContentResponse.DataAllResponse dataContent = responsedata.data;
                if (dataContent != null) {
                    if (dataContent.legal != null) {
                        // pos numbers the legal entries from 0 in reply order, so their stored
                        // position follows the server's list.
                        int pos = 0;
                        for (Legal item : dataContent.legal) {
                            item.position = pos;
                            item.save();
                            pos++;
                        }
                    }
                    if (dataContent.shops != null) {
                        for (Shops item : dataContent.shops) {
                            item.save();
                        }
                    }
                    if (dataContent.categories != null) {
                        for (Categories item : dataContent.categories) {
                            item.save();
                        }
                    }
                    if (dataContent.social != null) {
                        // Social rows are built exactly as in socialContentSuccess: running ids
                        // from 0, the key as title and the value as content.
                        Map data = (Map) dataContent.social;
                        int i = 0;
                        if (data != null) {
                            Set entries = data.entrySet();
                            Iterator entriesIterator = entries.iterator();
                            while (entriesIterator.hasNext()) {
                                Map.Entry thisEntry = (Map.Entry) entriesIterator.next();
                                String key = (String) thisEntry.getKey();
                                String value = (String) thisEntry.getValue();
                                Social item = new Social();
                                item.id = String.valueOf(i);
                                item.title = key;
                                item.content = value;
                                item.position = Utils.getSocialPosition(key);
                                item.save();
                                i++;
                            }
                        }
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            if (listener != null) {
                // The shops list is passed as payload, as shopsSuccess does for WS_GET_SHOPS.
                listener.onSuccess(responsedata, Common.WS_GET_DATA_CONTENT, responsedata.data.shops);
            }
        }
    }

    /**
     * getUserData
     * @param context
     * @param listener
     */
    public static void getUserData(final Context context, final RequestListener listener) {
        // The token is read and sent as it is, with no null check in this method.
        String token = User.getTokenAuthorization(context);
        MainApplication.getRestClient().getAppService().user(token, new RequestCallback<UserDataResponse>(listener) {
            @Override
            public void success(UserDataResponse responsedata, Response response) {
                ServiceHelper.userDataContentSuccess(context, responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_USER);
                }
            }
        });
    }

    /**
     * userDataContentSuccess
     * @param context
     * @param responsedata
     * @param response
     * @param listener
     */
    public static void userDataContentSuccess(final Context context, UserDataResponse responsedata, Response response, final RequestListener listener) {
        // Writes the profile fields, then the five numeric settings, pushAt and the category list,
        // all in one commit, and then replaces the stored addresses. A null body or null data
        // makes the method do nothing.
        if (responsedata != null && responsedata.data != null) {
            String id = responsedata.data.id;
            String name = responsedata.data.name;
            String surname = responsedata.data.surname;
            String email = responsedata.data.email;
            String birthday = responsedata.data.birthday;
            String group = responsedata.data.group;
            SharedPreferences.Editor editor = context.getSharedPreferences("userAccessPreferences", Context.MODE_PRIVATE).edit();
            editor.putString("user_id", id);
            editor.putString("user_surname", name);
            editor.putString("user_name", surname);
            editor.putString("user_email", email);
            editor.putString("user_birthday", birthday);
            editor.putString("user_group", group);
            // Without a settings object every setting is stored as off.
            JsonObject json = responsedata.data.settings != null ? responsedata.data.settings : new JsonObject();
            // Each flag accepts either a number or a boolean. getAsInt reads numbers; when it
            // throws for a value such as true, the catch falls back to getAsBoolean, giving 1 for
            // true and 0 for false. For example, "iBeacon": true ends as 1, "iBeacon": 0 as 0, and
            // a missing key stays 0.
            int iBeacon = 0;
            try {
                if (json.has("iBeacon")) {
                    iBeacon = json.get("iBeacon").getAsInt();
                }
            } catch (Exception e) {
                if (json.get("iBeacon").getAsBoolean()) {
                    iBeacon = 1;
                } else {
                    iBeacon = 0;
                }
            }
            // pushEvery, featured, geofencing and allCategories are read the same
            // number-or-boolean way as iBeacon.
            int pushEvery = 0;
            try {
                if (json.has("pushEvery")) {
                    pushEvery = json.get("pushEvery").getAsInt();
                }
            } catch (Exception e) {
                if (json.get("pushEvery").getAsBoolean()) {
                    pushEvery = 1;
                } else {
                    pushEvery = 0;
                }
            }
            int featured = 0;
            try {
                if (json.has("featured")) {
                    featured = json.get("featured").getAsInt();
                }
            } catch (Exception e) {
                if (json.get("featured").getAsBoolean()) {
                    featured = 1;
                } else {
                    featured = 0;
                }
            }
            int geofencing = 0;
            try {
                if (json.has("geofencing")) {
                    geofencing = json.get("geofencing").getAsInt();
                }
            } catch (Exception e) {
                if (json.get("geofencing").getAsBoolean()) {
                    geofencing = 1;
                } else {
                    geofencing = 0;
                }
            }
            int allCategories = 0;
            try {
                if (json.has("allCategories")) {
                    allCategories = json.get("allCategories").getAsInt();
                }
            } catch (Exception e) {
                if (json.get("allCategories").getAsBoolean()) {
                    allCategories = 1;
                } else {
                    allCategories = 0;
                }
            }
            // pushAt is stored as a string and stays null when the key is absent.
            String pushAt = null;
            if (json.has("pushAt")) {
                pushAt = json.get("pushAt").getAsString();
            }
            // The categories array is stored as its JSON text, for example [3,7]. Without the key,
            // String.valueOf receives null and the text null is stored rather than an absent
            // value.
            String categories = String.valueOf(json.has("categories") ? json.get("categories").getAsJsonArray() : null);
            editor.putInt("user_settings_ibeacon", iBeacon);
            editor.putInt("user_settings_pushEvery", pushEvery);
            editor.putInt("user_settings_featured", featured);
            editor.putString("user_settings_pushAt", pushAt);
            editor.putInt("user_settings_geofencing", geofencing);
            editor.putInt("user_settings_allCategories", allCategories);
            editor.putString("user_settings_categories", categories);
            editor.commit();
            // Addresses are replaced as a whole: all stored rows are deleted and the returned ones
            // saved in the same transaction. An address deleted or edited on the server therefore
            // shows up locally after the next user data load.
            ActiveAndroid.beginTransaction();
            try {
                Address.deleteItems();
                if (responsedata.data.address != null) {
                    for (Address item : responsedata.data.address) {
                        item.save();
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            if (listener != null) {
                listener.onSuccess(responsedata, Common.WS_GET_USER);
            }
        }
    }

    /**
     * editProfile
     * @param context
     * @param name
     * @param surname
     * @param birthday
     * @param email
     * @param listener
     */
    public static void editProfile(final Context context, final String name, final String surname, final String birthday, final String email, final RequestListener listener) {
        String token = User.getTokenAuthorization(context);
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", name);
        map.put("surname", surname);
        map.put("birthday", birthday);
        map.put("email", email);
        // Only the four fields go to the server, as separate arguments. On success the returned
        // user is stored through userDataContentSuccess, so the listener hears WS_GET_USER first
        // and then WS_GET_USER_EDIT_PROFILE.
        MainApplication.getRestClient().getAppService().editProfile(token, name, surname, birthday, email, new RequestCallback<UserDataResponse>(listener) {
            @Override
            public void success(UserDataResponse responsedata, Response response) {
                if (responsedata != null) {
                    ServiceHelper.userDataContentSuccess(context, responsedata, response, listener);
                    if (listener != null) {
                        listener.onSuccess(responsedata, Common.WS_GET_USER_EDIT_PROFILE);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error login : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_USER_EDIT_PROFILE);
                }
            }
        });
    }

    /**
     * editAddress
     * @param context
     * @param id
     * @param alias
     * @param company
     * @param address1
     * @param address2
     * @param postcode
     * @param phone
     * @param phone_mobile
     * @param vat_number
     * @param name
     * @param surname
     * @param city
     * @param country
     * @param state
     * @param listener
     */
    public static void editAddress(final Context context, String id, String alias, String company, String address1, String address2, String postcode, String phone, String phone_mobile, String vat_number, String name, String surname, String city, String country, String state, final RequestListener listener) {
        String token = User.getTokenAuthorization(context);
        // The service call takes the fields in a different order from this method's parameters
        // (names, then address lines, postcode, city, state, country, phones and VAT number), so
        // any new field must be placed by name.
        MainApplication.getRestClient().getAppService().editAddress(id, token, alias, company, name, surname, address1, address2, postcode, city, state, country, phone, phone_mobile, vat_number, new RequestCallback<AddressDataResponse>(listener) {
            @Override
            public void success(AddressDataResponse responsedata, Response response) {
                if (responsedata != null) {
                    // false selects the WS_GET_USER_EDIT_ADDRESS tag in addressDataSuccess.
                    ServiceHelper.addressDataSuccess(context, responsedata, response, listener, false);
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error login : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_USER_EDIT_ADDRESS);
                }
            }
        });
    }

    /**
     * createAddress
     * @param context
     * @param alias
     * @param company
     * @param address1
     * @param address2
     * @param postcode
     * @param phone
     * @param phone_mobile
     * @param vat_number
     * @param name
     * @param surname
     * @param city
     * @param country
     * @param state
     * @param listener
     */
    public static void createAddress(final Context context, String alias, String company, String address1, String address2, String postcode, String phone, String phone_mobile, String vat_number, String name, String surname, String city, String country, String state, final RequestListener listener) {
        String token = User.getTokenAuthorization(context);
        // Here the fields are sent as one map keyed by field name instead of separate arguments; a
        // null parameter is put into the map as a null value.
        Map<String, String> map = new HashMap<String, String>();
        map.put("alias", alias);
        map.put("company", company);
        map.put("name", name);
        map.put("surname", surname);
        map.put("address1", address1);
        map.put("address2", address2);
        map.put("postcode", postcode);
        map.put("city", city);
        map.put("state", state);
        map.put("country", country);
        map.put("phone", phone);
        map.put("phone_mobile", phone_mobile);
        map.put("vat_number", vat_number);
        MainApplication.getRestClient().getAppService().createAddress(token, map, new RequestCallback<AddressDataResponse>(listener) {
            @Override
            public void success(AddressDataResponse responsedata, Response response) {
                if (responsedata != null) {
                    // true selects the WS_GET_USER_CREATE_ADDRESS tag in addressDataSuccess.
                    ServiceHelper.addressDataSuccess(context, responsedata, response, listener, true);
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error login : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_USER_CREATE_ADDRESS);
                }
            }
        });
    }

    /**
     * deleteAddress
     * @param context
     * @param id
     * @param listener
     */
    public static void deleteAddress(final Context context, String id, final RequestListener listener) {
        String token = User.getTokenAuthorization(context);
        // After the server confirms, user data and conversations are reloaded through
        // getPrivateData. userDataContentSuccess deletes every stored address before saving the
        // returned ones, so the deleted address disappears locally once that reload succeeds.
        MainApplication.getRestClient().getAppService().deleteAddress(id, token, new RequestCallback<Response>(listener) {
            @Override
            public void success(Response responsedata, Response response) {
                if (responsedata != null) {
                    ServiceHelper.getPrivateData(context, listener);
                    if (listener != null) {
                        listener.onSuccess(responsedata, Common.WS_GET_USER_DELETE_ADDRESS);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error login : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_USER_DELETE_ADDRESS);
                }
            }
        });
    }

    /**
     * addressDataSuccess
     * @param context
     * @param responsedata
     * @param response
     * @param listener
     * @param createAddress
     */
    public static void addressDataSuccess(final Context context, AddressDataResponse responsedata, Response response, final RequestListener listener, boolean createAddress) {
        // Saves the single returned address, reports create or edit according to the flag, and
        // then reloads private data. The reload runs even when the reply has no data, so stored
        // addresses are refreshed from the server either way.
        if (responsedata != null && responsedata.data != null) {
            ActiveAndroid.beginTransaction();
            try {
                AddressDataResponse.AddressResponse addressResponse = responsedata.data;
                Address address = new Address(addressResponse.id, addressResponse.alias, addressResponse.company, addressResponse.address1, addressResponse.address2, addressResponse.postcode, addressResponse.phone, addressResponse.phone_mobile, addressResponse.vat_number, addressResponse.name, addressResponse.surname, addressResponse.city, addressResponse.country, addressResponse.state);
                address.save();
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            if (createAddress && listener != null) {
                listener.onSuccess(responsedata, Common.WS_GET_USER_CREATE_ADDRESS);
            } else if (listener != null) {
                // Edit address
                listener.onSuccess(responsedata, Common.WS_GET_USER_EDIT_ADDRESS);
            }
        }
        // Obtengo los datos del user actualizados
        ServiceHelper.getPrivateData(context, listener);
    }

    /**
     * conversations
     * @param context
     * @param listener
     */
    public static void conversations(final Context context, final boolean loadMessages, final RequestListener listener) {
        // Runs only with a stored token. The conversation list goes to conversationDataSuccess
        // with fixed paging for the message requests: dir DESC, since 0 and count 50.
        String token = User.getTokenAuthorization(context);
        if (token != null) {
            MainApplication.getRestClient().getAppService().getConversations(token, new RequestCallback<ConversationsResponse>(listener) {
                @Override
                public void success(ConversationsResponse responsedata, Response response) {
                    ServiceHelper.conversationDataSuccess(context, loadMessages, responsedata, response, "DESC", "0", "50", listener);
                }
                @Override
                public void failure(RetrofitError error) {
                    Log.e(Utils.TAG, "Error : " + error.getCause());
                    if (listener != null) {
                        listener.onFailure(error, Common.WS_GET_CONVERSATIONS);
                    }
                }
            });
        }
    }

    /**
     * conversationDataSuccess
     * @param context
     * @param loadMessages
     * @param responsedata
     * @param response
     * @param dir
     * @param since
     * @param count
     * @param listener
     */
    public static void conversationDataSuccess(final Context context, boolean loadMessages, ConversationsResponse responsedata, Response response, String dir, String since, String count, final RequestListener listener) {
        // For each conversation in the reply, the stored row for its channel is updated or
        // created, the chat badge count is refreshed, and, when loadMessages is true, a message
        // request for that channel is started. For example, a reply with three channels and
        // loadMessages true starts three message requests.
        if (responsedata != null && responsedata.data != null) {
            ActiveAndroid.beginTransaction();
            try {
                List<ConversationsResponse.ConversationDataResponse> conversationDataResponse = responsedata.data;
                for (ConversationsResponse.ConversationDataResponse item : conversationDataResponse) {
                    // A conversation without a last message keeps empty message fields.
                    ConversationsResponse.ConversationChannelDataResponse last = item.last != null ? item.last : responsedata.new ConversationChannelDataResponse();
                    int isModerator = 0;
                    String idAuthor = "";
                    if (last.author != null) {
                        if (last.author.isModerator) {
                            isModerator = 1;
                        } else {
                            isModerator = 0;
                        }
                        idAuthor = last.author.id;
                    }
                    // Conversations are matched by channel, so a channel seen before keeps its
                    // stored read flag unless the rules below change it.
                    Conversation conversation = Conversation.getListConversationByChannel(item.channel);
                    if (conversation == null) {
                        conversation = new Conversation(item.channel, item.name, item.cover, item.product, last.id, idAuthor, last.date, last.content, isModerator, 0);
                    } else {
                        conversation.cover = item.cover;
                        // Comprobaciones para saber cuándo he leido, o no he leido...
                        String myUserId = User.getUserId(context);
                        // The read state is decided from the stored values before they are
                        // overwritten below. If the stored last author is not the current user and
                        // the last message id has changed, the conversation becomes unread. If the
                        // stored last author is the current user, it becomes read. Otherwise read
                        // is left as it was. For example, stored author 5, current user 9 and last
                        // id 100 becoming 101 gives read 0.
                        if (myUserId != null && conversation.authorID != null && !conversation.authorID.equals(myUserId) && conversation.last_id != null && last.id != null && !(conversation.last_id.equals(last.id))) {
                            // NO LEIDO !
                            conversation.read = 0;
                        } else if (myUserId != null && conversation.authorID != null && conversation.authorID.equals(myUserId)) {
                            // LEIDO !
                            conversation.read = 1;
                        }
                        // These assignments must come after the read check, which compares against
                        // the previous last_id and authorID.
                        conversation.last_id = last.id;
                        conversation.authorID = idAuthor;
                        conversation.date = last.date;
                        conversation.content = last.content;
                        conversation.is_moderator = isModerator;
                        conversation.product = item.product;
                        conversation.channel = item.channel;
                        conversation.name = item.name;
                    }
                    conversation.save();
                    // The pending count is recomputed after every save and passed to the chat
                    // drawer item through MainActivity's static method, so the badge keeps up with
                    // the loop.
                    int conversationPendingsValue = Conversation.getListConversationPending();
                    MainActivity.updatePendingNotification(Common.DRAWER_ITEM_CHAT, true, conversationPendingsValue);
                    // The message requests are started while the transaction is open, but they are
                    // asynchronous, so their saves happen in later callbacks outside this
                    // transaction.
                    if (loadMessages) {
                        ServiceHelper.messages(context, item.channel, dir, since, count, listener);
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            // WS_GET_CONVERSATIONS is reported after all rows are saved, before the message
            // replies are handled.
            if (listener != null) {
                listener.onSuccess(responsedata, Common.WS_GET_CONVERSATIONS);
            }
        }
    }

    /**
     * messages
     * @param context
     * @param channel
     * @param listener
     */
    public static void messages(final Context context, String channel, String dir, String since, String count, final RequestListener listener) {
        // Shorthand for a first load rather than a load-more, so results are reported as
        // WS_GET_MESSAGES.
        ServiceHelper.messages(context, false, channel, dir, since, count, listener);
    }

    /**
     * messages
     * @param context
     * @param fromLoadingMore
     * @param channel
     * @param dir
     * @param since
     * @param count
     * @param listener
     */
    public static void messages(final Context context, final boolean fromLoadingMore, String channel, String dir, String since, String count, final RequestListener listener) {
        // Without a stored token nothing is sent and the listener is not called.
        String token = User.getTokenAuthorization(context);
        if (token != null) {
            MainApplication.getRestClient().getAppService().getMessages(channel, dir, since, count, token, new RequestCallback<MessagesResponse>(listener) {
                @Override
                public void success(MessagesResponse responsedata, Response response) {
                    ServiceHelper.messagesDataSuccess(context, fromLoadingMore, responsedata, response, listener);
                }
                @Override
                public void failure(RetrofitError error) {
                    Log.e(Utils.TAG, "Error : " + error.getCause());
                    if (listener != null) {
                        listener.onFailure(error, Common.WS_GET_MESSAGES);
                    }
                }
            });
        }
    }

    /**
     * messagesDataSuccess
     * @param context
     * @param responsedata
     * @param response
     * @param listener
     */
    public static void messagesDataSuccess(final Context context, final boolean fromLoadingMore, MessagesResponse responsedata, Response response, final RequestListener listener) {
        // Saves each returned message and collects the saved Message objects. isModerator is 1
        // only when the author id and the current user id are both known and differ; a message
        // from the current user, or with an unknown id, is stored with 0.
        if (responsedata != null && responsedata.data != null) {
            List<Message> mData = new ArrayList<Message>();
            ActiveAndroid.beginTransaction();
            try {
                if (responsedata != null && responsedata.data != null && responsedata.data != null) {
                    List<MessagesResponse.MessagesDataResponse> messagesDataResponse = responsedata.data;
                    for (MessagesResponse.MessagesDataResponse item : messagesDataResponse) {
                        MessagesResponse.MessagesAuthorDataResponse author = item.author;
                        String userId = User.getUserId(context);
                        String authorId = author.id;
                        int isModerator = 0;
                        if (authorId != null && userId != null && !authorId.equals(userId)) {
                            // Mensaje de otro autor (moderador)
                            isModerator = 1;
                        }
                        Message message = new Message(item.id, item.channel, item.content, item.date, item.title, isModerator);
                        message.save();
                        // Almaceno el array para enviarlo...
                        mData.add(message);
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            if (listener != null) {
                // For a load-more, the saved messages are reversed before being passed on, so they
                // arrive in the opposite order to the reply. A first load passes the raw reply
                // items instead of the saved objects.
                if (fromLoadingMore) {
                    Collections.reverse(mData);
                    listener.onSuccess(responsedata, Common.WS_GET_MESSAGES_LOAD_MORE, mData);
                } else {
                    // First data response
                    listener.onSuccess(responsedata, Common.WS_GET_MESSAGES, responsedata.data);
                }
            }
        }
    }

    /**
     * deleteMessage
     * @param context
     * @param channel
     * @param listener
     */
    public static void deleteMessage(final Context context, final String channel, final String dir, final String since, final String count, String id, final RequestListener listener) {
        // Deletes one message by channel and id, then reloads that channel with the caller's dir,
        // since and count.
        String token = User.getTokenAuthorization(context);
        MainApplication.getRestClient().getAppService().deleteMessage(channel, id, token, new RequestCallback<Response>(listener) {
            @Override
            public void success(Response responsedata, Response response) {
                if (responsedata != null) {
                    // The reload is asynchronous, so the listener receives
                    // WS_GET_USER_DELETE_MESSAGE before the refreshed WS_GET_MESSAGES result.
                    messages(context, channel, dir, since, count, listener);
                    if (listener != null) {
                        listener.onSuccess(responsedata, Common.WS_GET_USER_DELETE_MESSAGE);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error login : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_USER_DELETE_MESSAGE);
                }
            }
        });
    }

    /**
     * deleteConversation
     * @param context
     * @param channel
     * @param listener
     */
    public static void deleteConversation(final Context context, final String channel, final RequestListener listener) {
        String token = User.getTokenAuthorization(context);
        MainApplication.getRestClient().getAppService().deleteConversation(channel, token, new RequestCallback<Response>(listener) {
            @Override
            public void success(Response responsedata, Response response) {
                if (responsedata != null) {
                    // Reloads every conversation together with its messages rather than removing
                    // the one row locally.
                    conversations(context, true, listener);
                    if (listener != null) {
                        listener.onSuccess(responsedata, Common.WS_GET_USER_DELETE_CONVERSATION);
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error login : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_USER_DELETE_CONVERSATION);
                }
            }
        });
    }

    /**
     * postMessage
     * @param context
     * @param channel
     * @param body
     * @param listener
     */
    public static void postMessage(final Context context, final String channel, JsonObject body, final String dir, final String since, final String count, final RequestListener listener, boolean createConversation) {
        // Posts a message body to a channel. createConversation tells postMessagesDataSuccess to
        // also store a new Conversation row for the channel.
        String token = User.getTokenAuthorization(context);
        MainApplication.getRestClient().getAppService().postMessages(channel, body, token, new RequestCallback<MessagesPostResponse>(listener) {
            @Override
            public void success(MessagesPostResponse responsedata, Response response) {
                ServiceHelper.postMessagesDataSuccess(context, channel, dir, since, count, responsedata, response, listener, createConversation);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_POST_MESSAGE);
                }
            }
        });
    }

    /**
     * postMessagesDataSuccess
     * @param context
     * @param responsedata
     * @param response
     * @param listener
     */
    public static void postMessagesDataSuccess(final Context context, String channel, String dir, String since, String count, MessagesPostResponse responsedata, Response response, final RequestListener listener, boolean createConversation) {
        // The saved message gets the moderator flag the same way as in messagesDataSuccess. When
        // createConversation is true, a minimal Conversation for the channel is saved and passed
        // to the listener as payload; otherwise the payload is null. The channel is then reloaded
        // with the given paging, so the full message list follows the WS_POST_MESSAGE result.
        Conversation conversation = null;
        if (responsedata != null && responsedata.data != null) {
            ActiveAndroid.beginTransaction();
            try {
                if (responsedata != null && responsedata.data != null && responsedata.data.data != null) {
                    MessagesResponse.MessagesDataResponse item = responsedata.data.data;
                    MessagesResponse.MessagesAuthorDataResponse author = item.author;
                    String userId = User.getUserId(context);
                    String authorId = author.id;
                    int isModerator = 0;
                    if (authorId != null && userId != null && !authorId.equals(userId)) {
                        // Mensaje de otro autor (moderador)
                        isModerator = 1;
                    }
                    Message message = new Message(item.id, item.channel, item.content, item.date, item.title, isModerator);
                    message.save();
                }
                if (createConversation) {
                    conversation = new Conversation(channel, 0);
                    conversation.save();
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            if (listener != null) {
                listener.onSuccess(responsedata, Common.WS_POST_MESSAGE, conversation);
            }
            ServiceHelper.messages(context, channel, dir, since, count, listener);
        }
    }

    /**
     * Chooses the token overload when a token is stored. The other overload reads the token itself
     * and sends it to the same endpoint, so both send whatever token is stored, null included.
     */
    public static void getCategoriesList(Context context, final RequestListener listener) {
        String token = User.getTokenAuthorization(context);
        if (token != null) {
            ServiceHelper.categories(context, token, listener);
        } else {
            ServiceHelper.categories(context, listener);
        }
    }

    /**
     * categories
     * @param context
     * @param listener
     */
    public static void categories(final Context context, final RequestListener listener) {
        String token = User.getTokenAuthorization(context);
        MainApplication.getRestClient().getAppService().categories(token, new RequestCallback<CategoriesResponse>(listener) {
            @Override
            public void success(CategoriesResponse responsedata, Response response) {
                ServiceHelper.categoriesDataSuccess(context, responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_CATEGORIES);
                }
            }
        });
    }

    /**
     * categories
     * @param context
     * @param token
     * @param listener
     */
    public static void categories(final Context context, String token, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().categories(token, new RequestCallback<CategoriesResponse>(listener) {
            @Override
            public void success(CategoriesResponse responsedata, Response response) {
                ServiceHelper.categoriesDataSuccess(context, responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_GET_CATEGORIES);
                }
            }
        });
    }

    /**
     * categoriesDataSuccess
     * @param context
     * @param responsedata
     * @param response
     * @param listener
     */
    public static void categoriesDataSuccess(Context context, CategoriesResponse responsedata, Response response, final RequestListener listener) {
        // Categories are saved one per returned item without clearing the table first, unlike
        // dataContentSuccess, which drops Categories before refilling it.
        if (responsedata != null && responsedata.data != null) {
            ActiveAndroid.beginTransaction();
            try {
                if (responsedata != null && responsedata.data != null) {
                    List<CategoriesResponse.CategoriesDataResponse> categoriesDataResponses = responsedata.data;
                    for (CategoriesResponse.CategoriesDataResponse item : categoriesDataResponses) {
                        Categories categories = new Categories(item.id, item.parentID, item.name, item.description, item.updated, item.image);
                        categories.save();
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            if (listener != null) {
                listener.onSuccess(responsedata, Common.WS_GET_CATEGORIES);
            }
        }
    }

    /**
     * getNotificationList
     * @param context
     * @param since
     * @param beaconId
     * @param listener
     */
    public static void getNotificationList(Context context, String since, String beaconId, String geofenceId, boolean geofencing, final RequestListener listener) {
        // Chooses the endpoint by which ids are non-null, without checking for blank strings. Only
        // a geofence id uses the shop endpoint, only a beacon id the beacon endpoint, neither id
        // the plain list, and both ids the combined call. For example, beaconId "" with no
        // geofence id still goes to notificationsBeacon, and notificationSuccess then skips beacon
        // matching because the id is blank.
        String token = User.getTokenAuthorization(context);
        if (token != null) {
            if (geofenceId != null && beaconId == null) {
                ServiceHelper.notificationsShop(context, since, beaconId, geofenceId, geofencing, token, listener);
            } else if (beaconId != null && geofenceId == null) {
                ServiceHelper.notificationsBeacon(context, since, beaconId, geofenceId, geofencing, token, listener);
            } else if (beaconId == null && geofenceId == null) {
                ServiceHelper.notificationsAll(context, since, beaconId, geofenceId, geofencing, token, listener);
            } else {
                ServiceHelper.notifications(context, since, beaconId, geofenceId, geofencing, token, listener);
            }
        } else {
            if (geofenceId != null && beaconId == null) {
                ServiceHelper.notificationsShop(context, since, beaconId, geofenceId, geofencing, listener);
            } else if (beaconId != null && geofenceId == null) {
                ServiceHelper.notificationsBeacon(context, since, beaconId, geofenceId, geofencing, listener);
            } else if (beaconId == null && geofenceId == null) {
                ServiceHelper.notificationsAll(context, since, beaconId, geofenceId, geofencing, listener);
            } else {
                ServiceHelper.notifications(context, since, beaconId, geofenceId, geofencing, listener);
            }
        }
    }

    /**
     * notifications
     * @param context
     * @param since
     * @param beaconId
     * @param geofenceId
     * @param token
     * @param listener
     */
    public static void notifications(final Context context, final String since, final String beaconId, final String geofenceId, final boolean geofencing, String token, final RequestListener listener) {
        // Sends both ids. Every notification request fails with the GEOFENCING tag when geofencing
        // is true and with the IBEACON tag otherwise, the plain list request included.
        MainApplication.getRestClient().getAppService().notification(since, beaconId, geofenceId, token, new RequestCallback<NotificationResponse>(listener) {
            @Override
            public void success(NotificationResponse responsedata, Response response) {
                ServiceHelper.notificationSuccess(context, since, beaconId, geofenceId, geofencing, responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    if (geofencing) {
                        listener.onFailure(error, Common.WS_GET_NOTIFICATIONS_GEOFENCING);
                    } else {
                        listener.onFailure(error, Common.WS_GET_NOTIFICATIONS_IBEACON);
                    }
                }
            }
        });
    }

    /**
     * notifications
     * @param context
     * @param since
     * @param beaconId
     * @param geofenceId
     * @param listener
     */
    public static void notifications(final Context context, final String since, final String beaconId, final String geofenceId, final boolean geofencing, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().notification(since, beaconId, geofenceId, new RequestCallback<NotificationResponse>(listener) {
            @Override
            public void success(NotificationResponse responsedata, Response response) {
                ServiceHelper.notificationSuccess(context, since, beaconId, geofenceId, geofencing, responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    if (geofencing) {
                        listener.onFailure(error, Common.WS_GET_NOTIFICATIONS_GEOFENCING);
                    } else {
                        listener.onFailure(error, Common.WS_GET_NOTIFICATIONS_IBEACON);
                    }
                }
            }
        });
    }

    /**
     * notificationsAll
     * @param context
     * @param since
     * @param beaconId
     * @param geofenceId
     * @param geofencing
     * @param token
     * @param listener
     */
    public static void notificationsAll(final Context context, final String since, final String beaconId, final String geofenceId, final boolean geofencing, String token, final RequestListener listener) {
        // The plain list sends only since and, here, the token; beaconId, geofenceId and
        // geofencing are kept only for notificationSuccess.
        MainApplication.getRestClient().getAppService().notification(since, token, new RequestCallback<NotificationResponse>(listener) {
            @Override
            public void success(NotificationResponse responsedata, Response response) {
                ServiceHelper.notificationSuccess(context, since, beaconId, geofenceId, geofencing, responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    if (geofencing) {
                        listener.onFailure(error, Common.WS_GET_NOTIFICATIONS_GEOFENCING);
                    } else {
                        listener.onFailure(error, Common.WS_GET_NOTIFICATIONS_IBEACON);
                    }
                }
            }
        });
    }

    /**
     * notificationsAll
     * @param context
     * @param since
     * @param beaconId
     * @param geofenceId
     * @param geofencing
     * @param listener
     */
    public static void notificationsAll(final Context context, final String since, final String beaconId, final String geofenceId, final boolean geofencing, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().notification(since, new RequestCallback<NotificationResponse>(listener) {
            @Override
            public void success(NotificationResponse responsedata, Response response) {
                ServiceHelper.notificationSuccess(context, since, beaconId, geofenceId, geofencing, responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    if (geofencing) {
                        listener.onFailure(error, Common.WS_GET_NOTIFICATIONS_GEOFENCING);
                    } else {
                        listener.onFailure(error, Common.WS_GET_NOTIFICATIONS_IBEACON);
                    }
                }
            }
        });
    }

    /**
     * notificationsShop
     * @param context
     * @param since
     * @param beaconId
     * @param geofenceId
     * @param geofencing
     * @param token
     * @param listener
     */
    public static void notificationsShop(final Context context, final String since, final String beaconId, final String geofenceId, final boolean geofencing, String token, final RequestListener listener) {
        // The geofence id is sent as the shop id for this endpoint and is matched against shop ids
        // again in notificationSuccess.
        MainApplication.getRestClient().getAppService().notificationShopId(since, geofenceId, token, new RequestCallback<NotificationResponse>(listener) {
            @Override
            public void success(NotificationResponse responsedata, Response response) {
                ServiceHelper.notificationSuccess(context, since, beaconId, geofenceId, geofencing, responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    if (geofencing) {
                        listener.onFailure(error, Common.WS_GET_NOTIFICATIONS_GEOFENCING);
                    } else {
                        listener.onFailure(error, Common.WS_GET_NOTIFICATIONS_IBEACON);
                    }
                }
            }
        });
    }

    /**
     * notificationsShop
     * @param context
     * @param since
     * @param beaconId
     * @param geofenceId
     * @param geofencing
     * @param listener
     */
    public static void notificationsShop(final Context context, final String since, final String beaconId, final String geofenceId, final boolean geofencing, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().notificationShopId(since, geofenceId, new RequestCallback<NotificationResponse>(listener) {
            @Override
            public void success(NotificationResponse responsedata, Response response) {
                ServiceHelper.notificationSuccess(context, since, beaconId, geofenceId, geofencing, responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    if (geofencing) {
                        listener.onFailure(error, Common.WS_GET_NOTIFICATIONS_GEOFENCING);
                    } else {
                        listener.onFailure(error, Common.WS_GET_NOTIFICATIONS_IBEACON);
                    }
                }
            }
        });
    }

    /**
     * notificationsBeacon
     * @param context
     * @param since
     * @param beaconId
     * @param geofenceId
     * @param geofencing
     * @param token
     * @param listener
     */
    public static void notificationsBeacon(final Context context, final String since, final String beaconId, final String geofenceId, final boolean geofencing, String token, final RequestListener listener) {
        // The beacon id goes to the beacon endpoint and is later matched against each shop's
        // iBeaconID.
        MainApplication.getRestClient().getAppService().notificationBeaconId(since, beaconId, token, new RequestCallback<NotificationResponse>(listener) {
            @Override
            public void success(NotificationResponse responsedata, Response response) {
                ServiceHelper.notificationSuccess(context, since, beaconId, geofenceId, geofencing, responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    if (geofencing) {
                        listener.onFailure(error, Common.WS_GET_NOTIFICATIONS_GEOFENCING);
                    } else {
                        listener.onFailure(error, Common.WS_GET_NOTIFICATIONS_IBEACON);
                    }
                }
            }
        });
    }

    /**
     * notificationsBeacon
     * @param context
     * @param since
     * @param beaconId
     * @param geofenceId
     * @param geofencing
     * @param listener
     */
    public static void notificationsBeacon(final Context context, final String since, final String beaconId, final String geofenceId, final boolean geofencing, final RequestListener listener) {
        MainApplication.getRestClient().getAppService().notificationBeaconId(since, beaconId, new RequestCallback<NotificationResponse>(listener) {
            @Override
            public void success(NotificationResponse responsedata, Response response) {
                ServiceHelper.notificationSuccess(context, since, beaconId, geofenceId, geofencing, responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    if (geofencing) {
                        listener.onFailure(error, Common.WS_GET_NOTIFICATIONS_GEOFENCING);
                    } else {
                        listener.onFailure(error, Common.WS_GET_NOTIFICATIONS_IBEACON);
                    }
                }
            }
        });
    }

    /**
     * notificationSuccess
     * @param context
     * @param responsedata
     * @param response
     * @param listener
     */
    public static void notificationSuccess(Context context, String since, String beaconId, String geofenceId, boolean geofencing, NotificationResponse responsedata, Response response, final RequestListener listener) {
        // Stores each notification and, when a beacon or geofence id was given, picks the
        // notification that belongs to that shop for the listener.
        if (responsedata != null) {
            Notification notificationSelectedIbeacon = null;
            if (responsedata.data != null) {
                ActiveAndroid.beginTransaction();
                try {
                    for (NotificationResponse.NotificationItemResponse item : responsedata.data) {
                        // A notification already stored under the same id is reused and saved
                        // again as it is, so changes on the server are not copied into an existing
                        // row. Only unseen ids are built from the reply, using the first image's
                        // URL when there are images.
                        Notification notification = Notification.getListNotificationById(String.valueOf(item.id));
                        String url = null;
                        if (item.images != null && item.images.size() > 0) {
                            url = item.images.get(0).url;
                        }
                        if (notification == null) {
                            notification = new Notification(item.id, item.title, item.content, url, item.featured, item.facebook, item.push, item.iBeacon, item.geofence, item.date, item.until, 0, item.productID, item.greeting);
                        }
                        // Si es un geofencing o iBeacon, busco la notificación de esa tienda...
                        if (beaconId != null || geofenceId != null) {
                            // A non-blank beacon id is matched against each shop's iBeaconID. Only
                            // when the beacon id is null or blank is a non-blank geofence id
                            // compared with each shop's id as a string. The loop does not stop at
                            // a match, so if several notifications match, the last one in the
                            // reply is selected; items A and B both listing beacon B1 select B.
                            if (beaconId != null && beaconId.trim().length() > 0) {
                                List<NotificationResponse.NotificationItemShopsResponse> shopsNotification = item.shops != null ? item.shops : Collections.<NotificationResponse.NotificationItemShopsResponse>emptyList();
                                for (NotificationResponse.NotificationItemShopsResponse shopItem : shopsNotification) {
                                    if (shopItem != null && shopItem.iBeaconID != null && shopItem.iBeaconID.equals(beaconId)) {
                                        notificationSelectedIbeacon = notification;
                                    }
                                }
                            } else if (geofenceId != null && geofenceId.trim().length() > 0) {
                                List<NotificationResponse.NotificationItemShopsResponse> shopsNotification = item.shops != null ? item.shops : Collections.<NotificationResponse.NotificationItemShopsResponse>emptyList();
                                for (NotificationResponse.NotificationItemShopsResponse shopItem : shopsNotification) {
                                    String shopId = String.valueOf(shopItem.id);
                                    if (shopItem != null && shopId != null && shopId.equals(geofenceId)) {
                                        notificationSelectedIbeacon = notification;
                                    }
                                }
                            }
                        }
                        notification.save();
                        // Actualizar pendientes...
                        int notificationsPendingsValue = Notification.getListNotificationPending();
                        // The pending count is recomputed after each save and sent to the
                        // notifications drawer item, with the flag true only when the count is
                        // above zero.
                        boolean notificationsPendings = notificationsPendingsValue > 0 ? true : false;
                        MainActivity.updatePendingNotification(Common.DRAWER_ITEM_NOTIFICATIONS, notificationsPendings, notificationsPendingsValue);
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
            // Geofencing results are reported as WS_GET_NOTIFICATIONS_GEOFENCING: with a Bundle
            // holding the geofence id and the selected notification when one matched, and with the
            // raw list otherwise. Without geofencing, a request with a beacon id is reported the
            // same way under WS_GET_NOTIFICATIONS_IBEACON, and any other request as
            // WS_GET_NOTIFICATIONS with no payload.
            if (listener != null) {
                if (geofencing) {
                    if (notificationSelectedIbeacon != null) {
                        Bundle args = new Bundle();
                        args.putString(MainActivity.GEOFENCE, geofenceId);
                        args.putSerializable(MainActivity.NOTIFICATION, notificationSelectedIbeacon);
                        listener.onSuccess(responsedata, Common.WS_GET_NOTIFICATIONS_GEOFENCING, args);
                    } else {
                        listener.onSuccess(responsedata, Common.WS_GET_NOTIFICATIONS_GEOFENCING, responsedata.data);
                    }
                } else {
                    if (beaconId != null) {
                        if (notificationSelectedIbeacon != null) {
                            Bundle args = new Bundle();
                            args.putString(MainActivity.IBEACON, beaconId);
                            args.putSerializable(MainActivity.NOTIFICATION, notificationSelectedIbeacon);
                            listener.onSuccess(responsedata, Common.WS_GET_NOTIFICATIONS_IBEACON, args);
                        } else {
                            listener.onSuccess(responsedata, Common.WS_GET_NOTIFICATIONS_IBEACON, responsedata.data);
                        }
                    } else {
                        listener.onSuccess(responsedata, Common.WS_GET_NOTIFICATIONS);
                    }
                }
            }
        }
    }

    /**
     * postComment
     * @param context
     * @param idProduct
     * @param title
     * @param content
     * @param rating
     * @param listener
     */
    public static void postComment(Context context, final String idProduct, String title, String content, int rating, final RequestListener listener) {
        // Posts a comment with its title, text and rating; the comments in the server's reply are
        // then stored under this product id.
        String token = User.getTokenAuthorization(context);
        MainApplication.getRestClient().getAppService().postComments(idProduct, title, content, rating, token, new RequestCallback<CommentsResponse>(listener) {
            @Override
            public void success(CommentsResponse responsedata, Response response) {
                ServiceHelper.postCommentsDataSuccess(context, idProduct, responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_POST_ADD_COMMENT);
                }
            }
        });
    }

    /**
     * postCommentsDataSuccess
     * @param context
     * @param responsedata
     * @param response
     * @param listener
     */
    public static void postCommentsDataSuccess(Context context, String idProduct, CommentsResponse responsedata, Response response, final RequestListener listener) {
        // Returned comments are saved with idProduct, and stored comments are left in place. A
        // later detail load, which deletes the product's comments first, brings the stored list
        // back in line with the server.
        if (responsedata != null && responsedata.data != null) {
            ActiveAndroid.beginTransaction();
            try {
                if (responsedata.data != null) {
                    List<Comment> comments = responsedata.data;
                    for (Comment itemComment : comments) {
                        itemComment.id_product = idProduct;
                        itemComment.save();
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            if (listener != null) {
                listener.onSuccess(responsedata, Common.WS_POST_ADD_COMMENT);
            }
        }
    }

    /**
     * Sends the settings object as the body. On success the user data, which carries the settings,
     * is fetched again so the stored flags match what the server kept.
     */
    public static void userSettings(Context context, JsonObject body, final RequestListener listener) {
        String token = User.getTokenAuthorization(context);
        MainApplication.getRestClient().getAppService().userSettings(body, token, new RequestCallback<Response>(listener) {
            @Override
            public void success(Response responsedata, Response response) {
                ServiceHelper.userSettingsDataSuccess(context, responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_PUT_USER_SETTINGS);
                }
            }
        });
    }

    /**
     * userSettingsDataSuccess
     * @param context
     * @param responsedata
     * @param response
     * @param listener
     */
    public static void userSettingsDataSuccess(Context context, Response responsedata, Response response, final RequestListener listener) {
        // The refetch starts before the listener is told, but its reply is handled later, so
        // WS_PUT_USER_SETTINGS comes before the WS_GET_USER result.
        if (responsedata != null) {
            ServiceHelper.getUserData(context, listener);
            if (listener != null) {
                listener.onSuccess(responsedata, Common.WS_PUT_USER_SETTINGS);
            }
        }
    }

    /**
     * Prepares an order from the given body. Nothing is stored locally; the parsed reply is passed
     * to the listener both as the response and as the payload.
     */
    public static void orderPrepare(Context context, JsonObject body, final RequestListener listener) {
        String token = User.getTokenAuthorization(context);
        MainApplication.getRestClient().getAppService().orderPrepare(body, token, new RequestCallback<PrepareOrderResponse>(listener) {
            @Override
            public void success(PrepareOrderResponse responsedata, Response response) {
                ServiceHelper.orderPrepareDataSuccess(context, responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_POST_ORDER_PREPARE);
                }
            }
        });
    }

    /**
     * orderPrepareDataSuccess
     * @param responsedata
     * @param response
     * @param listener
     */
    public static void orderPrepareDataSuccess(Context context, PrepareOrderResponse responsedata, Response response, final RequestListener listener) {
        if (responsedata != null) {
            if (listener != null) {
                listener.onSuccess(responsedata, Common.WS_POST_ORDER_PREPARE, responsedata);
            }
        }
    }

    /**
     * Creates an order from the body with the stored token. As with orderPrepare, the reply is
     * only passed on, as both response and payload.
     */
    public static void orderCreate(Context context, JsonObject body, final RequestListener listener) {
        String token = User.getTokenAuthorization(context);
        String test_update = "1";
        MainApplication.getRestClient().getAppService().orderCreate(body, test_update, token, new RequestCallback<CreateOrderResponse>(listener) {
            @Override
            public void success(CreateOrderResponse responsedata, Response response) {
                ServiceHelper.orderCreateDataSuccess(context, responsedata, response, listener);
            }
            @Override
            public void failure(RetrofitError error) {
                Log.e(Utils.TAG, "Error : " + error.getCause());
                if (listener != null) {
                    listener.onFailure(error, Common.WS_POST_ORDER_CREATE);
                }
            }
        });
    }

    /**
     * orderCreateDataSuccess
     * @param responsedata
     * @param response
     * @param listener
     */
    public static void orderCreateDataSuccess(Context context, CreateOrderResponse responsedata, Response response, final RequestListener listener) {
        if (responsedata != null) {
            if (listener != null) {
                listener.onSuccess(responsedata, Common.WS_POST_ORDER_CREATE, responsedata);
            }
        }
    }

}
