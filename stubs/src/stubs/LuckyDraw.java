/*
 * The lucky-draw part of the HDSaleService stand-in (see HDSaleServiceStub): the activity's state,
 * the draws a seller has left, the draw itself by the prizes' weights, and the draw history.
 */
package stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import static stubs.HDSaleServiceStub.*;

class LuckyDraw {
	static void route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		JSONObject activity = find("activities", "activityId", p.get("activityId"));
		String salesId = p.get("salesId");
		String today = format(new Date(), "yyyy-MM-dd");
		if (path.equals("/activity/countByID")) {
			reply(ex, true, "", activity == null ? "暂无任何活动" : today.compareTo(activity.getString("beginDate")) < 0 ? "抽奖活动还未开始"
					: today.compareTo(activity.getString("endDate")) > 0 ? "抽奖活动已经结束" : "活动中");
		} else if (path.equals("/drawRecode")) {
			JSONArray list = new JSONArray();
			for (Object o : filter("draws", "salesId", salesId)) {
				if (activity == null || activity.getString("activityId").equals(((JSONObject) o).getString("activityId"))) {
					list.add(o);
				}
			}
			reply(ex, !list.isEmpty(), list.isEmpty() ? "对不起,您没有抽奖记录" : "", list.isEmpty() ? null : list);
		} else if (activity == null) {
			reply(ex, false, "暂无任何活动", null);
		} else if (path.equals("/prizeActive")) {
			reply(ex, true, "", activity.getJSONArray("rules"));
		} else if (path.equals("/drawValidCount")) {
			reply(ex, true, "", String.valueOf(validCount(activity, salesId)));
		} else if (path.equals("/drawBizStart")) {
			if (validCount(activity, salesId) <= 0) {
				reply(ex, true, "", "您的抽奖次数已用完");
			} else {
				JSONObject draw = new JSONObject(new LinkedHashMap<String, Object>());
				draw.put("drawId", String.valueOf(store.getJSONArray("draws").size() + 1));
				draw.put("salesId", salesId);
				draw.put("activityId", activity.getString("activityId"));
				draw.put("drawStart", format(new Date(), "yyyy-MM-dd HH:mm:ss"));
				store.getJSONArray("draws").add(draw);
				reply(ex, true, "", draw.getString("drawId"));
			}
		} else if (path.equals("/drawBizStop")) {
			JSONObject draw = find("draws", "drawId", p.get("drawId"));
			if (draw == null || draw.getString("drawEnd") != null || !draw.getString("salesId").equals(salesId)) {
				reply(ex, true, "", Map.of("msg", "抽奖记录不存在"));
				return;
			}
			JSONArray prizes = activity.getJSONArray("prizes");
			int total = 0;
			for (Object prize : prizes) {
				total += ((JSONObject) prize).getIntValue("weight");
			}
			int pick = randomInt(total);
			int index = 0;
			while (pick >= prizes.getJSONObject(index).getIntValue("weight")) {
				pick -= prizes.getJSONObject(index++).getIntValue("weight");
			}
			JSONObject prize = prizes.getJSONObject(index);
			draw.put("drawEnd", format(new Date(), "yyyy-MM-dd HH:mm:ss"));
			draw.put("resultCode", String.valueOf(index));
			draw.put("prizeName", prize.getString("name"));
			draw.put("prizeImageUrl", prize.getString("image"));
			JSONObject sales = find("sales", "salesId", salesId);
			sales.put("bonus", sales.getIntValue("bonus") + prize.getIntValue("points"));
			reply(ex, true, "", Map.of("msg", String.valueOf(index)));
		} else {
			send(ex, 404, "text/plain", "no such path: " + path);
		}
	}

	/** One draw for each product the seller sold within the activity, less the draws made. */
	static int validCount(JSONObject activity, String salesId) {
		int count = 0;
		for (Object o : filter("sells", "salesId", salesId)) {
			String day = ((JSONObject) o).getString("sellDate").substring(0, 10);
			if (day.compareTo(activity.getString("beginDate")) >= 0 && day.compareTo(activity.getString("endDate")) <= 0) {
				count++;
			}
		}
		for (Object o : filter("draws", "salesId", salesId)) {
			if (activity.getString("activityId").equals(((JSONObject) o).getString("activityId"))) {
				count--;
			}
		}
		return count;
	}
}
