/*
 * Tests a room's list of unclaimed red packets. Tapping an open packet shows OpenRedPacketDialog,
 * and opening it grabs the packet and leads to RedDetailsActivity. Already-claimed packets and
 * failed grabs go to details without an OpenRedPacketEvent. The list pages and refreshes, and a
 * server failure closes the dialogs. The class subscribes itself to EventBus around each test to
 * count events.
 */
package com.fenretix.chat

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.conversation.net.OpenRedPacketDialog
import com.fenretix.chat.bean.redpacket.*
import com.fenretix.chat.ui.me.redpacket.RedDetailsActivity
import com.fenretix.chat.ui.message.multi.UnclaimedRedPackActivity
import org.greenrobot.eventbus.*
import org.junit.*
import org.junit.Assert.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

class UnclaimedRedPackActivityTest : RobolectricCase() {
    // Filled by onOpened, which EventBus calls on this instance between register and unregister.
    private val events = ArrayList<OpenRedPacketEvent>()

    @Subscribe
    fun onOpened(event: OpenRedPacketEvent) {
        events.add(event)
    }

    @Before
    fun register() = EventBus.getDefault().register(this)

    // Unregistering stops the default bus holding this instance after the test.
    @After
    fun unregister() = EventBus.getDefault().unregister(this)

    private fun startRoom(room: String = "room1"): UnclaimedRedPackActivity {
        signIn()
        return start(Intent().putExtra("roomId", room))
    }

    private val UnclaimedRedPackActivity.count get() = findViewById<RecyclerView>(R.id.unclaimed_red_pack_recycler_view).adapter!!.itemCount

    private fun UnclaimedRedPackActivity.tap(position: Int): OpenRedPacketDialog? {
        val list = findViewById<RecyclerView>(R.id.unclaimed_red_pack_recycler_view)
        // Items bind only after the list loads asynchronously, so the test waits for the holder
        // first.
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The tap ends with either the dialog or a started screen; peek leaves the intent queued
        // for details().
        waitFor { ShadowDialog.getLatestDialog() is OpenRedPacketDialog || shadowOf(this).peekNextStartedActivity() != null }
        // Null means the tap went straight to the details screen.
        return ShadowDialog.getLatestDialog() as? OpenRedPacketDialog
    }

    private fun UnclaimedRedPackActivity.details(): OpenRedpacket {
        waitFor { shadowOf(this).peekNextStartedActivity() != null }
        val intent = started()!!
        assertEquals(RedDetailsActivity::class.java.name to "room1", intent.component!!.className to intent.getStringExtra("mToUserId"))
        return intent.getSerializableExtra("openRedpacket") as OpenRedpacket
    }

    private fun OpenRedPacketDialog.open() = findViewById<View>(R.id.open_red_packet_button).performClick()

    @Test
    fun claimsAPacketAndOpensItsDetails() {
        val activity = startRoom()
        activity.tap(0)!!.open()
        val details = activity.details()
        val packet = details.packet!!
        assertEquals(listOf(10.01, 5.0, 1, 2, 2), listOf(packet.money, packet.over, packet.receiveCount, packet.count, packet.type))
        assertEquals("Alice" to 5.0, details.list.single().let { it.userName to it.money })
        assertEquals(1, events.size)
        assertEquals(setOf("rp1"), prefs.getStringSet("opened_red_packets_10001_room1", null))
    }

    @Test
    fun pagesThroughTheListAndShowsTheEmptyView() {
        // Appends the first packet twenty more times; the test expects a first page of 20, a total
        // of 22 after load-more, and 20 again after refresh.
        repeat(20) { backend.data.redPackets.add(backend.data.redPackets[0]) }
        val activity = startRoom()
        waitFor { activity.count == 20 }
        activity.onLoadMore(activity.findViewById(R.id.unclaimed_red_pack_srl))
        waitFor { activity.count == 22 }
        activity.onRefresh(activity.findViewById(R.id.unclaimed_red_pack_srl))
        waitFor { activity.count == 20 }
        val empty = startRoom("none")
        waitFor { empty.findViewById<View>(R.id.unclaimed_red_pack_empty_view).visibility == View.VISIBLE }
    }

    @Test
    fun claimedPacketAndFailedGrabOpenDetailsWithoutEvent() {
        val activity = startRoom()
        // The second item is expected to be claimed already, so tapping it opens details with no
        // dialog.
        assertNull(activity.tap(1))
        assertEquals("Alice", activity.details().list.single().userName)
        val dialog = activity.tap(0)!!
        // Marking the user as a receiver before opening makes the backend's grab reply FAIL.
        backend.data.redPackets[0].userIds.add("10001")
        dialog.open()
        assertEquals(emptyList<Any>(), activity.details().list)
        assertFalse(dialog.isShowing)
        assertEquals(0, events.size)
    }

    @Test
    fun serverErrorClosesTheDialogs() {
        val activity = startRoom()
        val dialog = activity.tap(0)!!
        // Stopping the server makes the open request fail.
        backend.stop()
        dialog.open()
        waitFor { ShadowToast.getLatestToast() != null }
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing })
        assertNull(activity.started())
    }
}
