/*
 * Screen class with only BaseActivity's members.
 */
package com.fenretix.chat.ui.me

import com.fenretix.chat.ui.base.BaseActivity

class NearPersonActivity : BaseActivity()
