/*
 * Screen class with no members beyond BaseActivity.
 */
package com.fenretix.chat.ui.message

import com.fenretix.chat.ui.base.BaseActivity

class OtherMessageActivity : BaseActivity()
