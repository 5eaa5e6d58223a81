/*
 * Holds app-wide constants and shared static state. These cover three brand IDs, an activity ID,
 * two service base addresses and the relative request paths for each server operation. Static
 * fields also carry the session ID, the logged-in user and the product type list. Nothing here
 * sends requests; other classes read these fields, and any caller can reassign the non-final ones
 * at runtime.
 */
package com.raltavel.hdsale.constant;

import com.raltavel.hdsale.entity.Sales;
import com.raltavel.hdsale.entity.View_ProductType;

import java.util.ArrayList;
import java.util.List;

public class ServiceConstants {
	/** 西部数据品牌ID */
	public static final String WDBrandID = "8E8639F4-F11D-4A8D-A3D1-B715289636BB";
	/** 希捷高端品牌ID */
	public static final String SeagateHighEndBrandID = "ABD0BBCA-8616-4B8E-8ED3-5DAE6E09626A";
	/** 品牌ID */
	public static final String SeagateLowSideBrandID = "0D93A49F-D521-40F9-9D0D-6DB74DE63996";
	/**
	 * 存储当前的品牌类别
	 */
	public static List<View_ProductType> typeList = new ArrayList<View_ProductType>();
	/**
	 * Defaults to false; as a non-final static it keeps any value assigned to it for the life of
	 * the process.
	 */
	public static boolean fromSell=false;
	/**
	 * 存储session
	 */
	public static String sessionId;
	/**
	 * The two base addresses differ only in port and carry no scheme prefix.
	 */
	public static final String HDSaleURL="www.service.example:8080/HDSaleService";
	public static final String HDSaleURL2="www.service.example:9090/HDSaleService";
	/**
	 * The request paths begin with a slash. ServiceRegister, ServiceUpdateInfo and ServiceGetSales
	 * all hold the same "/sales" string, so they cannot be told apart by value.
	 */
	public static final String ServiceLogin="/sales/login";//发送登录信息
	public static final String ServiceRegister="/sales";//发送注册信息
	public static final String ServiceUpdateInfo="/sales";//发送更新信息到服务器
	public static final String ServiceGetSales="/sales";//获取当前登录用户信息
	public static final String ServiceAddToken="/devToken";//发送设备号到服务器
	public static final String ServiceGetProvince="/province";//查询省信息
	public static final String ServiceGetCity="/city";//查询市信息
	public static final String ServiceApply="/apply";//查询申请信息
	public static final String ServiceProductSell="/productSell";//查询激活信息
	public static final String ServiceSearchBySerialNumber="/product/getBySerialNumber";//通过序列号查询产品
	public static final String ServiceGetCapacity="/capacity";//查询容量信息
	public static final String ServiceGetSpeed="/speed";//查询速度信息
	public static final String ServiceGetProductType="/productType";//查询类别信息
	public static final String ServiceGetBrand="/brand";//查询品牌信息
	public static final String ServiceProductCheck="/productCheck";//查询产品是否可激活
	public static final String ServiceGetExchangeList="/exchange";//查询兑换信息
	public static final String ServiceSuggest="/suggest";//发送建议信息
	public static final String ServiceRule="/rule";//获取规则页面
	public static final String ServicePush="/push";//获取销售促销列表
	public static final String ServiceGetBank="/bank";//获取有哪些可以选择的银行
	public static final String ServiceGetProductBySerialNumber="/productSerialNumber/getBySerialNumber";//通过序列号查询
	/**
	 * ServiceActivity repeats this ID literally in its query string instead of referring to it, so
	 * changing one means changing the other.
	 */
	public static final String ServiceActivityID="0E7E3283-A3BF-4A28-858B-A755E5787BAA";
	public static final String ServiceActivity="/activity/countByID?activityId=0E7E3283-A3BF-4A28-858B-A755E5787BAA";
	public static final String ServiceValue="/activity/count";//获取活动统计
	public static final String GetRuleImage="/RuleImage";//获取规则
	/**
	 * GetProductImage, GetPosterImage, GetPrizeActive and PRIZEIMAGE are not final, unlike the
	 * surrounding paths, so they can be reassigned at runtime.
	 */
	public static String GetProductImage="/ProductImage";//获取产品图片
	public static String GetPosterImage="/PosterImage";//获取海报图片
	public static final String ServiceForgotPwd="/forgotPassword";//找回密码
	public static final String ServiceGetExpiryPoint="/sales/getExpiryPoint";//获取失效积分
	public static final String ServicePoster="/poster";//获取海报
	/**
	 * Unlike the other paths, this is a complete https address rather than a relative path.
	 */
	public static final String ServiceFeedBack="https://jinshuju.net/f/nKkQYf";
	public static final String ServiceChangePwd="/sales/changePwd";//修改密码
	public static final String ServicedrawValidCount="/drawValidCount";//获取有效的抽奖次数
	public static final String ServiceDrawBizStart="/drawBizStart";//启动抽奖
	public static final String ServiceDrawBizStop="/drawBizStop";//停止抽奖
	public static String GetPrizeActive="/prizeActive";//获取抽奖活动
	public static String PRIZEIMAGE="/PrizeImage";//抽奖图片的链接
	public static final String SendInfosToServer="/updsalesType";
	public static final String ServicedrawRecode="/drawRecode";
	public static final String ServiceGetValidNumber="/getValidCode";//获取验证码
	public static final String chkVersionURL="/update/version.txt";//检查版本更新信息
	/**
	 * Null until assigned; holds the current user's record for any class that reads it.
	 */
	public static Sales loginUser;//当前登录的用户的信息
	/** 根据当前app版本，传递版本号 */
	public static String version="3.3.8";
}
