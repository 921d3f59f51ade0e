/*
 * Adds JSON content-type, JSON accept and X-API-KEY headers to each request in the OkHttp chain,
 * then forwards the rebuilt request.
 */
package jp.selrovik.modelc2.adapter

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 認証ヘッダー付与のための[Interceptor]
 */
class AuthHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.run {
            val req = request().newBuilder().run {
                // addHeader appends rather than replaces, so a header already on the request stays
                // and a second value is added.
                addHeader("Content-Type", "application/json")
                addHeader("Accept", "application/json")
                addHeader("X-API-KEY", "YOUR_API_KEY")
                build()
            }
            proceed(req)
        }
    }
}
