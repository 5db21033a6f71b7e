package com.torretor.report

import com.adjust.sdk.AdjustAttribution
import com.torretor.report.business.ads.EventAdjustInit
import com.torretor.report.utils.ChannelConfigTester
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import stubs.EventServer

/**
 * The library used the way a game app uses it, with Robolectric as the Android host. Start the
 * stand-in (java stubs/EventServer.java), then run mvn -B test -Dtest=ReportExample; -Devent.url
 * and -Devent.key point it elsewhere.
 */
@RunWith(RobolectricTestRunner::class)
class ReportExample {

    @Test
    fun run() {
        ShadowLog.stream = System.out
        val context = RuntimeEnvironment.getApplication()
        val url = System.getProperty("event.url", "http://127.0.0.1:8080/event")
        val key = System.getProperty("event.key", EventServer.DEFAULT_KEY)

        AdReportManager.init(context, "com.example.game", key, url)
        AdReportManager.reportAdPull("banner_main", "banner")
        AdReportManager.reportAdShow("banner_main", "banner")
        AdReportManager.reportAdClick("banner_main", "banner")
        AdReportManager.reportAdRevenue("banner_main", 0.0125)
        AdReportManager.reportLevelStart("level_1", 1)

        EventAdjustInit.initAdjust(context, "exampletoken", false)
        // What the Adjust SDK hands in once it knows where the install came from.
        EventAdjustInit.onAttributionChanged(AdjustAttribution().apply { network = "ExampleNet" })

        println("isChannelReady=${AdReportManager.isChannelReady()}, " +
            "channelNetwork=${AdReportManager.getChannelNetwork()}, isChannelUser=${AdReportManager.isChannelUser()}")
        println(ChannelConfigTester.getCurrentChannelStatus())

        // Delivery runs on the library's background sender.
        Thread.sleep(3000)
    }
}
