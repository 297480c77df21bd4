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
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import server.LogInServer

@RunWith(RobolectricTestRunner::class)
class AppTest {

    companion object {
        init {
            LogInServer.start(8765)
        }
    }

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Clicks, answers as the host, and gives the status once shown. */
    private fun click(button: Int, resultCode: Int, answer: Intent?): CharSequence {
        val status = activity.findViewById<TextView>(R.id.status).apply { text = "" }
        activity.findViewById<Button>(button).performClick()
        shadowOf(activity).run { receiveResult(nextStartedActivityForResult.intent, resultCode, answer) }
        for (i in 1..250) if (status.text.isEmpty()) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(20) }
        return status.text
    }

    @Test
    fun logIns() {
        val session = activity.getSharedPreferences("user", 0)
        assertEquals("Logged in", click(R.id.facebook, -1, Intent().putExtra("access_token", "t").putExtra("me", """{"id":"f","email":"e"}""")))
        assertEquals("[f, , , e, 1, t, nullandroid]", "${LogInServer.users["1:f"]!!.values}")
        assertEquals("Logged in", click(R.id.google, -1, Intent().putExtra("id", "g").putExtra("email", "e")))
        assertEquals("[g, e, 2, nullandroid] 1", "${LogInServer.users["2:g"]!!.values} ${session.all.size}")
        assertEquals("Facebook log-in cancelled", click(R.id.facebook, 0, null))
        assertEquals("16: denied", click(R.id.google, 0, Intent().putExtra("error", "denied")))
        assertEquals("An email is required {}", "${click(R.id.google, -1, Intent().putExtra("id", "g"))} ${session.all}")
        assertFalse(activity.findViewById<ProgressBar>(R.id.progress).isShown)
    }

    @Test
    fun fitConnectRecordDisconnect() {
        val button = activity.findViewById<Button>(R.id.fit)
        button.performClick()
        val consent = shadowOf(activity).nextStartedActivityForResult.intent
        GoogleSignIn.getSignedInAccountFromIntent(Intent(consent).putExtra("id", "u"))
        shadowOf(activity).receiveResult(consent, -1, null)
        assertEquals("Disconnect Google Fit", button.text)
        val fit = (activity.application as SpartanApp).kodein.direct.instance<GoogleFitRepository>()
        fit.insertSession(Workout("Dips", "Slow"), 1, 2)
        button.performClick()
        fit.insertSession(Workout("Dips", "Slow"), 1, 2)
        assertEquals("Connect Google Fit", button.text)
        assertTrue("${Fitness.sessions["u"]}".matches(Regex("""\[\{name=Dips, description=Slow, identifier=Spartan \d+, activity=calisthenics, start=1, end=2}]""")))
    }

    private fun rows(list: RecyclerView, id: Int) = list.run {
        measure(0, 0)
        layout(0, 0, 1000, 5000)
        List(childCount) { getChildAt(it).findViewById<TextView>(id) }
    }

    @Test
    fun historyHeadersWhereTheMonthChanges() {
        val adapter = HistoryAdapter(activity)
        val list = RecyclerView(activity).also { it.layoutManager = LinearLayoutManager(activity); it.adapter = adapter }
        adapter.setItems(listOf(0, 0, 1).map { LogDetails(WorkoutLog(java.util.Date(124, it, 9).time), Workout("Dips", "")) })
        assertEquals("[January 2024, null, February 2024]", "${rows(list, R.id.header).map { it.text.takeIf { _ -> it.visibility == 0 } }}")
    }

    @Test
    fun languagesWithFlagAndNameTheCurrentOneMarked() {
        val names = rows(activity.findViewById(R.id.langs), R.id.name)
        assertEquals("[Dansk, Deutsch, Ελληνικά, English]", "${names.take(4).map { it.text }}")
        assertEquals(List(17) { 24 }, names.map { (it.parent as LinearLayout).findViewById<ImageView>(R.id.flag).drawable.intrinsicWidth })
        assertEquals(listOf(3), names.indices.filter { (names[it].parent as LinearLayout).background != null })
        val e = assertThrows(IllegalArgumentException::class.java) { LangBinding.bindOnboardingLang(TextView(activity), "xx") }
        assertEquals("Language xx not found", e.message)
    }
}
