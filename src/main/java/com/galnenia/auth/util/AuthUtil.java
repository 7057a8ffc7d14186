/*
 * Static HTTP helpers that send GET and POST requests with a custom User-Agent and return the
 * response body. createUserAgent builds that header from static fields that setPackageInfo must
 * fill first; otherwise String.concat(null) throws a NullPointerException, which the request
 * methods catch and treat as a failed request. GET returns the body text, or "" on a non-200
 * status. POST parses a 200 body into a JSONObject; on any failure it waits one second and returns
 * null. Logging and stack traces appear only when the GalneniaAccount singleton's debugOutput flag
 * is set.
 */
package com.galnenia.auth.util;

import android.util.Log;

import com.galnenia.auth.GalneniaAccount;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

// 便利機能クラス
public class AuthUtil {
	/**
	 * Shared state, written only by setPackageInfo and read by createUserAgent on every request.
	 */
	private static String packageName;
	private static int appVersion;

	// Debug用ログ出力
	public static void DebugOutput( String output ){
		if( GalneniaAccount.getInstance().debugOutput ){
			Log.d("GalneniaAccount", output);
		}
	}

	// パッケージ名とバージョンを設定
	public static void setPackageInfo(String package_name, int version) {
		packageName = package_name;
		appVersion = version;
	}
	
	// UserAgent を作成
	public static String createUserAgent() {
		String ua = System.getProperty("http.agent");
		// For example, an agent "A", package "com.example.app" and version 12 give
		// "A|package:com.example.app|sdk:3.0.0|app:12".
		ua = ua.concat("|package:").concat(packageName).concat("|sdk:").concat("3.0.0").concat("|app:").concat(Integer.toString(appVersion));
		return ua;
	}

	// HttpGet
	public static String httpGet( String uri ){
		DebugOutput("uri=" + uri);
		URL url = null;
		HttpURLConnection con = null;
		InputStreamReader is = null;
		BufferedReader br = null;
		String json = "";

		try {
			url = new URL(uri);
			con = (HttpURLConnection) url.openConnection();
			// Both timeouts are 5000 ms, so a stalled server ends in a caught
			// SocketTimeoutException.
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			con.setRequestProperty("User-Agent", createUserAgent());
			// Request properties must be read before connect, because HttpURLConnection throws
			// IllegalStateException once connected.
			DebugOutput("UserAgent Write:"+con.getRequestProperties().get("User-Agent").toString())			;
			con.connect();
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = new InputStreamReader(con.getInputStream());
				br = new BufferedReader(is);
				String  data  = "";
				// readLine strips line terminators, so the lines are joined without newlines:
				// "{\"a\":" and "1}" become "{\"a\":1}".
				while (null != ((data=br.readLine()))) {
					json += data;
				}
			}else{
				// On a non-200 status the body is not read, so the caller gets "".
				DebugOutput("httpGet Error:"+ uri + "," + con.getResponseCode() );
			}
		} catch (Exception e) {
			if( GalneniaAccount.getInstance().debugOutput ){
				e.printStackTrace();
			}
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return json;
	}

	// HttpGet with Cookie
	public static String httpGet( String uri, String cookie ){
		DebugOutput("uri=" + uri);
		String json = "";
		URL url = null;
		HttpURLConnection con = null;
		InputStreamReader is = null;
		BufferedReader br = null;
		try {
			url = new URL(uri);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			con.setRequestProperty("User-Agent", createUserAgent());
			// The cookie string is sent exactly as given, as a single Cookie header.
			con.setRequestProperty("Cookie", cookie);

			con.connect();
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = new InputStreamReader(con.getInputStream());
				br = new BufferedReader(is);
				String  data  = "";
				while (null != ((data=br.readLine()))) {
					json += data;
				}
			}else{
				DebugOutput("httpGet Error:"+ uri + "," + con.getResponseCode() );
			}
		} catch (Exception e) {
			if( GalneniaAccount.getInstance().debugOutput ){
				e.printStackTrace();
			}
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return json;
	}
	
	// HttpPost
	public static JSONObject httpPost( String uri, String post ){
		DebugOutput("uri=" + uri);
		DebugOutput("post=" + post);
		URL url = null;
		HttpURLConnection con = null;
		String json = "";
		JSONObject jsonObj = null;
		InputStreamReader is = null;
		BufferedReader br = null;
		BufferedWriter bw = null;

		try {
			url = new URL(uri);
			con = (HttpURLConnection) url.openConnection();
			// setDoOutput(true) is required before getOutputStream, which also commits the POST.
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
		    con.setRequestProperty("User-Agent", createUserAgent());
			DebugOutput("UserAgent Write:"+con.getRequestProperties().get("User-Agent").toString())			;

			// post送信
		    bw = new BufferedWriter(new OutputStreamWriter(con.getOutputStream()));
		    bw.write( post );
		    // The flush pushes the buffered body into the connection; getResponseCode then
		    // completes the request.
		    bw.flush();

			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = new InputStreamReader(con.getInputStream());
				br = new BufferedReader(is);
				String  data  = "";
				while (null != ((data=br.readLine()))) {
					json += data;
				}
				DebugOutput("json=" + json);

				// JSONに変換
				jsonObj = new JSONObject(json);

			}else{
				DebugOutput("httpPost Error:"+ uri + "," + post + "," + con.getResponseCode() );
				waitforServer();
			}
		} catch (Exception e) {
			if( GalneniaAccount.getInstance().debugOutput ){
				e.printStackTrace();
			}
			waitforServer();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		// Null means a non-200 status, an I/O error or unparsable JSON.
		return jsonObj;
	}
	// 1秒待機する
	public static void waitforServer(){
		try {
			// An interrupt ends the wait early and is only logged.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			if( GalneniaAccount.getInstance().debugOutput ){
				e.printStackTrace();
			}
		}
	}
	
}
