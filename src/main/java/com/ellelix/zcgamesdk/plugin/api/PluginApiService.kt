/*
 * Declares the plugin's server endpoints as a Retrofit interface, so each method only describes a
 * request and returns an unstarted Call that the asyncCall extensions later enqueue. GET methods
 * send their arguments as URL query parameters, while the POST methods marked form-encoded send
 * theirs as form fields. pay and reportRoleInfo take a map in which every entry becomes one form
 * field. Changing the bound mobile takes two calls in order: unbind first, then changeMobile,
 * which also sends a token field.
 */
package com.ellelix.zcgamesdk.plugin.api

import com.ellelix.zcgamesdk.model.AdsBean
import com.ellelix.zcgamesdk.model.ConfigBean
import com.ellelix.zcgamesdk.model.CouponBean
import com.ellelix.zcgamesdk.model.SubAccount
import com.ellelix.zcgamesdk.plugin.model.ActiveBean
import com.ellelix.zcgamesdk.plugin.model.AnnounceBean
import com.ellelix.zcgamesdk.plugin.model.ChangeMobileBean
import com.ellelix.zcgamesdk.plugin.model.GameBean
import com.ellelix.zcgamesdk.plugin.model.GiftBean
import com.ellelix.zcgamesdk.plugin.model.GiftCodeBean
import com.ellelix.zcgamesdk.plugin.model.MessageBean
import com.ellelix.zcgamesdk.plugin.model.RandomUsernameBean
import com.ellelix.zcgamesdk.plugin.model.RechargeBean
import com.ellelix.zcgamesdk.plugin.model.RechargeRecordBean
import com.ellelix.zcgamesdk.plugin.model.TokenBean
import com.ellelix.zcgamesdk.util.Constant
import com.ellelix.zcgamesdk.util.UserInfo

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Every path is relative, so it resolves against the base URL of the Retrofit instance that
 * creates this service. The paged lists (messages, consume and income records, activities) take an
 * offset plus a limit that falls back to Constant.LIMIT; Kotlin fills that default in before the
 * proxied method runs, so Retrofit always receives a concrete limit. Methods typed Call<Any> map
 * their body to no model class. A returned Call can be enqueued only once, so a retry needs a
 * fresh call or clone().
 */
interface PluginApiService {

    //获取签权配置信息，见ConfigBean
    @GET("auth/config")
    fun config(): Call<ConfigBean>

    //注册，见TokenBean
    @POST("auth/register")
    @FormUrlEncoded
    fun usernameRegister(@Field("username") username: String,
                         @Field("passwd") passwd: String,
                         @Field("repasswd") repasswd: String): Call<TokenBean>

    //手机号注册，见TokenBean
    @POST("auth/mobile_register")
    @FormUrlEncoded
    fun mobileRegist(@Field("mobile") mobile: String,
                     @Field("passwd") passwd: String,
                     @Field("code") code: String): Call<TokenBean>

    //登录，见TokenBean
    @POST("auth/login")
    @FormUrlEncoded
    fun login(@Field("username") username: String,
              @Field("passwd") passwd: String): Call<TokenBean>

    //账号激活
    @POST("auth/activate")
    fun active(): Call<Any>

    //快捷登录
    @POST("auth/sms_login")
    @FormUrlEncoded
    fun smsLogin(@Field("mobile") mobile: String,
                 @Field("code") code: String): Call<TokenBean>

    //忘记密码
    @POST("auth/forgetpwd")
    @FormUrlEncoded
    fun forget(@Field("mobile") mobile: String,
               @Field("passwd") passwd: String,
               @Field("code") code: String): Call<Any>

    //获取个人信息，见UserInfo
    @GET("user/info")
    fun getUserinfo(): Call<UserInfo>

    //实名认证
    @POST("user/verify_realname")
    @FormUrlEncoded
    fun auth(@Field("realname") realname: String,
             @Field("idcard") idcard: String): Call<Any>

    //创建子账号，见SubAccount
    @POST("user/create_account")
    @FormUrlEncoded
    fun createSubAccount(@Field("name") name: String): Call<ArrayList<SubAccount>>

    //修改子账号名字
    @POST("user/modify_account")
    @FormUrlEncoded
    fun modifySubaccount(@Field("account_id") account_id: String,
                         @Field("name") name: String): Call<Any>

    //子账号登录上报
    @POST("user/account_login")
    @FormUrlEncoded
    fun reportSwitchSubaccount(@Field("account_id") account_id: String): Call<Any>

    //修改密码
    @POST("user/chpwd")
    @FormUrlEncoded
    fun modifyPwd(@Field("oldpwd") oldpwd: String,
                  @Field("passwd") passwd: String,
                  @Field("repasswd") repasswd: String): Call<Any>

    //获取手机验证码
    @POST("auth/send_sms")
    @FormUrlEncoded
    fun smsCode(@Field("mobile") mobile: String,
                @Field("type") type: String): Call<Any>

    //绑定手机
    @POST("user/bind_mobile")
    @FormUrlEncoded
    fun bindMobile(@Field("mobile") mobile: String,
                   @Field("code") code: String): Call<Any>

    //换绑手机第一步
    @POST("user/pre_change_mobile")
    @FormUrlEncoded
    fun unbind(@Field("mobile") mobile: String,
               @Field("code") code: String): Call<ChangeMobileBean>



    //换绑手机第二步
    @POST("user/change_mobile")
    @FormUrlEncoded
    fun changeMobile(@Field("mobile") mobile: String,
                     @Field("code") code: String,
                     @Field("token") token: String): Call<Any>

    //游玩时长上报
    @POST("game/duration_report")
    @FormUrlEncoded
    fun duration_report(@Field("duration") duration: Int): Call<Any>

    //随机获取用户名
    @GET("auth/get_rand_username")
    fun getRandomUsername(): Call<RandomUsernameBean>

    //下线时的时长
    @POST("game/signout")
    @FormUrlEncoded
    fun signout(@Field("duration") duration: Int): Call<Any>

    //获取退出广告，见AdsBean
    @GET("ad/exit_game")
    fun getExitAds(): Call<AdsBean>

    //获取游戏公告，见AnnounceBean
    @GET("game/notice")
    fun getAnnounce(): Call<AnnounceBean>

    //获取推荐游戏列表，见GameBean
    @GET("game/recommend")
    fun getRecommendGame(): Call<ArrayList<GameBean>>

    //广告点击上报
    @GET("ad/click")
    fun submitAdClick(@Query("id") id: String): Call<Any>

    //获取游戏所有优惠券，见CouponBean
    @GET("game/coupons")
    fun getCoupon(): Call<ArrayList<CouponBean>>

    //优惠券领取
    @POST("game/coupon_receive")
    @FormUrlEncoded
    fun obtainCoupon(@Field("coupon_id") coupon_id: String): Call<Any>

    //礼包领取
    @POST("game/gift_receive")
    @FormUrlEncoded
    fun obtainGift(@Field("gift_id") gift_id: String): Call<GiftCodeBean>

    //消息接口，见MessageBean
    @GET("user/msg")
    fun getMessage(@Query("offset") offset: Int, @Query("limit") limit: Int = Constant.LIMIT): Call<ArrayList<MessageBean>>

    //消费记录
    @GET("user/expense")
    fun getConsumeRecord(@Query("offset") offset: Int, @Query("limit") limit: Int = Constant.LIMIT): Call<ArrayList<RechargeRecordBean>>

    //充值记录
    @GET("user/income")
    fun getIncomeRecord(@Query("offset") offset: Int, @Query("limit") limit: Int = Constant.LIMIT): Call<ArrayList<RechargeRecordBean>>

    //礼包list
    @GET("game/gifts_v1")
    fun getGiftList(): Call<ArrayList<GiftBean>>

    //活动接口
    @GET("game/activity")
    fun getActive(@Query("offset") offset: Int, @Query("limit") limit: Int = Constant.LIMIT): Call<ArrayList<ActiveBean>>

    //游戏支付，见RechargeBean
    @POST("game/recharge")
    @FormUrlEncoded
    fun pay(@FieldMap map: Map<String, String>): Call<RechargeBean>

    //平台币充值，见RechargeBean
    @POST("user/recharge_balance")
    @FormUrlEncoded
    fun recharge(@Field("pay_type") pay_type: String,@Field("amount") amount: String): Call<RechargeBean>

    //查询订单
    @POST("user/trade_query")
    @FormUrlEncoded
    fun queryPayResult(@Field("order_no") order_no: String,@Field("trade_no") trade_no: String = ""): Call<Any>

    //角色信息上报
    @POST("game/role")
    @FormUrlEncoded
    fun reportRoleInfo(@FieldMap map: Map<String, String>): Call<Any>

}
