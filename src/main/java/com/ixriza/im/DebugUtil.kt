/*
 * Builds a short caller chain from the current thread's stack, joined with " <- ", for debug
 * logging.
 */
package com.ixriza.im

object DebugUtil {
    private const val START_INDEX = 4

    fun Any.stackTrace(limit: Int = 3): String {
        val stack = Thread.currentThread().stackTrace
        var count = 0
        val sb = StringBuilder()
        for (i in stack.indices) {
            // Frames below START_INDEX are never reported.
            if (i < START_INDEX) {
                continue
            }
            val element = stack[i]
            // Default-argument bridge frames are skipped and don't count toward the limit.
            if (element.methodName.contains("\$default")) {
                continue
            }
            if (count > 0) {
                sb.append(" <- ")
            }
            // The class prefix is added only for frames outside the receiver's own class.
            if (this.javaClass.name != element.className) {
                sb.append(element.className).append(".")
            }
            sb.append(element.methodName.replace("\$app_debug", ""))
            // The check comes after the increment, so a limit of zero or less still yields one
            // entry.
            if (++count >= limit) {
                break
            }
        }
        return sb.toString()
    }

}
