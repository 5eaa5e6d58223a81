/*
 * Sends a sales record to a server as a JSON POST and returns a user-facing status string instead
 * of throwing. The record's fields are packed into ordered maps together with isSuccess and msg,
 * converted with json-lib, encoded as UTF-8 and written through HttpURLConnection. The reply
 * status is then mapped to one of three messages.
 */
package com.raltavel.hdsale.service;

import com.raltavel.hdsale.entity.Sales;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONObject;

public class SendInfosToServerService {
	/**
	 * Static and overwritten on every call with a non-null sale, so it holds the JSON of the most
	 * recent send across all callers.
	 */
	private static String requestJsonString = "";
	public static String sendInfosToServerService(String strUrl, boolean isSuccess, String msg,
			 Sales sale) {
		byte[] requestJsonContent = null;
		Map messagetomap = new LinkedHashMap();
		messagetomap.put("isSuccess", isSuccess);
		messagetomap.put("msg", msg);
		String resultMessage = "";
		if(sale!=null){
			// salesJSON
			Map salemap=new LinkedHashMap();
			salemap.put("salesId", sale.getSalesId());
			salemap.put("registerCode", sale.getRegisterCode());
			salemap.put("name", sale.getName());
			salemap.put("province", sale.getProvince());
			salemap.put("city", sale.getCity());
			salemap.put("storeAddress", sale.getStoreAddress());
			salemap.put("cellPhone", sale.getCellPhone());
			salemap.put("bankCard", sale.getBankCard());
			salemap.put("bank", sale.getBank());
			salemap.put("bonus", sale.getBonus());
			salemap.put("registerDate", sale.getRegisterDate());
			salemap.put("password", sale.getPassword());
			salemap.put("salesType", sale.getSalesType());
			messagetomap.put("obj", salemap);
			JSONObject messagetoobject = JSONObject.fromObject(messagetomap);
			requestJsonString = messagetoobject.toString();
			try {
				requestJsonContent = requestJsonString.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			try {
				URL url = new URL(strUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(3000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Charset", "utf-8");
				conn.connect();
				OutputStream ost = conn.getOutputStream();
				ost.write(requestJsonContent);
				ost.flush();
				ost.close();
				// 返回值
				int code = conn.getResponseCode();
				// Status 200 yields the first message, any status outside 200–299 yields the
				// second, and another 2xx such as 201 yields the third.
				resultMessage = code == 200 ? "服务器已经收到了!"
						: code / 100 != 2 ? "服务器异常!" : "成功!";
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while connecting, writing or reading the status ends here, so
				// callers get a connection-failed message rather than an exception.
				resultMessage = "连接失败,请重新尝试!";
			}
		}else{
			// A null sale sends nothing and returns this message.
			resultMessage = "sales对象为空!";
		}
		return resultMessage;
	}
}
