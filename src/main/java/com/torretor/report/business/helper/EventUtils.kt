/*
 * Builds the bp object of every event and delivers events to the event server. sendCustomEvent
 * encrypts the event JSON with AES/ECB/PKCS5Padding under the UTF-8 bytes of GlobalConfig.KEY_AES,
 * encodes it as Base64 without line breaks and POSTs it to GlobalConfig.URL_EVENT. The work runs on
 * one background thread, since apps report from the main thread. A failure is logged and the event
 * is dropped.
 */
package com.torretor.report.business.helper

import android.os.Build
import android.util.Base64
import com.torretor.report.GlobalConfig
import com.torretor.report.utils.LogEx
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object EventUtils {
    private const val TAG = "EventUtils"
    private val sender = Executors.newSingleThreadExecutor()

    fun buildDeviceInfo(): JSONObject {
        val bp = JSONObject()
        bp.put("package_name", GlobalConfig.PACKAGE_NAME)
        NewComUtils.context?.let { context ->
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            bp.put("app_version", info.versionName ?: "")
        }
        bp.put("os_version", Build.VERSION.RELEASE)
        bp.put("brand", Build.BRAND)
        bp.put("model", Build.MODEL)
        bp.put("language", Locale.getDefault().language)
        return bp
    }

    fun sendCustomEvent(event: String) {
        // The settings of the moment of the report go with the event.
        val key = GlobalConfig.KEY_AES
        val url = GlobalConfig.URL_EVENT
        sender.execute {
            try {
                val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
                cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"))
                val body = Base64.encodeToString(cipher.doFinal(event.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)

                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8")
                    connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                    val code = connection.responseCode
                    if (code !in 200..299) {
                        LogEx.logError(TAG, "事件上报失败: HTTP $code")
                    } else {
                        LogEx.logDebug(TAG, "事件上报成功: $event")
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                LogEx.logError(TAG, "事件上报失败: ${e.message}")
            }
        }
    }
}
