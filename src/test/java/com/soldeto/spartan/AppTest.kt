/*
 * Robolectric tests run MainActivity against a local log-in server that is started once for the
 * class, and the tests answer the started sign-in activities themselves. They check log-ins
 * through both providers, failure messages and the kept token, and connecting and disconnecting
 * Google Fit along with the sessions written in between. They also check month headers in the
 * history list and the language list's flags, names and marked current language.
 */
package com.soldeto.spartan

import android.content.Intent
import android.os.Looper
import android.widget.*
import androidx.recyclerview.widget.*
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.soldeto.spartan.data.*
import com.soldeto.spartan.data.source.GoogleFitRepository
import com.soldeto.spartan.history.HistoryAdapter
import com.soldeto.spartan.lang.LangBinding
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import server.LogInServer

@RunWith(RobolectricTestRunner::class)
class AppTest {

    companion object {
        init {
            // Runs once when the class loads, so the server is listening before any test.
            LogInServer.start(8765)
        }
    }

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Answers as the host (no extras: cancelled); gives the status, then 1 if a token is kept. */
    private fun click(button: Int, vararg extras: String): String {
        // Cleared so that the wait below notices the next message.
        val status = activity.findViewById<TextView>(R.id.status).apply { text = "" }
        activity.findViewById<Button>(button).performClick()
        // Extras are taken as key and value pairs; for example "id", "g", "email", "e" gives id=g
        // and email=e.
        val answer = Intent().apply { extras.toList().chunked(2).forEach { putExtra(it[0], it[1]) } }
        // Result code 0 is RESULT_CANCELED and -1 is RESULT_OK.
        shadowOf(activity).run { receiveResult(nextStartedActivityForResult.intent, if (extras.isEmpty()) 0 else -1, answer) }
        // Up to 250 rounds of 20 ms, about five seconds, running posted main-thread work until the
        // network answer sets a status.
        for (i in 1..250) if (status.text.isEmpty()) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(20) }
        return "${status.text} ${activity.getSharedPreferences("user", 0).all.size}"
    }

    @Test
    fun logIns() {
        // The me JSON has no names, so the server gets empty first and last names.
        assertEquals("Logged in 1", click(R.id.facebook, "access_token", "t", "me", """{"id":"f","email":"e"}"""))
        assertEquals("Logged in 1", click(R.id.google, "id", "g", "email", "e"))
        // The server keys users as loginSource:socialId and keeps fields in the order sent;
        // Google's null names are left out.
        assertEquals("[f, , , e, 1, t] [g, e, 2]", "${LogInServer.users["1:f"]?.values} ${LogInServer.users["2:g"]?.values}")
        assertEquals("Facebook log-in cancelled 1", click(R.id.facebook))
        // There is no email, so the server's 400 text becomes the status.
        assertEquals("An email is required 0", click(R.id.google, "id", "g"))
    }

    @Test
    fun fitConnectRecordDisconnect() {
        val button = activity.findViewById<Button>(R.id.fit)
        button.performClick()
        val consent = shadowOf(activity).nextStartedActivityForResult.intent
        // Copying the consent intent keeps its scopes extra, so the stub signs in account u with
        // the Fit scopes.
        GoogleSignIn.getSignedInAccountFromIntent(Intent(consent).putExtra("id", "u")) // the host keeps the grant
        shadowOf(activity).receiveResult(consent, -1, null)
        assertEquals("Disconnect Google Fit", button.text)
        GoogleFitRepository(activity).insertSession(Workout("Dips", "Slow"), 1, 2)
        button.performClick()
        // Called after disconnecting; the final check still expects only one session.
        GoogleFitRepository(activity).insertSession(Workout("Dips", "Slow"), 1, 2)
        assertEquals("Connect Google Fit", button.text)
        assertTrue("${Fitness.sessions["u"]}".matches(Regex("""\[\{name=Dips, description=Slow, identifier=Spartan \d+, activity=calisthenics, start=1, end=2}]""")))
    }

    private fun rows(list: RecyclerView, id: Int) = list.run {
        // A tall layout lays out every row, so childCount covers the whole list.
        layout(0, 0, 1000, 5000)
        List(childCount) { getChildAt(it).findViewById<TextView>(id) }
    }

    @Test
    fun historyHeadersWhereTheMonthChanges() {
        val adapter = HistoryAdapter(activity)
        // Date(124, m, 9) is the 9th of month m in 2024 (years count from 1900, months from 0),
        // giving two January rows and one February row.
        adapter.setItems(listOf(0, 0, 1).map { LogDetails(WorkoutLog(java.util.Date(124, it, 9).time), Workout("Dips", "")) })
        // Visibility 0 is VISIBLE; a hidden header maps to null, so a header shows only where the
        // month changes.
        assertEquals("[January 2024, null, February 2024]", "${rows(RecyclerView(activity).also { it.layoutManager = LinearLayoutManager(activity); it.adapter = adapter }, R.id.header).map { h -> h.text.takeIf { h.visibility == 0 } }}")
    }

    @Test
    fun languagesWithFlagAndNameTheCurrentOneMarked() {
        val names = rows(activity.findViewById(R.id.langs), android.R.id.text1)
        // Index 1 is de.
        assertEquals("Deutsch", names[1].text)
        assertEquals(List(17) { 24 }, names.map { (it.parent as LinearLayout).findViewById<ImageView>(android.R.id.icon).drawable.intrinsicWidth })
        // Only en, the test's default language at index 3, has a background.
        assertEquals(listOf(3), names.indices.filter { (names[it].parent as LinearLayout).background != null })
        val e = assertThrows(IllegalArgumentException::class.java) { LangBinding.bindOnboardingLang(TextView(activity), "xx") }
        assertEquals("Language xx not found", e.message)
    }
}
