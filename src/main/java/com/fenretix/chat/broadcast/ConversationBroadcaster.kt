/*
 * Sends an app-wide broadcast with ACTION_ROOM_CHANGED and no extras, so receivers registered for
 * that action learn only that a room changed.
 */
package com.fenretix.chat.broadcast

import android.content.Context
import android.content.Intent

object ConversationBroadcaster {
    const val ACTION_ROOM_CHANGED = "com.fenretix.chat.ROOM_CHANGED"

    @JvmStatic
    fun notifyRoomChanged(context: Context) = context.sendBroadcast(Intent(ACTION_ROOM_CHANGED))
}
