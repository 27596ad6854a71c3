/*
 * Sends ad preload, play and cancel-play events to the Kafka topic "sdk_basic" through
 * ReportProvider. Each public method adds its fixed event name and passes the caller's map on as
 * it is.
 */
package com.ixriza.sdk.component.advert.base

import com.ixriza.sdk.core.provider.ReportProvider

class AdvertReportManager {

    private fun reportKafka(event: String, data: Map<String, Any?>) {
        ReportProvider.reportBusinessDataToKafka(KAFKA_TOPIC, event, data)
    }

    fun reportAdCancelPlay(data: Map<String, Any?>) {
        reportKafka(EVENT_AD_CANCEL_PLAY, data)
    }

    fun reportAdPlay(data: Map<String, Any?>) {
        reportKafka(EVENT_AD_PLAY, data)
    }

    fun reportAdPreload(data: Map<String, Any?>) {
        reportKafka(EVENT_AD_PRELOAD, data)
    }

    companion object {
        /**
         * A single shared instance is returned by getInstance.
         */
        private val manager = AdvertReportManager()

        const val KAFKA_TOPIC = "sdk_basic"
        const val EVENT_AD_PRELOAD = "Adpreload"
        const val EVENT_AD_PLAY = "Adplay"
        const val EVENT_AD_CANCEL_PLAY = "Canceladplay"

        @JvmStatic
        fun getInstance(): AdvertReportManager {
            return manager
        }
    }
}
