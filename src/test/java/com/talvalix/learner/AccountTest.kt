/*
 * Drives the real activity against the stub for assessments, alerts, the account page,
 * certificates and in-app updates. Account state is prepared through graph calls, and the UI is
 * then checked through Compose semantics. The failing helper makes the stub fail requests under a
 * path prefix only for the duration of a block. The feed helper publishes a newer release,
 * optionally restarts the activity so the app sees it, and always restores release 1 afterwards.
 */
package com.talvalix.learner

import android.content.Intent
import androidx.compose.ui.test.*
import androidx.test.espresso.Espresso
import com.talvalix.core.model.*
import com.talvalix.core.net.ApiResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AccountTest : AppTest() {
    /**
     * The bytes served as the update, compared later with the downloaded file.
     */
    private val apk = "apk-bytes".toByteArray()

    /**
     * By default the learner is enrolled in c1; either way the call returns the new email.
     */
    private fun learner(enrol: Boolean = true) = if (enrol) newLearner("Ada Lovelace", "c1") else newLearner("Ada Lovelace")

    /**
     * Answers choice index 1 to every question of a1; single() then requires exactly one
     * certificate, whose verification code is returned.
     */
    private fun certified(): String = runBlocking {
        learner()
        val a = (graph.student.startAttempt("a1") as ApiResult.Ok).data
        graph.student.submitAttempt(a.id, a.questions.map { AttemptAnswer(it.id, 1) })
        (graph.student.dashboard() as ApiResult.Ok).data.certificates.single().verificationCode
    }

    /**
     * Requiring isSelectable picks the bottom-bar item over other nodes showing the same text.
     */
    private fun tab(label: String) = rule.onNode(hasText(label) and isSelectable()).performClick()
    private fun scrollTo(text: String) = rule.onNode(hasScrollAction()).performScrollToNode(hasText(text))
    private fun has(m: SemanticsMatcher) = rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
    /**
     * The prefix is removed in finally, so a failing assertion cannot leave the stub failing for
     * later tests.
     */
    private fun failing(prefix: String, block: () -> Unit) =
        try { stub.fail(prefix); block() } finally { stub.failing.remove(prefix) }

    /**
     * Recreating the activity makes the app see the new release at start; finally puts back
     * version 1 with an empty file.
     */
    private fun feed(code: Long, mandatory: Boolean = false, recreate: Boolean = true, block: () -> Unit) = try {
        // The version name is built from the code, so 2 gives "2.0", which matches "Version 2.0 is
        // available.".
        stub.release("learner", code, "$code.0", "Faster lessons", mandatory, apk)
        if (recreate) rule.activityRule.scenario.recreate()
        block()
    } finally { stub.release("learner", 1, "1.0", "First release", false, ByteArray(0)) }

    /**
     * "( ) " marks an unchosen option and "(x) " a chosen one, so each tap changes the option's
     * text.
     */
    private fun answer(vararg choices: String) = choices.forEach { scrollTo("( ) $it"); click("( ) $it") }

    @Test
    fun attemptKeepsSubmitDisabledUntilAnsweredAndSurvivesFailedSubmit() {
        learner()
        tab("Account"); click("Assessments")
        waitFor("Kotlin Basics quiz"); click("Kotlin Basics quiz")
        waitFor("( ) var")
        answer("var")
        // With one of two questions answered, Submit stays disabled.
        scrollTo("Submit"); rule.onNodeWithText("Submit").assertIsNotEnabled()
        answer("A class")
        failing("api/student/attempts") {
            // The current log length marks where to begin looking for the submit request.
            val n = stub.log.size
            scrollTo("Submit"); click("Submit")
            // Waits until the submit request was sent and the button is enabled again, meaning the
            // failure released it.
            rule.waitUntil(10_000) {
                stub.log.drop(n).any { it.path.endsWith("/submit") } && has(hasText("Submit") and isEnabled())
            }
        }
        // The chosen answer survives the failed submit.
        rule.onNodeWithText("(x) A class").assertExists()
        // Submitting var and A class scores 0; the retry with val and A function scores 100.
        scrollTo("(x) var"); scrollTo("Submit"); click("Submit")
        waitFor("Not passed"); rule.onNodeWithText("Score: 0%").assertExists()
        click("Back")
        waitFor("Kotlin Basics quiz"); click("Kotlin Basics quiz")
        waitFor("( ) val")
        answer("val", "A function")
        scrollTo("Submit"); click("Submit")
        waitFor("Passed 🎉"); rule.onNodeWithText("Score: 100%").assertExists()
    }

    @Test
    fun alertsShowNewUntilMarkedReadAndEmptyFeedSaysCaughtUp() {
        val email = learner(enrol = false)
        tab("Alerts"); waitFor("You're all caught up")
        stub.enrol(email, "c1")
        // Leaving and re-entering Alerts reloads the feed after the enrolment.
        tab("Discover"); tab("Alerts")
        waitFor("You're enrolled in Kotlin Basics"); rule.onNodeWithText("NEW").assertExists()
        click("Mark all read")
        rule.waitUntil(10_000) { !has(hasText("NEW")) && has(hasText("You're enrolled in Kotlin Basics")) }
        rule.onNodeWithText("NEW").assertDoesNotExist()
        rule.onNodeWithText("You're enrolled in Kotlin Basics").assertExists()
        rule.onNodeWithText("You're all caught up").assertDoesNotExist()
    }

    @Test
    fun accountShowsNameButtonsCertificateAndBadges() {
        certified()
        tab("Account")
        waitFor("Ada Lovelace")
        rule.onNodeWithText("Assessments").assertHasClickAction()
        rule.onNodeWithText("Settings").assertHasClickAction()
        waitFor("Certificates"); scrollTo("Kotlin Basics")
        scrollTo("Enrolled"); scrollTo("Passed")
    }

    @Test
    fun certificateOpensItsPageInWebView() {
        val code = certified()
        tab("Account")
        waitFor("Certificates"); scrollTo("Kotlin Basics"); click("Kotlin Basics")
        // The certificate page URL must end with the verification code.
        rule.waitUntil(10_000) { webUrls().any { it?.endsWith("/certificate/$code") == true } }
    }

    @Test
    fun settingsManualCheckSaysUpToDateOrOffersUpdate() {
        signIn()
        tab("Account"); click("Settings")
        click("Check for updates"); waitFor("You're on the latest version.")
        // Without recreate the app only learns of version 2 through the manual check.
        feed(2, recreate = false) {
            click("Check for updates"); waitFor("Version 2.0 is available.")
            rule.onNodeWithText("You're on the latest version.").assertDoesNotExist()
            // "Just a moment" dismisses an optional offer.
            click("Just a moment")
            rule.waitUntil(10_000) { !has(hasText("Version 2.0 is available.")) }
        }
    }

    @Test
    fun updateDownloadsApkAndStartsInstallThroughFileProvider() = feed(2) {
        waitFor("Version 2.0 is available.")
        rule.onNodeWithText("Restart is applied silently after the download completes.").assertExists()
        rule.onNodeWithText("Faster lessons").assertExists()
        click("Update")
        val sa = shadowOf(rule.activity)
        rule.waitUntil(10_000) { sa.peekNextStartedActivity() != null }
        val i = sa.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        // The APK is shared through the file provider's content URI, not as a file path.
        assertEquals("content://com.talvalix.learner.fileprovider/updates/update.apk", i.data.toString())
        assertEquals("application/vnd.android.package-archive", i.type)
        assertTrue(i.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals(apk, java.io.File(rule.activity.cacheDir, "updates/update.apk").readBytes())
        // The download path follows the release version, as in app/learner-2.0.apk.
        assertTrue(stub.log.any { it.method == "GET" && it.path == "app/learner-2.0.apk" })
    }

    @Test
    fun mandatoryUpdateCannotBeDismissedAndFailedDownloadSaysSo() = feed(3, mandatory = true) {
        waitFor("Version 3.0 is available.")
        // A mandatory offer has no dismiss button, and Back leaves it showing.
        rule.onNodeWithText("Just a moment").assertDoesNotExist()
        Espresso.pressBack()
        rule.onNodeWithText("Version 3.0 is available.").assertExists()
        // The prefix "app/learner" covers the APK path, so the download fails.
        failing("app/learner") { click("Update"); waitFor("Download failed. Try again.") }
    }
}
