/*
 * Keeps the application Context that AdReportManager.init hands in, for the event helpers that
 * read app and device facts.
 */
package com.torretor.report.business.helper

import android.content.Context

object NewComUtils {
    var context: Context? = null
        private set

    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
