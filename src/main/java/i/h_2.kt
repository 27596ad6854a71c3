/*
 * Extension functions on Throwable that pass a second throwable or the throwable itself to
 * i.j1.b.a, read the stack trace, print it to the default output, a stream or a writer, or return
 * it as a String.
 */
@file:JvmName("h_2")

package i

import java.io.PrintStream
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.reflect.InvocationTargetException

@SinceKotlin("1.1")
public fun Throwable.a(other: Throwable) {
    // Passing the same instance does nothing; only a different throwable is handed on.
    if (other !== this) {
        i.j1.b.a.a(this, other)
    }
}

public fun Throwable.b(): Array<StackTraceElement> {
    // The cast reaches the Java stackTrace property; !! throws if it is null.
    @Suppress("DEPRECATION")
    return (this as java.lang.Throwable).stackTrace!!
}

@Throws(IllegalAccessException::class, InvocationTargetException::class)
public fun Throwable.d(): List<Throwable> {
    return i.j1.b.a.d(this)
}

@Suppress("NOTHING_TO_INLINE")
public inline fun Throwable.f() {
    @Suppress("DEPRECATION")
    (this as java.lang.Throwable).printStackTrace()
}

@Suppress("NOTHING_TO_INLINE")
public inline fun Throwable.g(stream: PrintStream) {
    @Suppress("DEPRECATION")
    (this as java.lang.Throwable).printStackTrace(stream)
}

@Suppress("NOTHING_TO_INLINE")
public inline fun Throwable.h(writer: PrintWriter) {
    @Suppress("DEPRECATION")
    (this as java.lang.Throwable).printStackTrace(writer)
}

@SinceKotlin("1.4")
public fun Throwable.i(): String {
    // i prints the stack trace through h into a StringWriter, flushing first so no buffered output
    // is lost.
    val sw = StringWriter()
    val pw = PrintWriter(sw)
    h(pw)
    pw.flush()
    return sw.toString()
}

// No-op.
public fun Throwable.c() {}

// No-op.
@SinceKotlin("1.4")
public fun Throwable.e() {}
