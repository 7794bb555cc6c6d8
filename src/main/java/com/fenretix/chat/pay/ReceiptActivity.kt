/*
 * Screen with no behaviour beyond BaseActivity's context and CoreManager.
 */
package com.fenretix.chat.pay

import com.fenretix.chat.ui.base.BaseActivity

class ReceiptActivity : BaseActivity()
