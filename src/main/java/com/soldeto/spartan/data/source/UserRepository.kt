/*
 * Posts a social log-in to the app server named in resources and keeps the server's answer as the
 * token. logIn builds a URL-encoded form, sends it from a new thread, then reports back through
 * LogInCallback on the main thread. logOut removes the stored token from the "user" preferences.
 */
package com.soldeto.spartan.data.source

import android.content.Context
import android.os.*
import com.soldeto.spartan.R
import java.net.*
import kotlin.concurrent.thread

class UserRepository(private val context: Context) {

    interface LogInCallback {
        fun onSuccess()
        fun onError(error: String?)
    }

    private val prefs = context.getSharedPreferences("user", 0)

    fun logIn(socialId: String, firstName: String?, lastName: String?, email: String?, loginSource: Int,
              facebookToken: String?, pushToken: String?, callback: LogInCallback) {
        // Pairs each field name with its value, drops null values and encodes the rest; for
        // example socialId "f", email "e", loginSource 1 and everything else null give
        // socialId=f&email=e&loginSource=1.
        val form = "socialId firstName lastName email loginSource facebookToken pushToken".split(" ")
                .zip(listOf(socialId, firstName, lastName, email, "$loginSource", facebookToken, pushToken))
                .filter { it.second != null }.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }
        thread {
            val result = runCatching {
                val connection = URL(context.getString(R.string.serverUrl)).openConnection() as HttpURLConnection
                connection.doOutput = true
                connection.outputStream.write(form.toByteArray())
                // A non-200 status throws with the server's error text as the message, which
                // runCatching turns into a failure; for example a 400 "An email is required"
                // reaches onError as that text.
                if (connection.responseCode != 200) error(connection.errorStream.reader().readText())
                connection.inputStream.reader().readText()
            }
            // Callbacks run on the main thread, so they may touch views.
            Handler(Looper.getMainLooper()).post {
                result.onSuccess {
                    // The token is stored before onSuccess runs; apply writes it to disk
                    // asynchronously.
                    prefs.edit().putString("token", it).apply()
                    callback.onSuccess()
                }.onFailure { callback.onError(it.message) }
            }
        }
    }

    fun logOut() = prefs.edit().remove("token").apply()
}
