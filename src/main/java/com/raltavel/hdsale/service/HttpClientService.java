/*
 * Runs blocking HTTP GET and POST calls with Apache HttpClient and returns each response body as a
 * string. Every call builds its own client through getHttpClient, sends one request and reads the
 * whole body. It then aborts the request and shuts the client down, so no connection or cookie
 * carries over between calls. Session continuity goes instead through the static
 * ServiceConstants.sessionId: executeHttpGetWithSession stores the server's JSESSIONID there and
 * executeHttpPostWithSession sends it back, so the first must run before the second.
 */
package com.raltavel.hdsale.service;

import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.util.InputStreamUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;

public class HttpClientService {
	/******************** Get形式连接 *************************/
	public static String executeHttpGet(String strURL) throws Exception {
		DefaultHttpClient httpClient = getHttpClient();
		HttpGet httpGet = new HttpGet(strURL);
		HttpResponse httpResponse = httpClient.execute(httpGet);
		// The body is read in full before abort and shutdown, because those release the connection
		// its stream reads from.
		String strResult = InputStreamUtil.InputStreamToString(httpResponse.getEntity().getContent());
		httpGet.abort();
		httpClient.getConnectionManager().shutdown();
		return strResult;	
	}
	
	/******************** Get形式连接获取Session *************************/
	public static String executeHttpGetWithSession(String strURL) throws Exception{
		DefaultHttpClient httpClient = getHttpClient();
		HttpGet httpGet = new HttpGet(strURL);
		HttpResponse httpResponse = httpClient.execute(httpGet);
		// The cookie store is read after execute, so it holds cookies set by this exchange. If
		// none is named JSESSIONID, sessionId keeps its previous value.
		CookieStore mCookieStore = httpClient.getCookieStore();
		List<Cookie> cookies = mCookieStore.getCookies();
		for (int i = 0; i < cookies.size(); i++) {
			if ("JSESSIONID".equals(cookies.get(i).getName())) {
				ServiceConstants.sessionId = cookies.get(i).getValue();
				break;
			}
		}
		String strResult = InputStreamUtil.InputStreamToString(httpResponse.getEntity().getContent());
		httpGet.abort();
		httpClient.getConnectionManager().shutdown();
		return strResult;
	}
	
	/******************** Get形式连接,带头参数 *************************/
	public static String executeHttpGetWithParam(String strURL, Map<String, String> params) throws Exception {
		DefaultHttpClient httpClient = getHttpClient();
		HttpGet httpGet = new HttpGet(strURL);
		// Entries go out as request headers, not as query parameters, encoded as UTF-8. params must
		// not be null.
		httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_ELEMENT_CHARSET, HTTP.UTF_8);
		Set<String> paramsKey = params.keySet();
		for (String key : paramsKey)
			httpGet.addHeader(key, params.get(key));
		HttpResponse httpResponse = httpClient.execute(httpGet);
		String strResult = InputStreamUtil.InputStreamToString(httpResponse.getEntity().getContent());
		httpGet.abort();
		httpClient.getConnectionManager().shutdown();
		return strResult;	
	}
	
	/******************** Post形式连接 *************************/
	public static String executeHttpPost(String strURL, Map<String, String> params) throws Exception {
		DefaultHttpClient httpClient = getHttpClient();
		HttpPost httpPost = new HttpPost(strURL);
		// Each map entry becomes one form field, URL-encoded as UTF-8 into the body. params must
		// not be null, and an empty map sends an empty form.
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		Set<String> paramsKey = params.keySet();
		for (String key : paramsKey) {
			postParams.add(new BasicNameValuePair(key, params.get(key)));
		}
		httpPost.setEntity(new UrlEncodedFormEntity(postParams,HTTP.UTF_8));
		HttpResponse httpResponse = httpClient.execute(httpPost);
		String strResult = InputStreamUtil.InputStreamToString(httpResponse.getEntity().getContent());
		httpPost.abort();
		httpClient.getConnectionManager().shutdown();
		return strResult;
	}
	
	/******************** Post形式连接带Session *************************/
	public static String executeHttpPostWithSession(String strURL, Map<String, String> params) throws Exception {
		HttpClient httpClient = getHttpClient();
		HttpPost httpPost = new HttpPost(strURL);
		// Sends whatever sessionId holds at call time. If no session call has stored one yet,
		// string concatenation yields the header JSESSIONID=null.
		httpPost.setHeader("Cookie", "JSESSIONID=" + ServiceConstants.sessionId);
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		Set<String> paramsKey = params.keySet();
		for (String key : paramsKey) {
			postParams.add(new BasicNameValuePair(key, params.get(key)));
		}
		httpPost.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
		HttpResponse httpResponse = httpClient.execute(httpPost);
		String strResult = InputStreamUtil.InputStreamToString(httpResponse.getEntity().getContent());
		httpPost.abort();
		httpClient.getConnectionManager().shutdown();
		return strResult;
	}
	
	/******************** 获取HttpClient *************************/
	private static DefaultHttpClient getHttpClient(){
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);
		return httpClient;
	}
}
