// Stand-in for Google Fit: it keeps the sessions each account may write.
package com.google.android.gms.fitness

import android.content.Context
import com.google.android.gms.auth.api.signin.*
import com.google.android.gms.fitness.data.Session
import com.google.android.gms.fitness.request.SessionInsertRequest
import com.google.android.gms.tasks.Tasks

object Fitness {

    val sessions = HashMap<String, MutableList<Session>>()

    fun getConfigClient(context: Context, account: GoogleSignInAccount) = Client(account)

    fun getSessionsClient(context: Context, account: GoogleSignInAccount) = Client(account)

    class Client(private val account: GoogleSignInAccount) {

        // Only removes the fitness scopes from this account object, unlike Google Fit, where
        // disabling revokes the app's access on the server.
        fun disableFit() = Tasks.forResult(account.grantedScopes.removeAll { it.startsWith("fitness.") })

        fun insertSession(request: SessionInsertRequest) = if ("fitness.activity.1" in account.grantedScopes)
            Tasks.forResult(sessions.getOrPut(account.id) { mutableListOf() }.add(request.session)) else Tasks.forException(SecurityException())
    }
}

class FitnessOptions(override val impliedScopes: MutableList<String>) : GoogleSignInOptionsExtension {

    fun addDataType(type: String, access: Int) = apply { impliedScopes += "fitness.$type.$access" }

    fun build() = this

    companion object {
        const val ACCESS_READ = 0
        const val ACCESS_WRITE = 1
        fun builder() = FitnessOptions(mutableListOf())
    }
}
