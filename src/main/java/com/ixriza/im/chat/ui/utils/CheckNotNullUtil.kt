package com.ixriza.im.chat.ui.utils

/**
 * Runs the block only when no argument is null; with zero arguments it always runs. A null result
 * can mean a null argument or a block that returned null.
 */
object CheckNotNullUtil {
    // Runs the block only when none of the arguments is null.
    fun <R> notNull(vararg args: Any?, block: () -> R): R? {
        return if (args.filterNotNull().size == args.size) {
            block()
        } else null
    }
}
