/*
 * Boots the real app against a fresh panel server and writes a PNG of its first screen. It runs
 * its own server inside use instead of extending AppTestBase, so the server and the activity both
 * close when their blocks end.
 */
package ir.zallarex.trackpro.customer

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ActivityScenario
import ir.zallarex.trackpro.customer.stubs.PanelServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start command: with the panel server replacement and the keystore stand-in up, Android
 * (Robolectric) creates TrackProCustomerApp and MainActivity; what the screen shows is saved to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        PanelServer().use { server ->
            System.setProperty("trackpro.api.base", server.start())
            // use closes the scenario once the screenshot is written.
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                ShadowLooper.idleMainLooper()
                // onActivity runs the block on the main thread with the live activity, where its
                // views can be drawn.
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode
                    // gives the draw real pixels.
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    val out = File("target/start.png")
                    // PNG is lossless, so the quality value 100 has no effect; the path is
                    // resolved from the working directory.
                    out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("Screenshot: ${out.absolutePath}")
                }
            }
        }
    }
}
