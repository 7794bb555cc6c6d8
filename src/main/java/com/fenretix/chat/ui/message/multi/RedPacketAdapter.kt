/*
 * Shows red packets in a RecyclerView, one row per packet with the sender, the greeting and a
 * claimed marker for the user id given at construction. Row clicks are handed to the Listener
 * together with the packet.
 */
package com.fenretix.chat.ui.message.multi

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenretix.chat.R
import com.fenretix.chat.bean.redpacket.RedPacket

class RedPacketAdapter(private val userId: String, private val listener: Listener) :
    RecyclerView.Adapter<RedPacketAdapter.Holder>() {
    interface Listener {
        fun onRedPacketClick(redPacket: RedPacket)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private val items = ArrayList<RedPacket>()

    /**
     * Clears the list and reuses addItems, so both paths refresh through notifyDataSetChanged.
     */
    fun setItems(list: List<RedPacket>) {
        items.clear()
        addItems(list)
    }

    fun addItems(list: List<RedPacket>) {
        items.addAll(list)
        // Rebinds every visible row, not just the added ones.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_red_packet, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val redPacket = items[position]
        holder.itemView.findViewById<TextView>(R.id.red_packet_text).text = redPacket.userName + ": " + redPacket.greetings
        // Visible when userId is among the claimers. For example, userId u1 with userIds [u1, u2]
        // shows it; otherwise GONE leaves no empty space.
        holder.itemView.findViewById<View>(R.id.red_packet_claimed).visibility =
            if (redPacket.userIds.contains(userId)) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { listener.onRedPacketClick(redPacket) }
    }
}
