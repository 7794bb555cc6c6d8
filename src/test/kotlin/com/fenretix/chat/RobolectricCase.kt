/*
 * Base for these Robolectric tests. Each test gets a fresh BackendStub, started before the test
 * and stopped after it, plus helpers to sign in, fully start activities, pump the main looper,
 * poll for async results and find or click views.
 */
package com.fenretix.chat

import android.app.Activity
import android.content.Intent
import android.content.pm.*
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.fenretix.stub.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
abstract class RobolectricCase {
    val app get() = RuntimeEnvironment.getApplication() as MyApplication
    val prefs get() = app.getSharedPreferences("chat", 0)
    lateinit var backend: BackendStub

    @Before
    fun startBackend() {
        backend = BackendStub()
    }

    @After
    fun stopBackend() = backend.stop()

    fun signIn(userId: String = "10001") = SignInStub.signIn(app, backend, userId)

    inline fun <reified T : Activity> start(intent: Intent = Intent()): T =
        Robolectric.buildActivity(T::class.java, intent.setClass(app, T::class.java)).setup().get()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Checks every 20 ms for up to 10 seconds, idling the main looper between tries so posted work
     * runs; on timeout, check throws IllegalStateException.
     */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            idle()
        }
    }

    fun installAppFor(intent: Intent) = shadowOf(app.packageManager).addResolveInfoForIntent(
        intent, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "other.app"; name = "Handler" } },
    )

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Takes the next recorded started intent off the queue, or returns null when there is none.
     */
    fun Activity.started(): Intent? = shadowOf(this).nextStartedActivity

    fun Activity.clickText(text: String) {
        val views = ArrayList<View>()
        window.decorView.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT)
        // single() fails when no view, or more than one view, carries the text.
        views.single().performClick()
    }
}
