/*
 * Holds the shared HTTP plumbing: one OkHttpClient that adds the stored access token, a small
 * builder for GET calls with query parameters, a callback that parses JSON and delivers on the
 * main thread, and the Retrofit interfaces for red packet endpoints. ApiManager and LogUploader
 * reuse okHttp, so the token header reaches their requests too.
 */
package app.conversation.net

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.fenretix.base.AppContextHolder
import com.fenretix.chat.bean.redpacket.RedPacketListPage
import com.fenretix.chat.ui.base.UserSessionHelper
import com.fenretix.sdk.wepay.net.bean.ResponseData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import java.io.IOException

/**
 * Each instance() call returns a fresh builder, so url and params set for one call never leak into
 * another.
 */
class HttpClient private constructor() {
    private var url = ""
    private var params: Map<String, String> = emptyMap()

    fun url(url: String) = apply { this.url = url }

    fun params(params: Map<String, String>) = apply { this.params = params }

    fun build(): Call {
        // url must be set first, because HttpUrl.get throws IllegalArgumentException for a string
        // that is not an http or https URL. addQueryParameter percent-encodes values; for example
        // q to "a b" adds ?q=a%20b.
        val httpUrl = HttpUrl.get(url).newBuilder()
        params.forEach { (name, value) -> httpUrl.addQueryParameter(name, value) }
        return okHttp.newCall(Request.Builder().url(httpUrl.build()).build())
    }

    companion object {
        @JvmStatic
        fun instance() = HttpClient()

        @JvmField
        val okHttp: OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
            val token = UserSessionHelper.getSelfStatus(AppContextHolder.instance().context())?.accessToken
            val request = chain.request()
            chain.proceed(if (token == null) request else request.newBuilder().header("access_token", token).build())
        }.build()
    }
}

class ResponseWrapper<T>(val data: T?)

abstract class JsonCallback<T>(private val clazz: Class<T>) : Callback {
    abstract fun onError(call: Call?, e: Exception?)

    abstract fun onResponse(result: ResponseWrapper<T>?)

    override fun onFailure(call: Call, e: IOException) = onMain { onError(call, e) }

    /**
     * Any failure while parsing, including a null body, is caught and sent to onError instead of
     * escaping on OkHttp's thread.
     */
    override fun onResponse(call: Call, response: Response) = try {
        // Builds the runtime type ResponseWrapper of clazz, so Gson fills data with the concrete
        // class that generic erasure would otherwise lose.
        val type = TypeToken.getParameterized(ResponseWrapper::class.java, clazz).type
        val result: ResponseWrapper<T>? = Gson().fromJson(response.body()!!.string(), type)
        onMain { onResponse(result) }
    } catch (e: Exception) {
        onMain { onError(call, e) }
    }

    /**
     * OkHttp calls back on its own threads, so both outcomes are posted to the main looper before
     * subclasses see them.
     */
    private fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}

interface RedPacketApi {
    @GET("redPacket/list")
    fun getRedPacketList(
        @Query("status") status: String, @Query("pageSize") pageSize: Int,
        @Query("roomId") roomId: String, @Query("key") key: String,
    ): Observable<RedPacketListResult.Response<RedPacketListPage>>
}

interface WalletApi {
    @POST("redPacket/query")
    fun redPacketQuery(@Body params: HashMap<String, Any>): Observable<ResponseData>

    @POST("redPacket/grab")
    fun redPacketGrab(@Body params: HashMap<String, String>): Observable<ResponseData>
}

class RedPacketListResult {
    class Response<T>(val resultCode: Int, val resultMsg: String?, val data: T?)
}

/**
 * Shows any error from an Rx chain as a toast. With RxHelper.applyResult, a non-success resultCode
 * arrives here with resultMsg as its message.
 */
open class ErrorConsumer(context: Context) : Consumer<Throwable> {
    override fun accept(e: Throwable) = ToastUtil.showError(e)
}
