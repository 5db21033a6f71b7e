/*
 * The name under which AdjustEvent sends its events; the delivery is EventUtils.sendCustomEvent.
 */
package com.torretor.report.utils

import com.torretor.report.business.helper.EventUtils

object CustomEventUtils {
    fun trackCustomEvent(event: String) = EventUtils.sendCustomEvent(event)
}
