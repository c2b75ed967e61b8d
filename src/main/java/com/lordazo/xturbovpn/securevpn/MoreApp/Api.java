package com.lordazo.xturbovpn.securevpn.MoreApp;

import h.RequestBody;
import h.ResponseBody;

import j.Call;
import j.d0.Body;
import j.d0.POST;

public interface Api {

    /**
     * Posts the request body to get.php relative to the client's base URL.
     */
    @POST("get.php")
    Call<ResponseBody> getAdsId(@Body RequestBody params);
}
