/*
 * Compose UI tests for the learner app's My Learning list, course player, notes, Q&A and
 * discussions, run against the stub server that AppTest exposes as `stub`. Each test creates a
 * learner, and some enrol that learner or seed data through the app's graph. The tests then drive
 * the screens through `rule`. Trainer-side actions go through a separately signed-in API client.
 * Request counts come from `stub.log`, read only from `mark` onward, so the learner's setup
 * traffic is left out.
 */
package com.talvalix.learner

import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.*
import androidx.compose.ui.test.*
import com.talvalix.core.data.SessionManager
import com.talvalix.core.di.LocalGraph
import com.talvalix.core.model.*
import com.talvalix.core.net.*
import com.talvalix.learner.ui.CoursePlayerScreen
import com.talvalix.learner.ui.DiscussionPanel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class LearningTest : AppTest() {
    /**
     * Size of stub.log right after the learner was created; hits() skips entries before it.
     */
    private var mark = 0
    /**
     * Records `mark` only after newLearner returns, so later counts cover requests made once the
     * learner exists.
     */
    private fun learner(vararg courses: String) = newLearner("Lia Learner", *courses).also { mark = stub.log.size }

    /**
     * Builds a second API client with its own cookie jar and signs in as the trainer, so trainer
     * calls use a session apart from the app's.
     */
    private fun trainer(): TalvaLixApi = runBlocking {
        val jar = AppCookieJar(rule.activity)
        Network.api(Network.client(jar, false)).also { SessionManager(it, jar).login(TRAINER, "trainer-pass") }
    }

    /**
     * Counts requests with this exact method and path made since `mark`, including the trainer
     * client's calls, since both reach the same stub.
     */
    private fun hits(method: String, path: String) = stub.log.drop(mark).count { it.method == method && it.path == path }
    /**
     * Takes the first match and scrolls it into view, for labels that occur more than once or sit
     * below the fold.
     */
    private fun tap(text: String) = rule.onAllNodesWithText(text)[0].performScrollTo().performClick()
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextInput(text)
    private fun openPlayer(title: String) {
        click("Learning")
        waitFor(title)
        click(title)
        waitFor("% complete", true)
    }

    private fun play() {
        rule.onAllNodesWithText("Play")[0].performClick()
        // Returns once at least one checkpoint for lesson v1 has been posted, which shows playback
        // has started.
        rule.waitUntil(10_000) { hits("POST", "api/student/media/v1/checkpoints") > 0 }
    }

    @Test
    fun myLearningListsCoursesOpensPlayerAndAssessments() {
        // No enrolments yet, so the list shows the empty-state text.
        val e = learner()
        click("Learning")
        waitFor("You're not enrolled in any course yet. Explore the catalogue to begin.")
        val title = "CI/CD & you: 101"
        val t = trainer()
        runBlocking {
            val c = t.createCourse(CreateCourseRequest(title, "ci-cd", "Pipelines", 100, category = "Ops"))
            t.publishCourse(c.id)
            stub.enrol(e, c.id)
        }
        // The new course and the seeded c1 are now both enrolled; going to Discover and back
        // reloads the list.
        stub.enrol(e, "c1")
        click("Discover")
        click("Learning")
        waitFor("Programming · Tara Trainer")
        waitFor("Ops · Tara Trainer")
        // Neither course has a completed lesson, so both show 0%.
        assertEquals(2, rule.onAllNodesWithText("0% complete").fetchSemanticsNodes().size)
        click(title)
        waitFor("No posts yet. Start the conversation.")
        rule.onNodeWithText(title).assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        click("Assessments")
        waitFor("Kotlin Basics quiz")
    }

    @Test
    fun playerPlaysOnceAndMarksComplete() {
        learner("c1")
        openPlayer("Kotlin Basics")
        // Seeded Kotlin Basics has lessons of 300, 420 and 600 s: 1320 s is 22 min in total, and
        // the first chapter holds 720 s, which is 12 min. The stub marks only the first chapter as
        // required.
        listOf("0% complete", "Total 22 min", "Getting started", "2 slides · 12 min", "Required",
            "Installing the tools", "Hello, Kotlin").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Functions and lambdas"))
        rule.onNodeWithText("Core language").assertExists()
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Installing the tools"))
        play()
        rule.waitUntil(10_000) { webUrls().isNotEmpty() }
        assertEquals(listOf(stub.url + "media/v1"), webUrls())
        click("Hide")
        play()
        tap("Mark complete")
        // One of three lessons done: 1 * 100 / 3 in integer division gives 33.
        waitFor("33% complete")
        waitFor("Completed")
        rule.waitForIdle()
        // The second play reuses the playback URL, so there is one playback GET but one checkpoint
        // per play.
        assertEquals(1, hits("GET", "api/student/media/v1/playback"))
        assertEquals(2, hits("POST", "api/student/media/v1/checkpoints"))
    }

    @Test
    fun playerShowsServerErrorWithRetryWhenNotEnrolled() {
        // The learner has no enrolment, so opening c2's player directly gets the server's 403
        // message. Enrolling and then pressing Retry loads c2's first lesson.
        val e = learner()
        rule.runOnUiThread {
            rule.activity.setContent {
                CompositionLocalProvider(LocalGraph provides graph) { CoursePlayerScreen("c2", "Compose in Depth") {} }
            }
        }
        waitFor("You are not enrolled in this course")
        stub.enrol(e, "c2")
        click("Retry")
        waitFor("Rows and columns")
    }

    @Test
    fun notesListAddKeepDraftOnFailureAndDelete() {
        learner("c1")
        // A note at 65 s, shown as "@1:05 ".
        runBlocking { graph.student.addNote("v1", 65, "Seeded note") }
        openPlayer("Kotlin Basics")
        play()
        tap("Notes")
        waitFor("Seeded note")
        rule.onNodeWithText("@1:05 ").assertExists()
        type("Add a note at current time", "  Use val  ")
        rule.onNodeWithContentDescription("Add note").performScrollTo().performClick()
        waitFor("Use val")
        // The body is trimmed on save, and the input field no longer holds the padded text.
        rule.onNodeWithText("  Use val  ").assertDoesNotExist()
        // From here, any request whose path starts with this prefix gets a 500.
        stub.fail("api/student/media/v1/notes")
        try {
            type("Add a note at current time", "Lost?")
            rule.onNodeWithContentDescription("Add note").performScrollTo().performClick()
            // Three note POSTs since `mark`: the seeded note, "Use val", and the failed "Lost?".
            // After the failure, the draft must still be in the text field.
            rule.waitUntil(10_000) { hits("POST", "api/student/media/v1/notes") == 3 }
            Thread.sleep(500)
            rule.waitForIdle()
            rule.onNode(hasSetTextAction() and hasText("Lost?")).assertExists()
        } finally {
            // Cleared in `finally` so a failed assertion does not leave the notes path failing.
            stub.failing.remove("api/student/media/v1/notes")
        }
        // The first Delete belongs to the seeded note, which comes first in the list.
        tap("Delete")
        gone("Seeded note")
        rule.onNodeWithText("Use val").assertExists()
    }

    @Test
    fun qaAsksAndShowsTrainersAnswer() {
        learner("c1")
        openPlayer("Kotlin Basics")
        play()
        tap("Q&A")
        type("Ask a question", "  Why val?  ")
        click("Submit (anonymous)")
        waitFor("Q: Why val?")
        val t = trainer()
        runBlocking { t.answerQuestion(t.trainerQa().first { it.question == "Why val?" }.id, AnswerRequest("Immutability")) }
        tap("Q&A")
        tap("Q&A")
        waitFor("A: Immutability")
    }

    @Test
    fun discussionListsPostsRepliesAndDeletesOwn() {
        learner("c2")
        runBlocking { trainer().postDiscussion("c2", DiscussionRequest("Welcome aboard")) }
        openPlayer("Compose in Depth")
        val list = rule.onNode(hasScrollAction())
        list.performScrollToNode(hasText("Welcome aboard"))
        val date = Regex("Tara Trainer · \\d{1,2} \\w{3} \\d{4}, \\d\\d:\\d\\d")
        rule.onNode(SemanticsMatcher("author · date") { n ->
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { date.matches(it.text) }
        }).assertExists()
        // No Delete button is shown on another user's post.
        rule.onNodeWithText("Delete").assertDoesNotExist()
        list.performScrollToNode(hasText("New post"))
        type("New post", "   ")
        click("Post")
        type("New post", "My first post")
        click("Post")
        waitFor("My first post")
        // Two POSTs: the trainer's post and "My first post". The blank post never reached the
        // server.
        assertEquals(2, hits("POST", "api/courses/c2/discussions"))
        // Only the learner's own post offers Delete.
        assertEquals(1, rule.onAllNodesWithText("Delete").fetchSemanticsNodes().size)
        rule.onAllNodesWithText("Reply…")[0].performTextInput("Thanks!")
        tap("Send")
        waitFor("↳ Lia Learner: Thanks!")
        tap("Delete")
        gone("My first post")
        rule.onNodeWithText("Welcome aboard").assertExists()
    }

    @Test
    fun discussionLoadsAgainWhenTheCourseChanges() {
        learner("c1", "c2")
        runBlocking { listOf("c1", "c2").forEach { graph.student.postDiscussion(it, "Hello $it", null) } }
        // Held in Compose state so that changing it recomposes DiscussionPanel with the new course
        // id. The test then expects the other course's posts to load.
        val course = mutableStateOf("c1")
        rule.runOnUiThread {
            rule.activity.setContent { CompositionLocalProvider(LocalGraph provides graph) { DiscussionPanel(course.value) } }
        }
        waitFor("Hello c1")
        rule.runOnUiThread { course.value = "c2" }
        waitFor("Hello c2")
    }
}
