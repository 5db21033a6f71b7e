/*
 * Sets up the ad event reporting library once and then forwards revenue, app start, ad and level
 * events to AdjustEvent. init checks its three strings, prepares SharedPrefsManager and the
 * channel defaults, stores the strings in GlobalConfig and initialises NewComUtils. Only then does
 * it set isInitialized and report an app start. Every report method checks that flag first and
 * throws IllegalStateException until init has succeeded. The channel getters and the reset read or
 * write SharedPrefsManager directly and work without init.
 */
package com.torretor.report

import android.content.Context

import com.torretor.report.business.ads.AdjustEvent
import com.torretor.report.business.helper.NewComUtils
import com.torretor.report.utils.EventReportTester
import com.torretor.report.utils.LogEx
import com.torretor.report.utils.SharedPrefsManager

object AdReportManager {

    /**
     * Set to true only near the end of a successful init and never cleared, so a later init that
     * fails leaves an earlier success in place.
     */
    private var isInitialized = false

    /**
     * Does nothing beyond logging when any argument is blank; for example, an empty urlEvent adds
     * one error, the loop logs it and the method returns with isInitialized still false. Only the
     * key's length is logged, not the key itself.
     */
    fun init(context: Context, packageName: String, keyAes: String, urlEvent: String) {
        LogEx.logDebug("AdReportManager", "=== 开始初始化事件上报库 ===")
        LogEx.logDebug("AdReportManager", "Package Name: $packageName")
        LogEx.logDebug("AdReportManager", "Event URL: $urlEvent")
        LogEx.logDebug("AdReportManager", "AES Key Length: ${keyAes.length}")

        val errors = mutableListOf<String>()

        if (packageName.isBlank()) {
            errors.add("Package Name为空")
        }
        if (keyAes.isBlank()) {
            errors.add("AES Key为空")
        }
        if (urlEvent.isBlank()) {
            errors.add("Event URL为空")
        }

        if (errors.isNotEmpty()) {
            LogEx.logError("AdReportManager", "初始化参数问题:")
            errors.forEach { LogEx.logError("AdReportManager", "- $it") }
            return
        }

        // SharedPrefsManager.init must come before setChannelConfigDefaults, which reads
        // preferences through it. Any exception from here on is logged and swallowed, so a failure
        // shows only in the log and, if it happens before the flag is set, through later
        // IllegalStateException from the report methods.
        try {
            // 首先初始化SharedPrefsManager
            SharedPrefsManager.init(context)

            // 然后设置渠道配置的默认值（如果不存在）
            setChannelConfigDefaults()

            GlobalConfig.PACKAGE_NAME = packageName
            GlobalConfig.KEY_AES = keyAes
            GlobalConfig.URL_EVENT = urlEvent

            LogEx.logDebug("AdReportManager", "全局配置设置完成")
            LogEx.logDebug("AdReportManager", "渠道配置默认值: ${SharedPrefsManager.getDefaultValues()}")

            NewComUtils.init(context)
            LogEx.logDebug("AdReportManager", "NewComUtils初始化完成")
            // The flag has to be set before reportAppStart, whose checkInitialized would otherwise
            // throw into the catch below and be logged as an init failure.
            isInitialized = true

            LogEx.logDebug("AdReportManager", "=== 事件上报库初始化完成 ===")
            EventReportTester.testConfiguration()
            reportAppStart()
        } catch (e: Exception) {
            LogEx.logError("AdReportManager", "初始化失败: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * 设置渠道配置的默认值（如果不存在）
     */
    private fun setChannelConfigDefaults() {
        // resetToDefaults runs when any of the three keys is missing, so a store holding only two
        // of them gets defaults too, and a complete store is left untouched.
        try {
            val prefs = SharedPrefsManager.getPrefsForInit()

            // 检查是否已经有配置，如果没有则设置默认值
            val hasCompleteConfig = prefs.contains("ischanelready") &&
                    prefs.contains("ChannelNetwork") &&
                    prefs.contains("ischaneluser")

            if (!hasCompleteConfig) {
                LogEx.logDebug("AdReportManager", "设置渠道配置默认值...")
                SharedPrefsManager.resetToDefaults()
                LogEx.logDebug("AdReportManager", "渠道配置默认值设置完成")
            } else {
                LogEx.logDebug("AdReportManager", "渠道配置已存在，跳过默认值设置")
            }
        } catch (e: Exception) {
            // If reading the preferences fails, the defaults are written anyway; this second call
            // sits outside the try, so an exception from it propagates to init's catch.
            LogEx.logError("AdReportManager", "设置默认值失败: ${e.message}")
            // 在异常情况下也设置默认值
            SharedPrefsManager.resetToDefaults()
        }
    }
    private fun checkInitialized() {
        if (!isInitialized) {
            throw IllegalStateException("AdReportManager not initialized. Call init() first.")
        }
    }
    /**
     * 上报广告收入
     * @param adUnitId 广告单元ID
     * @param revenue 广告收益
     * @param currency 货币类型
     */
    fun reportAdRevenue(adUnitId: String, revenue: Double, currency: String = "USD") {
        // Revenue is converted to micros and truncated by toLong; for example, 0.0125 becomes
        // 12500 and 1.5 becomes 1500000. AdjustEvent divides by the same factor again for its log
        // line.
        checkInitialized()
        LogEx.logDebug("AdReportManager", "上报广告收入: unitId=$adUnitId, revenue=$revenue, currency=$currency")
        AdjustEvent.eventAdjust(adUnitId, (revenue * 1_000_000).toLong(), currency)
    }

    /**
     * 上报应用启动事件
     */
    fun reportAppStart() {
        checkInitialized()
        LogEx.logDebug("AdReportManager", "上报应用启动事件")
        AdjustEvent.trackAppStart()
    }

    /**
     * 上报广告展示事件
     * @param adUnitId 广告单元ID
     * @param adType 广告类型
     */
    fun reportAdShow(adUnitId: String, adType: String) {
        checkInitialized()
        LogEx.logDebug("AdReportManager", "上报广告展示: unitId=$adUnitId, type=$adType")
        AdjustEvent.trackAdShow(adUnitId, adType)
    }

    /**
     * 上报广告点击事件
     * @param adUnitId 广告单元ID
     * @param adType 广告类型
     */
    fun reportAdClick(adUnitId: String, adType: String) {
        checkInitialized()
        LogEx.logDebug("AdReportManager", "上报广告点击: unitId=$adUnitId, type=$adType")
        AdjustEvent.trackAdClick(adUnitId, adType)
    }

    /**
     * 上报广告拉取事件
     * @param adUnitId 广告单元ID
     * @param adType 广告类型
     */
    fun reportAdPull(adUnitId: String, adType: String) {
        checkInitialized()
        LogEx.logDebug("AdReportManager", "上报广告拉取: unitId=$adUnitId, type=$adType")
        AdjustEvent.trackAdPull(adUnitId, adType)
    }

    /**
     * 上报关卡开始事件
     * @param levelId 关卡ID
     * @param levelCount 关卡计数
     */
    fun reportLevelStart(levelId: String, levelCount: Int) {
        checkInitialized()
        LogEx.logDebug("AdReportManager", "上报关卡开始: levelId=$levelId, count=$levelCount")
        AdjustEvent.trackLevelStart(levelId, levelCount)
    }

    /**
     * 获取渠道用户状态
     */
    fun isChannelUser(): Boolean {
        // Unlike the report methods, these getters skip checkInitialized and return whatever
        // SharedPrefsManager currently holds.
        return SharedPrefsManager.isChannelUser()
    }

    /**
     * 获取渠道网络信息
     */
    fun getChannelNetwork(): String {
        return SharedPrefsManager.getChannelNetwork()
    }

    /**
     * 获取渠道是否已准备好
     */
    fun isChannelReady(): Boolean {
        return SharedPrefsManager.isChannelReady()
    }

    /**
     * 重置渠道配置为默认值
     */
    fun resetChannelConfigToDefaults() {
        SharedPrefsManager.resetToDefaults()
        LogEx.logDebug("AdReportManager", "渠道配置已重置为默认值")
    }
}
