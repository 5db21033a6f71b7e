/*
 * Builds JSON event payloads for ad revenue, app start, ad show, click, pull and level start, and
 * hands the serialized string to CustomEventUtils.trackCustomEvent. Every event has the same
 * shape: a top-level object with data, which holds action and an ext object of event fields, and
 * bp, the device info from EventUtils.buildDeviceInfo. Only the revenue event is built on a new
 * thread; the others run on the caller's thread. Every method catches exceptions and only logs
 * them, so a failed event is dropped.
 */
package com.torretor.report.business.ads

import com.torretor.report.business.helper.EventUtils
import com.torretor.report.utils.CustomEventUtils
import com.torretor.report.utils.LogEx

import org.json.JSONObject

object AdjustEvent {

    /**
     * A null adUnitId makes the thread end without building or sending anything. valueMicros is
     * sent unchanged, and revenue is derived only for the log; for example, 12500 micros gives
     * 0.0125.
     */
    fun eventAdjust(adUnitId: String?, valueMicros: Long, currency: String) {
        // A new thread is started for each call, so successive revenue events have no guaranteed
        // order relative to each other.
        Thread {
            if (adUnitId != null) {
                val revenue = valueMicros / 1_000_000.0
                try {
                    LogEx.logDebug(
                        "AdjustEvent",
                        "Track ad revenue: unitId=$adUnitId, revenue=$revenue"
                    )

                    val ext = JSONObject()
                    ext.put("ad_unit", adUnitId)
                    ext.put("valueMicros", valueMicros)
                    ext.put("currencyCode", currency)

                    val data = JSONObject()
                    data.put("ext", ext)
                    data.put("action", "ad_price")

                    // 构建完整事件对象
                    val event = JSONObject()
                    event.put("data", data)
                    event.put("bp", EventUtils.buildDeviceInfo())

                    CustomEventUtils.trackCustomEvent(event.toString())
                } catch (e: Exception) {
                    LogEx.logDebug("AdjustEvent", "Track ad revenue failed: ${e.message}")
                }
            }
        }.start()
    }

    /**
     * 应用启动事件
     */
    fun trackAppStart() {
        try {
            val data = JSONObject().apply {
                put("ext", JSONObject())
                put("action", "app_start")
            }

            val event = JSONObject().apply {
                put("data", data)
                put("bp", EventUtils.buildDeviceInfo())
            }

            CustomEventUtils.trackCustomEvent(event.toString())
        } catch (e: Exception) {
            LogEx.logDebug("AdjustEvent", "Track app start failed: ${e.message}")
        }
    }

    /**
     * 广告展示事件
     */
    fun trackAdShow(adUnitId: String, adType: String) {
        try {
            val ext = JSONObject().apply {
                // ad_show, ad_click and ad_pull differ only in the action string, so a change to
                // their payload layout has to be made in all three methods.
                put("ad_unit", adUnitId)
                put("ad_type", adType)
            }

            val data = JSONObject().apply {
                put("ext", ext)
                put("action", "ad_show")
            }

            val event = JSONObject().apply {
                put("data", data)
                put("bp", EventUtils.buildDeviceInfo())
            }

            CustomEventUtils.trackCustomEvent(event.toString())
        } catch (e: Exception) {
            LogEx.logDebug("AdjustEvent", "Track ad show failed: ${e.message}")
        }
    }

    /**
     * 广告点击事件
     */
    fun trackAdClick(adUnitId: String, adType: String) {
        try {
            val ext = JSONObject().apply {
                put("ad_unit", adUnitId)
                put("ad_type", adType)
            }

            val data = JSONObject().apply {
                put("ext", ext)
                put("action", "ad_click")
            }

            val event = JSONObject().apply {
                put("data", data)
                put("bp", EventUtils.buildDeviceInfo())
            }

            CustomEventUtils.trackCustomEvent(event.toString())
        } catch (e: Exception) {
            LogEx.logDebug("AdjustEvent", "Track ad click failed: ${e.message}")
        }
    }

    /**
     * 广告拉取事件
     */
    fun trackAdPull(adUnitId: String, adType: String) {
        try {
            val ext = JSONObject().apply {
                put("ad_unit", adUnitId)
                put("ad_type", adType)
            }

            val data = JSONObject().apply {
                put("ext", ext)
                put("action", "ad_pull")
            }

            val event = JSONObject().apply {
                put("data", data)
                put("bp", EventUtils.buildDeviceInfo())
            }

            CustomEventUtils.trackCustomEvent(event.toString())
        } catch (e: Exception) {
            LogEx.logDebug("AdjustEvent", "Track ad pull failed: ${e.message}")
        }
    }

    /**
     * 关卡开始事件
     */
    fun trackLevelStart(levelId: String, levelCount: Int) {
        try {
            val ext = JSONObject().apply {
                // Level events put levelId and level_count into ext instead of the ad_unit and
                // ad_type keys that the ad events use.
                put("levelId", levelId)
                put("level_count", levelCount)
            }

            val data = JSONObject().apply {
                put("ext", ext)
                put("action", "level_start")
            }

            val event = JSONObject().apply {
                put("data", data)
                put("bp", EventUtils.buildDeviceInfo())
            }

            CustomEventUtils.trackCustomEvent(event.toString())
        } catch (e: Exception) {
            LogEx.logDebug("AdjustEvent", "Track level start failed: ${e.message}")
        }
    }
}
