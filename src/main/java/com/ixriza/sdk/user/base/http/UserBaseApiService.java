package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** the account server (the user centre); each answer's data is the account, unless said otherwise */
public interface UserBaseApiService {
    @POST("uc/login")
    Observable<SdkHttpResult> login(@Body RequestBody body);

    @POST("uc/register")
    Observable<SdkHttpResult> register(@Body RequestBody body);

    @POST("uc/bind")
    Observable<SdkHttpResult> bind(@Body RequestBody body);

    /** sends a verification code to the email or mobile; no data */
    @POST("uc/vc")
    Observable<SdkHttpResult> getEmailVc(@Body RequestBody body);

    @POST("uc/visitor/login")
    Observable<SdkHttpResult> visitorLogin(@Body RequestBody body);

    @POST("uc/visitor/register")
    Observable<SdkHttpResult> visitorRegister(@Body RequestBody body);

    @POST("uc/session/verify")
    Observable<SdkHttpResult> verifySession(@Body RequestBody body);

    @POST("uc/user/info")
    Observable<SdkHttpResult> userInfo(@Body RequestBody body);

    /** what the server knows of an email or mobile: data {passportcreated, projectExisted, validflag, bindflag} */
    @POST("uc/identify/check")
    Observable<SdkHttpResult> checkIdentifyId(@Body RequestBody body);

    /** checks a verification code sent to a mobile, without using it up; no data */
    @POST("uc/vc/check")
    Observable<SdkHttpResult> checkVerifyCode(@Body RequestBody body);

    /** a new password by a verification code; data: the account, with its new session */
    @POST("uc/password/reset")
    Observable<SdkHttpResult> resetPassword(@Body RequestBody body);

    @POST("uc/password/modify")
    Observable<SdkHttpResult> modifyPassword(@Body RequestBody body);

    /** marks the bound email verified */
    @POST("uc/email/verify")
    Observable<SdkHttpResult> verifyEmail(@Body RequestBody body);

    /** the security password: data {enable, open} */
    @POST("uc/safepwd/status")
    Observable<SdkHttpResult> securityPwdStatus(@Body RequestBody body);

    /** set, modify, verify and reset answer with data {token}, which binds then carry */
    @POST("uc/safepwd/set")
    Observable<SdkHttpResult> setSecurityPwd(@Body RequestBody body);

    @POST("uc/safepwd/modify")
    Observable<SdkHttpResult> modifySecurityPwd(@Body RequestBody body);

    @POST("uc/safepwd/verify")
    Observable<SdkHttpResult> verifySecurityPwd(@Body RequestBody body);

    @POST("uc/safepwd/close")
    Observable<SdkHttpResult> closeSecurityPwd(@Body RequestBody body);

    /** sends a code to the account's own email or mobile; no data */
    @POST("uc/safepwd/vc")
    Observable<SdkHttpResult> getSafePassVc(@Body RequestBody body);

    @POST("uc/safepwd/close/vc")
    Observable<SdkHttpResult> closeSecurityPwdByVc(@Body RequestBody body);

    @POST("uc/safepwd/reset")
    Observable<SdkHttpResult> resetSecurityPwd(@Body RequestBody body);

    /** the countries of mobile numbers: data {countries: [{regionCode, areaCode, countryName, hotFlag, regex, icon}]} */
    @POST("uc/country/list")
    Observable<SdkHttpResult> countryList(@Body RequestBody body);
}
