/*
 * Looks up the registered EmailCacheService from ServiceLocator. The result is nullable, so
 * callers must handle the case where none is found.
 */
package com.ixriza.sdk.user.email

import sdk.base.service.core.locator.ServiceLocator

object EmailCacheServiceFactory {

    fun getEmailCacheService(): EmailCacheService? {
        return ServiceLocator.getService(
            EmailCacheService::class.java
        )
    }

}
