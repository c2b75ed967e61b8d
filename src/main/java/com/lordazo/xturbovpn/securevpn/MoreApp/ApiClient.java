/*
 * Builds Retrofit clients for two base URLs, both decoding JSON with Gson. getAppListClient adds
 * an interceptor that passes each response through getResponseString. That method buffers the body
 * and decodes a copy, so the body is still readable for Retrofit afterwards; the string it returns
 * is discarded. getAdsIdClient has no interceptor but allows five minutes each for connecting,
 * writing and reading. Every call builds a new OkHttpClient and Retrofit instance.
 */
package com.lordazo.xturbovpn.securevpn.MoreApp;

import com.google.gson.Gson;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

public class ApiClient {
    public static String AppListUrl = "http://203.0.113.10/";
    public static String AdsIdUrl = "http://203.0.113.20/firebase/api/";
    public static Retrofit getAppListClient() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);
                getResponseString(response);
                return response;
            }
        });
        OkHttpClient client = builder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppListUrl)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .client(client)
                .build();
        return retrofit;
    }
    public static Retrofit getAdsIdClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES);
        OkHttpClient client = builder.build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AdsIdUrl)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .client(client)
                .build();
        return retrofit;
    }
    /**
     * Decodes the whole body as text without consuming it. request buffers everything, and reading
     * from a clone of the buffer leaves the original bytes in place. The charset comes from
     * Content-Type and defaults to UTF-8; for text/plain; charset=ISO-8859-1 the bytes are decoded
     * as ISO-8859-1.
     */
    public static String getResponseString(Response response) {
        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        try {
            source.request(Long.MAX_VALUE); // Buffer the entire body.
        } catch (IOException e) {
            // If buffering fails, the stack trace is printed and whatever was buffered so far is
            // still decoded.
            e.printStackTrace();
        }
        Buffer buffer = source.buffer();
        Charset UTF8 = Charset.forName("UTF-8");
        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            charset = contentType.charset(UTF8);
        }
        if (charset == null)
            return " ";
        return buffer.clone().readString(charset);
    }
}
