/*
 * Declares the server's HTTP API for Retrofit. Each method maps to a request whose path is
 * resolved against Constant.HOST. Executing or enqueuing the returned Call sends the request
 * through the client built in HttpControl, so cookies are attached and responses are parsed by the
 * shared Gson. Most responses come wrapped in BaseResult, GeneralResult or ListResult.
 */
package com.privezo.ticket.http;

import com.privezo.ticket.base.model.BaseResult;
import com.privezo.ticket.base.model.GeneralResult;
import com.privezo.ticket.base.model.ListResult;
import com.privezo.ticket.model.AccountLog;
import com.privezo.ticket.model.Address;
import com.privezo.ticket.model.Banner;
import com.privezo.ticket.model.Channel;
import com.privezo.ticket.model.EventVO;
import com.privezo.ticket.model.Goods;
import com.privezo.ticket.model.GoodsVO;
import com.privezo.ticket.model.MoneyLog;
import com.privezo.ticket.model.MoneyVO;
import com.privezo.ticket.model.Notification;
import com.privezo.ticket.model.Rebate;
import com.privezo.ticket.model.SystemPara;
import com.privezo.ticket.model.User;
import com.privezo.ticket.model.Withdraw;
import com.privezo.ticket.model.para.GoodsQueryPara;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MyApiEndpointInterface {

    @POST("user/third/login")
    Call<GeneralResult<String>> thirdLogin(@Body User user);

    @GET("user/my")
    Call<GeneralResult<User>> getUser();

    @GET("authed/user/loginAward")
    Call<GeneralResult<GoodsVO>> loginAward();

    @GET("banner/query")
    Call<ListResult<Banner>> getBanner();

    @GET("banner/pic/delete")
    Call<BaseResult> delImage(@Query("imageId") String imageId);

    @POST("user/touch")
    Call<ListResult<EventVO>> getInit();

    @GET("authed/user/tempOrder/{orderId}")
    Call<BaseResult> saveTempOrder(@Path("orderId") String orderId);

    /**
     * Paged queries send start and limit as query parameters. Retrofit leaves out a parameter
     * whose value is null, so a null start or limit is simply not sent.
     */
    @GET("user/accountLog")
    Call<ListResult<AccountLog>> queryAccountLog(@Query("start") Integer start, @Query("limit") Integer limit);

    @GET("authed/account/log")
    Call<ListResult<MoneyLog>> queryAccountMoneyLog(@Query("start") Integer start, @Query("limit") Integer limit);

    @GET("authed/deposit/log")
    Call<ListResult<MoneyLog>> queryDepositLog(@Query("start") Integer start, @Query("limit") Integer limit);

    @GET("rebate")
    Call<ListResult<Rebate>> queryRebateLog(@Query("start") Integer start, @Query("limit") Integer limit);

    @POST("rebate/save")
    Call<BaseResult> rebate(@Body Rebate rebate);

    @POST("user/edit")
    Call<BaseResult> editUser(@Body User user);

    @GET("goods/recommend")
    Call<ListResult<Goods>> queryRecommGoods();

    @GET("goods/detail/{id}")
    Call<ListResult<String>> getGoodsPics(@Path("id") String id);

    @GET("user/boundRecommendCode")
    Call<BaseResult> boundRecommend(@Query("recomCode") String code);

    @GET("user/boundTel")
    Call<BaseResult> boundTel(@Query("tel") String tel, @Query("verifyCode") String verifyCode);

    @GET("user/sendMessageForBound")
    Call<BaseResult> sendMessageForBound(@Query("tel") String tel);

    @POST("withdraw/save")
    Call<BaseResult> withdraw(@Body Withdraw withdraw);

    @GET("address/getByUserId")
    Call<GeneralResult<Address>> getAddressByUserId(@Query("userId") Long userId);

    /**
     * Unlike the other methods, the body is parsed straight into MoneyVO with no result wrapper.
     */
    @GET("authed/money/summary")
    Call<MoneyVO> summary();

    @POST("address/save")
    Call<BaseResult> saveAddress(@Body Address address);

    @GET("notify/last")
    Call<GeneralResult<Integer>> getLastNotifyId();

    @GET("notify/query/notified")
    Call<ListResult<Notification>> queryNotify(@Query("start") Integer start, @Query("limit") Integer limit);

    @GET("user/shareInfo")
    Call<GeneralResult<User>> getShareInfo(@Query("userId") Long id);

    @GET("channel/query")
    Call<ListResult<Channel>> queryChannel();

    /**
     * The leading slash makes this path resolve from the host root, dropping any path part of
     * Constant.HOST, unlike the relative paths elsewhere; the trailing slash is kept.
     */
    @GET("/goods/tkl/{itemId}/")
    Call<GeneralResult<String>> getTkl(@Path("itemId") String itemId);

    @GET("goods/{goodsId}")
    Call<GeneralResult<GoodsVO>> getGoodsDetail(@Path("goodsId") Long goodsId);

    @GET("system/{name}")
    Call<GeneralResult<SystemPara>> getSystemPara(@Path("name") String name);

    /**
     * The filter object is sent as the POST body rather than as query parameters.
     */
    @POST("goods/query")
    Call<ListResult<Goods>> queryGoods(@Body GoodsQueryPara goodsQueryPara);
}
