/*
 * Gives each subclass a fresh panel server, a compose rule and helpers that launch MainActivity
 * signed out, signed in or in demo mode. startServer has to run before any launch, because the app
 * and launchSignedIn's direct API call both read the base URL from the system property it sets.
 * stopServer closes the activity, then the server, then clears the property.
 */
package ir.zallarex.trackpro.customer

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import ir.zallarex.trackpro.customer.data.LoginKind
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.stubs.PanelServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the panel server replacement of stubs/ for each test, points the app at it through
 * `trackpro.api.base`, and launches MainActivity as Android does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    /**
     * An empty compose rule hosts no content of its own; it attaches to the activity that
     * ActivityScenario launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var server: PanelServer
    /**
     * Stays null in tests that never launch, so stopServer skips closing for them.
     */
    var scenario: ActivityScenario<MainActivity>? = null

    val app: TrackProCustomerApp
        get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startServer() {
        server = PanelServer()
        // start() returns the base URL that the app and TrackProApi read from this property.
        System.setProperty("trackpro.api.base", server.start())
    }

    @After
    fun stopServer() {
        // The activity is closed first so it stops calling a server that is about to shut down.
        scenario?.close()
        server.close()
        // Clearing the property stops a later test from reaching this test's closed server.
        System.clearProperty("trackpro.api.base")
    }

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
    }

    /** Signs in through the API, stores the session as sign-in does, then launches (job 5's path). */
    fun launchSignedIn(login: String = "customer", password: String = PanelServer.PASSWORD) {
        // A null token provider makes an unauthenticated call, as sign-in does before a session
        // exists.
        val token = TrackProApi { null }.loginWithPassword(login, password).accessToken
        app.sessionStore.accessToken = token
        // Only the serial test account is stored as a serial login; every other name is stored as
        // an account login.
        app.sessionStore.loginKind = if (login == PanelServer.SERIAL) LoginKind.SERIAL else LoginKind.ACCOUNT
        launch()
    }

    /** Enters demo mode the way the demo button stores it. */
    fun launchDemo() {
        // Must equal the token the demo button stores, which SignInJobsTest asserts.
        app.sessionStore.accessToken = "demo-local-token"
        app.sessionStore.loginKind = LoginKind.DEMO
        launch()
    }
}
