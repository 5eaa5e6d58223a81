/*
 * Builds Volley requests for GET, POST and DELETE and hands them to the application's shared
 * queue. Each method returns at once, and the result arrives later through the given listener or
 * error listener. The WithSession variants share the static ServiceConstants.sessionId. Response
 * parsing in the GET and string-POST variants captures a JSESSIONID from Set-Cookie, and the
 * string-POST and JSON-POST variants send it back as a Cookie header, so a capturing call must
 * complete before the cookie carries a real value.
 */
package com.raltavel.hdsale.service;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.raltavel.hdsale.activity.HDSaleApplication;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequestService {
	/******************** 使用StringRequest 进行Get形式请求 *************************/
	public static void stringRequestGet(String url, Response.Listener<String> response,
			Response.ErrorListener error, String requestTag) {
		StringRequest request = new StringRequest(Request.Method.GET, url, response, error);
		// StringUtil.isEmpty chooses between the two addToRequestQueue overloads: an empty tag
		// queues untagged, anything else queues with that tag. The same branch closes every method
		// below.
		if (StringUtil.isEmpty(requestTag))
			HDSaleApplication.getInstance().addToRequestQueue(request);
		else
			HDSaleApplication.getInstance().addToRequestQueue(request, requestTag);

	}

	/******************** 使用StringRequest 进行Get形式请求 获取Session *************************/
	public static void stringRequestGetWithSession(String url,
			Response.Listener<String> response, Response.ErrorListener error, String requestTag) {
		StringRequest request = new StringRequest(Request.Method.GET, url, response, error) {
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// The superclass parse runs first and its result is returned unchanged. The cookie
				// step only records the session as a side effect, before the listener receives the
				// body.
				Response<String> superResponse = super.parseNetworkResponse(response);
				// Only a JSESSIONID cookie is read. For "JSESSIONID=ABC123; Path=/", splitting
				// on ";" gives "JSESSIONID=ABC123", and splitting that once on "=" gives "ABC123".
				String rawCookies = response.headers.get("Set-Cookie");
				if (rawCookies != null && rawCookies.startsWith("JSESSIONID="))
					ServiceConstants.sessionId = rawCookies.split(";")[0].split("=", 2)[1];
				return superResponse;
			}
		};
		if (StringUtil.isEmpty(requestTag))
			HDSaleApplication.getInstance().addToRequestQueue(request);
		else
			HDSaleApplication.getInstance().addToRequestQueue(request, requestTag);
	}

	/******************** 使用StringRequest 进行Post形式请求 *************************/
	public static void stringRequestPost(String url, final Map<String, String> params,
			Response.Listener<String> response, Response.ErrorListener error, String requestTag) {
		StringRequest request = new StringRequest(Request.Method.POST, url, response, error) {
			@Override
			protected Map<String, String> getParams() {
				// Volley form-encodes this map as the request body, and a null or empty map sends
				// no body. The map is read when the request runs, so changes made to it before
				// then are what gets sent.
				return params;
			}
		};
		if (StringUtil.isEmpty(requestTag))
			HDSaleApplication.getInstance().addToRequestQueue(request);
		else
			HDSaleApplication.getInstance().addToRequestQueue(request, requestTag);
	}

	/******************** 使用StringRequest 进行Post形式请求 获取Session *************************/
	public static void stringRequestPostWithSession(String url, final Map<String, String> params,
			Response.Listener<String> response, Response.ErrorListener error, String requestTag) {
		StringRequest request = new StringRequest(Request.Method.POST, url, response, error) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}

			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				// This replaces Volley's default headers with just this Cookie; the form
				// Content-Type still comes from the body content type, not from this map. With no
				// session stored yet, String.format writes JSESSIONID=null.
				headers.put("Cookie", String.format("JSESSIONID=%s", ServiceConstants.sessionId));
				return headers;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				Response<String> superResponse = super.parseNetworkResponse(response);
				// This is the same JSESSIONID extraction as the GET variant, so this POST can both
				// send the current session and replace it with the one the server returns.
				String rawCookies = response.headers.get("Set-Cookie");
				if (rawCookies != null && rawCookies.startsWith("JSESSIONID="))
					ServiceConstants.sessionId = rawCookies.split(";")[0].split("=", 2)[1];
				return superResponse;
			}
		};
		if (StringUtil.isEmpty(requestTag))
			HDSaleApplication.getInstance().addToRequestQueue(request);
		else
			HDSaleApplication.getInstance().addToRequestQueue(request, requestTag);
	}

	/******************** 使用JsonObjectRequest 进行Post形式请求 *************************/
	public static void jsonObjectRequestPost(String url, JSONObject requestBody,
			Response.Listener<JSONObject> response, Response.ErrorListener error, String requestTag) {
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
				requestBody, response, error) {
			@Override
			public Map<String, String> getHeaders() {
				// JsonObjectRequest serialises requestBody to JSON text as the body. The response
				// must also parse as a JSON object, or the error listener is called instead.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				return headers;
			}
		};
		if (StringUtil.isEmpty(requestTag))
			HDSaleApplication.getInstance().addToRequestQueue(request);
		else
			HDSaleApplication.getInstance().addToRequestQueue(request, requestTag);
	}

	/******************** 使用JsonObjectRequest 进行Post形式请求(带Session) *************************/
	public static void jsonObjectRequestPostWithSession(String url, JSONObject requestBody,
			Response.Listener<JSONObject> response, Response.ErrorListener error, String requestTag) {
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
				requestBody, response, error) {
			@Override
			public Map<String, String> getHeaders() {
				// Carries the same JSON headers as jsonObjectRequestPost plus the session cookie.
				// Unlike the string variants, this request never updates sessionId from the
				// response.
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("Cookie",
						String.format("JSESSIONID=%s", ServiceConstants.sessionId));
				return headers;
			}
		};
		if (StringUtil.isEmpty(requestTag))
			HDSaleApplication.getInstance().addToRequestQueue(request);
		else
			HDSaleApplication.getInstance().addToRequestQueue(request, requestTag);
	}
	
	/******************** 使用StringRequest 进行Delete形式请求 *************************/
	public static void stringRequestDelete(String url,
			Response.Listener<String> response, Response.ErrorListener error, String requestTag) {
		// DELETE goes out with no body and no session cookie, so everything the server needs must
		// be in the URL.
		StringRequest request = new StringRequest(Request.Method.DELETE, url, response, error);
		if (StringUtil.isEmpty(requestTag))
			HDSaleApplication.getInstance().addToRequestQueue(request);
		else
			HDSaleApplication.getInstance().addToRequestQueue(request, requestTag);
	}
}
