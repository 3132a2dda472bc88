package com.talvalix.learner

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Test

/** Also the start command (README): it prints what the first screen holds. */
class StartTest : AppTest() {
    @Test
    fun withNoSessionTheAppShowsSignIn() {
        waitFor("Forgot password?")
        println(rule.onRoot().printToString(maxDepth = Int.MAX_VALUE))
        rule.onNodeWithText("Email").assertIsDisplayed()
    }
}
