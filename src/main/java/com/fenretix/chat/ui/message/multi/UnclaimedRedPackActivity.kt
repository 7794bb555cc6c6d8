/*
 * Shows one room's red packets as a paged list with pull-to-refresh and load-more, and walks the
 * user through opening a packet with wallet calls. Each list load sends roomId and pageKey. An
 * empty key replaces the items, otherwise the new items are appended, and the returned key is
 * stored for the next page. Tapping a packet leads through a status query, an optional open dialog
 * and grab, and finally a detail query. The detail query's result is turned into an OpenRedpacket
 * and handed to RedDetailsActivity. The loading dialog and the open dialog are kept in fields so
 * that each result or error callback can dismiss them.
 */
package com.fenretix.chat.ui.message.multi

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenretix.chat.MyApplication
import com.fenretix.chat.R
import com.fenretix.chat.bean.redpacket.OpenRedPacketEvent
import com.fenretix.chat.bean.redpacket.OpenRedPacketInfo
import com.fenretix.chat.bean.redpacket.OpenRedpacket
import com.fenretix.chat.bean.redpacket.RedPacket
import com.fenretix.chat.bean.redpacket.RedPacketListPage
import com.fenretix.chat.ui.base.BaseActivity
import com.fenretix.chat.ui.base.UserSessionHelper
import com.fenretix.chat.ui.me.redpacket.RedDetailsActivity
import com.fenretix.chat.view.LoadingDialog
import com.fenretix.sdk.wepay.net.bean.ResponseData
import com.fenretix.wepay.net.bean.PacketType
import com.fenretix.wepay.net.bean.ResponseBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.yzf.common.network.ApiManager
import com.yzf.common.open.RXJavaLifecycle
import com.yzf.common.open.RxHelper

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.EventBus

import app.conversation.net.ErrorConsumer
import app.conversation.net.OpenRedPacketDialog
import app.conversation.net.RedPacketApi
import app.conversation.net.RedPacketCache
import app.conversation.net.RedPacketListResult
import app.conversation.net.ToastUtil
import app.conversation.net.WalletApi

class UnclaimedRedPackActivity : BaseActivity(), View.OnClickListener, OnRefreshLoadMoreListener,
    RedPacketAdapter.Listener {

    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RedPacketAdapter
    private lateinit var emptyView: View

    /**
     * Read once when the activity is built. It decides whether a packet counts as already opened,
     * and it is passed to the adapter.
     */
    private val userId: String = MyApplication.getLoginUserId()
    private val redPacketApi = ApiManager.create(
        RedPacketApi::class.java
    ).build()
    private val walletApi = ApiManager.create(
        WalletApi::class.java
    ).build()

    private var loadingDialog: LoadingDialog? = null
    private var openDialog: OpenRedPacketDialog? = null

    /**
     * An empty string means the next load fetches the first page. It is set from each successful
     * response and cleared by onRefresh.
     */
    private var pageKey = ""
    /**
     * Filled from the "roomId" intent extra in onCreate, or an empty string if the extra is
     * absent, before the first load.
     */
    private var roomId = ""

    private fun loadRedPackList() {
        // Sends the fixed values "1" and 20 along with roomId and pageKey. The subscription is
        // handed to RXJavaLifecycle.bind together with this activity.
        val disposable = RxHelper.applyList(
            redPacketApi.getRedPacketList(
                "1", 20,
                roomId, pageKey
            )
        )
            .subscribe({
                onLoadListSuccess(it)
            }, {
                onLoadListError(it)
            })
        RXJavaLifecycle.bind(disposable, this)
    }

    private fun onLoadListSuccess(response: RedPacketListResult.Response<RedPacketListPage>) {
        // Closes the refresh header or footer first, so the indicator stops in every branch below.
        refreshLayout.closeHeaderOrFooter()
        val data = response.data
        if (null == data) {
            ToastUtil.showMessage(response.resultMsg)
        } else {
            if (response.resultCode == 1) {
                val isFirstPage = pageKey.isEmpty()

                if (isFirstPage) {
                    adapter.setItems(data.data)
                } else {
                    adapter.addItems(data.data)
                }
                // For example, if a refresh returns key "k2", the next onLoadMore asks for the
                // page after "k2".
                pageKey = data.key
            } else {
                ToastUtil.showMessage(response.resultMsg)
            }
        }
        updateEmptyView()
    }

    /**
     * The list and pageKey are left as they were, so a later load-more asks for the same page
     * again.
     */
    private fun onLoadListError(e: Throwable) {
        updateEmptyView()
        refreshLayout.closeHeaderOrFooter()
        ToastUtil.showError(e)
    }

    private fun updateEmptyView() {
        // Shown only when the adapter holds no items, so a failed later page keeps the existing
        // rows visible.
        emptyView.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    @SuppressLint("SimpleDateFormat")
    private fun queryRedPacketDetail(redPacket: RedPacket, isSend: Boolean) {
        showLoading()
        val params = HashMap<String, Any>()
        params["requestId"] = redPacket.requestId
        params["queryDetail"] = true
        RxHelper.applyResult(walletApi.redPacketQuery(params))
            .subscribe({
                onDetailResult(redPacket, isSend, it)
            }, DetailErrorConsumer(mContext))
            .let {
                RXJavaLifecycle.bind(it, this)
            }
    }

    /**
     * Runs the base error handling, then closes the loading dialog, which would otherwise stay on
     * screen after a failed detail query.
     */
    private inner class DetailErrorConsumer(context: Context) : ErrorConsumer(context) {

        override fun accept(e: Throwable) {
            super.accept(e)
            dismissLoading()
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun onDetailResult(
        redPacket: RedPacket,
        isSend: Boolean,
        response: ResponseData,
    ) {
        dismissLoading()
        // If the response has no GrabQuery data, the loading dialog is closed and nothing else
        // happens.
        response.getData<ResponseBean.GrabQuery>()?.apply {
            val openRedpacket = OpenRedpacket()
            val extras = Bundle()
            val list = ArrayList<OpenRedpacket.ListEntity>()
            receivers?.forEach {
                // Destructures each receiver by position: first the name, second the amount,
                // fourth the time string and seventh the receiver id.
                val (name, amount, _, dateTime, _, _, receiverId) = it
                val item = OpenRedpacket.ListEntity()
                // Amounts are divided by 100, so 1250 becomes 12.5. Dividing by 100 always ends,
                // so divide without a scale does not throw here.
                item.money = BigDecimal(amount).divide(BigDecimal(100)).toDouble()
                item.userName = name
                // Parses the time with the pattern yyyy-MM-dd HH:mm:ss in the device's default
                // time zone and stores it as epoch milliseconds.
                item.time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).time
                item.userId = receiverId
                list.add(item)
            }
            openRedpacket.list = list

            val packet = OpenRedpacket.PacketEntity()
            packet.userName = userName
            packet.userId = userId
            packet.id = redPacket.requestId
            packet.greetings = remark
            // GROUP_NORMAL and ONE_TO_ONE map to 1 and GROUP_LUCK maps to 2. Any other type leaves
            // packet.type at its default.
            if (PacketType.GROUP_NORMAL.name == type
                || PacketType.ONE_TO_ONE.name == type
            ) {
                packet.type = 1
            } else if (PacketType.GROUP_LUCK.name == type) {
                packet.type = 2
            }

            packet.money = BigDecimal(amount).divide(BigDecimal(100)).toDouble()
            packet.receiveCount = receivedCount
            // The received total goes through the same divide-by-100 conversion as the amounts
            // above.
            packet.over = BigDecimal(receivedAmount).divide(BigDecimal(100)).toDouble()
            packet.count = packetCount
            openRedpacket.packet = packet
            // Marks the packet as opened for this user and room on every successful detail result,
            // whether or not isSend is true.
            RedPacketCache.getInstance().markOpened(this@UnclaimedRedPackActivity.userId, roomId, redPacket.requestId)
            if (isSend) {
                // Posted only when the detail comes from a successful grab, so other screens learn
                // of a new opening.
                EventBus.getDefault().post(OpenRedPacketEvent(openRedpacket))
            }

            val intent = Intent(mContext, RedDetailsActivity::class.java)
            extras.putSerializable("openRedpacket", openRedpacket)
            // Fixed extras for the detail screen: redAction 1, timeOut 0, isGroup true, and roomId
            // passed as mToUserId.
            extras.putInt("redAction", 1)
            extras.putInt("timeOut", 0)
            extras.putBoolean("isGroup", true)
            extras.putString("mToUserId", roomId)
            intent.putExtras(extras)
            mContext.startActivity(intent)
        }
    }

    /**
     * Status-only query. Unlike the detail query, queryDetail is sent as the string "false", not
     * as a boolean.
     */
    private fun queryRedPacket(redPacket: RedPacket) {
        showLoading()
        val params = HashMap<String, Any>()
        params["requestId"] = redPacket.requestId
        params["queryDetail"] = "false"
        RxHelper.applyResult(walletApi.redPacketQuery(params))
            .subscribe({
                onQueryResult(redPacket, it)
            }, QueryErrorConsumer(mContext))
            .let {
                RXJavaLifecycle.bind(it, this)
            }
    }

    private inner class QueryErrorConsumer(context: Context) : ErrorConsumer(context) {

        override fun accept(e: Throwable) {
            super.accept(e)
            dismissLoading()
        }
    }

    private fun onQueryResult(redPacket: RedPacket, response: ResponseData) {
        dismissLoading()
        val data = response.getData<ResponseBean.GrabQuery>()
        // Only the status "SEND" offers the open dialog. Any other status, including missing data,
        // goes straight to the detail view with isSend false.
        if (data?.status == "SEND") {
            val info = OpenRedPacketInfo(
                redPacket.userId,
                redPacket.userName, redPacket.greetings,
                null, 3,
                UserSessionHelper.getUser(mContext)!!.getRedPacketVip(),
                true
            )
            val openDialog = OpenRedPacketDialog(
                this@UnclaimedRedPackActivity,
                info,
                object : OpenRedPacketDialog.Listener {
                    override fun onOpen() {
                        grabRedPacket(redPacket)
                    }

                    // A failure reported by the dialog does nothing here.
                    override fun onFailure(message: String?) {
                    }
                }
            )
            openDialog.show()
            // Stored so that onGrabResult or GrabErrorConsumer can dismiss the dialog after the
            // grab.
            this@UnclaimedRedPackActivity.openDialog = openDialog
        } else {
            queryRedPacketDetail(redPacket, false)
        }
    }

    private fun grabRedPacket(redPacket: RedPacket) {
        showLoading()
        val params = HashMap<String, String>()
        params["requestId"] = redPacket.requestId
        RxHelper.applyResult(walletApi.redPacketGrab(params))
            .subscribe({
                onGrabResult(redPacket, it)
            }, GrabErrorConsumer(mContext))
            .let {
                RXJavaLifecycle.bind(it, this)
            }
    }

    /**
     * A failed grab closes both the loading dialog and the open dialog, which leaves the packet
     * unopened in the list.
     */
    private inner class GrabErrorConsumer(context: Context) : ErrorConsumer(context) {

        override fun accept(e: Throwable) {
            super.accept(e)
            dismissLoading()
            dismissOpenDialog()
        }
    }

    private fun onGrabResult(redPacket: RedPacket, response: ResponseData) {
        dismissLoading()
        dismissOpenDialog()

        val grabQuery: ResponseBean.GrabQuery? = response.getData()
        // On "SUCCESS" the user id is added to the packet's userIds, so the next tap goes straight
        // to the detail. The list is redrawn and the cache is marked before the detail is opened
        // with isSend true. Any other status opens the detail with isSend false.
        if ("SUCCESS" == grabQuery?.orderStatus) {
            redPacket.userIds.add(userId)
            adapter.notifyDataSetChanged()
            RedPacketCache.getInstance().markOpened(userId, roomId, redPacket.requestId)

            queryRedPacketDetail(redPacket, true)
        } else {
            queryRedPacketDetail(redPacket, false)
        }
    }

    /**
     * Each call builds a new LoadingDialog and replaces the field with it.
     */
    private fun showLoading() {
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()
        this.loadingDialog = loadingDialog
    }

    /**
     * The null-safe call and the reset make repeated calls from both result and error paths
     * harmless.
     */
    private fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    private fun dismissOpenDialog() {
        openDialog?.dismiss()
        openDialog = null
    }

    private fun initActionBar() {
        findViewById<View>(R.id.iv_title_left).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title_center).setText(R.string.group_unclaimed_red_pack)
    }

    private fun initView() {
        refreshLayout = findViewById(R.id.unclaimed_red_pack_srl)
        refreshLayout.setOnRefreshLoadMoreListener(this)
        recyclerView = findViewById(R.id.unclaimed_red_pack_recycler_view)
        // The adapter gets the user id and this activity as its click listener, which is
        // onRedPacketClick.
        adapter = RedPacketAdapter(userId, this)
        recyclerView
            .setLayoutManager(LinearLayoutManager(this))
        recyclerView.setAdapter(adapter)
        emptyView = findViewById(R.id.unclaimed_red_pack_empty_view)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Clearing the key first makes onLoadListSuccess replace the list instead of appending to
        // it.
        pageKey = ""
        loadRedPackList()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadRedPackList()
    }

    override fun onRedPacketClick(redPacket: RedPacket) {
        // The packet counts as already opened when its userIds contain the current user, which
        // skips the status query and the dialog.
        if (redPacket.userIds.contains(userId)) {
            queryRedPacketDetail(redPacket, false)
        } else {
            queryRedPacket(redPacket)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_title_left -> onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unclaimed_red_pack)

        // roomId has to be set before loadRedPackList and before any click handling, since both
        // send it to the server. initView must run before the first load, because the load
        // callbacks use its lateinit fields.
        roomId = intent.getStringExtra("roomId") ?: ""
        initActionBar()
        initView()
        loadRedPackList()
    }
}
