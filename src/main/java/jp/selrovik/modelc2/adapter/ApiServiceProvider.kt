/*
 * Builds the SELROVIKDeviceApi service with Retrofit. Its OkHttpClient adds AuthHeaderInterceptor
 * and uses 30-second connect, write and read timeouts, and JSON bodies are converted with
 * kotlinx.serialization.
 */
package jp.selrovik.modelc2.adapter

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit
import jp.selrovik.modelc2.data.repositories.SELROVIKDeviceApi
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * APIインスタンスを提供するプロバイダー
 */
object ApiServiceProvider {
    /**
     * APIインスタンスを作成
     */
    fun createService(): SELROVIKDeviceApi {
        // Each call builds a new OkHttpClient and Retrofit and caches nothing, so callers should
        // keep the returned service instead of calling again.
        val httpClient = OkHttpClient.Builder().run {
            addInterceptor(AuthHeaderInterceptor())
            connectTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            build()
        }

        return Retrofit.Builder().run {
            // The base URL is a setting: the system property selrovik.api.url, else the default.
            baseUrl(System.getProperty("selrovik.api.url", "https://api.example"))
            // ignoreUnknownKeys lets response fields that the models lack pass without failing,
            // and isLenient accepts relaxed JSON.
            addConverterFactory(Json {
                ignoreUnknownKeys = true
                isLenient = true
            }.asConverterFactory("application/json".toMediaType()))
            client(httpClient)
            build().create(SELROVIKDeviceApi::class.java)
        }
    }
}
