package com.ixriza.im.chat.net.service

import com.ixriza.im.chat.net.api.result.HttpResult
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/** tells the IM server the game's language (in the signed body) */
interface ChangeLanguageService {
    @POST("im/changeLanguage")
    fun changeLanguage(@Body requestBody: RequestBody): Observable<HttpResult>
}
