/*
 * Logs the event reporting settings that AdReportManager.init stored in GlobalConfig, the way
 * ChannelConfigTester logs the channel settings. Only the key's length is logged, not the key.
 */
package com.torretor.report.utils

import com.torretor.report.GlobalConfig

object EventReportTester {
    fun testConfiguration() {
        LogEx.logDebug("EventReportTester", "=== 事件上报配置 ===")
        LogEx.logDebug("EventReportTester", "- Package Name: ${GlobalConfig.PACKAGE_NAME}")
        LogEx.logDebug("EventReportTester", "- Event URL: ${GlobalConfig.URL_EVENT}")
        LogEx.logDebug("EventReportTester", "- AES Key Length: ${GlobalConfig.KEY_AES.length}")
        LogEx.logDebug("EventReportTester", "- Adjust App Token: ${GlobalConfig.ADJUST_APP_TOKEN}")
    }
}
