package com.talvalix.core.ui

import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/** A WebView showing [url]; it loads again when [url] changes. */
@Composable
fun WebViewScreen(url: String, modifier: Modifier = Modifier) {
    AndroidView(
        factory = { WebView(it).apply { settings.javaScriptEnabled = true } },
        modifier = modifier,
        update = { if (it.url != url) it.loadUrl(url) },
    )
}
