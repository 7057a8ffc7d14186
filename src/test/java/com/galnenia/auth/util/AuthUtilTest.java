/*
 * Checks AuthUtil's HTTP helpers and its debug logging against a local server. Before each test, a
 * server on a free loopback port records the method, User-Agent, Cookie and body of the latest
 * request into seen. It answers every path with the same two-line JSON text: status 200 for /ok
 * and 500 for any other path. The tests compare what AuthUtil sent with what seen holds, and what
 * it returned with that reply. The package info and the shared account's debugOutput flag are set
 * before each test, and the server is stopped after each one.
 */
package com.galnenia.auth.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galnenia.auth.GalneniaAccount;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AuthUtilTest {
	private HttpServer server;
	private String base;
	/**
	 * Each handler call overwrites these keys, so they hold only the latest request.
	 */
	private final Map<String, String> seen = new HashMap<>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into base once the server
		// has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			seen.put("method", exchange.getRequestMethod());
			seen.put("agent", exchange.getRequestHeaders().getFirst("User-Agent"));
			seen.put("cookie", exchange.getRequestHeaders().getFirst("Cookie"));
			seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			boolean ok = exchange.getRequestURI().getPath().equals("/ok");
			// The line break inside the reply is expected to be dropped when httpGet joins the
			// lines it reads: the tests expect {"a":1} back.
			byte[] reply = "{\"a\":\n1}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(ok ? 200 : 500, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Fixes the package name and app version that the expected User-Agent ends with,
		// "|package:a.b|sdk:3.0.0|app:12".
		AuthUtil.setPackageInfo("a.b", 12);
		// GalneniaAccount keeps one shared instance, so the flag is reset here;
		// debugOutputLogsOnlyWhileOn leaves it on.
		GalneniaAccount.getInstance().debugOutput = false;
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void httpGetSendsTheUserAgentAndJoinsTheBody() {
		assertEquals("{\"a\":1}", AuthUtil.httpGet(base + "/ok"));
		// The platform's http.agent property comes first, followed by the package, SDK and app
		// parts separated by "|".
		assertEquals(System.getProperty("http.agent") + "|package:a.b|sdk:3.0.0|app:12", seen.get("agent"));
		assertEquals("GET", seen.get("method"));

		assertEquals("{\"a\":1}", AuthUtil.httpGet(base + "/ok", "sid=1; k=v"));
		assertEquals("sid=1; k=v", seen.get("cookie"));
	}

	@Test
	public void httpPostSendsTheBodyAndParsesTheReply() throws Exception {
		JSONObject reply = AuthUtil.httpPost(base + "/ok", "x=1&y=2");
		assertEquals("POST", seen.get("method"));
		assertEquals("x=1&y=2", seen.get("body"));
		assertEquals(1, reply.getInt("a"));
	}

	@Test
	public void failedRepliesGiveEmptyResults() {
		// A 500 status yields an empty string from both httpGet forms and null from httpPost,
		// rather than the reply text.
		assertEquals("", AuthUtil.httpGet(base + "/fail"));
		assertEquals("", AuthUtil.httpGet(base + "/fail", "k=v"));
		assertNull(AuthUtil.httpPost(base + "/fail", "x=1"));
	}

	@Test
	public void debugOutputLogsOnlyWhileOn() {
		// With the flag still off this message is dropped, so exactly one message, "on", is
		// expected under the GalneniaAccount tag.
		AuthUtil.DebugOutput("off");
		GalneniaAccount.getInstance().debugOutput = true;
		AuthUtil.DebugOutput("on");
		assertEquals(1, ShadowLog.getLogsForTag("GalneniaAccount").size());
		assertEquals("on", ShadowLog.getLogsForTag("GalneniaAccount").get(0).msg);
	}
}
