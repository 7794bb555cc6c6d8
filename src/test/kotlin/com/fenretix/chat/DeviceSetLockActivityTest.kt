/*
 * Checks the lock-password screen, where the DEVICE_LOCK_TYPE extra picks the title and the
 * preference key the typed password is saved under. Empty input is refused with a toast and the
 * screen stays open, and recreating the activity must not stack a second password form.
 */
package com.fenretix.chat

import android.content.Intent
import android.view.*
import android.widget.EditText
import com.fenretix.chat.ui.lock.DeviceSetLockActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class DeviceSetLockActivityTest : RobolectricCase() {
    /**
     * This is the expected stored form of the password 1234; the tests compare the preference with
     * this fixed value rather than with the typed text.
     */
    private val md5Of1234 = "81dc9bdb52d04dc20036dbd8313ed055"

    private fun DeviceSetLockActivity.save(password: String) {
        findViewById<EditText>(R.id.password_edit).setText(password)
        findViewById<View>(R.id.password_save).performClick()
    }

    @Test
    fun setsTheUnlockPassword() {
        // With no extra the screen takes the unlock type, saves under unlock_password and finishes
        // after a save.
        val activity = start<DeviceSetLockActivity>()
        assertEquals(app.getString(R.string.unlock_password_text), activity.text(R.id.tv_title_center))
        activity.save("1234")
        assertEquals(md5Of1234, prefs.getString("unlock_password", null))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun destroyTypeUnknownTypeAndEmptyInput() {
        val destroy = start<DeviceSetLockActivity>(Intent().putExtra("DEVICE_LOCK_TYPE", 2))
        assertEquals(app.getString(R.string.destroy_password_text), destroy.text(R.id.tv_title_center))
        destroy.save("")
        assertEquals(app.getString(R.string.name_connot_null), ShadowToast.getTextOfLatestToast())
        assertFalse(destroy.isFinishing)
        destroy.save("1234")
        // Saving the destroy password must leave unlock_password unset.
        assertEquals(md5Of1234 to false, prefs.getString("destroy_password", null) to prefs.contains("unlock_password"))
        // An unknown type is expected to leave the title empty and attach no form.
        val unknown = start<DeviceSetLockActivity>(Intent().putExtra("DEVICE_LOCK_TYPE", 3))
        assertEquals("", unknown.text(R.id.tv_title_center))
        assertEquals(0, unknown.findViewById<ViewGroup>(R.id.fragment_layout).childCount)
    }

    @Test
    fun recreatedScreenShowsOnePasswordForm() {
        val controller = Robolectric.buildActivity(DeviceSetLockActivity::class.java).setup().recreate()
        assertEquals(1, controller.get().findViewById<ViewGroup>(R.id.fragment_layout).childCount)
    }
}
