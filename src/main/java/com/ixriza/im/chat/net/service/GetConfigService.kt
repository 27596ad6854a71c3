package com.ixriza.im.chat.net.service

/** the IM config as a Retrofit service; the config is fetched through OKHttpHelper (GetConfigApi) */
interface GetConfigService
