/*
 * Starts the Adjust SDK and turns its attribution results into a stored channel status and an
 * adjust_attribution event. initAdjust saves the app token in GlobalConfig and registers this
 * object as the attribution change listener in the config. It also registers it as the read
 * listener through Adjust.getAttribution, then calls Adjust.initSdk. Both callbacks mark the
 * channel as ready, classify the network, write the result to SharedPrefsManager and send the
 * event through EventUtils.sendCustomEvent. The getters here read those stored values.
 */
package com.torretor.report.business.ads

import android.content.Context
import android.util.Log

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.adjust.sdk.OnAttributionChangedListener
import com.adjust.sdk.OnAttributionReadListener
import com.torretor.report.GlobalConfig
import com.torretor.report.business.helper.EventUtils
import com.torretor.report.utils.LogEx
import com.torretor.report.utils.SharedPrefsManager

import org.json.JSONObject

object EventAdjustInit : OnAttributionChangedListener, OnAttributionReadListener {
    private const val TAG = "MyAdTrackingSDK"
    private const val ADJUST_TIMEOUT = 10000L // 10秒超时
    private var isCallbackTriggered = false

    @JvmStatic
    fun initAdjust(context: Context, appToken: String, isProduction: Boolean) {
        try {
            // 确保 SharedPrefsManager 已初始化
            SharedPrefsManager.init(context)
            GlobalConfig.ADJUST_APP_TOKEN = appToken
            val environment = if (isProduction) AdjustConfig.ENVIRONMENT_PRODUCTION else AdjustConfig.ENVIRONMENT_SANDBOX
            Log.d(TAG, "开始初始化 Adjust SDK: appToken=$appToken, environment=$environment")
            val config = AdjustConfig(context, appToken, environment)
            config.setLogLevel(LogLevel.INFO)
            config.setOnAttributionChangedListener(EventAdjustInit)
            Adjust.getAttribution(EventAdjustInit)
            Adjust.initSdk(config)
            Log.d(TAG, "Adjust SDK 初始化成功")
        } catch (e: Exception) {
            Log.e(TAG, "Adjust SDK 初始化失败: ${e.message}", e)
        }
    }

    /**
     * A network counts as a channel when it is non-null and does not contain Organic in any letter
     * case: a network named ExampleNet gives true, while Organic, organic or null give false.
     */
    override fun onAttributionChanged(attribution: AdjustAttribution) {
        LogEx.logDebug(TAG, "Adjust归因回调: network=${attribution.network}")
        SharedPrefsManager.setIsChannelReady(true) // 标记渠道数据准备就绪
        val isChannelUser = attribution.network != null && !attribution.network.contains("Organic", ignoreCase = true)
        handleAttributionResult(isChannelUser, attribution.network)
    }

    private fun handleAttributionResult(isChannelUser: Boolean, network: String?) {
        // 保存归因结果到共享偏好设置
        SharedPrefsManager.setIsChannelUser(isChannelUser)
        // A null network is stored and reported as Organic, so channelNetwork never receives null
        // from this path.
        SharedPrefsManager.setChannelNetwork(network ?: "Organic")

        LogEx.logDebug(TAG, "渠道用户判断结果: isChannelUser=$isChannelUser, network=$network")
        reportAttributionResult(isChannelUser, network)
    }

    private fun reportAttributionResult(isChannelUser: Boolean, network: String?) {
        try {
            // 构建归因结果数据
            val jsonObject = JSONObject().apply {
                put("attribution", network ?: "Organic")
                put("is_channel_user", isChannelUser)
                put("channel_type", if (isChannelUser) "channel" else "organic")
            }

            // 构建上报数据
            val data = JSONObject().apply {
                put("ext", jsonObject)
                put("action", "adjust_attribution")
            }

            // 构建完整事件对象
            val event = JSONObject().apply {
                put("data", data)
                put("bp", EventUtils.buildDeviceInfo())
            }

            // 上报事件
            EventUtils.sendCustomEvent(event.toString())
            LogEx.logDebug(TAG, "归因结果上报成功: $jsonObject")
        } catch (e: Exception) {
            LogEx.logError(TAG, "上报归因结果失败: ${e.message}")
            e.printStackTrace()
        }
    }

    // 提供获取归因状态的方法
    @JvmStatic
    fun isChannelUser(): Boolean = SharedPrefsManager.isChannelUser()

    @JvmStatic
    fun getChannelNetwork(): String = SharedPrefsManager.getChannelNetwork()

    @JvmStatic
    fun isChannelReady(): Boolean = SharedPrefsManager.isChannelReady()

    /**
     * Clears the stored channel config through SharedPrefsManager.clearChannelConfig; attribution
     * values are filled in again when Adjust calls back later.
     */
    @JvmStatic
    fun resetAttribution() {
        isCallbackTriggered = false
        SharedPrefsManager.clearChannelConfig()
        LogEx.logDebug(TAG, "归因状态已重置")
    }

    /**
     * A null read result is replaced by a new AdjustAttribution, so it follows the same path as a
     * change callback, including marking the channel ready a second time.
     */
    override fun onAttributionRead(attribution: AdjustAttribution?) {
        LogEx.logDebug(TAG, "Adjust归因读取回调: network=${attribution?.network}")
        // 处理读取到的归因结果
        SharedPrefsManager.setIsChannelReady(true)
        onAttributionChanged(attribution ?: AdjustAttribution()) // 使用同样的处理逻辑
    }
}
