/*
 * Application subclass that creates the SessionStore in onCreate; reading sessionStore before that
 * throws, because it is lateinit.
 */
package ir.zallarex.trackpro.customer

import android.app.Application
import ir.zallarex.trackpro.customer.data.SessionStore

class TrackProCustomerApp : Application() {
    lateinit var sessionStore: SessionStore
        private set

    override fun onCreate() {
        super.onCreate()
        sessionStore = SessionStore(this)
    }
}
