/*
 * Injects a bundled script into each page the WebView finishes loading: onPageFinished reads the
 * asset "fingeWebInerface.js" as text on every call and evaluates it in the page.
 */
package com.belnovex.android.web

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

open class FingerWebViewClient(private val mContext: Context) : WebViewClient() {
    /**
     * Returns whatever was read before a failure, or an empty string if the asset cannot be
     * opened, so a missing asset evaluates as an empty script. Lines are rejoined with "\n", with
     * one added after the last line.
     */
    private fun readAsset(fileName: String): String {
        val result = StringBuilder()

        try {
            val stream: InputStream = mContext.assets.open(fileName)
            val reader = BufferedReader(InputStreamReader(stream))
            var line: String?

            while (reader.readLine().also { line = it } != null) {
                result.append(line).append("\n")
            }

            reader.close()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result.toString()
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)

        view.evaluateJavascript(
            readAsset("fingeWebInerface.js"), null
        )
    }
}
