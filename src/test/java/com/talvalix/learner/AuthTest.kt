package com.talvalix.learner

import androidx.compose.ui.test.*
import org.junit.Test

class AuthTest : AppTest() {
    private fun enter(label: String, text: String) = rule.onNodeWithText(label).performTextInput(text)

    @Test
    fun signInThroughLoginScreenLandsOnDiscover() {
        waitFor("Forgot password?")
        enter("Email", "  $LEARNER ")
        enter("Password", "learner-pass")
        click("Sign in")
        waitFor("Kotlin Basics")
        rule.onNode(hasText("Discover") and isSelected()).assertExists()
    }
}
