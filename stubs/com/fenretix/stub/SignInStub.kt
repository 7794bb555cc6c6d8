// Stand-in for the sign-in service, which this project does not rebuild: writes the session that a login
// would write, for a user of the backend stand-in's data, with the stand-in's URLs on this machine.
package com.fenretix.stub

import android.content.Context

object SignInStub {
    @JvmStatic
    fun signIn(context: Context, backend: BackendStub, userId: String) {
        val user = backend.data.users.first { it["userId"].asString == userId }
        val config = backend.data.config.deepCopy()
        config.addProperty("apiUrl", backend.url)
        config.addProperty("roomInfoUrl", backend.url + "room/get")
        context.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("user", user.toString())
            .putString("access_token", user["token"].asString).putString("config", config.toString()).commit()
    }
}
