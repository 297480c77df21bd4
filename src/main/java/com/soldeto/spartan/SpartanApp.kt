/*
 * Wires the app together: a lazily built Kodein container keeps one instance each of the user
 * repository, both social log-in helpers and the Google Fit repository. The application also
 * serves as the ViewModel factory and fills AuthViewModel from that container. MainActivity hosts
 * MainFragment, which sends button clicks to the view model and the Fit repository, mirrors their
 * observable state into its views, and hands every activity result back to them. SingleLiveEvent
 * carries one-shot signals to observers.
 */
package com.soldeto.spartan

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.databinding.Observable
import androidx.fragment.app.*
import androidx.lifecycle.*
import androidx.recyclerview.widget.*
import com.google.firebase.FirebaseApp
import com.soldeto.spartan.auth.AuthViewModel
import com.soldeto.spartan.data.source.*
import com.soldeto.spartan.lang.*
import com.soldeto.spartan.util.social_api.*
import java.util.Locale
import org.kodein.di.*
import org.kodein.di.generic.*

class SpartanApp : Application(), KodeinAware, ViewModelProvider.Factory {

    // Built on first access; each singleton is created once, when first resolved, and all of them
    // get the application as context.
    override val kodein = Kodein.lazy {
        bind() from singleton { UserRepository(this@SpartanApp) }
        bind() from singleton { FacebookUtil() }
        bind() from singleton { GoogleUtil(this@SpartanApp) }
        bind() from singleton { GoogleFitRepository(this@SpartanApp) }
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
    }

    // Whatever class is asked for, an AuthViewModel is built, with its last three constructor
    // arguments resolved from the container by their types.
    override fun <T : ViewModel> create(modelClass: Class<T>) = kodein.direct.run { AuthViewModel(this@SpartanApp, instance(), instance(), instance()) } as T
}

class MainActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation: after recreation the fragment manager restores MainFragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(android.R.id.content, MainFragment()).commit()
    }
}

class MainFragment : Fragment(R.layout.main_fragment) {

    /**
     * Read on every access, so it needs the fragment to be attached to an activity.
     */
    private val app get() = requireActivity().application as SpartanApp
    /**
     * Resolved on first use, which comes after attachment, so the application is reachable.
     */
    private val fit by lazy { app.kodein.direct.instance<GoogleFitRepository>() }
    /**
     * Scoped to this fragment with the application as factory, so the same AuthViewModel is
     * returned across configuration changes.
     */
    private val viewModel by lazy { ViewModelProvider(this, app).get(AuthViewModel::class.java) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.facebook).setOnClickListener { viewModel.fbLogIn(this) }
        view.findViewById<View>(R.id.google).setOnClickListener { viewModel.googleLogIn(this) }
        // Progress is shown or hidden each time mDisplayProgress changes; its initial value is not
        // applied until a change fires.
        viewModel.mDisplayProgress.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                view.findViewById<View>(R.id.progress).visibility = if (viewModel.mDisplayProgress.get()) View.VISIBLE else View.GONE
            }
        })
        val status = view.findViewById<TextView>(R.id.status)
        viewModel.showErrorEvent.observe(viewLifecycleOwner) { status.text = it }
        viewModel.logInCompleted.observe(viewLifecycleOwner) { status.setText(R.string.logInCompleted) }
        val fitButton = view.findViewById<TextView>(R.id.fit)
        fit.isLoggedIn.observe(viewLifecycleOwner) { fitButton.setText(if (it) R.string.fitDisconnect else R.string.fitConnect) }
        // Toggles on the current state: when connected it disconnects, otherwise it asks for Fit
        // permissions; this assumes isLoggedIn already holds a value, or the !! throws.
        fitButton.setOnClickListener { if (fit.isLoggedIn.value!!) fit.disconnect() else fit.requestPermissions(this) }
        val langs = view.findViewById<RecyclerView>(R.id.langs)
        langs.layoutManager = LinearLayoutManager(context)
        langs.adapter = LangAdapter()
        // Seventeen language codes; the device's current language is passed so the list can mark
        // it.
        LangBinding.bindOnboardingLangList(langs, "da de el en es fr hi it ja ko nl pl pt ru tr uk zh".split(" "), Locale.getDefault().language)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the view model first, which handles the social log-ins; a Fit
        // permission answer also makes the repository recheck its state, which updates the button
        // through isLoggedIn.
        viewModel.handleActivityResult(requestCode, resultCode, data)
        if (requestCode == GoogleFitRepository.GOOGLE_FIT_PERMISSIONS_REQUEST_CODE) fit.checkLoggedIn()
    }
}

/**
 * Delivers each set value once: setValue raises pending, and the wrapped observer passes the value
 * on only while pending is set, then clears it. An observer attached later, for example after a
 * rotation, gets LiveData's replay of the last value but drops it, because pending is already
 * false. With two observers, only the first one notified sees the value.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    private var pending = false

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { if (pending) observer.onChanged(it).also { pending = false } }
    }

    override fun setValue(value: T?) {
        pending = true
        super.setValue(value)
    }

    /**
     * Fires the event without a payload; observers receive null.
     */
    fun call() = setValue(null)
}
