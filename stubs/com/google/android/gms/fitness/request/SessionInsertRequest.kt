// Stand-in for Google Fit's SessionInsertRequest.
package com.google.android.gms.fitness.request

import com.google.android.gms.fitness.data.Session

class SessionInsertRequest {

    /**
     * Only the session is kept; Google Fit's builder also takes data sets.
     */
    lateinit var session: Session

    class Builder {
        private val request = SessionInsertRequest()

        fun setSession(session: Session) = apply { request.session = session }
        fun build() = request
    }
}
