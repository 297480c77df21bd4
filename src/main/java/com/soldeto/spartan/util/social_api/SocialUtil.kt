/*
 * Gives Facebook and Google sign-in one shape. logIn starts the provider's screen for a result
 * from an activity or fragment, and the host must then pass every activity result to
 * onActivityResult. The implementation answers the Callback with the user's social id, names,
 * email and a login source constant, plus the access token for Facebook only. FacebookUtil keeps
 * its callback on a CallbackManager, while GoogleUtil stores the latest callback itself and
 * filters results by its own request code.
 */
package com.soldeto.spartan.util.social_api

import android.app.Activity
import android.content.*
import androidx.fragment.app.Fragment
import com.facebook.*
import com.google.android.gms.auth.api.signin.*
import com.google.android.gms.common.api.ApiException

interface SocialUtil {

    fun logIn(activity: Activity, callback: Callback)

    fun logIn(fragment: Fragment, callback: Callback)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    interface Callback {
        fun onSuccess(socialId: String, firstName: String?, lastName: String?, email: String?, loginSource: Int, facebookToken: String?)
        fun onError(error: String?)
    }

    companion object {
        /**
         * Values passed as loginSource to Callback.onSuccess.
         */
        const val LOGIN_SOURCE_FACEBOOK = 1
        const val LOGIN_SOURCE_GOOGLE = 2
    }
}

class FacebookUtil : SocialUtil {

    /**
     * One manager per FacebookUtil; it only sees results that reach onActivityResult.
     */
    private val callbackManager = CallbackManager()

    override fun logIn(activity: Activity, callback: SocialUtil.Callback) = register(callback).logIn(activity::startActivityForResult)

    override fun logIn(fragment: Fragment, callback: SocialUtil.Callback) = register(callback).logIn(fragment::startActivityForResult)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = callbackManager.onActivityResult(requestCode, resultCode, data)

    /**
     * Registers the given callback before every log-in start, so the result goes to the latest
     * caller; apply returns LoginManager, so logIn can be chained after it.
     */
    private fun register(callback: SocialUtil.Callback) = LoginManager.apply {
        registerCallback(callbackManager, object : FacebookCallback<AccessToken> {
            // Once the token arrives, the profile is read with a me request. getString fails if id
            // is missing, while optString yields an empty string for missing names or email, so
            // those reach the server as empty values rather than being left out.
            override fun onSuccess(result: AccessToken) = GraphRequest.newMeRequest(result) {
                callback.onSuccess(it.getString("id"), it.optString("first_name"), it.optString("last_name"), it.optString("email"),
                        SocialUtil.LOGIN_SOURCE_FACEBOOK, result.token)
            }.run()

            override fun onCancel() = callback.onError("Facebook log-in cancelled")

            override fun onError(error: Exception) = callback.onError(error.message)
        })
    }
}

class GoogleUtil(context: Context) : SocialUtil {

    private val client = GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN)
    /**
     * Kept from logIn until the result arrives; a later logIn replaces it.
     */
    private var callback: SocialUtil.Callback? = null
    /**
     * onActivityResult ignores results with any other request code.
     */
    private val signInRequest = 9001

    override fun logIn(activity: Activity, callback: SocialUtil.Callback) = activity.startActivityForResult(intent(callback), signInRequest)

    override fun logIn(fragment: Fragment, callback: SocialUtil.Callback) = fragment.startActivityForResult(intent(callback), signInRequest)

    private fun intent(callback: SocialUtil.Callback) = client.signInIntent.also { this.callback = callback }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // getResult throws ApiException when sign-in failed or was cancelled, and its message goes
        // to onError.
        if (requestCode == signInRequest) try {
            val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)!!
            // Google gives no token, so facebookToken is null and is left out of the server form.
            callback?.onSuccess(account.id, account.givenName, account.familyName, account.email, SocialUtil.LOGIN_SOURCE_GOOGLE, null)
        } catch (e: ApiException) {
            callback?.onError(e.message)
        }
    }
}
