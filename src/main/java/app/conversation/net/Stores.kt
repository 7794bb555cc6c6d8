/*
 * Persists per-user chat state. Small values go into the private "chat" preferences file shared by
 * every object here, and room members go into a SQLite table. Preference keys join a prefix with
 * the user id and, where needed, the room; for example user u1 in room r1 gives room_owner_u1_r1,
 * so each signed-in user keeps separate values. Every preference write uses apply, which updates
 * memory at once and writes to disk in the background.
 */
package app.conversation.net

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.fenretix.base.AppContextHolder
import com.fenretix.chat.bean.RoomMember

/**
 * Looked up on every call through the context held by AppContextHolder, so MyApplication.onCreate
 * must have run first.
 */
internal fun prefs(): SharedPreferences =
    AppContextHolder.instance().context().getSharedPreferences("chat", Context.MODE_PRIVATE)

object AvatarCache {
    fun instance() = this

    fun save(userId: String, avatar: String?) = prefs().edit().putString("avatar_$userId", avatar).apply()
}

object FriendManager {
    fun instance() = this

    fun setRoomAnonymousName(userId: String, name: String?) =
        prefs().edit().putString("room_anonymous_name_$userId", name).apply()

    fun setRoomOwner(userId: String, roomJid: String, ownerId: String) =
        prefs().edit().putString("room_owner_${userId}_$roomJid", ownerId).apply()

    /**
     * Both values go through one editor, so they are stored together.
     */
    fun setAnonymousInfo(userId: String, roomJid: String, anonymous: Int, anonymousId: String?) = prefs().edit()
        .putInt("room_anonymous_${userId}_$roomJid", anonymous)
        .putString("room_anonymous_id_${userId}_$roomJid", anonymousId).apply()
}

object RoomSettingsManager {
    val instance = this

    fun setRoomJid(userId: String, jid: String) = prefs().edit().putString("room_jid_$userId", jid).apply()
}

object RedPacketCache {
    fun getInstance() = this

    private fun key(userId: String, roomId: String) = "opened_red_packets_${userId}_$roomId"

    /**
     * Reads the current set, adds requestId and writes the new set back. For example, {a} plus b
     * stores {a, b}, and adding a again leaves the set unchanged.
     */
    fun markOpened(userId: String, roomId: String, requestId: String) = prefs().edit()
        .putStringSet(key(userId, roomId), prefs().getStringSet(key(userId, roomId), emptySet())!! + requestId).apply()

    /**
     * Removes the whole set, so every packet in that room reads as unopened again.
     */
    fun clear(userId: String, roomId: String) = prefs().edit().remove(key(userId, roomId)).apply()
}

object WalletSettings {
    /**
     * Returns an empty string when no wallet id has been saved.
     */
    var walletId: String
        get() = prefs().getString("wallet_id", "")!!
        set(value) = prefs().edit().putString("wallet_id", value).apply()
}

/**
 * One table keyed by the pair (roomId, userId), created on first open at schema version 1.
 */
class ChatDatabase private constructor(private val context: Context) : SQLiteOpenHelper(context, "chat.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) = db.execSQL(
        "CREATE TABLE room_member (roomId TEXT, userId TEXT, userName TEXT, cardName TEXT, role INTEGER, " +
            "talkTime INTEGER, createTime INTEGER, lastOnLineTime INTEGER, vipLevel INTEGER, PRIMARY KEY (roomId, userId))"
    )

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * The row's roomId comes from the argument, not from member.roomId.
     */
    fun saveRoomMember(roomId: String, member: RoomMember) {
        val values = ContentValues()
        values.put("roomId", roomId)
        values.put("userId", member.userId)
        values.put("userName", member.userName)
        values.put("cardName", member.cardName)
        values.put("role", member.role)
        values.put("talkTime", member.talkTime)
        values.put("createTime", member.createTime)
        values.put("lastOnLineTime", member.lastOnLineTime)
        values.put("vipLevel", member.vipLevel)
        // CONFLICT_REPLACE makes this an upsert. Saving u1 in room r1 twice leaves one row holding
        // the values from the second call.
        writableDatabase.insertWithOnConflict("room_member", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Returns the number of member rows removed, or 0 when the room had none.
     */
    fun deleteRoom(roomId: String) = writableDatabase.delete("room_member", "roomId = ?", arrayOf(roomId))

    companion object {
        private var database: ChatDatabase? = null

        @JvmStatic
        @Synchronized
        fun instance(): ChatDatabase {
            val context = AppContextHolder.instance().context()
            // The context is compared by identity, so the helper is rebuilt only when the held
            // context object changes. Otherwise every caller shares one helper and its open
            // database.
            if (database?.context !== context) database = ChatDatabase(context)
            return database!!
        }
    }
}
