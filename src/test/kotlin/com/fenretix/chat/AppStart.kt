/*
 * Robolectric run that signs in, starts MainActivity, waits for its title and saves a screenshot
 * of its window.
 */
package com.fenretix.chat

import android.graphics.*
import android.widget.TextView
import com.fenretix.chat.ui.MainActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File

// README's start: launches MainActivity, signed in through the stand-ins, prints its title and writes target/start.png.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : RobolectricCase() {
    @Test
    fun start() {
        signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val title = activity.findViewById<TextView>(R.id.tv_title_center)
        // runCatching swallows a timeout, so the title is still printed and the screenshot still
        // saved when the title never reaches the online text.
        runCatching { waitFor { title.text == app.getString(R.string.jx_msg_view_controller_on_line) } }
        println("Message tab title: ${title.text}")
        // NATIVE graphics mode makes draw render real pixels into the bitmap.
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
