/*
 * Checks the sign-in rules beyond the happy path: which identifiers count as serials, the card's
 * messages for missing, wrong and malformed input, clearing a refused stored session, and how API
 * failures become IOException messages.
 */
package ir.zallarex.trackpro.customer.login

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import ir.zallarex.trackpro.customer.AppTestBase
import ir.zallarex.trackpro.customer.data.LoginKind
import ir.zallarex.trackpro.customer.data.isLikelySerialIdentifier
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.stubs.PanelServer
import java.io.IOException
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInRulesTest : AppTestBase() {
    private fun waitFor(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Every button is scrolled into view before it is clicked.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test fun serialLikeIdentifiers() {
        // Surrounding spaces are ignored, so a twelve-digit number still counts.
        assertTrue(isLikelySerialIdentifier(" 358000123456 "))
        // Letters, digits and an underscore mixed together count as a serial.
        assertTrue(isLikelySerialIdentifier("AB12_cd34"))
        // A phone-shaped number, an email, letters alone, a six-character mix, a plain word and
        // blanks do not count.
        assertFalse(isLikelySerialIdentifier("09121234567"))
        assertFalse(isLikelySerialIdentifier("ali@example.com"))
        assertFalse(isLikelySerialIdentifier("ABCDEFGH"))
        assertFalse(isLikelySerialIdentifier("AB12cd"))
        assertFalse(isLikelySerialIdentifier("customer"))
        assertFalse(isLikelySerialIdentifier("  "))
    }

    @Test fun signInMessages() {
        launch()
        tap("ورود")
        waitFor("سریال دستگاه یا نام کاربری را وارد کنید")
        compose.onNodeWithText("سریال دستگاه یا نام کاربری").performTextInput(PanelServer.USER)
        tap("ورود")
        // Each missing field gets its own message, checked one at a time.
        waitFor("رمز عبور را وارد کنید")
        compose.onNodeWithText("رمز عبور").performTextInput("wrong1")
        // A wrong password reaches the server, and the next wait checks that its error text shows
        // on the card.
        tap("ورود")
        // The server's {"error": ...} reaches the card.
        waitFor("نام کاربری یا رمز عبور اشتباه است")
        tap("ورود با پیامک")
        // Ten digits, one fewer than a number like 09121234567 has, are refused as invalid.
        compose.onNodeWithText("شماره موبایل ثبت‌شده").performTextInput("0912123456")
        tap("ارسال کد")
        waitFor("شماره موبایل معتبر نیست")
        // None of these attempts stored a session.
        assertNull(app.sessionStore.accessToken)
    }

    @Test fun refusedStoredTokenClearsSession() {
        app.sessionStore.accessToken = "stale-token"
        app.sessionStore.loginKind = LoginKind.ACCOUNT
        // At launch the server refuses the stale token, so the app returns to sign-in and clears
        // both stored values.
        launch()
        waitFor("سریال دستگاه یا نام کاربری")
        assertNull(app.sessionStore.accessToken)
        assertNull(app.sessionStore.loginKind)
    }

    @Test fun apiErrorParsing() {
        // A bare MockWebServer lets each reply's status and body be set exactly.
        val mock = MockWebServer()
        mock.start()
        // Overrides the property set by AppTestBase, whose @After clears it again.
        System.setProperty("trackpro.api.base", mock.url("/api").toString())
        // Each row pairs (status, body) with the expected message: a non-empty JSON error is used,
        // an empty error or broken JSON leaves the raw body, whitespace is trimmed, and an empty
        // body gives HTTP plus the status.
        val bodies = listOf(
            401 to """{"error": "نشست نامعتبر است"}""" to "نشست نامعتبر است",
            400 to """{"error": ""}""" to """{"error": ""}""",
            500 to "{broken" to "{broken",
            503 to "  down for maintenance \n" to "down for maintenance",
            502 to "" to "HTTP 502",
        )
        try {
            for ((reply, expected) in bodies) {
                // One reply is queued per call, so replies and fetchMe calls pair up in order.
                mock.enqueue(MockResponse().setResponseCode(reply.first).setBody(reply.second))
                // Any non-null token provider works, since the reply is fixed before the call.
                val e = runCatching { TrackProApi { "t" }.fetchMe() }.exceptionOrNull()
                assertTrue(e is IOException)
                assertEquals(expected, e!!.message)
            }
        } finally {
            // Sits in finally so a failed assertion still shuts the mock server down.
            mock.shutdown()
        }
    }
}
