/*
 * Checks the Discover list, search, the course page, a failed load with retry, ordering and
 * enrolment, and the saved list through the real activity. open clicks a course title and waits
 * for text that appears only on that course's page. Each test signs in first. The stub's log and
 * failing set are used to check the requests sent and to force errors.
 */
package com.talvalix.learner

import androidx.compose.ui.test.*
import org.junit.Assert.assertTrue
import org.junit.Test

class CatalogTest : AppTest() {
    /**
     * Icon buttons carry no text, so they are found by content description.
     */
    private fun waitDesc(d: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithContentDescription(d).fetchSemanticsNodes().isNotEmpty()
    }

    private fun show(text: String) = rule.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    private fun back() = rule.onNodeWithContentDescription("Back").performClick()

    private fun open(title: String, description: String) {
        waitFor(title)
        click(title)
        waitFor(description)
    }

    /**
     * kb is Kotlin Basics' description, and cd is the prerequisite link on Compose in Depth; each
     * marks that course's page.
     */
    private val kb = "Variables, functions and classes in Kotlin."
    private val cd = "Take first: Kotlin Basics"

    @Test
    fun discoverListsCoursesSearchesByQAndOpensACourse() {
        signIn()
        waitFor("Kotlin Basics")
        listOf("INR 499.00", "Compose in Depth", "INR 799.00").forEach { rule.onNodeWithText(it).assertExists() }
        // Both courses are by Tara Trainer, so the name appears twice.
        rule.onAllNodesWithText("Tara Trainer").assertCountEquals(2)
        rule.onNodeWithText("Search courses").performTextInput("compose")
        gone("Kotlin Basics")
        open("Compose in Depth", cd)
        // The search text is sent as the q query parameter.
        assertTrue(stub.log.any { it.path == "api/catalog/courses" && it.query == "q=compose" })
    }

    @Test
    fun coursePageShowsItsPartsPlaysAPreviewAndOpensThePrerequisite() {
        signIn()
        open("Compose in Depth", cd)
        listOf("Tara Trainer", "Android engineer and Kotlin teacher", "INR 799.00",
            "2 modules · 3 skills · 0 assessments").forEach { rule.onNodeWithText(it).assertExists() }
        // A substring match is needed because the rating shares one Text with the learner count.
        rule.onNodeWithText("5.0 ★ (1)", substring = true).assertExists()
        show("Layouts, state and side effects in Jetpack Compose.")
        show("▶ Rows and columns · 8 min")
        click("▶ Rows and columns · 8 min")
        // The preview lesson's playback URL on the stub is loaded into a WebView.
        rule.waitUntil(10_000) { stub.url + "media/v4" in webUrls() }
        listOf("1.1 Rows and columns", "★★★★★ Asha Rao", "Recomposition finally makes sense.").forEach { show(it) }
        show(cd)
        click(cd)
        waitFor(kb)
        back()
        waitFor(cd)
        // Back from the prerequisite returns to Compose in Depth, with Kotlin Basics no longer
        // shown.
        rule.onNodeWithText(kb).assertDoesNotExist()
    }

    @Test
    fun aFailedCourseLoadShowsTheErrorAndRetryLoadsIt() {
        signIn()
        // The course detail fails with "Server unavailable"; the prefix is removed in finally, so
        // Retry then loads the course.
        stub.fail("api/catalog/courses/kotlin-basics")
        try {
            open("Kotlin Basics", "Server unavailable")
        } finally {
            stub.failing.remove("api/catalog/courses/kotlin-basics")
        }
        click("Retry")
        waitFor(kb)
    }

    @Test
    fun anOrderStaysUnpaidUntilTheStubMarksItPaid() {
        newLearner("New Learner")
        open("Kotlin Basics", kb)
        val closed = "You are not enrolled in this course"
        click("Start")
        waitFor(closed)
        click("Simulate purchase")
        // The order is created but unpaid, so Start still refuses and My Learning stays empty.
        waitFor("Order created · INR 499.00 · Awaiting payment")
        click("Start")
        waitFor(closed)
        back()
        click("Learning")
        waitFor("You're not enrolled in any course yet. Explore the catalogue to begin.")
        // The order id is built as "o" plus the number of order POSTs logged so far; the first
        // such POST gives "o1".
        stub.markPaid("o" + stub.log.count { it.method == "POST" && it.path == "api/commerce/orders" })
        click("Discover")
        open("Kotlin Basics", kb)
        click("Start")
        waitFor("You're enrolled: find it under My Learning.")
        back()
        click("Learning")
        // Once paid, Start confirms enrolment and My Learning shows the course at 0 percent.
        waitFor("0% complete")
        rule.onNodeWithText("Kotlin Basics").assertExists()
    }

    @Test
    fun theHeartSavesACourseAndSavedOpensAndRemovesIt() {
        newLearner("New Learner")
        waitFor("Kotlin Basics")
        rule.onAllNodesWithContentDescription("Save")[0].performClick()
        // The heart's description changes to "Saved" once the course is stored.
        waitDesc("Saved")
        click("Saved")
        // Opening the Saved tab hides the search field, and only the saved course is listed.
        gone("Search courses")
        waitFor("Kotlin Basics")
        rule.onNodeWithText("Compose in Depth").assertDoesNotExist()
        open("Kotlin Basics", kb)
        back()
        waitDesc("Remove")
        rule.onNodeWithContentDescription("Remove").performClick()
        // Removing the only saved course leaves the empty-list message.
        waitFor("No saved courses")
    }
}
