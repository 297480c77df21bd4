// Stand-in for Google sign-in, a sign-in service.
package com.google.android.gms.auth.api.signin

import android.content.*
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.*
import com.google.android.gms.tasks.Tasks

class GoogleSignInAccount(data: Intent) {
    val id = data.getStringExtra("id")!!
    val email = data.getStringExtra("email")
    val givenName = data.getStringExtra("givenName")
    val familyName = data.getStringExtra("familyName")
    val grantedScopes = data.getStringArrayListExtra("scopes").orEmpty().toMutableSet()
}

interface GoogleSignInOptionsExtension {
    val impliedScopes: List<String>
}

object GoogleSignInOptions {

    val DEFAULT_SIGN_IN = this

    class Builder(private val options: GoogleSignInOptions) {
        fun build() = options
    }
}

object GoogleSignIn {

    private var last: GoogleSignInAccount? = null
    val signInIntent = Intent("google.SIGN_IN")

    /**
     * The options are ignored and the client is this same object, unlike the library, which builds
     * a GoogleSignInClient for those options.
     */
    fun getClient(context: Context, options: GoogleSignInOptions) = this

    fun signOut() = Tasks.forResult(null).also { last = null }

    fun getLastSignedInAccount(context: Context) = last

    fun hasPermissions(account: GoogleSignInAccount?, extension: GoogleSignInOptionsExtension) =
            account?.grantedScopes?.containsAll(extension.impliedScopes) == true

    fun getSignedInAccountFromIntent(data: Intent?) = if (data?.hasExtra("id") == true) Tasks.forResult(GoogleSignInAccount(data).also { last = it })
            else Tasks.forException(ApiException(Status.RESULT_CANCELED))

    fun requestPermissions(fragment: Fragment, requestCode: Int, account: GoogleSignInAccount?, extension: GoogleSignInOptionsExtension) =
            fragment.startActivityForResult(Intent("google.CONSENT").putStringArrayListExtra("scopes", ArrayList(extension.impliedScopes)), requestCode)
}
