/*
 * Creates the shared Graph once when the application process starts.
 */
package com.talvalix.learner

import android.app.Application
import android.content.pm.ApplicationInfo
import com.talvalix.core.di.Graph

class LearnerApp : Application() {
    lateinit var graph: Graph
        private set
    override fun onCreate() {
        super.onCreate()
        // Passes true only when the build is flagged debuggable.
        graph = Graph(this, (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
    }
}
