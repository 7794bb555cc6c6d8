/*
 * Generic API reply. getData converts the raw JSON data to the requested type and gives null when
 * data is null.
 */
package com.fenretix.sdk.wepay.net.bean

import com.google.gson.Gson
import com.google.gson.JsonElement

class ResponseData(val resultCode: Int = 0, val resultMsg: String? = null, val data: JsonElement? = null) {
    inline fun <reified T> getData(): T? = Gson().fromJson(data, T::class.java)
}
