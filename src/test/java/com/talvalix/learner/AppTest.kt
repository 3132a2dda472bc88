package com.talvalix.learner

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.talvalix.core.model.StudentRegisterRequest
import com.talvalix.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** One stub server per test class, the app's API pointed at it before the app starts. */
@RunWith(RobolectricTestRunner::class)
abstract class StubTest {
    companion object {
        const val LEARNER = "learner@talvalix.test"
        const val TRAINER = "trainer@talvalix.test"
        lateinit var stub: StubServer

        @JvmStatic @BeforeClass
        fun startStub() {
            stub = StubServer()
            System.setProperty("talvalix.baseUrl", stub.url)
        }

        @JvmStatic @AfterClass
        fun stopStub() = stub.close()
    }
}

/** The real LearnerApp and MainActivity against the stub. */
abstract class AppTest : StubTest() {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    val graph get() = (rule.activity.application as LearnerApp).graph

    /** Signs in through SessionManager, as LoginScreen does, and waits for the home tabs. */
    fun signIn(email: String = LEARNER, password: String = email.substringBefore('@') + "-pass") {
        runBlocking { graph.session.login(email, password) }
        waitFor("Discover")
    }

    /** Registers a learner, enrolled in [courses] by paid orders, and signs in; returns the email. */
    fun newLearner(name: String, vararg courses: String): String {
        val email = "l${System.nanoTime()}@t.test"
        runBlocking { graph.student.register(StudentRegisterRequest(name, email, email.substringBefore('@') + "-pass")) }
        courses.forEach { stub.enrol(email, it) }
        signIn(email)
        return email
    }

    fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun gone(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    fun click(text: String) = rule.onNodeWithText(text).performClick()

    /** What the activity's WebViews last loaded. */
    fun webUrls(): List<String?> {
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        return views(rule.activity.window.decorView).filterIsInstance<WebView>().map { shadowOf(it).lastLoadedUrl }
    }
}
