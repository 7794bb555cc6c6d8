/*
 * Types for red packet query results: the packet kind, and a grab query with its receivers.
 * Amounts stay strings as received, and Receiver is a data class, so equality compares every
 * field.
 */
package com.fenretix.wepay.net.bean

enum class PacketType { ONE_TO_ONE, GROUP_NORMAL, GROUP_LUCK }

class ResponseBean {
    class GrabQuery(
        val status: String?, val orderStatus: String?, val userName: String, val userId: String,
        val remark: String, val type: String, val amount: String, val receivedCount: Int,
        val receivedAmount: String, val packetCount: Int, val receivers: List<Receiver>?,
    )

    data class Receiver(
        val name: String, val amount: String, val avatar: String?, val dateTime: String,
        val status: String?, val remark: String?, val receiverId: String,
    )
}
