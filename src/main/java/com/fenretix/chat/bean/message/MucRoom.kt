/*
 * Group chat room data together with its member list. Entries in members are nullable, so readers
 * must skip null members.
 */
package com.fenretix.chat.bean.message

class MucRoom {
    var id = ""
    var jid = ""
    var userId = ""
    var roomAnonymousName: String? = null
    var anonymous = 0
    var anonymousId: String? = null
    var members: List<Member?> = emptyList()

    class Member {
        var userId = ""
        var nickName = ""
        var remarkName: String? = null
        var avatar: String? = null
        var role = 0
        var talkTime = 0L
        var createTime = 0L
        var onLineState = 0
        var offlineTime = 0L
        var vip = 0
    }
}
