package jp.selrovik.modelc2.adapter

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit
import jp.selrovik.modelc2.data.repositories.SELROVIKService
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
    fun createService(): SELROVIKService {
        val httpClient = OkHttpClient.Builder().run {
            a(AuthHeaderInterceptor())
            // Each of these three settings uses a thirty second limit.
            d(30, TimeUnit.SECONDS)
            J(30, TimeUnit.SECONDS)
            I(30, TimeUnit.SECONDS)
            build()
        }

        // The client built above, including its header interceptor, is used for every call of the
        // returned service.
        return Retrofit.Builder().run {
            baseUrl("https://api.example")
            addConverterFactory(Json {
                b(true)
                c(true)
            }.asConverterFactory("application/json".toMediaType()))
            client(httpClient)
            build().create(SELROVIKService::class.java)
        }
    }
}
