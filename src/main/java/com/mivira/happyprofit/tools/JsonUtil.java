/*
 * Turns the server's JSON objects and arrays into model objects. It reads each field with the
 * strict getters, so a missing or mistyped field throws JSONException to the caller. List builders
 * keep the array's order, and every model is built with the caller's Context.
 */
package com.mivira.happyprofit.tools;

import android.content.Context;

import com.mivira.happyprofit.model.PrivateInfo;
import com.mivira.happyprofit.model.StrategyInfo;
import com.mivira.happyprofit.model.UserAppointmentInfo;
import com.mivira.happyprofit.model.UserDetailInfo;
import com.mivira.happyprofit.model.UserFansInfo;
import com.mivira.happyprofit.model.UserFocusInfo;
import com.mivira.happyprofit.model.UserInfo;
import com.mivira.happyprofit.model.UserInteractiveInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把服务器返回的 JSON 解析成 model。缺字段时抛 JSONException，由调用处处理。
 */
public class JsonUtil {

	/** 登录返回的用户信息 */
	public static UserInfo getUser(JSONObject object, Context context) throws JSONException {
		// Fills a UserInfo from the login reply and, as a side effect, saves "unit" to preferences
		// so other pages can read it without the object.
		UserInfo user = new UserInfo();
		user.setUser_id(object.getInt("id"));
		user.setUser_name(object.getString("nickname"));
		user.setUser_head(object.getString("head"));
		user.setUser_phonenumber(object.getString("phone"));
		user.setUser_unit(object.getString("unit"));
		// Written before the later reads, so the unit is stored even if a following field makes
		// this method throw.
		SharedPreferencesUtil.setString(context, "unit", user.getUser_unit());
		user.setUser_identity(object.getString("identity"));
		user.setUser_isAuthentication(object.getBoolean("isAuthentication"));
		user.setUser_existPayPwd(object.getBoolean("existPayPwd"));
		user.setUser_balance(object.getInt("balance"));
		user.setUser_followCount(object.getInt("followCount"));
		user.setUser_fansCount(object.getInt("fansCount"));
		user.setUser_strategyCount(object.getInt("strategyCount"));
		// The login token comes from this reply; callers elsewhere save it under "logintoken" for
		// Request to send.
		user.setUser_token(object.getString("logintoken"));
		return user;
	}

	/** 策略列表 */
	public static List<StrategyInfo> getStrategyInfos(JSONArray array, Context context) throws JSONException {
		// Builds one StrategyInfo per element through getStrategy; an empty array gives an empty
		// list, never null.
		List<StrategyInfo> list = new ArrayList<StrategyInfo>();
		for (int i = 0; i < array.length(); i++) {
			list.add(getStrategy(array.getJSONObject(i), context));
		}
		return list;
	}

	/** 策略列表(按 1 热门 / 2 关注 / 3 最新 请求的)，服务器已按该方式排好序 */
	public static List<StrategyInfo> getStrategyInfos(JSONArray array, Context context, String titleIndex) throws JSONException {
		// titleIndex is not read, so this gives the same list as the two-argument overload, in
		// server order.
		return getStrategyInfos(array, context);
	}

	/** 一条策略或观点 */
	public static StrategyInfo getStrategy(JSONObject object, Context context) throws JSONException {
		// Every field below is required; one missing key, e.g. no "isPraise", makes the whole
		// strategy list fail to parse.
		StrategyInfo info = new StrategyInfo(context);
		info.setStrategy_view_id(object.getInt("id"));
		info.setUserid(object.getInt("userId"));
		info.setType(object.getInt("type"));
		info.setNickname(object.getString("nickname"));
		info.setHead(object.getString("head"));
		info.setIdentity(object.getString("identity"));
		info.setAuthenticationStatus(object.getInt("authenticationStatus"));
		info.setTime(object.getString("time"));
		info.setTitle(object.getString("title"));
		info.setTarget(object.getString("target"));
		info.setReason(object.getString("reason"));
		info.setContent(object.getString("content"));
		info.setProductId(object.getInt("productId"));
		info.setProductName(object.getString("productName"));
		// likeCount, commentCount and collectionCount map to setLike, setComment and setCollection
		// respectively.
		info.setLike(object.getInt("likeCount"));
		info.setComment(object.getInt("commentCount"));
		info.setCollection(object.getInt("collectionCount"));
		info.setPraise(object.getBoolean("isPraise"));
		info.setIscollection(object.getBoolean("isCollection"));
		return info;
	}

	/** 互动: 评论和回复 */
	public static List<UserInteractiveInfo> getUserInteractiveInfo(JSONArray array, Context context) throws JSONException {
		// Each element is a comment on a theme; themeId and commentUserId are integers and the
		// rest strings.
		List<UserInteractiveInfo> list = new ArrayList<UserInteractiveInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			UserInteractiveInfo info = new UserInteractiveInfo(context);
			info.setId(object.getInt("id"));
			info.setThemeId(object.getInt("themeId"));
			info.setThemeUserName(object.getString("themeUserName"));
			info.setThemeContent(object.getString("themeContent"));
			info.setCommentUserId(object.getInt("commentUserId"));
			// The JSON key commentUserHead feeds setCommentUserFace.
			info.setCommentUserFace(object.getString("commentUserHead"));
			info.setCommentNickName(object.getString("commentNickname"));
			info.setCommentDate(object.getString("commentDate"));
			info.setCommentContent(object.getString("commentContent"));
			list.add(info);
		}
		return list;
	}

	/** 我关注的人 */
	public static List<UserFocusInfo> getUserFocusInfo(JSONArray array, Context context) throws JSONException {
		// Only id, nickname, head and identity are read; "id" is the followed user's id.
		List<UserFocusInfo> list = new ArrayList<UserFocusInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			UserFocusInfo info = new UserFocusInfo(context);
			info.setUser_id(object.getInt("id"));
			info.setName(object.getString("nickname"));
			info.setHead(object.getString("head"));
			info.setIdentity(object.getString("identity"));
			list.add(info);
		}
		return list;
	}

	/** 我的粉丝 */
	public static List<UserFansInfo> getUserFansInfo(JSONArray array, Context context) throws JSONException {
		// Same shape as the follow list, but "id" is stored as the fan's id.
		List<UserFansInfo> list = new ArrayList<UserFansInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			UserFansInfo info = new UserFansInfo(context);
			info.setFans_id(object.getInt("id"));
			info.setName(object.getString("nickname"));
			info.setHead(object.getString("head"));
			info.setIdentity(object.getString("identity"));
			list.add(info);
		}
		return list;
	}

	/** 交易流水 */
	public static List<UserDetailInfo> getUserDetailInfo(JSONArray array, Context context) throws JSONException {
		// "money" is read as an int while "type" is read as a string.
		List<UserDetailInfo> list = new ArrayList<UserDetailInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			UserDetailInfo info = new UserDetailInfo(context);
			info.setContent(object.getString("content"));
			info.setMoney(object.getInt("money"));
			info.setTime(object.getString("time"));
			info.setType(object.getString("type"));
			list.add(info);
		}
		return list;
	}

	/** 我的预约 */
	public static List<UserAppointmentInfo> getUserAppointmentInfo(JSONArray array, Context context) throws JSONException {
		// The appointment's "name" key fills productName, and profit, term and size are kept as
		// strings.
		List<UserAppointmentInfo> list = new ArrayList<UserAppointmentInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			UserAppointmentInfo info = new UserAppointmentInfo(context);
			info.setId(object.getInt("id"));
			info.setProductName(object.getString("name"));
			info.setProductProfit(object.getString("profit"));
			info.setProductTerm(object.getString("term"));
			info.setProductSize(object.getString("size"));
			info.setProductPhone(object.getString("phone"));
			info.setTime(object.getString("time"));
			list.add(info);
		}
		return list;
	}

	/** 私募产品列表 */
	public static List<PrivateInfo> getPrivateInfo(JSONArray array, Context context) throws JSONException {
		// Like the appointment parser but with "reason" in place of phone and time.
		List<PrivateInfo> list = new ArrayList<PrivateInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			PrivateInfo info = new PrivateInfo(context);
			info.setId(object.getInt("id"));
			info.setProductName(object.getString("name"));
			info.setProductProfit(object.getString("profit"));
			info.setProductTerm(object.getString("term"));
			info.setProductSize(object.getString("size"));
			info.setReason(object.getString("reason"));
			list.add(info);
		}
		return list;
	}
}
