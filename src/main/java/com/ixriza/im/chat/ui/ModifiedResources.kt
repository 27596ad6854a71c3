/*
 * Overrides the density of a Resources object so layouts measured in dp fit a fixed design size,
 * and then applies the game's language. get and getTheme both route into modifyResource.
 * modifyResource records the first density it sees in origDensity, which every caller shares
 * through the companion object. It rescales only while the metrics still show that density. The
 * rescaled dpi is written into the configuration and then re-applied by switchLang, so a locale
 * change does not drop it.
 */
package com.ixriza.im.chat.ui

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.util.DisplayMetrics
import com.ixriza.im.DebugUtil
import com.ixriza.im.chat.IMParameter
import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.util.LanguageUtil
import java.util.Locale
import kotlin.math.min

/**
 * Rescales display metrics so the shorter screen side measures DEFAULT_DESIGN_DP dp on phones or
 * DEFAULT_PAD_DESIGN_DP dp on large layouts; with the game's design size, the width (or height) measures that.
 */
class ModifiedResources {

    companion object {
        /** screenLayout size < SCREENLAYOUT_SIZE_LARGE */
        const val DEFAULT_DESIGN_DP = 375

        /** screenLayout size >= SCREENLAYOUT_SIZE_LARGE */
        const val DEFAULT_PAD_DESIGN_DP = 615

        /**
         * Set once, from the first Resources passed in, and never updated afterwards;
         * getOriginalDensity falls back to the live density until then.
         */
        @JvmField
        internal var origDensity = 0f
        private var modifiedDensity = 0f
        /**
         * Counts density reports across the process, so at most MAX_REPORT_COUNT log entries are
         * sent.
         */
        private var reportedTime = 0
        const val MAX_REPORT_COUNT = 3

        private fun modifyResource(resources: Resources, context: Context) {
            if (origDensity == 0f) {
                origDensity = resources.displayMetrics.density
            }
            // Metrics that already differ from origDensity are taken as rescaled, so repeated
            // calls with the same Resources do nothing; if the system restores the original
            // metrics, the next call rescales again.
            modifiedDensity = resources.displayMetrics.density
            if (modifiedDensity == origDensity) {
                resources.displayMetrics.apply {
                    val shorter = min(widthPixels, heightPixels)
                    // Large and xlarge screen layouts count as pads and use the wider design size.
                    val isPad =
                        (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
                    // For example, a 1080 px shorter side on a phone gives 1080 / 375 = 2.88, and
                    // densityDpi becomes (160 * 2.88).toInt() = 460.
                    // the game's design size, when it gave one (lua_setAdaptParams): dp along the width or the height
                    val designDp = IMParameter.getInstance().designDpSize
                    val side = if (designDp <= 0) shorter else if (IMParameter.getInstance().isDesignWidth) widthPixels else heightPixels
                    // The divisor is the whole if-expression. For example, a 720 dp design along
                    // the width on a 1440 px wide screen gives 1440 / 720 = 2.0, and a pad with a
                    // 1536 px shorter side and no design size gives 1536 / 615 ≈ 2.50.
                    val expectedDensity = side * 1.0f / if (designDp > 0) designDp else if (isPad) DEFAULT_PAD_DESIGN_DP else DEFAULT_DESIGN_DP
                    density = expectedDensity
                    densityDpi = (DisplayMetrics.DENSITY_DEFAULT * expectedDensity).toInt()
                    // Setting scaledDensity to the same value drops any user font scaling, so text
                    // in sp scales exactly like dp.
                    scaledDensity = expectedDensity
                }
                resources.configuration.apply {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        densityDpi = resources.displayMetrics.densityDpi
                    }
                    // Both metrics were just set to expectedDensity, so this ratio is 1.0 and the
                    // configuration agrees with the metrics.
                    fontScale = resources.displayMetrics.scaledDensity / resources.displayMetrics.density
                }
                // The log carries a DebugUtil stack trace and both densities, so the caller behind
                // each rescale can be traced.
                if (reportedTime < MAX_REPORT_COUNT) {
                    val map = mutableMapOf<String, String>()
                    map["callstack"] = with(DebugUtil) { stackTrace(30) }
                    map["origDensity"] = origDensity.toString()
                    map["expectedDensity"] = resources.displayMetrics.density.toString()
                    map["imVersion"] = "2.7.104"
                    IxriZaLogger.logInfo("IM", "density", map)
                    reportedTime++
                }
                // The locale is only applied inside the rescale branch, so it follows the same
                // timing as the density change.
                val language = IxriZaCore.getGameLanguage()
                if (language != null) {
                    val newLocale = LanguageUtil.getLocaleForLang(language)
                    switchLang(resources, newLocale)
                }
            }
        }

        /**
         * Each branch uses the locale API available at that level. The two newer branches also
         * copy the rescaled densityDpi into the configuration before setTo, so the metrics from
         * modifyResource survive the locale change.
         */
        private fun switchLang(resources: Resources, newLocale: Locale) {
            val configuration = resources.configuration
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(newLocale)
                configuration.setLocales(LocaleList(newLocale))
                configuration.densityDpi = resources.displayMetrics.densityDpi
                resources.configuration.setTo(configuration)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(newLocale)
                configuration.densityDpi = resources.displayMetrics.densityDpi
                resources.configuration.setTo(configuration)
            } else {
                @Suppress("DEPRECATION")
                configuration.locale = newLocale
                resources.configuration.setTo(configuration)
            }
        }

        /**
         * Rescales the given Resources in place and returns the same object, so it can wrap a
         * getResources override.
         */
        @JvmStatic
        fun get(resources: Resources, context: Context): Resources {
            modifyResource(resources, context)
            return resources
        }

        /**
         * Theme.getResources only exists from Lollipop, so older versions rescale the context's
         * Resources instead; the theme itself is returned untouched.
         */
        @JvmStatic
        fun getTheme(origTheme: Resources.Theme, context: Context): Resources.Theme {
            modifyResource(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) origTheme.resources else context.resources,
                context
            )
            return origTheme
        }

        /**
         * Gives the density from before any rescale, for code that must convert back to real
         * pixels.
         */
        @JvmStatic
        fun getOriginalDensity(context: Context): Float = if (origDensity == 0f) {
            context.resources.displayMetrics.density
        } else {
            origDensity
        }
    }
}
