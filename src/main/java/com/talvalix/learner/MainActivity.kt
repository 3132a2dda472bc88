package com.talvalix.learner

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import com.talvalix.core.di.LocalGraph
import com.talvalix.learner.ui.LearnerRoot

/** The launcher activity: the learner app's whole UI, with the app's Graph provided. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                CompositionLocalProvider(LocalGraph provides (application as LearnerApp).graph) {
                    LearnerRoot()
                }
            }
        }
    }
}
