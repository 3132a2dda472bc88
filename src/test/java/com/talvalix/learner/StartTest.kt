package com.talvalix.learner

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun withNoSessionTheAppShowsSignIn() {
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Forgot password?").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Email").assertIsDisplayed()
        rule.onNodeWithText("Sign in").assertIsDisplayed()
    }
}
