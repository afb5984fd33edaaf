/*
 * Declares the Retrofit contract for a driver backend and one maps directions endpoint, with a
 * companion factory that builds a configured client for each. `create()` points the proxy at the
 * driver API base URL, and `createMaps()` points it at the maps base URL. `createMaps()` also adds
 * an interceptor that restores commas in the URL and a Gson instance that does not escape HTML
 * characters. Every endpoint returns an RxJava2 `Observable`, so nothing is sent until a caller
 * subscribes. Both factories return the same interface, so callers must pair `driver/...` methods
 * with `create()` and `getDirections` with `createMaps()`.
 */
package com.bralarel.nowcandriver.data.source.remote

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.bralarel.nowcandriver.BuildConfig
import com.bralarel.nowcandriver.data.model.BankAdmin
import com.bralarel.nowcandriver.data.model.BaseApiActiveInvoice
import com.bralarel.nowcandriver.data.model.BaseApiBankAdmin
import com.bralarel.nowcandriver.data.model.BaseApiDoneReview
import com.bralarel.nowcandriver.data.model.BaseApiFeedback
import com.bralarel.nowcandriver.data.model.BaseApiKurir
import com.bralarel.nowcandriver.data.model.BaseApiLoginModel
import com.bralarel.nowcandriver.data.model.BaseApiModelDriver
import com.bralarel.nowcandriver.data.model.BaseApiMutasiSaldo
import com.bralarel.nowcandriver.data.model.BaseApiOrder
import com.bralarel.nowcandriver.data.model.BaseApiOrderActive
import com.bralarel.nowcandriver.data.model.BaseApiOrderArray
import com.bralarel.nowcandriver.data.model.BaseApiRegister
import com.bralarel.nowcandriver.data.model.BaseApiReview
import com.bralarel.nowcandriver.data.model.BaseApiRiwayat
import com.bralarel.nowcandriver.data.model.BaseApiRiwayatKurir
import com.bralarel.nowcandriver.data.model.BaseApiSaldo
import com.bralarel.nowcandriver.data.model.BaseApiTopUp
import com.bralarel.nowcandriver.data.model.Driver
import com.bralarel.nowcandriver.data.model.Invoice
import com.bralarel.nowcandriver.data.model.Order
import com.bralarel.nowcandriver.data.model.Review
import com.bralarel.nowcandriver.data.model.Transaksi

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * Each factory call builds a new logging interceptor, OkHttp client and Retrofit instance, so
     * callers that keep one returned proxy also reuse its connection pool instead of creating
     * another per call.
     */
    companion object Factory {
        fun create(): ApiService {
            val logging = HttpLoggingInterceptor()
            // In debug builds, `Level.BODY` logs request lines, headers and full bodies, including
            // form fields such as passwords. In release builds, `Level.NONE` logs nothing.
            logging.level = (if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)

            // Read and connect timeouts are both 30 seconds. The write timeout is not set, so
            // OkHttp's default applies.
            val httpClient = OkHttpClient.Builder()
                .addInterceptor(logging)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30,TimeUnit.SECONDS)

            // The base URL comes from `BuildConfig.setting` with key "api" and the shown URL as
            // its second argument. Retrofit requires a base URL ending in "/", and relative paths
            // resolve against it, so "driver/register" becomes ".../v1/driver/register".
            val retrofit = Retrofit.Builder()
                .baseUrl(BuildConfig.setting("api", "https://driver-api.example/api/public/v1/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient.build())
                .build()

            // The returned proxy exposes every method of the interface, but any method's relative
            // path is resolved against this client's base URL.
            return retrofit.create(ApiService::class.java)
        }

        /**
         * Built the same way as `create()`, plus a URL-rewriting interceptor and a customised
         * Gson. It is meant for the `directions/json` call.
         */
        fun createMaps(): ApiService {
            val logging = HttpLoggingInterceptor()
            logging.level = (if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)

            val httpClient = OkHttpClient.Builder()
                .addInterceptor(logging)
                .addInterceptor(object: Interceptor {
                    // Only the rewritten URL is carried into the new request. The original method,
                    // headers and body are not copied, so the forwarded request is a bare GET,
                    // which matches the single GET endpoint this client serves.
                    override fun intercept(chain: Interceptor.Chain): Response {
                        // Example: a URL containing `origin=-6.2%2C106.8` is sent as
                        // `origin=-6.2,106.8`. `String.replace` is case-sensitive here, so a
                        // lowercase `%2c` is left as it is, and the replacement applies to the
                        // whole URL, including the key parameter.
                        val originalRequest = chain.request()

                        // Restore literal commas in the URL before sending
                        val request = originalRequest.url().toString()
                            .replace("%2C", ",")

                        // `proceed` hands the rebuilt request to the rest of the chain and returns
                        // its response unchanged.
                        return chain.proceed(Request.Builder().url(request).build())
                    }
                })
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30,TimeUnit.SECONDS)

            val gson = GsonBuilder()
                .disableHtmlEscaping()
                .create()

            // The base URL is looked up with key "maps" the same way as in `create()`. It also
            // ends in "/", so "directions/json" resolves under ".../maps/api/".
            val retrofit = Retrofit.Builder()
                .baseUrl(BuildConfig.setting("maps", "https://maps.googleapis.com/maps/api/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient.build())
                .build()

            return retrofit.create(ApiService::class.java)
        }
    }

    /**
     * All values are sent as form fields. `identity_photo` is a plain string field, so the image
     * must already be converted to text before the call. `driver_type_id` is an `Int` here, while
     * `doUpdateProfile` sends it as a nullable `String`.
     */
    @FormUrlEncoded
    @POST("driver/register")
    fun doRegisterDriver(
            @Field("username") username: String,
            @Field("password") password: String,
            @Field("name") name: String,
            @Field("email") email: String,
            @Field("gender") gender: String,
            @Field("phone_number") phoneNumber: String,
            @Field("driver_type_id") driverTypeId: Int,
            @Field("license_plat") licensePlate: String,
            @Field("vehicle_brand") vehicleBrand: String,
            @Field("vehicle_type") vehicleType: String,
            @Field("vehicle_color") vehicleColor: String,
            @Field("identity_photo") identityPhoto: String): Observable<BaseApiRegister>

    /**
     * The driver id is inserted into the path. Retrofit converts an `Int` with `toString`, so
     * driver 42 calls `driver/check_driver_with_order_active/42`.
     */
    @GET("driver/check_driver_with_order_active/{driver_id}")
    fun getCheckActiveOrder(@Path("driver_id") driverId: Int): Observable<BaseApiOrderArray<Order>>

    /**
     * Courier counterpart of `getCheckActiveOrder`. It returns the single `BaseApiOrderActive`
     * wrapper rather than an array wrapper of `Order`.
     */
    @GET("driver/check_driver_with_order_courier_active/{driver_id}")
    fun getCheckNewActiveOrder(@Path("driver_id") driverId: Int): Observable<BaseApiOrderActive>

    /**
     * Queries by driver id and returns an `Invoice` wrapped in `BaseApiActiveInvoice`, the same
     * model type that `doTopUpSaldo` returns.
     */
    @GET("driver/checking_top_up_active/{driver_id}")
    fun getActiveInvoice(@Path("driver_id") driverId: Int): Observable<BaseApiActiveInvoice<Invoice>>

    /**
     * Besides the credentials, sends the device's Firebase token as `token_firebase`. The response
     * wraps the logged-in `Driver`.
     */
    @FormUrlEncoded
    @POST("driver/login")
    fun doLoginDriver(@Field("username") username: String,
                      @Field("password") password: String,
                      @Field("token_firebase") tokenFirebase: String): Observable<BaseApiLoginModel<Driver>>

    /**
     * `status` is sent as an integer form value. The meaning of each number is defined by the
     * server, not by this interface.
     */
    @FormUrlEncoded
    @POST("driver/set_status")
    fun doUpdateDriverStatus(@Field("id_driver") driverId: Int,
                             @Field("status") driverStatus: Int): Observable<BaseApiModelDriver<Driver>>

    /**
     * Retrofit converts the Doubles with `toString`, so -6.2 is sent as "-6.2", but a very small
     * value such as 0.00001 would be sent as "1.0E-5".
     */
    @FormUrlEncoded
    @POST("driver/set_location")
    fun doUpdateDriverLocation(@Field("id_driver") driverId: Int,
                               @Field("latitude_now") latitude: Double,
                               @Field("longitude_now") longitude: Double): Observable<BaseApiModelDriver<Driver>>

    @GET("driver/get_saldo/{driver_id}")
    fun getSaldo(@Path("driver_id") driverId: Int): Observable<BaseApiSaldo>

    @GET("driver/get_history_balance/{driver_id}")
    fun getHistorySaldo(@Path("driver_id") driverId: Int): Observable<BaseApiMutasiSaldo<Transaksi>>

    @GET("driver/getDriverFeedback/{driver_id}")
    fun getFeedback(@Path("driver_id") driverId: Int): Observable<BaseApiFeedback<Review>>

    @GET("driver/getDriverFeedbackCourier/{driver_id}")
    fun getFeedbackKurir(@Path("driver_id") driverId: Int): Observable<BaseApiFeedback<Review>>

    /**
     * Every order-state, review and top-up call carries the same six device and time headers,
     * passed positionally in this order before the form fields. Retrofit skips a header only when
     * its value is null, and these parameters are non-null.
     */
    @FormUrlEncoded
    @POST("driver/accept_order")
    fun doAcceptOrder(@Header("Timezone") timezone: String,
             @Header("DeviceType") deviceType: String,
             @Header("OSVersion") osVersion: String,
             @Header("Model") mobileModel: String,
             @Header("AppVersion") appVersion: String,
             @Header("UTCOffset") utcOffset: String,
             @Field("order_id") orderId: Int,
             @Field("driver_id") driverId: Int): Observable<BaseApiOrder<Order>>

    /**
     * Courier counterpart of `doAcceptOrder` with identical inputs, but the response is parsed as
     * `BaseApiKurir` instead of `BaseApiOrder<Order>`.
     */
    @FormUrlEncoded
    @POST("driver/accept_order_courier")
    fun doAcceptKurirOrder(@Header("Timezone") timezone: String,
                      @Header("DeviceType") deviceType: String,
                      @Header("OSVersion") osVersion: String,
                      @Header("Model") mobileModel: String,
                      @Header("AppVersion") appVersion: String,
                      @Header("UTCOffset") utcOffset: String,
                      @Field("order_id") orderId: Int,
                      @Field("driver_id") driverId: Int): Observable<BaseApiKurir>

    /**
     * Unlike accept, reject and cancel, the passenger pickup, drop and done calls identify only
     * the order, not the driver.
     */
    @FormUrlEncoded
    @POST("driver/raise_passenger")
    fun doPickupPassenger(@Header("Timezone") timezone: String,
                      @Header("DeviceType") deviceType: String,
                      @Header("OSVersion") osVersion: String,
                      @Header("Model") mobileModel: String,
                      @Header("AppVersion") appVersion: String,
                      @Header("UTCOffset") utcOffset: String,
                      @Field("order_id") orderId: Int): Observable<BaseApiOrder<Order>>

    /**
     * Same shape as `doPickupPassenger`: headers plus `order_id`, returning the updated `Order`.
     */
    @FormUrlEncoded
    @POST("driver/drop_passenger")
    fun doDropPassenger(@Header("Timezone") timezone: String,
                          @Header("DeviceType") deviceType: String,
                          @Header("OSVersion") osVersion: String,
                          @Header("Model") mobileModel: String,
                          @Header("AppVersion") appVersion: String,
                          @Header("UTCOffset") utcOffset: String,
                          @Field("order_id") orderId: Int): Observable<BaseApiOrder<Order>>

    /**
     * Same shape as the other passenger steps, posting to `driver/order_done`.
     */
    @FormUrlEncoded
    @POST("driver/order_done")
    fun doDoneOrder(@Header("Timezone") timezone: String,
                        @Header("DeviceType") deviceType: String,
                        @Header("OSVersion") osVersion: String,
                        @Header("Model") mobileModel: String,
                        @Header("AppVersion") appVersion: String,
                        @Header("UTCOffset") utcOffset: String,
                        @Field("order_id") orderId: Int): Observable<BaseApiOrder<Order>>

    /**
     * Courier goods steps mirror the passenger steps with `order_id` only, and each returns
     * `BaseApiKurir`.
     */
    @FormUrlEncoded
    @POST("driver/accept_good")
    fun doPickupBarang(@Header("Timezone") timezone: String,
                    @Header("DeviceType") deviceType: String,
                    @Header("OSVersion") osVersion: String,
                    @Header("Model") mobileModel: String,
                    @Header("AppVersion") appVersion: String,
                    @Header("UTCOffset") utcOffset: String,
                    @Field("order_id") orderId: Int): Observable<BaseApiKurir>

    /**
     * Posts the delivering step for a courier order. Inputs and response type match
     * `doPickupBarang`.
     */
    @FormUrlEncoded
    @POST("driver/delivering_good")
    fun doDeliveryBarang(@Header("Timezone") timezone: String,
                    @Header("DeviceType") deviceType: String,
                    @Header("OSVersion") osVersion: String,
                    @Header("Model") mobileModel: String,
                    @Header("AppVersion") appVersion: String,
                    @Header("UTCOffset") utcOffset: String,
                    @Field("order_id") orderId: Int): Observable<BaseApiKurir>

    /**
     * Posts the delivered step for a courier order. Inputs and response type match
     * `doPickupBarang`.
     */
    @FormUrlEncoded
    @POST("driver/good_delivered")
    fun doDoneDelivery(@Header("Timezone") timezone: String,
                         @Header("DeviceType") deviceType: String,
                         @Header("OSVersion") osVersion: String,
                         @Header("Model") mobileModel: String,
                         @Header("AppVersion") appVersion: String,
                         @Header("UTCOffset") utcOffset: String,
                         @Field("order_id") orderId: Int): Observable<BaseApiKurir>

    /**
     * Reject and cancel take both `order_id` and `driver_id`, so the server receives which driver
     * is acting on the order.
     */
    @FormUrlEncoded
    @POST("driver/reject_order")
    fun doRejectOrder(@Header("Timezone") timezone: String,
                        @Header("DeviceType") deviceType: String,
                        @Header("OSVersion") osVersion: String,
                        @Header("Model") mobileModel: String,
                        @Header("AppVersion") appVersion: String,
                        @Header("UTCOffset") utcOffset: String,
                        @Field("order_id") orderId: Int,
                        @Field("driver_id") driverId: Int): Observable<BaseApiOrder<Order>>

    /**
     * Same inputs as `doRejectOrder`, posted to `driver/cancel_order`.
     */
    @FormUrlEncoded
    @POST("driver/cancel_order")
    fun doCancelOrder(@Header("Timezone") timezone: String,
                      @Header("DeviceType") deviceType: String,
                      @Header("OSVersion") osVersion: String,
                      @Header("Model") mobileModel: String,
                      @Header("AppVersion") appVersion: String,
                      @Header("UTCOffset") utcOffset: String,
                      @Field("order_id") orderId: Int,
                      @Field("driver_id") driverId: Int): Observable<BaseApiOrder<Order>>

    /**
     * Courier cancel, with the same inputs as `doCancelOrder` but returning `BaseApiKurir`.
     */
    @FormUrlEncoded
    @POST("driver/cancel_order_courier")
    fun doKurirCancelOrder(@Header("Timezone") timezone: String,
                      @Header("DeviceType") deviceType: String,
                      @Header("OSVersion") osVersion: String,
                      @Header("Model") mobileModel: String,
                      @Header("AppVersion") appVersion: String,
                      @Header("UTCOffset") utcOffset: String,
                      @Field("order_id") orderId: Int,
                      @Field("driver_id") driverId: Int): Observable<BaseApiKurir>

    /**
     * Courier reject, with the same inputs as `doRejectOrder` but returning `BaseApiKurir`.
     */
    @FormUrlEncoded
    @POST("driver/reject_order_courier")
    fun doKurirRejectOrder(@Header("Timezone") timezone: String,
                      @Header("DeviceType") deviceType: String,
                      @Header("OSVersion") osVersion: String,
                      @Header("Model") mobileModel: String,
                      @Header("AppVersion") appVersion: String,
                      @Header("UTCOffset") utcOffset: String,
                      @Field("order_id") orderId: Int,
                      @Field("driver_id") driverId: Int): Observable<BaseApiKurir>

    /**
     * Looks up by order id and returns a `BaseApiReview<Review>`. `getKurirCheckOrderReview` is
     * the courier version.
     */
    @GET("driver/check_driver_order_has_reviewed_user/{order_id}")
    fun getCheckOrderReview(@Path("order_id") orderId: Int): Observable<BaseApiReview<Review>>

    /**
     * The only driver endpoint with no parameters. It returns the `BankAdmin` list wrapper.
     */
    @GET("driver/get_bank_admin")
    fun getBankAdmin(): Observable<BaseApiBankAdmin<BankAdmin>>

    /**
     * History for passenger orders, returned as `Order` items. `getRiwayatKurir` uses a separate
     * wrapper for courier history.
     */
    @GET("driver/history_order_driver/{driver_id}")
    fun getRiwayatOjek(@Path("driver_id") driverId: Int): Observable<BaseApiRiwayat<Order>>

    /**
     * Courier history by driver id, parsed into `BaseApiRiwayatKurir`.
     */
    @GET("driver/history_order_courier_driver/{driver_id}")
    fun getRiwayatKurir(@Path("driver_id") driverId: Int): Observable<BaseApiRiwayatKurir>

    /**
     * The order is sent under `order_transport_id`. `rating` is a Double written with `toString`
     * (4.5 becomes "4.5"), and `review` is form-encoded by Retrofit.
     */
    @FormUrlEncoded
    @POST("driver/review_user")
    fun doReviewUser(@Header("Timezone") timezone: String,
                     @Header("DeviceType") deviceType: String,
                     @Header("OSVersion") osVersion: String,
                     @Header("Model") mobileModel: String,
                     @Header("AppVersion") appVersion: String,
                     @Header("UTCOffset") utcOffset: String,
                     @Field("order_transport_id") id: Int,
                     @Field("rating") rating: Double,
                     @Field("review") review: String
                     ): Observable<BaseApiDoneReview<Review>>

    /**
     * Same field names as `doReviewUser`, including `order_transport_id`, but posted to the
     * courier review path.
     */
    @FormUrlEncoded
    @POST("driver/review_user_courier")
    fun doKurirReviewUser(@Header("Timezone") timezone: String,
                     @Header("DeviceType") deviceType: String,
                     @Header("OSVersion") osVersion: String,
                     @Header("Model") mobileModel: String,
                     @Header("AppVersion") appVersion: String,
                     @Header("UTCOffset") utcOffset: String,
                     @Field("order_transport_id") id: Int,
                     @Field("rating") rating: Double,
                     @Field("review") review: String
    ): Observable<BaseApiDoneReview<Review>>

    /**
     * The Kotlin parameter `total` is sent as `amount` and `bank` is sent as `bank_admin_id`. The
     * created `Invoice` comes back wrapped in `BaseApiTopUp`.
     */
    @FormUrlEncoded
    @POST("driver/top_up_request")
    fun doTopUpSaldo(
        @Header("Timezone") timezone: String,
        @Header("DeviceType") deviceType: String,
        @Header("OSVersion") osVersion: String,
        @Header("Model") mobileModel: String,
        @Header("AppVersion") appVersion: String,
        @Header("UTCOffset") utcOffset: String,
        @Field("driver_id") driverId: Int,
        @Field("amount") total: Int,
        @Field("bank_admin_id") bank: Int
    ): Observable<BaseApiTopUp<Invoice>>

    @FormUrlEncoded
    @POST("driver/edit_profile")
    fun doUpdateProfile(
        @Field("driver_id") driverId: Int,
        @Field("name") name: String?,
        @Field("email") email: String?,
        @Field("address") address: String?,
        @Field("driver_type_id") type: String?,
        @Field("phone_number") phone: String?,
        @Field("vehicle_type") vehicleType: String?,
        @Field("vehicle_brand") vehicleBrand: String?,
        @Field("license_plat") platPolisi: String?,
        @Field("profile_pic") image: String?
    ): Observable<BaseApiLoginModel<Driver>>

    /**
     * Links a text-encoded photo to an existing top-up by `top_up_id`. The response uses the same
     * `BaseApiTopUp<Invoice>` wrapper as `doTopUpSaldo`.
     */
    @FormUrlEncoded
    @POST("driver/upload_transaction_image")
    fun doUploadTransactionImage(
        @Field("top_up_id") topUpId: Int,
        @Field("photo") photo: String
    ): Observable<BaseApiTopUp<Invoice>>

    /**
     * Returns one passenger order by id, in the same wrapper as the order-state calls.
     */
    @GET("driver/detail_order/{order_id}")
    fun getOrderDetail(@Path("order_id") orderId: Int): Observable<BaseApiOrder<Order>>

    /**
     * Courier order detail by id, parsed into `BaseApiKurir`.
     */
    @GET("driver/detail_order_courier/{order_id}")
    fun getKurirOrderDetail(@Path("order_id") orderId: Int): Observable<BaseApiKurir>

    /**
     * Courier counterpart of `getCheckOrderReview`, with the same response type.
     */
    @GET("driver/check_driver_order_courier_has_reviewed_user/{order_id}")
    fun getKurirCheckOrderReview(@Path("order_id") orderId: Int): Observable<BaseApiReview<Review>>

    /**
     * Must be called on the `createMaps()` instance. `origin` and `destination` are marked
     * encoded, so Retrofit inserts them as given and the caller must escape any other reserved
     * characters. `sensor` and `key` are encoded by Retrofit. The result is the raw JSON tree with
     * no model mapping.
     */
    @GET("directions/json")
    fun getDirections(
        @Query(value = "origin", encoded = true) origin: String,
        @Query(value = "destination", encoded = true) destination: String,
        @Query(value = "sensor", encoded = false) sensor: String,
        @Query(value = "key", encoded = false) apiKey: String
    ): Observable<JsonObject>

}
