// Stand-in for the app's HTTP backend, which can't be had here: a JDK HttpServer on 127.0.0.1 serving room info,
// red packets (list, query, grab) and log uploads from a JSON data file, keeping its state in memory.
package com.fenretix.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

class BackendStub(file: File = File("stubs/backend.json"), port: Int = 0) {
    class Receiver(val name: String, val amount: String, val dateTime: String, val receiverId: String)

    class Packet(
        val requestId: String, val roomId: String, val userId: String, val userName: String, val greetings: String,
        val type: String, val amount: Int, val count: Int, val userIds: MutableList<String>, val receivers: MutableList<Receiver>,
    )

    class Data(val users: List<JsonObject>, val config: JsonObject, val rooms: List<JsonObject>, val redPackets: MutableList<Packet>)

    private val gson = Gson()
    val data: Data = gson.fromJson(file.readText(), Data::class.java)
    val uploads = ConcurrentHashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val body = exchange.requestBody.readBytes()
            val params = if (body.isEmpty() || exchange.requestURI.path == "/log/upload") query
            else gson.fromJson(String(body), JsonObject::class.java).entrySet().associate { it.key to it.value.asString }
            val token = query["access_token"] ?: exchange.requestHeaders.getFirst("access_token")
            val user = data.users.firstOrNull { it["token"].asString == token }
            val reply = if (user == null) result(0, "invalid token")
            else synchronized(this) { handle(exchange.requestURI.path, params, body, user["userId"].asString, user["nickName"].asString) }
            val bytes = gson.toJson(reply).toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun result(code: Int, msg: String?, data: Any? = null) = mapOf("resultCode" to code, "resultMsg" to msg, "data" to data)

    private fun handle(path: String, params: Map<String, String>, body: ByteArray, userId: String, nickName: String): Map<String, Any?> {
        val packet = data.redPackets.firstOrNull { it.requestId == params["requestId"] }
        val left = packet != null && packet.receivers.size < packet.count
        return when {
            path == "/room/get" -> {
                val room = data.rooms.firstOrNull { it["id"].asString == params["roomId"] } ?: return result(0, "no such room")
                val copy = room.deepCopy()
                copy.add("members", gson.toJsonTree(room["members"].asJsonArray.take(params["pageSize"]!!.toInt())))
                result(1, null, copy)
            }
            path == "/redPacket/list" -> {
                val all = data.redPackets.filter { it.roomId == params["roomId"] }
                val from = params["key"]?.toIntOrNull() ?: 0
                val page = all.drop(from).take(params["pageSize"]!!.toInt())
                result(1, null, mapOf("data" to page, "key" to (from + page.size).toString()))
            }
            path == "/log/upload" -> {
                uploads[params["name"]!!] = String(body)
                result(1, null)
            }
            packet == null -> result(0, "no such red packet")
            path == "/redPacket/grab" && left && userId !in packet.userIds -> {
                val share = packet.amount / packet.count + if (packet.receivers.size == packet.count - 1) packet.amount % packet.count else 0
                val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                packet.receivers.add(Receiver(nickName, share.toString(), time, userId))
                packet.userIds.add(userId)
                result(1, null, mapOf("orderStatus" to "SUCCESS"))
            }
            path == "/redPacket/grab" -> result(1, null, mapOf("orderStatus" to "FAIL"))
            else -> result(1, null, mapOf(
                "status" to if (left && userId !in packet.userIds) "SEND" else "RECEIVED",
                "userName" to packet.userName, "userId" to packet.userId, "remark" to packet.greetings,
                "type" to packet.type, "amount" to packet.amount.toString(), "receivedCount" to packet.receivers.size,
                "receivedAmount" to packet.receivers.sumOf { it.amount.toInt() }.toString(),
                "packetCount" to packet.count, "receivers" to packet.receivers,
            ))
        }
    }
}
