/*
 * Builds and holds the Retrofit clients for the REST API, and turns failed responses into
 * user-facing text. The fields context, sessionManager, apiEndpoint and updateEndpoint must be set
 * before initClients runs. initClients then builds two OkHttp clients that share one disk cache,
 * one of which adds JSON, JWT and device headers to every request. It wraps them as an
 * authenticated API, a plain API and an update API. getApi picks between the first two by whether
 * an auth token is stored, and the cache helpers work on the shared cache once the clients exist.
 */
package com.lordedex.rest;

import android.content.Context;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lordedex.carsharing.omni.R;
import com.lordedex.prefs.UserPrefs;
import com.lordedex.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {
  /**
   * 10 * 1024 * 1024 = 10,485,760 bytes, the most the on-disk HTTP cache may hold before OkHttp
   * evicts entries.
   */
  private static long cacheSize = 10 * 1024 * 1024;
  String apiEndpoint;
  String updateEndpoint;
  Cache cache;
  ApiInterface authenticatedApi;
  ApiInterface plainApi;
  ApiInterface updateApi;
  UserPrefs sessionManager;
  Context context;

  public ApiClient(){}

  public ApiInterface getPlainApi() {
    return plainApi;
  }

  public ApiInterface getApi() {
    // Checked on every call, so once a token is stored the next call returns the header-adding
    // client without rebuilding anything.
    if (sessionManager.getAuthToken().exists()) {
      return authenticatedApi;
    } else {
      return plainApi;
    }
  }

  public void initClients() {
    OkHttpClient.Builder authClient = new OkHttpClient().newBuilder();
    OkHttpClient.Builder client = new OkHttpClient().newBuilder();

    // One Cache instance goes to both builders, so both clients read and write the same entries,
    // and clearCache or removeCachedUrls affect both.
    cache = new Cache(new File(context.getCacheDir(), "http"), cacheSize);
    authClient.cache(cache);
    client.cache(cache);

    authClient.retryOnConnectionFailure(true);
    client.retryOnConnectionFailure(true);

    authClient.addInterceptor(new Interceptor() {
      @Override
      public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        // The token is read inside the interceptor at send time, so a refreshed token reaches
        // later requests, and header() replaces any same-named header the call already set.
        Request.Builder requestBuilder = original.newBuilder()
            .header("Accept", "application/json")
            .header("Authorization", "JWT " + sessionManager.getAuthToken().getOr(""))
            .header("x-name", "com.lordedex.carsharing.omni")
            .header("x-version", "1.9.0")
            .header("x-subversion", String.valueOf(308))
            .header("x-locale", Locale.getDefault().getDisplayCountry())
            .header("x-manufacturer", Build.MANUFACTURER)
            .header("x-model", Build.MODEL)
            .header("x-platform", "Android")
            .header("x-os-version", Build.VERSION.RELEASE)
            .method(original.method(), original.body());

        Request request = requestBuilder.build();
        return chain.proceed(request);
      }
    });

    // At level NONE the logging interceptor passes requests through without writing anything;
    // raising the level turns logging on for both clients.
    HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.NONE;

    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
    logging.setLevel(level);
    authClient.addInterceptor(logging);
    client.addInterceptor(logging);

    // A call that stalls past 65 seconds while connecting or reading fails with an IOException.
    authClient.readTimeout(65, TimeUnit.SECONDS);
    authClient.connectTimeout(65, TimeUnit.SECONDS);
    client.readTimeout(65, TimeUnit.SECONDS);
    client.connectTimeout(65, TimeUnit.SECONDS);

    OkHttpClient httpClientAuth = authClient.build();
    OkHttpClient httpClientPlain = client.build();

    // set up client with authentication token for all subsequent calls
    Retrofit.Builder builder = new Retrofit.Builder()
        .baseUrl(apiEndpoint)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .client(httpClientAuth);
    // Scalars is registered before Gson, and Retrofit uses the first factory that accepts a type,
    // so String and primitive values are written as plain text rather than as JSON strings.
    Retrofit retrofit = builder.build();
    authenticatedApi = retrofit.create(ApiInterface.class);

    // set up regular client for login and registration, i.e., no auth header
    builder = new Retrofit.Builder()
        .baseUrl(apiEndpoint)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .client(httpClientPlain);
    retrofit = builder.build();
    plainApi = retrofit.create(ApiInterface.class);

    //set up client for the update endpoint
    builder = new Retrofit.Builder()
        .baseUrl(updateEndpoint)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .client(httpClientPlain);
    // The update API uses the plain client, so its calls carry no Authorization or device headers.
    retrofit = builder.build();
    updateApi = retrofit.create(ApiInterface.class);


  }

    /* Cache */

  public void clearCache() {
    try {
      cache.evictAll();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * errorBody() can be read only once, so the text is kept for both logging and parsing. A null
   * body, a non-object JSON body or any other failure is caught. In that case, the generic text for
   * the code is returned.
   */
  public <T> String buildErrorMessage(retrofit2.Response<T> response) {
    StringBuilder errorMessage = new StringBuilder();
    String body = "";
    int code = 0;
    try {
      // The code is read before the body so the catch block can still pick the not-found text if
      // reading or parsing fails.
      code = response.code();
      body =  response.errorBody().string();
      Logger.logRestApi("HTTP response " + code + " "  + body);
      // Example: a 400 with body {"phone_number":["Invalid number."]} flattens to "Invalid
      // number.", which is returned alone; a 404 gets its flattened body followed directly by the
      // not-found text, with no separator.
      switch (code) {
        case 401:
          errorMessage.append(context.getString(R.string.network_error_login_required));
          break;
        case 403:
          errorMessage.append(context.getString(R.string.network_error_user_not_authorized_message));
          break;
        case 404:
          JsonObject json = new Gson().fromJson(body, JsonObject.class);
          errorMessage.append(flattenJson(json));
          errorMessage.append(context.getString(R.string.network_error_item_not_found));
          break;
        case 405:
          errorMessage.append(context.getString(R.string.network_error_action_not_permitted));
          break;
        case 400:
          json = new Gson().fromJson(body, JsonObject.class);
          errorMessage.append(flattenJson(json));
          break;
        case 500:
          errorMessage.append(context.getString(R.string.network_error_unable_to_complete_request));
          break;
        default:
          errorMessage.append(context.getString(R.string.network_error_unable_to_complete_request));

      }
    } catch (Exception e) {
      e.printStackTrace();
      Crashlytics.logException(e);
      errorMessage.append(context.getString(code == 404 ? R.string.network_error_item_not_found
          : R.string.network_error_unable_to_complete_request));
    }
    return errorMessage.toString();
  }

  public void removeCachedUrls(String match) {
    try {
      // Removing through this iterator evicts the entry from the cache. The match is a plain
      // substring test, so "rentals/" drops the v1 and v2 rental lists and every single-rental
      // URL.
      Iterator<String> urls = cache.urls();
      while (urls.hasNext()) {
        String cachedUrl = urls.next();
        if (cachedUrl.contains(match)) {
          Logger.logRandom("Removing cache " + cachedUrl);
          urls.remove();
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Keys are dropped and values are joined depth-first with no separator; JsonNull or a null
   * argument matches no branch and adds nothing. Example: {"email":["Taken."],"phone":["Bad."]}
   * gives "Taken.Bad.".
   */
  protected String flattenJson(JsonElement el) {
    StringBuilder sb = new StringBuilder();

    if (el instanceof JsonPrimitive) {
      sb.append(el.getAsString());
    } else if (el instanceof JsonArray) {
      for (JsonElement j: el.getAsJsonArray()) {
        sb.append(flattenJson(j));
      }
    } else if (el instanceof JsonObject) {
      for (Map.Entry<String, JsonElement> kv: el.getAsJsonObject().entrySet()) {
        sb.append(flattenJson(kv.getValue()));
      }
    }
    return sb.toString();
  }
}
