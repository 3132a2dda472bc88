/*
 * Tests sign-in, registration, password reset, session restore and sign-out through the real
 * screens, plus CSRF headers through a standalone client. relaunch re-runs the application's
 * onCreate and then recreates the activity, so the app starts again from whatever the device
 * stored. The stub's failing set makes chosen paths fail and is cleared afterwards. Its request
 * log lets a test check which calls were made and with which headers.
 */
package com.talvalix.learner

import androidx.compose.ui.test.*
import androidx.test.core.app.ApplicationProvider
import com.talvalix.core.data.SessionManager
import com.talvalix.core.model.SocialLinks
import com.talvalix.core.model.TrainerProfileUpdate
import com.talvalix.core.net.AppCookieJar
import com.talvalix.core.net.Network
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AuthTest : AppTest() {
    private fun field(label: String) = rule.onNodeWithText(label)

    /** A second start of the app: a new Graph from what the device stored, and a new activity. */
    private fun relaunch() {
        (rule.activity.application as LearnerApp).onCreate()
        // Recreation follows onCreate so that the new activity uses the rebuilt Graph.
        rule.activityRule.scenario.recreate()
    }

    @Test
    fun signInThroughLoginScreenLandsOnDiscover() {
        waitFor("Forgot password?")
        // The padded email still signs in, so surrounding spaces do not reach the credential
        // check.
        field("Email").performTextInput("  $LEARNER ")
        field("Password").performTextInput("learner-pass")
        click("Sign in")
        waitFor("Kotlin Basics")
        rule.onNode(hasText("Discover") and isSelected()).assertExists()
    }

    @Test
    fun blankFieldAndWrongPasswordStayOnSignInWithAMessage() {
        waitFor("Forgot password?")
        field("Email").performTextInput(LEARNER)
        // With the password blank, the screen answers with its own message.
        click("Sign in")
        waitFor("Enter your email and password.")
        field("Password").performTextInput("wrong-pass")
        click("Sign in")
        waitFor("Invalid email or password")
        field("Forgot password?").assertIsDisplayed()
    }

    @Test
    fun storedSessionIsConfirmedOnTheNextStartAndARefusedOneAsksAgain() {
        signIn()
        relaunch()
        waitFor("Kotlin Basics")
        // On the second start the last auth GET is the session check, showing that the stored
        // cookie was confirmed.
        assertEquals("api/auth/me", stub.log.last { it.method == "GET" && it.path.startsWith("api/auth") }.path)
        // A new server knows no session, while the device still holds the cookie.
        stub.close()
        // The new stub knows no session, so the cookie the device keeps is refused and the sign-in
        // screen returns.
        startStub()
        relaunch()
        waitFor("Forgot password?")
    }

    @Test
    fun registerReturnsToSignInWithItsNoticeAndTheAccountSignsIn() {
        waitFor("Forgot password?")
        click("Create an account")
        field("Full name").performTextInput("Rita Reg")
        field("Email").performTextInput(LEARNER)
        field("Password").performTextInput("rita-pass")
        click("Create account")
        waitFor("Email already registered")
        // The email field is found by its current text, the already registered address, in order
        // to clear it.
        field(LEARNER).performTextClearance()
        field("Email").performTextInput("rita@talvalix.test")
        click("Create account")
        waitFor("Account created. Sign in to start learning.")
        field("Email").performTextInput("rita@talvalix.test")
        field("Password").performTextInput("rita-pass")
        click("Sign in")
        waitFor("Kotlin Basics")
    }

    @Test
    fun forgotPasswordSendsTheTypedEmailAndOffersARetry() {
        waitFor("Forgot password?")
        field("Email").performTextInput(" $LEARNER")
        click("Forgot password?")
        // The dialog's email field is taken as the last text field; it starts out holding the
        // email typed on the sign-in screen.
        val dialogEmail = rule.onAllNodes(hasSetTextAction()).onLast()
        dialogEmail.assertTextContains(LEARNER).performTextClearance()
        // Send link is disabled while the dialog's email is blank.
        field("Send link").assertIsNotEnabled()
        dialogEmail.performTextInput(LEARNER)
        stub.fail("api/auth/password/request")
        click("Send link")
        waitFor("Couldn't send the reset link. Please try again.")
        stub.failing.clear()
        click("Send link")
        waitFor("Check your inbox for a reset link.")
        // Only one reset request is recorded, so the failed attempt leaves no entry.
        assertEquals(listOf(LEARNER), stub.resetRequests)
    }

    @Test
    fun onlyRequestsOtherThanGetCarryTheCsrfCookie() {
        // A standalone jar and client, outside the app, so only these calls land in the log after
        // from.
        val jar = AppCookieJar(ApplicationProvider.getApplicationContext())
        val api = Network.api(Network.client(jar, false))
        val from = stub.log.size
        runBlocking {
            SessionManager(api, jar).login(TRAINER, "trainer-pass")
            api.me()
            api.updateProfile(TrainerProfileUpdate("tara-trainer", "Kotlin teacher", "Ten years.", SocialLinks()))
            api.removeWishlist("c1")
        }
        val token = jar.cookieValue(stub.url.toHttpUrl(), "__Host-talvalix_csrf")
        val hits = stub.log.drop(from).map { it.method to it.csrf }
        // The login POST is expected without the header, and so are the GETs, while PATCH and
        // DELETE after sign-in carry the cookie's token.
        assertEquals(listOf("POST" to null, "GET" to null, "GET" to null, "PATCH" to token, "DELETE" to token), hits)
        assertTrue(token != null)
    }

    @Test
    fun signOutClearsTheSessionEvenWhenTheServerFails() {
        signIn()
        click("Account")
        // Logout fails on the server, yet the app still returns to sign-in.
        stub.fail("api/auth/logout")
        waitFor("Sign out")
        click("Sign out")
        waitFor("Forgot password?")
        stub.failing.clear()
        // After relaunch the app still asks for sign-in, so the session was cleared on the device
        // as well.
        relaunch()
        waitFor("Forgot password?")
    }
}
