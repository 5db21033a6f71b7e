/*
 * Exercises the channel configuration store end to end and logs each reading. testChannelConfig
 * initialises SharedPrefsManager and writes test values, then resets to defaults, calls
 * EventAdjustInit.resetAttribution, and reads the values back after each step. testDefaultValues
 * runs a shorter init, reset and read pass, and getCurrentChannelStatus returns the same readings
 * as a string. Every pass uses the real persisted preferences file, so running a test replaces
 * whatever the app had stored.
 */
package com.torretor.report.utils

import android.content.Context
import com.torretor.report.business.ads.EventAdjustInit

/**
 * 渠道配置功能测试类
 * 使用SharedPreferences存储渠道配置信息
 */
object ChannelConfigTester {
    
    /**
     * 测试渠道配置功能
     */
    fun testChannelConfig(context: Context) {
        LogEx.logDebug("ChannelConfigTester", "=== 开始测试渠道配置功能 ===")
        
        // All steps share one try block, so an exception at any step skips every later one,
        // including the reset that would undo the test values.
        try {
            // 测试1: 初始化SharedPrefsManager
            SharedPrefsManager.init(context)
            LogEx.logDebug("ChannelConfigTester", "默认值信息:")
            LogEx.logDebug("ChannelConfigTester", SharedPrefsManager.getDefaultValues())
            
            // 测试2: 获取初始状态
            LogEx.logDebug("ChannelConfigTester", "初始状态:")
            // A key that was never stored reads as its default: false, DefaultChannel and true.
            LogEx.logDebug("ChannelConfigTester", "- SharedPrefs ischanelready: ${SharedPrefsManager.isChannelReady()}")
            LogEx.logDebug("ChannelConfigTester", "- SharedPrefs ChannelNetwork: ${SharedPrefsManager.getChannelNetwork()}")
            LogEx.logDebug("ChannelConfigTester", "- SharedPrefs ischaneluser: ${SharedPrefsManager.isChannelUser()}")
            
            // 测试3: 设置自定义值
            LogEx.logDebug("ChannelConfigTester", "设置测试值...")
            // These writes overwrite persisted values; apply updates the in-memory map at once, so
            // the reads below see true, TestNetwork and true even while the disk write is pending.
            SharedPrefsManager.setIsChannelReady(true)
            SharedPrefsManager.setChannelNetwork("TestNetwork")
            SharedPrefsManager.setIsChannelUser(true)
            
            // 测试4: 验证设置是否生效
            LogEx.logDebug("ChannelConfigTester", "设置后的值:")
            LogEx.logDebug("ChannelConfigTester", "- ischanelready: ${SharedPrefsManager.isChannelReady()}")
            LogEx.logDebug("ChannelConfigTester", "- ChannelNetwork: ${SharedPrefsManager.getChannelNetwork()}")
            LogEx.logDebug("ChannelConfigTester", "- ischaneluser: ${SharedPrefsManager.isChannelUser()}")
            
            // 测试5: 测试重置为默认值
            LogEx.logDebug("ChannelConfigTester", "测试重置为默认值...")
            // Writes the defaults back explicitly, so afterwards all three keys exist in the file
            // rather than being absent.
            SharedPrefsManager.resetToDefaults()
            
            // 测试6: 验证重置是否生效
            LogEx.logDebug("ChannelConfigTester", "重置为默认值后的值:")
            LogEx.logDebug("ChannelConfigTester", "- SharedPrefs ischanelready: ${SharedPrefsManager.isChannelReady()}")
            LogEx.logDebug("ChannelConfigTester", "- SharedPrefs ChannelNetwork: ${SharedPrefsManager.getChannelNetwork()}")
            LogEx.logDebug("ChannelConfigTester", "- SharedPrefs ischaneluser: ${SharedPrefsManager.isChannelUser()}")
            
            // 测试7: 测试重置功能
            LogEx.logDebug("ChannelConfigTester", "测试重置功能...")
            // Runs after the defaults are written, so the readings below show what remains once
            // resetAttribution has run, next to the default readings just logged.
            EventAdjustInit.resetAttribution()
            
            // 测试8: 验证重置是否生效
            LogEx.logDebug("ChannelConfigTester", "重置后的值:")
            LogEx.logDebug("ChannelConfigTester", "- SharedPrefs ischanelready: ${SharedPrefsManager.isChannelReady()}")
            LogEx.logDebug("ChannelConfigTester", "- SharedPrefs ChannelNetwork: ${SharedPrefsManager.getChannelNetwork()}")
            LogEx.logDebug("ChannelConfigTester", "- SharedPrefs ischaneluser: ${SharedPrefsManager.isChannelUser()}")
            
            LogEx.logDebug("ChannelConfigTester", "=== 渠道配置功能测试完成 ===")
            
        } catch (e: Exception) {
            LogEx.logError("ChannelConfigTester", "测试失败: ${e.message}")
            e.printStackTrace()
        }
    }
    
    /**
     * 获取当前渠道配置状态
     */
    fun getCurrentChannelStatus(): String {
        // No init call is made here, so before SharedPrefsManager is initialised the first read
        // throws IllegalStateException and the failure text is returned instead.
        return try {
            buildString {
                append("渠道配置状态:\n")
                append("- SharedPrefs ischanelready: ${SharedPrefsManager.isChannelReady()}\n")
                append("- SharedPrefs ChannelNetwork: ${SharedPrefsManager.getChannelNetwork()}\n")
                append("- SharedPrefs ischaneluser: ${SharedPrefsManager.isChannelUser()}\n\n")
                // The default block comes from constants only, so it never touches storage.
                append(SharedPrefsManager.getDefaultValues())
            }
        } catch (e: Exception) {
            "获取渠道配置状态失败: ${e.message}"
        }
    }
    
    /**
     * 测试默认值功能
     */
    fun testDefaultValues(context: Context) {
        LogEx.logDebug("ChannelConfigTester", "=== 测试默认值功能 ===")
        
        try {
            // 初始化SharedPrefsManager
            SharedPrefsManager.init(context)
            
            // 获取默认值信息
            val defaultValuesInfo = SharedPrefsManager.getDefaultValues()
            LogEx.logDebug("ChannelConfigTester", "当前默认值:")
            LogEx.logDebug("ChannelConfigTester", defaultValuesInfo)
            
            // 重置为默认值
            SharedPrefsManager.resetToDefaults()
            
            // 验证重置结果
            LogEx.logDebug("ChannelConfigTester", "重置后的值:")
            LogEx.logDebug("ChannelConfigTester", "- ischanelready: ${SharedPrefsManager.isChannelReady()}")
            LogEx.logDebug("ChannelConfigTester", "- ChannelNetwork: ${SharedPrefsManager.getChannelNetwork()}")
            LogEx.logDebug("ChannelConfigTester", "- ischaneluser: ${SharedPrefsManager.isChannelUser()}")
            
            LogEx.logDebug("ChannelConfigTester", "=== 默认值功能测试完成 ===")
            
        } catch (e: Exception) {
            LogEx.logError("ChannelConfigTester", "默认值测试失败: ${e.message}")
            e.printStackTrace()
        }
    }
}
