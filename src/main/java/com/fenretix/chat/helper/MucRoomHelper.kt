/*
 * Keeps the local copy of a group chat room in step with the server: exitRoom drops the room and
 * its data, while loadRoomMembers fetches the room's details and member list and stores them. The
 * load sends the HTTP request asynchronously and, in the response callback, first writes
 * room-level settings through FriendManager. It then moves member storage onto AsyncHelper and
 * finally posts a room-changed broadcast from a worker thread. Both methods are exposed to Java as
 * statics.
 */
package com.fenretix.chat.helper

import android.text.TextUtils
import com.fenretix.base.AppContextHolder
import com.fenretix.chat.MyApplication
import com.fenretix.chat.bean.RoomMember
import com.fenretix.chat.bean.message.MucRoom
import com.fenretix.chat.broadcast.ConversationBroadcaster
import com.fenretix.chat.ui.base.UserSessionHelper
import com.fenretix.chat.util.AppConstants
import com.fenretix.chat.util.AsyncHelper
import com.fenretix.chat.util.BackgroundExecutor
import com.fenretix.chat.util.ChatCleanup
import okhttp3.Call
import app.conversation.net.AvatarCache
import app.conversation.net.ChatDatabase
import app.conversation.net.FriendManager
import app.conversation.net.HttpClient
import app.conversation.net.JsonCallback
import app.conversation.net.ResponseWrapper
import app.conversation.net.RoomSettingsManager

object MucRoomHelper {
    @JvmStatic
    fun exitRoom(roomId: String) {
        // The room record is deleted before its related chat data is cleared through ChatCleanup.
        ChatDatabase.instance().deleteRoom(roomId)
        ChatCleanup.clearRoomData(roomId)
    }

    @JvmStatic
    fun loadRoomMembers(roomId: String) {
        // Returns without a request when either the server config or the signed-in user's status
        // is missing.
        val serverConfig = UserSessionHelper.getServerConfig(AppContextHolder.instance().context())
            ?: return
        val selfStatus = UserSessionHelper.getSelfStatus(AppContextHolder.instance().context())
            ?: return
        val params: MutableMap<String, String> = HashMap()
        params["access_token"] = selfStatus.accessToken
        params["roomId"] = roomId
        params["pageSize"] = AppConstants.MUC_MEMBER_SHOW_SIZE
        HttpClient.instance().url(serverConfig.roomInfoUrl)
            .params(params)
            .build().enqueue(object : JsonCallback<MucRoom>(
                MucRoom::class.java
            ) {
                // Errors are swallowed, so a failed request writes nothing.
                override fun onError(call: Call?, e: Exception?) {}
                override fun onResponse(result: ResponseWrapper<MucRoom>?) {
                    // A null wrapper or null data ends processing with nothing saved.
                    if (result == null) return
                    val data = result.data ?: return
                    FriendManager.instance().setRoomAnonymousName(
                        MyApplication.getLoginUserId(), data.roomAnonymousName
                    )
                    FriendManager.instance().setRoomOwner(
                        MyApplication.getLoginUserId(), data.jid, data.userId
                    )
                    FriendManager.instance().setAnonymousInfo(
                        MyApplication.getLoginUserId(), data.jid,
                        data.anonymous, data.anonymousId
                    )
                    // The room settings above are written on the callback; the member rows are
                    // written afterwards through AsyncHelper.
                    AsyncHelper.runAsync(this) { task -> saveMembers(data, task) }
                }

                private fun saveMembers(mucRoom: MucRoom, task: AsyncHelper.Task?) {
                    // lastIndex is -1 for an empty member list, which skips the loop, but the
                    // broadcast and the room JID update still run.
                    val lastIndex = mucRoom.members.size - 1
                    if (lastIndex >= 0) {
                        var index = 0
                        do {
                            val mucMember = mucRoom.members[index]
                            // Null entries in the member list are skipped.
                            if (mucMember != null) {
                                val member = RoomMember()
                                // Members whose onLineState is 0 keep their offline time; any
                                // other state stores Int.MAX_VALUE widened to Long as the
                                // last-online time.
                                if (mucMember.onLineState == 0) member.lastOnLineTime = mucMember.offlineTime else member.lastOnLineTime =
                                    Int.MAX_VALUE.toLong()
                                member.vipLevel = mucMember.vip
                                member.roomId = mucRoom.id
                                member.userId = mucMember.userId
                                member.userName = mucMember.nickName
                                // The card name prefers the remark name and falls back to the
                                // nickname when the remark is null or empty.
                                if (TextUtils.isEmpty(mucMember.remarkName)) member.cardName =
                                    mucMember.nickName else member.cardName = mucMember.remarkName
                                member.talkTime = mucMember.talkTime
                                member.role = mucMember.role
                                member.createTime = mucMember.createTime
                                // The avatar is cached per user id, while the member row is saved
                                // under the room id.
                                AvatarCache.instance()
                                    .save(mucMember.userId, mucMember.avatar)
                                ChatDatabase.instance().saveRoomMember(mucRoom.id, member)
                            }
                            index++
                        } while (index <= lastIndex)
                    }
                    // Posted on the worker executor only after every member row has been saved.
                    BackgroundExecutor.instance().workerExecutor()
                        .execute { notifyRoomChanged() }
                    // Records the room's JID for the logged-in user once the members are stored.
                    RoomSettingsManager.instance.setRoomJid(
                        MyApplication.getLoginUserId(), mucRoom.jid
                    )
                }

                private fun notifyRoomChanged() {
                    ConversationBroadcaster.notifyRoomChanged(
                        AppContextHolder.instance().context()
                    )
                }
            })
    }
}
