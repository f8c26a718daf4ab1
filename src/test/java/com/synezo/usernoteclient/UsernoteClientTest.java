/*
 * Checks parts of the client without a running server: URL joining, the cookie store and the
 * result of a failed connection.
 */
package com.synezo.usernoteclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.ServerSocket;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;

public class UsernoteClientTest {

	@Test
	public void completeURLHasOneSlashBetweenRootAndAction() {
		UsernoteClient.initialize("http://localhost/usernote", "test");
		assertEquals("http://localhost/usernote/api/signin.action", UsernoteURLS.SIGNIN_URL.getCompleteURL());
		assertEquals("http://localhost/usernote/listProjects.action", UsernoteURLS.LISTPROJECTS_URL.getCompleteURL());
		// A root ending in a slash must still give exactly one slash before the action.
		UsernoteClient.initialize("http://localhost/usernote/", "test");
		assertEquals("http://localhost/usernote/api/signin.action", UsernoteURLS.SIGNIN_URL.getCompleteURL());
	}

	@Test
	public void cookieStoreDropsTheSecureFlag() {
		BasicClientCookie secure = new BasicClientCookie("JSESSIONID", "abc");
		secure.setDomain("localhost");
		secure.setPath("/usernote");
		secure.setSecure(true);
		NonSecureCookieStore store = new NonSecureCookieStore();
		store.addCookie(secure);
		Cookie kept = store.getCookies().get(0);
		// Name, value, domain and path must come through unchanged. Only the secure flag is
		// cleared.
		assertEquals("JSESSIONID=abc localhost /usernote", kept.getName() + "=" + kept.getValue() + " " + kept.getDomain() + " " + kept.getPath());
		assertFalse(kept.isSecure());
	}

	@Test
	public void unreachableServerGivesStatusMinusOne() throws Exception {
		int port;
		// Port 0 lets the system pick a free port. Closing the socket at once leaves that port
		// most likely unbound, so the connection is refused and `execute` returns -1.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		UsernoteClient.initialize("http://localhost:" + port + "/usernote", "test");
		assertEquals(-1, UsernoteClient.getInstance().doSignIn("tester@example.com", "<password>").getStatus());
	}
}
