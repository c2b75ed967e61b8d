/*
 * Declares one Retrofit call that posts a request body to get.php and returns the raw response
 * body.
 */
package com.lordazo.xturbovpn.securevpn.MoreApp;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Api {

    @POST("get.php")
    Call<ResponseBody> getAdsId(@Body RequestBody params);
}
