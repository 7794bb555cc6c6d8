/*
 * Checks that MucRoomHelper.loadRoomMembers saves a room's members to the room_member table and
 * its details to preferences, then broadcasts a room change. It also checks that nothing is saved
 * when signed out or refused, and that exitRoom clears saved members and opened-packet marks
 * without starting any network call.
 */
package com.fenretix.chat

import app.conversation.net.*
import com.fenretix.chat.bean.RoomMember
import com.fenretix.chat.broadcast.ConversationBroadcaster
import com.fenretix.chat.helper.MucRoomHelper
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MucRoomHelperTest : RobolectricCase() {
    /**
     * Maps each member of room1 to its card name and last-online time; the sequence ends at the
     * first failed moveToNext, and use closes the cursor.
     */
    private fun members() = ChatDatabase.instance().readableDatabase
        .rawQuery("SELECT userId, cardName, lastOnLineTime FROM room_member WHERE roomId = ?", arrayOf("room1"))
        .use { generateSequence { if (it.moveToNext()) it.getString(0) to (it.getString(1) to it.getLong(2)) else null }.toMap() }

    private fun waitLoaded() = waitFor {
        // Loading is asynchronous, so both the jid key and the broadcast must appear before any
        // results are read.
        prefs.contains("room_jid_10001") && shadowOf(app).broadcastIntents.any { it.action == ConversationBroadcaster.ACTION_ROOM_CHANGED }
    }

    @Test
    fun loadRoomMembersStoresMembersAndSettingsThenBroadcasts() {
        signIn()
        MucRoomHelper.loadRoomMembers("room1")
        waitLoaded()
        assertEquals(mapOf("10001" to ("Boss" to Int.MAX_VALUE.toLong()), "10002" to ("Bob" to 1700000200L)), members())
        val jid = "room1@conference.localhost"
        assertEquals(listOf(jid, "10002", "anon-7", "Guest", "b.png"), listOf("room_jid_10001", "room_owner_10001_$jid",
            "room_anonymous_id_10001_$jid", "room_anonymous_name_10001", "avatar_10002").map { prefs.getString(it, null) })
    }

    @Test
    fun signedOutOrRefusedStoresNothing() {
        MucRoomHelper.loadRoomMembers("room1")
        signIn()
        // From here on the backend rejects the stored token with resultCode 0.
        backend.data.users[0].addProperty("token", "revoked")
        MucRoomHelper.loadRoomMembers("room1")
        // Waits for the refused call to finish, then idles so any callback posted to the main
        // thread has run before the checks.
        waitFor { HttpClient.okHttp.dispatcher().runningCallsCount() == 0 }
        idle()
        assertEquals(emptyMap<String, Any>(), members())
        assertFalse(prefs.contains("room_anonymous_name_10001"))
    }

    @Test
    fun exitRoomDropsLocalDataWithoutFetchingItAgain() {
        signIn()
        ChatDatabase.instance().saveRoomMember("room1", RoomMember().apply { userId = "gone" })
        RedPacketCache.getInstance().markOpened("10001", "room1", "rp1")
        MucRoomHelper.exitRoom("room1")
        assertEquals(0, HttpClient.okHttp.dispatcher().runningCallsCount())
        assertFalse(prefs.contains("opened_red_packets_10001_room1"))
        assertEquals(emptyMap<String, Any>(), members())
    }
}
