/*
 * Checks HttpDns against the local server's resolve answer and against answers fed straight into
 * its private parseResponse. The first test uses the shared instance and polls until a queued host
 * resolves. The second builds a fresh instance through the private constructor, so its cache
 * starts empty, and calls the private validators and parser by reflection. Together they cover
 * which addresses are cached, the SPDY preference, the answer's port, TTL expiry and the listener
 * call on a malformed answer.
 */
package com.zenrelin.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.zaldanix.hd.standin.StandInServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpDns as a caller uses it, against the stand-in server's /multi_dns_resolve (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest {

	@Test
	public void resolvesQueuedHostsAndServesThemFromItsCache() throws Exception {
		StandInServer.ensureStarted();
		HttpDns dns = HttpDns.getInstance();
		// Hosts are queued as one comma-separated string; resolution happens in the background, so
		// the loop polls up to 250 × 20 ms (5 s).
		dns.addPendingHosts("www.hiking.example,nosuch.alicdn.com");
		for (int i = 0; i < 250 && dns.getHostIp("www.hiking.example") == null; i++) {
			Thread.sleep(20);
		}
		assertEquals("127.0.0.1", dns.getHostIp("www.hiking.example"));
		// A host the server does not resolve stays uncached.
		assertNull(dns.getHostIp("nosuch.alicdn.com"));
		// answered at once by the server the setting httpdns.server.ip names
		Field failCount = HttpDns.class.getDeclaredField("failCount");
		failCount.setAccessible(true);
		assertEquals(0, failCount.getInt(dns));
	}

	/**
	 * Calls a private static single-String validator of HttpDns by name and returns its boolean.
	 */
	private static boolean check(String rule, String value) throws Exception {
		Method m = HttpDns.class.getDeclaredMethod(rule, String.class);
		m.setAccessible(true);
		return (Boolean) m.invoke(null, value);
	}

	/**
	 * Builds one host answer: ipAndSpdy is read in pairs of address and SPDY flag, and the ips
	 * array is stored as JSON text rather than a nested array, with a TTL of 60.
	 */
	private static JSONObject answer(String host, String... ipAndSpdy) throws Exception {
		JSONArray ips = new JSONArray();
		for (int i = 0; i < ipAndSpdy.length; i += 2) {
			ips.put(new JSONObject().put("ip", ipAndSpdy[i]).put("spdy", Integer.parseInt(ipAndSpdy[i + 1])));
		}
		return new JSONObject().put("host", host).put("ips", ips.toString()).put("ttl", 60);
	}

	@Test
	public void validatesHostsAndIpsAndParsesAnswers() throws Exception {
		assertTrue(check("isValidHost", "gw.alicdn-2.com"));
		// Null, empty, an underscore, a space and non-ASCII characters each make a host invalid.
		for (String bad : new String[] {null, "", "a_b.com", "a b.com", "例子.cn"}) {
			assertFalse(bad, check("isValidHost", bad));
		}
		assertTrue(check("isValidIp", "127.0.0.1"));
		assertTrue(check("isValidIp", "255.249.0.10"));
		// Rejected: a leading 0 octet, an octet over 255, three or five octets, and an octet with
		// a leading zero such as 01.
		for (String bad : new String[] {null, "0.1.2.3", "256.1.1.1", "1.2.3", "01.2.3.4", "1.2.3.4.5"}) {
			assertFalse(bad, check("isValidIp", bad));
		}

		Constructor<HttpDns> make = HttpDns.class.getDeclaredConstructor();
		make.setAccessible(true);
		// A fresh instance keeps these answers out of the shared singleton's cache.
		HttpDns dns = make.newInstance();
		Method parse = HttpDns.class.getDeclaredMethod("parseResponse", String.class);
		parse.setAccessible(true);
		JSONArray answers = new JSONArray()
				.put(answer("a.example", "127.0.0.2", "0", "127.0.0.3", "1"))
				.put(answer("b.example"))
				.put(answer("c.example", "300.0.0.1", "1"))
				.put(answer("httpdns.danuoyi.tbcache.com", "127.0.0.9", "0"));
		// The dns value is itself JSON text, just as each ips field is.
		parse.invoke(dns, new JSONObject().put("dns", answers.toString()).put("port", 80).toString());
		// the first SPDY address wins over a first plain one
		assertEquals("127.0.0.3", dns.getHostIp("a.example"));
		assertTrue(dns.isSpdyIp("127.0.0.3"));
		assertFalse(dns.isSpdyIp("127.0.0.2"));
		// no address, an invalid first address, and the service's own name are not cached
		assertNull(dns.getHostIp("b.example"));
		assertNull(dns.getHostIp("c.example"));
		assertNull(dns.getHostIp("httpdns.danuoyi.tbcache.com"));

		// the answer's port is kept, and a record is served no longer than its TTL
		parse.invoke(dns, new JSONObject().put("dns", new JSONArray().put(answer("d.example", "127.0.0.4", "0").put("ttl", 0))
				.toString()).put("port", 8080).toString());
		assertEquals(8080, dns.getPort());
		assertNull(dns.getHostIp("d.example"));

		// a malformed answer reaches the listeners
		int[] events = {0};
		// A new ManagerListener with one counting callback is put on the field.
		dns.listener = new ManagerListener();
		dns.listener.addListener(() -> events[0]++);
		// The truncated text fails to parse, and the failure reaches the listener once.
		parse.invoke(dns, "{\"dns\":");
		assertEquals(1, events[0]);
	}
}
