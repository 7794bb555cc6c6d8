/*
 * Two screens that add nothing to BaseActivity.
 */
package com.fenretix.chat.ui.groupchat

import com.fenretix.chat.ui.base.BaseActivity

class FaceToFaceGroup : BaseActivity()

class SelectContactsActivity : BaseActivity()
