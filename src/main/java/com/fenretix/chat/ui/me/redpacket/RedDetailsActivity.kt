/*
 * Screen class that inherits everything from BaseActivity.
 */
package com.fenretix.chat.ui.me.redpacket

import com.fenretix.chat.ui.base.BaseActivity

class RedDetailsActivity : BaseActivity()
