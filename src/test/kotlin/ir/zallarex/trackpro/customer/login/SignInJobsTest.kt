/*
 * Covers sign-in from a launched app: the first card, serial, password, SMS and demo entry, a
 * stored session that skips the card, the forced password change and profile onboarding. Each test
 * types into fields found by their labels, taps buttons by their text, and waits for the home
 * screen's playback label or a message before it checks the session store.
 */
package ir.zallarex.trackpro.customer.login

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import ir.zallarex.trackpro.customer.AppTestBase
import ir.zallarex.trackpro.customer.data.LoginKind
import ir.zallarex.trackpro.customer.data.SessionStore
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.stubs.PanelServer
import ir.zallarex.trackpro.customer.ui.login.LoginViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

/** Jobs 1-7: start, the three ways in, session restore, forced password change, onboarding. */
class SignInJobsTest : AppTestBase() {
    /**
     * The playback button label shows that the home screen is up.
     */
    private val home = "پخش مسیر"

    private fun waitFor(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * performTextInput appends to whatever the field already holds.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)
    /**
     * performScrollTo needs a scrolling ancestor, so buttons outside one are tapped with scroll
     * off.
     */
    private fun tap(text: String, scroll: Boolean = true) =
        compose.onNodeWithText(text).apply { if (scroll) performScrollTo() }.performClick()
    /** Fills the sign-in card's credentials and submits them. */
    private fun signIn(login: String) {
        type("سریال دستگاه یا نام کاربری", login)
        type("رمز عبور", PanelServer.PASSWORD)
        tap("ورود")
    }

    @Test fun startShowsSignInCard() {
        launch()
        compose.onNodeWithText("سریال دستگاه یا نام کاربری").assertIsDisplayed()
        compose.onNodeWithText("ورود دمو (بدون حساب)").assertIsDisplayed()
    }

    /**
     * Signing in with the serial test account has to store the serial login kind.
     */
    @Test fun signInWithSerialStoresSerialKind() {
        launch()
        signIn(PanelServer.SERIAL)
        waitFor(home)
        assertEquals(LoginKind.SERIAL, app.sessionStore.loginKind)
    }

    @Test fun signInWithoutRememberMeLastsThisRunOnly() {
        launch()
        // The view model comes from the launched activity, so the toggle reaches the same instance
        // the card uses.
        scenario!!.onActivity { ViewModelProvider(it)[LoginViewModel::class.java].onRememberMe(false) }
        signIn(PanelServer.USER)
        // The home loads the user's trackers with the token of this run.
        waitFor("سمند نقره‌ای")
        assertNotNull(app.sessionStore.accessToken)
        // The store the next launch opens holds no token.
        assertNull(SessionStore(app).accessToken)
    }

    @Test fun signInBySms() {
        launch()
        tap("ورود با پیامک")
        type("شماره موبایل ثبت‌شده", PanelServer.PHONE)
        // Sending the code reveals the code field that the next wait looks for.
        tap("ارسال کد")
        waitFor("کد ۶ رقمی")
        type("کد ۶ رقمی", PanelServer.OTP_CODE)
        tap("تأیید کد")
        waitFor(home)
        assertEquals(LoginKind.ACCOUNT, app.sessionStore.loginKind)
    }

    /**
     * The demo button has to store the fixed demo token and the demo kind.
     */
    @Test fun demoModeEntersWithoutAccount() {
        launch()
        tap("ورود دمو (بدون حساب)")
        waitFor(home)
        assertEquals("demo-local-token", app.sessionStore.accessToken)
        assertEquals(LoginKind.DEMO, app.sessionStore.loginKind)
    }

    @Test fun storedSessionIsRestored() {
        launchSignedIn(PanelServer.USER)
        waitFor(home)
        // When the stored token is accepted, the sign-in card never appears.
        compose.onNodeWithText("سریال دستگاه یا نام کاربری").assertDoesNotExist()
    }

    @Test fun forcedPasswordChange() {
        launchSignedIn(PanelServer.MUST_CHANGE)
        waitFor("تغییر رمز عبور")
        // Both fields get "abcdef", which has no digit, so the first save fails the strength rule.
        type("رمز جدید", "abcdef")
        type("تکرار رمز جدید", "abcdef")
        tap("ذخیره رمز جدید", scroll = false)
        waitFor("رمز جدید باید حداقل ۶ کاراکتر و شامل حروف و عدد باشد")
        // The new password is now valid, but the repeat still holds "abcdef", so the second save
        // fails the match check.
        compose.onNodeWithText("رمز جدید").performTextReplacement("abc123")
        tap("ذخیره رمز جدید", scroll = false)
        waitFor("تکرار رمز با رمز جدید یکسان نیست")
        // With both fields at "abc123", the third save succeeds and the home screen loads.
        compose.onNodeWithText("تکرار رمز جدید").performTextReplacement("abc123")
        tap("ذخیره رمز جدید", scroll = false)
        waitFor(home)
        // The server now takes the new password.
        TrackProApi { null }.loginWithPassword(PanelServer.MUST_CHANGE, "abc123")
    }

    @Test fun onboardingCompletesProfile() {
        launchSignedIn(PanelServer.ONBOARD)
        waitFor("تکمیل پروفایل")
        // Prefilled from the onboard status.
        compose.onNodeWithText("09390001122").assertExists()
        type("نام", "سارا")
        type("شماره موبایل", "09125550000")
        // The number has to be confirmed with the server's OTP code before the profile can be
        // submitted.
        tap("ارسال کد تأیید")
        waitFor("کد تأیید")
        type("کد تأیید", PanelServer.OTP_CODE)
        tap("تأیید کد")
        waitFor("شماره موبایل تأیید شد")
        tap("ثبت و ادامه")
        waitFor(home)
    }
}
