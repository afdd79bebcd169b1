package ir.zallarex.trackpro.customer

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import ir.zallarex.trackpro.customer.network.TrackProApi

/**
 * نقطهٔ ورود اپ؛ رابط کاربری کامپوز را با TrackProApi و اپلیکیشن می‌سازد.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException unless the application class is TrackProCustomerApp.
        val app = application as TrackProCustomerApp
        // The lambda reads the token on each call, so a changed token is picked up without
        // rebuilding api.
        val api = TrackProApi { app.sessionStore.accessToken }
        setContent { MainContent(api = api, app = app) }
    }
}
