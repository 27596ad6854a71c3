package com.ixriza.sdk.user.email

/** the email accounts kept on this device, as a module provides them (EmailCacheServiceFactory) */
interface EmailCacheService
