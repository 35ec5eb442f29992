/*
 * Builds the JSON and HTTP pieces for two back ends. createElasticSearchApi reads the search
 * endpoint and the basic-auth user and password from string resources, then returns an
 * ElasticSearchApi backed by its own Gson for search responses. createGson builds the Gson for the
 * main API, with one custom deserializer per model type and a platform tag for ad sources;
 * RetrofitInstance uses this Gson in its converter. Both Gson setups parse dates with the same
 * pattern, which has milliseconds and a literal Z.
 */
package co.cytero.core.api;

import android.content.Context;

import co.cytero.core.api.model.AdsConfig;
import co.cytero.core.api.model.AdsSource;
import co.cytero.core.api.model.LeftMenu;
import co.cytero.core.api.model.LeftMenuItem;
import co.cytero.core.api.model.PlaylistItem;
import co.cytero.core.api.model.PurchasedSubscription;
import co.cytero.core.api.model.SeriesVideoItem;
import co.cytero.core.api.model.Subscription;
import co.cytero.core.api.model.VideoSource;
import co.cytero.core.api.model.response.SearchSeriesResponse;
import co.cytero.core.api.model.response.SearchVideosResponse;
import co.cytero.core.api.model.serializer.AdsConfigDeserializer;
import co.cytero.core.api.model.serializer.AdsSourceDeserializer;
import co.cytero.core.api.model.serializer.LeftMenuDeserializer;
import co.cytero.core.api.model.serializer.LeftMenuItemDeserializer;
import co.cytero.core.api.model.serializer.PlaylistItemDeserializer;
import co.cytero.core.api.model.serializer.PurchasedSubscriptionDeserializer;
import co.cytero.core.api.model.serializer.PurchasedSubscriptionsArrayDeserializer;
import co.cytero.core.api.model.serializer.SearchSeriesDeserializer;
import co.cytero.core.api.model.serializer.SearchVideosDeserializer;
import co.cytero.core.api.model.serializer.SeriesVideoItemDeserializer;
import co.cytero.core.api.model.serializer.SubscriptionDeserializer;
import co.cytero.core.api.model.serializer.VideoSourceDeserializer;
import co.cytero.core.api.model.util.DeviceUtils;
import co.cytero.core.util.AppUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {

	public static final ElasticSearchApi createElasticSearchApi(Context context) {
		final String elasticSearchEndpoint = AppUtil.getResourceString(context, "elastic_endpoint");
		final String user = AppUtil.getResourceString(context, "elastic_user");
		final String password = AppUtil.getResourceString(context, "elastic_pass");

		// Only the two search response types get custom deserializers; every other type uses
		// Gson's default reflective mapping.
		Gson gson = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
			.registerTypeAdapter(SearchVideosResponse.class, new SearchVideosDeserializer())
			.registerTypeAdapter(SearchSeriesResponse.class, new SearchSeriesDeserializer())
			.create();
		HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
		// Bodies are logged whatever the build type, unlike the main API client, which checks the
		// debug flag first.
		interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

		OkHttpClient client = new OkHttpClient.Builder()
			.addInterceptor(interceptor)
			.authenticator(new Authenticator() {

				@Override
				public Request authenticate(Route route, Response response) throws IOException {
					String credential = Credentials.basic(user, password);
					return response.request().newBuilder()
						.header("Authorization", credential)
						.build();
				}
			})
			.build();
		Retrofit retrofit = new Retrofit.Builder()
			.baseUrl(elasticSearchEndpoint)
			.addConverterFactory(GsonConverterFactory.create(gson))
			.client(client)
			.build();

		// Each call builds a new Gson, OkHttp client and Retrofit; nothing is cached here.
		return retrofit.create(ElasticSearchApi.class);
	}

	public static final Gson createGson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Ad source parsing depends on the device: it gets "androidtv" on TV devices and "android"
		// otherwise, and the value is fixed once, when this Gson is built.
		String platform = DeviceUtils.isTV() ? "androidtv" : "android";
		gsonBuilder.registerTypeAdapter(AdsSource.class, new AdsSourceDeserializer(platform))
                .registerTypeAdapter(AdsConfig.class, new AdsConfigDeserializer())
				.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
				.registerTypeAdapter(VideoSource.class, new VideoSourceDeserializer())
				.registerTypeAdapter(LeftMenu.class, new LeftMenuDeserializer())
				.registerTypeAdapter(LeftMenuItem.class, new LeftMenuItemDeserializer())
				.registerTypeAdapter(PlaylistItem.class, new PlaylistItemDeserializer())
				.registerTypeAdapter(SeriesVideoItem.class, new SeriesVideoItemDeserializer())
				.registerTypeAdapter(Subscription.class, new SubscriptionDeserializer())
				.registerTypeAdapter(PurchasedSubscription.class, new PurchasedSubscriptionDeserializer())
				.registerTypeAdapter(PurchasedSubscription[].class, new PurchasedSubscriptionsArrayDeserializer());

		// Each call returns a new Gson; RetrofitInstance calls this only when it first builds its
		// client.
		return gsonBuilder.create();
	}
}
