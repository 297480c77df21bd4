/*
 * Connects the app to Google Fit. It tracks whether the last signed-in account holds the fitness
 * scopes, requests them through a fragment, disables Fit, and records finished workouts as Fit
 * sessions. isLoggedIn is the shared state: init sets it to false and then to the result of
 * checkLoggedIn, so the later !! reads of it never see null. requestPermissions does not touch
 * isLoggedIn, so checkLoggedIn has to run again once the permission result arrives.
 * LiveData.setValue must run on the main thread, and construction, checkLoggedIn and disconnect
 * all call it.
 */
package com.soldeto.spartan.data.source

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Session
import com.google.android.gms.fitness.request.SessionInsertRequest
import com.soldeto.spartan.R
import com.soldeto.spartan.data.Workout
import java.util.concurrent.TimeUnit
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein

class GoogleFitRepository(private val context: Context) : KodeinAware {

    override val kodein by closestKodein(context)

    val isLoggedIn: MutableLiveData<Boolean> = MutableLiveData()

    init {
        isLoggedIn.value = false
        checkLoggedIn()
    }

    /**
     * Built anew on each read. It asks for read access to step deltas and their aggregate, and for
     * write access to activity segments; hasPermissions is true only when all three are granted.
     */
    val fitnessOptions: FitnessOptions
        get() {
            return FitnessOptions.builder()
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_WRITE)
                    .build()
        }

    fun checkLoggedIn() {
        isLoggedIn.value = GoogleSignIn.hasPermissions(
                GoogleSignIn.getLastSignedInAccount(context),
                fitnessOptions
        )
    }

    /**
     * Needs a last signed-in account, otherwise the !! throws. disableFit and signOut return tasks
     * that are not awaited, so the final checkLoggedIn reads the account state right after
     * starting them.
     */
    fun disconnect() {
        Fitness.getConfigClient(
                context,
                GoogleSignIn.getLastSignedInAccount(context)!!
        ).disableFit()
        if (isLoggedIn.value!!) GoogleSignIn.getClient(context, googleSignInOptions).signOut()
        checkLoggedIn()
    }

    private val googleSignInOptions: GoogleSignInOptions
        get() =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()

    fun requestPermissions(fragment: Fragment) {
        GoogleSignIn.requestPermissions(
                fragment,
                GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
                GoogleSignIn.getLastSignedInAccount(context),
                fitnessOptions
        )
    }

    /**
     * Does nothing unless isLoggedIn is true. Times are epoch milliseconds. The identifier joins
     * the app name and the current time in millis, so inserts made in different milliseconds get
     * distinct identifiers.
     */
    fun insertSession(workout: Workout, timeStart: Long, timeStop: Long) {
        if (isLoggedIn.value!!) {
            val session = Session.Builder()
                    .setName(workout.name)
                    .setDescription(workout.description)
                    .setIdentifier(context.getString(R.string.appName) + " " + System
                            .currentTimeMillis())
                    .setActivity("calisthenics")
                    .setStartTime(timeStart, TimeUnit.MILLISECONDS)
                    .setEndTime(timeStop, TimeUnit.MILLISECONDS)
                    .build()

            val insertRequest = SessionInsertRequest.Builder()
                    .setSession(session)
                    .build()

            Fitness.getSessionsClient(context, GoogleSignIn.getLastSignedInAccount(context)!!)
                    .insertSession(insertRequest)
                    .addOnSuccessListener { }
                    .addOnFailureListener { }
        }
    }

    companion object {
        /**
         * Passed to requestPermissions; the fragment's activity-result callback can compare
         * against it to recognise the Fit permission reply.
         */
        const val GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 888
    }
}
