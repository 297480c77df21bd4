// Stand-in for the Facebook SDK's log-in, a sign-in service: README says what its host answers.
package com.facebook

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import org.json.JSONObject

class AccessToken(val token: String, val me: JSONObject)

class LoginResult(val accessToken: AccessToken)

class FacebookException(message: String?) : Exception(message)

interface FacebookCallback<T> {
    fun onSuccess(result: T)
    fun onCancel()
    fun onError(error: FacebookException)
}

class CallbackManager {

    lateinit var callback: FacebookCallback<LoginResult>

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val token = data?.getStringExtra("access_token")
        if (requestCode != LoginManager.REQUEST_CODE) return
        if (resultCode == 0) callback.onCancel()
        else if (token == null) callback.onError(FacebookException(data?.getStringExtra("error")))
        else callback.onSuccess(LoginResult(AccessToken(token, JSONObject(data.getStringExtra("me")!!))))
    }

    object Factory {
        fun create() = CallbackManager()
    }
}

object LoginManager {

    const val REQUEST_CODE = 64206

    fun getInstance() = this

    fun registerCallback(manager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        manager.callback = callback
    }

    fun logInWithReadPermissions(activity: Activity, permissions: List<String>) = activity.startActivityForResult(Intent("com.facebook.LOGIN"), REQUEST_CODE)

    fun logInWithReadPermissions(fragment: Fragment, permissions: List<String>) = fragment.startActivityForResult(Intent("com.facebook.LOGIN"), REQUEST_CODE)
}

class GraphRequest(private val token: AccessToken, private val callback: (JSONObject) -> Unit) {

    fun executeAsync() = callback(token.me)

    companion object {
        fun newMeRequest(token: AccessToken, callback: (JSONObject) -> Unit) = GraphRequest(token, callback)
    }
}
