/*
 * Koin module that builds four separate HTTP stacks (the app backend, Google APIs, Spotify and the
 * download manager), each with its own qualified OkHttpClient, a Retrofit on top of it and a
 * service interface created from that Retrofit. All four Retrofits parse JSON with the one Gson
 * from createGson. Koin resolves lazily, so asking for a service interface builds its Retrofit,
 * which builds its client, which pulls in its interceptors. Each qualifier string must match
 * exactly between its definition and every get that uses it.
 */
package se.elvivel.android.di

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.joda.time.DateTime
import org.koin.android.ext.koin.androidApplication
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import se.mitarix.utils.AppSP
import se.elvivel.android.app.LocaleUtils
import se.elvivel.android.communication.RequestTimeInterceptor
import se.elvivel.android.communication.api2.ApiHeadersInterceptor
import se.elvivel.android.communication.api2.ApiSpotifyAuthenticator
import se.elvivel.android.communication.api2.ApiSpotifyInterceptor
import se.elvivel.android.communication.api2.ApiUnauthenticatedInterceptor
import se.elvivel.android.communication.api2.ApiUrlInterceptor
import se.elvivel.android.communication.api2.DownloadInterceptor
import se.elvivel.android.communication.api2.DownloadManagerServiceApi
import se.elvivel.android.communication.api2.GoogleServiceApi
import se.elvivel.android.communication.api2.SpotifyServiceApi
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.domain.ServerEndpoint
import se.elvivel.android.domain.api.ApiImageTypeAdapter
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.FlipperProvider
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.ImageApi
import se.elvivel.librarynetwork.api.ResponseCallAdapterFactory
import se.elvivel.librarynetwork.deserializer.DateTimeDeserializer

val networkModule = module {
    single { FlipperProvider() }

    single { ApiHeadersInterceptor(get<CurrentUser>(), get<LocaleUtils>()) }
    // Registered as a qualified factory, so each resolution makes a new instance; the only lookup,
    // when building supertext_okhttp, must pass the same name.
    factory(named("supertext_unauth_interceptor")) { ApiUnauthenticatedInterceptor(get<CurrentUser>(), androidApplication(), get<ExceptionReporter>()) }
    // As a factory it yields a fresh instance per lookup, but it is only requested by the
    // singleton client, so in practice it is built once.
    factory { ApiUrlInterceptor(get<ServerEndpoint>()) }

    // One ServerEndpoint is shared by ApiUrlInterceptor and by the backend Retrofit's base URL.
    single { ServerEndpoint(get<AppSP>()) }

    // This single Gson feeds the converter of every Retrofit below, so both type adapters apply to
    // all four APIs.
    single(named("supertext_gson")) { createGson() }
    single(named("supertext_okhttp")) {
        // These results are discarded; the calls only make Koin create both singletons before the
        // client, and they fail if either has no definition.
        get<AppSP>()
        get<FlipperProvider>()
        // Application interceptors run in the order added, so ApiUrlInterceptor sees each request
        // first and RequestTimeInterceptor last before the network. Connect, write and read each
        // time out after 120 seconds.
        OkHttpClient()
                .newBuilder()
                .addInterceptor(get<ApiUrlInterceptor>())
                .addInterceptor(get<ApiHeadersInterceptor>())
                .addInterceptor(get<ApiUnauthenticatedInterceptor>(named("supertext_unauth_interceptor")))
                .addInterceptor(RequestTimeInterceptor())
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build()

    }
    single(named("supertext_retrofit")) {
        // apiEndpoint is read only once, when this singleton is first created, and Retrofit keeps
        // that base URL for its lifetime.
        Retrofit.Builder()
                .baseUrl(get<ServerEndpoint>().apiEndpoint)
                .client(get(named("supertext_okhttp")))
                .addCallAdapterFactory(ResponseCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create(get(named("supertext_gson"))))
                .build()
    }
    single<SupertextServiceApi> { get<Retrofit>(named("supertext_retrofit")).create(SupertextServiceApi::class.java) }

    single(named("google_apis_okhttp")) {
        // This client has no interceptors or authenticator, only the same 120-second timeouts.
        OkHttpClient()
            .newBuilder()
            .connectTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build()
    }
    single(named("google_apis_retrofit")) {
        Retrofit.Builder()
            .baseUrl("https://www.googleapis.com/")
            .client(get(named("google_apis_okhttp")))
            .addCallAdapterFactory(ResponseCallAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create(get(named("supertext_gson"))))
            .build()
    }
    single<GoogleServiceApi> { get<Retrofit>(named("google_apis_retrofit")).create(GoogleServiceApi::class.java) }

    // Both Spotify helpers are factories, but the singleton client asks for each only once.
    factory { ApiSpotifyInterceptor(get<AppSP>()) }
    factory { ApiSpotifyAuthenticator(get<AppSP>()) }
    single(named("spotify_okhttp")) {
        // The interceptor runs on every request. OkHttp calls the authenticator only when a
        // response is 401, and it may return a retried request or null to give up.
        OkHttpClient()
            .newBuilder()
            .authenticator(get<ApiSpotifyAuthenticator>())
            .addInterceptor(get<ApiSpotifyInterceptor>())
            .connectTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build()
    }
    single(named("spotify_retrofit")) {
        Retrofit.Builder()
            .baseUrl("https://api.spotify.com/")
            .client(get(named("spotify_okhttp")))
            .addCallAdapterFactory(ResponseCallAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create(get(named("supertext_gson"))))
            .build()
    }
    single<SpotifyServiceApi> { get<Retrofit>(named("spotify_retrofit")).create(SpotifyServiceApi::class.java) }

    single { DownloadInterceptor() }
    single(named("download_manager_okhttp")) {
        // The value is dropped; the call only forces FlipperProvider to be created first.
        get<FlipperProvider>()
        // It gets the same ApiHeadersInterceptor singleton as the backend client, and
        // DownloadInterceptor runs after it.
        OkHttpClient()
            .newBuilder()
            .connectTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .addInterceptor(get<ApiHeadersInterceptor>())
            .addInterceptor(get<DownloadInterceptor>())
            .build()
    }
    single(named("download_manager_retrofit")) {
        Retrofit.Builder()
                .baseUrl("https://localhost/")
                .client(get(named("download_manager_okhttp")))
                .addCallAdapterFactory(ResponseCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create(get(named("supertext_gson"))))
                .build()
    }
    single<DownloadManagerServiceApi> { get<Retrofit>(named("download_manager_retrofit")).create(DownloadManagerServiceApi::class.java) }
}

/**
 * registerTypeAdapter matches only the exact type, so subclasses of ImageApi or DateTime fall back
 * to Gson's default handling.
 */
fun createGson(): Gson {
    return GsonBuilder()
        .registerTypeAdapter(ImageApi::class.java, ApiImageTypeAdapter())
        .registerTypeAdapter(DateTime::class.java, DateTimeDeserializer())
        .create()
}
