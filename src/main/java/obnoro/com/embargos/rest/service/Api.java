/*
 * Declares the main backend's REST calls as a Retrofit 1 interface, which RestClient turns into a
 * working implementation bound to Constants.getURLBase. Each method returns void and takes a
 * RequestCallback last, so Retrofit runs the request asynchronously and hands the converted body,
 * or the error, to that callback. Most endpoints come in pairs that differ only by an
 * Authorization header, so the caller picks the overload by whether it holds a token. Bodies are
 * parsed by RestClient's Gson into response classes, into a generic JsonElement for product calls,
 * or into the raw Response where no type is mapped.
 */
package obnoro.com.embargos.rest.service;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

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
import obnoro.com.embargos.rest.response.ProvinceResponse;
import obnoro.com.embargos.rest.response.ShopsResponse;
import obnoro.com.embargos.rest.response.SocialContentResponse;
import obnoro.com.embargos.rest.response.UserDataResponse;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;

public interface Api {

    /**
     * Anonymous variant: no Authorization header is added, so the server sees the request as
     * coming from a logged-out user.
     */
    @GET("/legal")
    void legalContent(RequestCallback<LegalContentResponse> callback);

    /**
     * The header value is sent exactly as passed, so the caller must build the full Authorization
     * string, including any scheme prefix the server expects.
     */
    @GET("/legal")
    void legalContent(@Header("Authorization") String authorization, RequestCallback<LegalContentResponse> callback);

    @GET("/social")
    void socialContent(RequestCallback<SocialContentResponse> callback);

    @GET("/social")
    void socialContent(@Header("Authorization") String authorization, RequestCallback<SocialContentResponse> callback);

    @GET("/data")
    void dataContent(RequestCallback<DataContentResponse> callback);

    @GET("/data")
    void dataContent(@Header("Authorization") String authorization, RequestCallback<DataContentResponse> callback);

    @GET("/categories")
    void categories(RequestCallback<CategoriesResponse> callback);

    @GET("/categories")
    void categories(@Header("Authorization") String authorization, RequestCallback<CategoriesResponse> callback);

    @GET("/provinces")
    void provinces(RequestCallback<ProvinceResponse> callback);

    @GET("/provinces")
    void provinces(@Header("Authorization") String authorization,RequestCallback<ProvinceResponse> callback);

    @GET("/shops")
    void shops(RequestCallback<ShopsResponse> callback);

    @GET("/shops")
    void shops(@Header("Authorization") String authorization, RequestCallback<ShopsResponse> callback);

    /**
     * Conversations are listed only with a token; there is no anonymous overload, unlike the
     * content endpoints above.
     */
    @GET("/messages")
    void getConversations(@Header("Authorization") String authorization, RequestCallback<ConversationsResponse> callback);

    /**
     * The channel is substituted into the path and URL-encoded by Retrofit; dir, since and count
     * are plain strings, and Retrofit 1 leaves a query parameter out of the URL when its value is
     * null.
     */
    @GET("/messages/{channel}")
    void getMessages
            (@Path("channel") String channel,
             @Query("dir") String dir,
             @Query("since") String since,
             @Query("count") String count,
             @Header("Authorization") String authorization,
             RequestCallback<MessagesResponse> callback);

    /**
     * The JsonObject body is written as-is by the Gson converter, so its keys must already match
     * what the server expects.
     */
    @POST("/messages/{channel}")
    void postMessages(@Path("channel") String channel,
                      @Body JsonObject body,
                      @Header("Authorization") String authorization,
                      RequestCallback<MessagesPostResponse> callback);

    /**
     * Same request as the overload below plus a test_update query parameter; passing null for it
     * drops the parameter and makes the two calls equivalent.
     */
    @POST("/order/create")
    void orderCreate(@Body JsonObject body, @Query("test_update") String testUpdate,
                     @Header("Authorization") String authorization, RequestCallback<CreateOrderResponse> callback);

    @POST("/order/create")
    void orderCreate(@Body JsonObject body, @Header("Authorization") String authorization, RequestCallback<CreateOrderResponse> callback);

    /**
     * Takes the same kind of JSON body as orderCreate but parses a PrepareOrderResponse.
     */
    @POST("/order/prepare")
    void orderPrepare(@Body JsonObject body, @Header("Authorization") String authorization, RequestCallback<PrepareOrderResponse> callback);

    /**
     * The callback type is retrofit.client.Response, which Retrofit 1 passes through without
     * conversion, so the caller gets the raw status and body.
     */
    @DELETE("/messages/{channel}")
    void deleteConversation(@Path("channel") String channel, @Header("Authorization") String authorization, RequestCallback<Response> callback);

    /**
     * Both channel and id are path segments; Retrofit 1 rejects a null path value when building
     * the request instead of leaving the segment out.
     */
    @DELETE("/messages/{channel}/{id}")
    void deleteMessage(@Path("channel") String channel, @Path("id") String id, @Header("Authorization") String authorization, RequestCallback<Response> callback);

    /**
     * offset and limit are strings, so the caller formats the page numbers itself; for example
     * offset "20" with limit "10" asks for the third page of ten.
     */
    @GET("/products/{id}/comments")
    void productComments(@Path("id") String id, @Query("offset") String offset, @Query("limit") String limit,
                         RequestCallback<CommentsResponse> callback);

    @GET("/products/{id}/comments")
    void productComments(@Path("id") String id, @Query("offset") String offset, @Query("limit") String limit,
                         @Header("Authorization") String authorization, RequestCallback<CommentsResponse> callback);

    /**
     * This overload sends title, content and rating as multipart parts and parses a
     * CommentsResponse; the overload below posts to the same path with a JSON body and parses a
     * MessagesPostResponse, so the overload chosen decides both the encoding and the response
     * type.
     */
    @Multipart
    @POST("/products/{id}/comments")
    void postComments(@Path("id") String id, @Part("title") String titulo,
                      @Part("content") String texto, @Part("rating") int puntuacion, @Header("Authorization") String token,
                      RequestCallback<CommentsResponse> callback);

    @POST("/products/{id}/comments")
    void postComments(@Path("id") String id,
                      @Body JsonObject body,
                      @Header("Authorization") String authorization,
                      RequestCallback<MessagesPostResponse> callback);

    /**
     * The auth calls carry no Authorization header because they are what yields the
     * UserAccessToken used in that header by later calls.
     */
    @Multipart
    @POST("/auth/facebook")
    void authFacebook(@Part("code") String code,
                      @Part("token") String token,
                      @Part("redirectUri") String redirectUri,
                      RequestCallback<UserAccessToken> callback);

    @Multipart
    @POST("/auth/login")
    void authLogin(@Part("email") String email,
                   @Part("password") String password,
                   RequestCallback<UserAccessToken> callback);

    /**
     * Sends name, surname, email and password as multipart parts and, like authLogin, expects a
     * UserAccessToken back.
     */
    @Multipart
    @POST("/auth/password")
    void authPassword(@Part("name") String name,
                      @Part("surname") String surname,
                      @Part("email") String email,
                      @Part("password") String password,
                      RequestCallback<UserAccessToken> callback);

    /**
     * Only the email is sent; the result is the raw Response because no body type is mapped.
     */
    @Multipart
    @POST("/auth/recover") void
    recover(@Part("email") String email, RequestCallback<Response> callback);

    @GET("/user")
    void user(@Header("Authorization") String authorization, RequestCallback<UserDataResponse> callback);

    /**
     * The event name goes both into the path and into a multipart part named event; they are
     * separate arguments, so the caller must pass the same value to both when they should match.
     */
    @Multipart
    @POST("/events/{event}")
    void event(@Path("event") String event, @Part("event") String eventPart, @Header("Authorization") String authorization, RequestCallback<Response> callback);

    /**
     * token is a multipart field carrying the device token. authorization is the Authorization header.
     * Swapping the two arguments compiles but sends the wrong values.
     */
    @Multipart
    @POST("/user/devices")
    void postUsuarioDispositivos(@Part("token") String token, @Part("type") String type, @Header("Authorization") String authorization, RequestCallback<Response> callback);

    /**
     * Sent as a form-encoded PUT; Retrofit 1 skips a field whose value is null, so only the
     * non-null profile fields reach the server.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @PUT("/user")
    void editProfile(@Header("Authorization") String token,
                                         @Field("name") String name,
                                         @Field("surname") String surname,
                                         @Field("birthday") String birthday,
                                         @Field("email") String email,
                                         RequestCallback<UserDataResponse> callback);

    /**
     * Unlike editProfile, settings go as a JSON body, and the reply is read as a raw Response.
     */
    @Headers("Content-Type: application/json")
    @PUT("/user/settings")
    void userSettings(@Body JsonObject body, @Header("Authorization") String token, RequestCallback<Response> callback);

    /**
     * Every map entry becomes one form field, so the map's keys must be the server's address field
     * names; the path keeps its trailing slash.
     */
    @FormUrlEncoded
    @POST("/user/address/")
    void createAddress
            (@Header("Authorization") String token,
             @FieldMap Map<String, String> parametros,
             RequestCallback<AddressDataResponse> callback);

    @DELETE("/user/address/{id}")
    void deleteAddress(@Path("id") String idAddressToDelete, @Header("Authorization") String credentialsHeader, RequestCallback<Response> callback);

    /**
     * The path id names the address being edited. Every field is
     * passed separately, and Retrofit 1 skips a field whose value is null.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @PUT("/user/address/{id}")
    void editAddress(@Path("id") String idAddress, @Header("Authorization") String credentialsHeader,
                     @Field("alias") String alias, @Field("company") String company,
                     @Field("name") String name, @Field("surname") String surname,
                     @Field("address1") String address1, @Field("address2") String address2,
                     @Field("postcode") String postcode, @Field("city") String city,
                     @Field("state") String state, @Field("country") String country,
                     @Field("phone") String phone, @Field("phone_mobile") String phoneMobile,
                     @Field("vat_number") String vatNumber,
                     RequestCallback<AddressDataResponse> callback);

    /**
     * The product is parsed into a generic JsonElement rather than a model class, so the caller
     * reads its fields by hand.
     */
    @GET("/products/{id}")
    void productDetail(@Path("id") String id, RequestCallback<JsonElement> callback);

    @GET("/products/{id}")
    void productDetail(@Path("id") String id, @Header("Authorization") String authorization,
                       RequestCallback<JsonElement> callback);

    /**
     * All four query values are strings; each null one is left out of the URL.
     */
    @GET("/products")
    void products(@Query("limit") String limit, @Query("offset") String offset,
                  @Query("sort") String sort, @Query("mode") String mode,
                  RequestCallback<JsonElement> callback);

    @GET("/products")
    void products(@Query("limit") String limit, @Query("offset") String offset,
                  @Query("sort") String sort, @Query("mode") String mode,
                  @Header("Authorization") String authorization, RequestCallback<JsonElement> callback);

    /**
     * The four search shapes differ only in which of q and cat they declare; the shorter variants
     * leave those parameters out of the URL altogether, and have their own names because Java
     * cannot overload methods whose parameter types are identical.
     */
    @GET("/products")
    void searchProducts(@Query("limit") String limit, @Query("offset") String offset,
                        @Query("q") String query, @Query("sort") String sort,
                        @Query("cat") String cat, @Query("mode") String mode,
                        RequestCallback<JsonElement> callback);

    @GET("/products")
    void searchProducts(@Query("limit") String limit, @Query("offset") String offset,
                        @Query("q") String query, @Query("sort") String sort,
                        @Query("cat") String cat, @Query("mode") String mode,
                        @Header("Authorization") String authorization, RequestCallback<JsonElement> callback);


    /**
     * Same as searchProducts without the cat parameter.
     */
    @GET("/products")
    void searchProductsNoCat(@Query("limit") String limit, @Query("offset") String offset,
                             @Query("q") String query, @Query("sort") String sort,
                             @Query("mode") String mode,
                             RequestCallback<JsonElement> callback);

    @GET("/products")
    void searchProductsNoCat(@Query("limit") String limit, @Query("offset") String offset,
                        @Query("q") String query, @Query("sort") String sort,
                        @Query("mode") String mode,
                        @Header("Authorization") String authorization, RequestCallback<JsonElement> callback);

    /**
     * Same as searchProducts without the q parameter.
     */
    @GET("/products")
    void searchProductsNoText(@Query("limit") String limit, @Query("offset") String offset,
                              @Query("sort") String sort, @Query("cat") String cat,
                              @Query("mode") String mode,
                              RequestCallback<JsonElement> callback);

    @GET("/products")
    void searchProductsNoText(@Query("limit") String limit, @Query("offset") String offset,
                              @Query("sort") String sort, @Query("cat") String cat,
                              @Query("mode") String mode,
                              @Header("Authorization") String authorization, RequestCallback<JsonElement> callback);

    /**
     * Declares the same query parameters as products, so it builds the same request.
     */
    @GET("/products")
    void searchProductsNoCatNoText(@Query("limit") String limit, @Query("offset") String offset,
                              @Query("sort") String sort,  @Query("mode") String mode,
                              RequestCallback<JsonElement> callback);

    @GET("/products")
    void searchProductsNoCatNoText(@Query("limit") String limit, @Query("offset") String offset,
                                   @Query("sort") String sort,  @Query("mode") String mode,
                                   @Header("Authorization") String authorization, RequestCallback<JsonElement> callback);

    /**
     * All eight /notifications calls send since; they differ in whether beaconID, shopID and the
     * Authorization header are included.
     */
    @GET("/notifications")
    void notification(
            @Query("since") String since,
            @Query("beaconID") String beaconID,
            @Query("shopID") String shopID,
            @Header("Authorization") String token,
            RequestCallback<NotificationResponse> callback);

    @GET("/notifications")
    void notification(
            @Query("since") String since,
            @Query("beaconID") String beaconID,
            @Query("shopID") String shopID,
            RequestCallback<NotificationResponse> callback);

    @GET("/notifications")
    void notification(
            @Query("since") String since,
            @Header("Authorization") String token,
            RequestCallback<NotificationResponse> callback);

    @GET("/notifications")
    void notification(@Query("since") String since, RequestCallback<NotificationResponse> callback);


    /**
     * Separate names are needed here: (since, beaconID, token) and (since, shopID, token) would
     * have the same parameter types as notification(since, beaconID, shopID), which Java cannot
     * overload.
     */
    @GET("/notifications")
    void notificationBeaconId(
            @Query("since") String since,
            @Query("beaconID") String beaconID,
            @Header("Authorization") String token,
            RequestCallback<NotificationResponse> callback);

    @GET("/notifications")
    void notificationBeaconId(
            @Query("since") String since,
            @Query("beaconID") String beaconID,
            RequestCallback<NotificationResponse> callback);

    /**
     * Filters by shop only; the token variant sends the Authorization header, the next one does
     * not.
     */
    @GET("/notifications")
    void notificationShopId(
            @Query("since") String since,
            @Query("shopID") String shopID,
            @Header("Authorization") String token,
            RequestCallback<NotificationResponse> callback);

    @GET("/notifications")
    void notificationShopId(
            @Query("since") String since,
            @Query("shopID") String shopID,
            RequestCallback<NotificationResponse> callback);

}
