/*
 * Builds Retrofit services for an interface, as in create(WalletApi::class.java).build(). The
 * shared okHttp client is used, so the access token header applies.
 */
package com.yzf.common.network

import app.conversation.net.HttpClient
import com.fenretix.base.AppContextHolder
import com.fenretix.chat.ui.base.UserSessionHelper
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiManager<T> private constructor(private val service: Class<T>) {
    fun build(): T = Retrofit.Builder()
        .baseUrl(UserSessionHelper.getServerConfig(AppContextHolder.instance().context())?.apiUrl ?: "http://localhost/")
        .client(HttpClient.okHttp)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build().create(service)

    companion object {
        @JvmStatic
        fun <T> create(service: Class<T>) = ApiManager(service)
    }
}
