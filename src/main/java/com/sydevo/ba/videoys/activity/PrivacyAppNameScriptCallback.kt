/*
 * Receives the app name script's result from PrivacyActivity and discards it.
 */
package com.sydevo.ba.videoys.activity

import android.webkit.ValueCallback

internal object PrivacyAppNameScriptCallback:ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
