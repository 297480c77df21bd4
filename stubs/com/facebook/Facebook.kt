// Stand-in for the Facebook SDK's log-in, a sign-in service.
package com.facebook

import android.content.Intent
import org.json.JSONObject

class AccessToken(val token: String, val me: JSONObject)

interface FacebookCallback<T> {
    fun onSuccess(result: T)
    fun onCancel()
    fun onError(error: Exception)
}

class CallbackManager {

    lateinit var callback: FacebookCallback<AccessToken>

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val token = data?.getStringExtra("access_token")
        if (requestCode != LoginManager.REQUEST_CODE) return
        if (resultCode == 0) callback.onCancel()
        else if (token == null) callback.onError(Exception(data?.getStringExtra("error")))
        else callback.onSuccess(AccessToken(token, JSONObject(data.getStringExtra("me")!!)))
    }
}

object LoginManager {

    const val REQUEST_CODE = 64206

    fun registerCallback(manager: CallbackManager, callback: FacebookCallback<AccessToken>) {
        manager.callback = callback
    }

    fun logIn(startForResult: (Intent, Int) -> Unit) = startForResult(Intent("com.facebook.LOGIN"), REQUEST_CODE)
}

object GraphRequest {

    /**
     * Hands over the JSON kept in the token at once, with no request made, unlike the SDK, which
     * fetches the profile from the Graph API.
     */
    fun newMeRequest(token: AccessToken, callback: (JSONObject) -> Unit) = Runnable { callback(token.me) }
}
