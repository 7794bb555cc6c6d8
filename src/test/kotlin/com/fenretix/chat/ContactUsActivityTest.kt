/*
 * Checks the contact screen against config values served by the test backend. The phone,
 * description and mail rows show those values, clicks launch dial and mail apps only once one is
 * installed, and blank values hide rows.
 */
package com.fenretix.chat

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.fenretix.chat.ui.me.ContactUsActivity
import com.yzf.common.widget.NewCompositeItem
import org.junit.Assert.*
import org.junit.Test

class ContactUsActivityTest : RobolectricCase() {
    /**
     * Blanks each named config key before signing in, so the started screen reads the edited
     * config.
     */
    private fun startWithout(vararg empty: String): ContactUsActivity {
        for (key in empty) backend.data.config.addProperty(key, "")
        signIn()
        return start()
    }

    private fun ContactUsActivity.row(id: Int) = findViewById<NewCompositeItem>(id)

    private fun ContactUsActivity.shown(vararg ids: Int) = ids.map { findViewById<View>(it).visibility == View.VISIBLE }

    @Test
    fun showsSupportInfoDialsAndWritesMail() {
        val activity = startWithout()
        val phone = activity.row(R.id.contact_us_to_phone)
        val mail = activity.row(R.id.contact_us_to_mailbox)
        assertEquals(listOf("400-800-1234", "Weekdays 9:00-18:00", "support@example.com"), listOf(phone.getChildAt(1),
            activity.findViewById(R.id.contact_us_to_phone_desc), mail.getChildAt(1)).map { (it as TextView).text.toString() })
        phone.performClick()
        // No app handles ACTION_DIAL yet, so the click starts nothing.
        assertNull(activity.started())
        installAppFor(Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-800-1234")))
        phone.performClick()
        assertEquals(Uri.parse("tel:400-800-1234"), activity.started()!!.data)
        installAppFor(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")))
        mail.performClick()
        assertArrayEquals(arrayOf("support@example.com"), activity.started()!!.getStringArrayExtra(Intent.EXTRA_EMAIL))
    }

    @Test
    fun emptyValuesHideTheirRows() {
        val rows = intArrayOf(R.id.contact_us_to_phone, R.id.contact_us_to_phone_desc, R.id.contact_us_to_mailbox)
        // Blanking the description and mail leaves only the phone row shown.
        assertEquals(listOf(true, false, false), startWithout("supportPhoneDesc", "supportMail").shown(*rows))
        // Restores the description. The blank mail from the previous call stays, because both
        // calls edit the same config object.
        backend.data.config.addProperty("supportPhoneDesc", "Weekdays")
        // With the phone blank, its description row is hidden too even though the description has
        // a value.
        assertEquals(listOf(false, false, false), startWithout("supportPhone").shown(*rows))
    }
}
