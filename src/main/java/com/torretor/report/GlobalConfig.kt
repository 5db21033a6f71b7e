/*
 * Holds the settings that AdReportManager.init and EventAdjustInit.initAdjust store for the event
 * helpers: the app's package name, the AES key and URL of the event server, and the Adjust token.
 */
package com.torretor.report

object GlobalConfig {
    var PACKAGE_NAME = ""
    var KEY_AES = ""
    var URL_EVENT = ""
    var ADJUST_APP_TOKEN = ""
}
