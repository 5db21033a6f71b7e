/*
 * These tests drive the reporting library against an in-process EventServer and read back, already
 * decrypted, what reaches it. One server, started on a free port before the first test, is shared
 * by all of them, and init points the library at it with the key that server decrypts with.
 * Delivery runs on the library's background sender, so every check waits on the server's queue
 * through awaitEvent. That wait passes over events of other actions, so leftovers from earlier
 * tests sitting ahead of the wanted one are skipped.
 */
package com.torretor.report

import android.content.Context
import com.adjust.sdk.AdjustAttribution
import com.torretor.report.business.ads.EventAdjustInit
import com.torretor.report.utils.ChannelConfigTester
import com.torretor.report.utils.SharedPrefsManager
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.EventServer
import java.util.concurrent.TimeUnit

/**
 * The library's objects keep their state for the whole run, so the tests run in name order: the
 * first sees the library before any init, the second makes the first good init.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ReportTest {

    companion object {
        private lateinit var server: EventServer

        @BeforeClass @JvmStatic
        fun startServer() {
            // Port 0 lets the system choose a free port; init reads the real one back through
            // server.port().
            server = EventServer(0, EventServer.DEFAULT_KEY)
            server.start()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * The key must match the server's, or each body fails to decrypt, the server answers 400 and
     * nothing is queued.
     */
    private fun init() = AdReportManager.init(context, "com.example.game", EventServer.DEFAULT_KEY,
        "http://127.0.0.1:${server.port()}/event")

    /** The next event with this action that reaches the server; events with other actions are skipped. */
    private fun awaitEvent(action: String): JSONObject {
        while (true) {
            // Each poll waits up to 10 seconds, and a skipped event starts a fresh wait, so the
            // total wait can exceed that; a null from poll becomes an AssertionError naming the
            // action.
            val event = JSONObject(server.events().poll(10, TimeUnit.SECONDS) ?: throw AssertionError("no $action event arrived"))
            if (event.getJSONObject("data").getString("action") == action) return event
        }
    }

    private fun awaitExt(action: String) = awaitEvent(action).getJSONObject("data").getJSONObject("ext")

    /**
     * For example, a pull of "pull-unit" as a banner yields "pull-unit/banner".
     */
    private fun awaitUnitAndType(action: String) = awaitExt(action).let { "${it["ad_unit"]}/${it["ad_type"]}" }

    @Test
    fun test1_blankInitLeavesLibraryUninitialised() {
        // A blank URL is expected to leave the library uninitialised, so the next report must
        // throw IllegalStateException.
        AdReportManager.init(context, "com.example.game", EventServer.DEFAULT_KEY, " ")
        try {
            AdReportManager.reportAdShow("unit", "banner")
            // This AssertionError is not caught below, because the catch takes only
            // IllegalStateException.
            throw AssertionError("report before a good init must throw")
        } catch (expected: IllegalStateException) {
        }
        assertTrue(ChannelConfigTester.getCurrentChannelStatus().startsWith("获取渠道配置状态失败"))
    }

    @Test
    fun test2_initWritesDefaultsOnceAndSendsAppStart() {
        init()
        val prefs = SharedPrefsManager.getPrefsForInit()
        assertTrue(prefs.contains("ischanelready") && prefs.contains("ischaneluser"))
        assertEquals("DefaultChannel", AdReportManager.getChannelNetwork())
        // EventUtils.buildDeviceInfo fills bp.package_name from GlobalConfig.PACKAGE_NAME, so this
        // checks that init stored the name.
        assertEquals("com.example.game", awaitEvent("app_start").getJSONObject("bp").getString("package_name"))

        SharedPrefsManager.setChannelNetwork("Stored")
        // A second init is expected to keep the stored network instead of writing the default
        // again.
        init()
        assertEquals("Stored", AdReportManager.getChannelNetwork())
    }

    @Test
    fun test3_adEventsArriveWithTheirFields() {
        // All three reports go out before any wait; the single sender thread keeps them in report
        // order, which matters because awaitEvent drops events of other actions.
        AdReportManager.reportAdPull("pull-unit", "banner")
        AdReportManager.reportAdShow("show-unit", "interstitial")
        AdReportManager.reportAdClick("click-unit", "rewarded")
        assertEquals("pull-unit/banner", awaitUnitAndType("ad_pull"))
        assertEquals("show-unit/interstitial", awaitUnitAndType("ad_show"))
        assertEquals("click-unit/rewarded", awaitUnitAndType("ad_click"))
    }

    @Test
    fun test4_revenueArrivesInMicros() {
        AdReportManager.reportAdRevenue("revenue-unit", 0.0125)
        val ext = awaitExt("ad_price")
        assertEquals("revenue-unit", ext.getString("ad_unit"))
        // 0.0125 times 1,000,000 gives 12500 micros, and USD is expected when no currency is
        // passed.
        assertEquals(12500L, ext.getLong("valueMicros"))
        assertEquals("USD", ext.getString("currencyCode"))
        AdReportManager.reportAdRevenue("revenue-unit", 1.5, "EUR")
        assertEquals("EUR", awaitExt("ad_price").getString("currencyCode"))
    }

    @Test
    fun test5_levelStartArrivesWithLevel() {
        AdReportManager.reportLevelStart("level-7", 3)
        val ext = awaitExt("level_start")
        assertEquals("level-7", ext.getString("levelId"))
        assertEquals(3, ext.getInt("level_count"))
    }

    @Test
    fun test6_attributionDecidesChannelUser() {
        EventAdjustInit.onAttributionChanged(AdjustAttribution().apply { network = "ExampleNet" })
        assertTrue(AdReportManager.isChannelUser() && AdReportManager.isChannelReady())
        assertEquals("ExampleNet", EventAdjustInit.getChannelNetwork())
        val ext = awaitExt("adjust_attribution")
        assertEquals("ExampleNet", ext.getString("attribution"))
        assertTrue(ext.getBoolean("is_channel_user"))

        EventAdjustInit.onAttributionChanged(AdjustAttribution().apply { network = "ORGANIC" })
        assertFalse(EventAdjustInit.isChannelUser())
        assertFalse(awaitExt("adjust_attribution").getBoolean("is_channel_user"))

        // A null attribution is expected to count as organic: network "Organic", channel_type
        // "organic".
        EventAdjustInit.onAttributionRead(null)
        assertFalse(EventAdjustInit.isChannelUser())
        assertEquals("Organic", EventAdjustInit.getChannelNetwork())
        assertEquals("organic", awaitExt("adjust_attribution").getString("channel_type"))
    }

    @Test
    fun test7_resetsRemoveKeysOrWriteDefaults() {
        SharedPrefsManager.setChannelNetwork("ExampleNet")
        // resetAttribution is expected to remove the stored key, while
        // resetChannelConfigToDefaults writes the defaults back.
        EventAdjustInit.resetAttribution()
        assertFalse(SharedPrefsManager.getPrefsForInit().contains("ChannelNetwork"))

        SharedPrefsManager.setIsChannelReady(true)
        AdReportManager.resetChannelConfigToDefaults()
        assertTrue(SharedPrefsManager.getPrefsForInit().contains("ChannelNetwork"))
        assertFalse(AdReportManager.isChannelReady())
        assertEquals("DefaultChannel", AdReportManager.getChannelNetwork())
    }

    @Test
    fun test8_channelStatusShowsStoredReadings() {
        SharedPrefsManager.setChannelNetwork("StatusNet")
        assertTrue(ChannelConfigTester.getCurrentChannelStatus().contains("ChannelNetwork: StatusNet\n"))

        // testChannelConfig is expected to leave no stored ChannelNetwork behind.
        ChannelConfigTester.testChannelConfig(context)
        assertFalse(SharedPrefsManager.getPrefsForInit().contains("ChannelNetwork"))
    }

    @Test
    fun test9_initAdjustStoresToken() {
        EventAdjustInit.initAdjust(context, "abc123token", false)
        assertEquals("abc123token", GlobalConfig.ADJUST_APP_TOKEN)
    }

    /**
     * Name order puts this test last, since "A" sorts after the digits.
     */
    @Test
    fun testA_eventWithWrongKeyLengthIsDropped() {
        // "short" is 5 bytes, not a valid AES key length, so the cipher fails on the sender thread
        // and that event is logged and dropped. sendCustomEvent reads the key when the report is
        // made, so restoring it right away does not rescue the first event. The next ad_show to
        // arrive must be "delivered-unit".
        GlobalConfig.KEY_AES = "short"
        AdReportManager.reportAdShow("dropped-unit", "banner")
        GlobalConfig.KEY_AES = EventServer.DEFAULT_KEY
        AdReportManager.reportAdShow("delivered-unit", "banner")
        assertEquals("delivered-unit", awaitExt("ad_show").getString("ad_unit"))
    }
}
