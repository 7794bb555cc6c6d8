/*
 * Plain carriers: an EventBus event identified by an integer type, and a room member whose fields
 * match the room_member columns in ChatDatabase.
 */
package com.fenretix.chat.bean

class EventBusMessage(val messageType: Int)

class RoomMember {
    var roomId = ""
    var userId = ""
    var userName = ""
    var cardName: String? = null
    var role = 0
    var talkTime = 0L
    var createTime = 0L
    var lastOnLineTime = 0L
    var vipLevel = 0
}
