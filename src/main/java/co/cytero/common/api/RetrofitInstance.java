/*
 * Lazily builds one shared Retrofit client for the main API and returns that same object on every
 * later call. The first call combines the Gson from ApiFactory.createGson with an OkHttp client
 * that has a cookie jar, a request interceptor and a logging interceptor, and takes its base URL
 * from the app's endpoint string resource. CyteroApplication.getInstance() must be set before the
 * first call, because the debug flag, the source and the URL are all read from it.
 */
package co.cytero.common.api;

import co.cytero.core.api.ApiFactory;
import co.cytero.core.api.CyteroApiRequestInterceptor;
import co.cytero.core.util.AppUtil;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;

import com.google.gson.Gson;

import io.reactivex.schedulers.Schedulers;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.Executors;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitInstance {

    /**
     * Stays null until the first getRetrofitInstance call and is never replaced after that.
     */
    private static Retrofit retrofit;

    public static Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            Gson gson = ApiFactory.createGson();
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // Full request and response bodies are logged only in debuggable builds; otherwise
            // logging is off.
            if (AppUtil.isDebuggable(CyteroApplication.getInstance()))
                interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            else
                interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            // This in-memory manager is a separate instance from the default handler installed by
            // the application, and it accepts cookies only from the server that set them.
            CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            clientBuilder.cookieJar(new JavaNetCookieJar(manager));
            // The request interceptor is added before the logger, so the logged request already
            // includes whatever it adds.
            clientBuilder.interceptors().add(new CyteroApiRequestInterceptor(AppUtil.getSource(CyteroApplication.getInstance())));
            clientBuilder.interceptors().add(interceptor);
            retrofit = new Retrofit.Builder()
                .baseUrl(CyteroApplication.getInstance().getString(R.string.endpoint))
                    .client(clientBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.from(Executors.newFixedThreadPool(8))))
                    .build();
        }
        return retrofit;
    }
}
