package com.ixriza.im.chat.service

/**
 * Lazily creates one instance per class through its no-argument constructor and caches it by
 * class. If construction throws, null is returned and nothing is cached, so the next call tries
 * again.
 */
internal object ServiceManager {
    private val serviceCache = mutableMapOf<Class<*>, Any>()

    internal fun <T> getService(cls: Class<T>): T? {
        var service = serviceCache[cls]
        if (service != null) {
            return service as T
        }

        return try {
            val item = cls.newInstance()
            serviceCache[cls] = item as Any
            item
        } catch (e: Exception) {
            null
        }
    }
}
