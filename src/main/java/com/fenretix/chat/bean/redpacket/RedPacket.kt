/*
 * Red packet data: list entries, a page of them with its key, the values the open dialog shows,
 * and the open result passed through EventBus.
 */
package com.fenretix.chat.bean.redpacket

import java.io.Serializable

class RedPacket {
    var requestId = ""
    var userId = ""
    var userName = ""
    var greetings = ""
    /**
     * Ids of users who claimed this packet. RedPacketAdapter marks a row claimed when the current
     * user id is in this list.
     */
    var userIds: MutableList<String> = ArrayList()
}

class RedPacketListPage(val data: List<RedPacket>, val key: String)

class OpenRedPacketInfo(
    val userId: String, val userName: String, val greetings: String, val avatar: String?,
    val type: Int, val vip: Int, val isGroup: Boolean,
)

class OpenRedPacketEvent(val openRedpacket: OpenRedpacket)

/**
 * Serializable so it can travel in an Intent or Bundle. The nested classes are Serializable too,
 * because Java serialization writes the whole object graph.
 */
class OpenRedpacket : Serializable {
    var list: List<ListEntity> = emptyList()
    var packet: PacketEntity? = null

    class ListEntity : Serializable {
        var money = 0.0
        var userName = ""
        var time = 0L
        var userId = ""
    }

    class PacketEntity : Serializable {
        var userName = ""
        var userId = ""
        var id = ""
        var greetings = ""
        var type = 0
        var money = 0.0
        var receiveCount = 0
        var over = 0.0
        var count = 0
    }
}
