package com.synezo.usernoteclient;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class NonSecureCookieStore extends BasicCookieStore{

	private static final long serialVersionUID = 7087752185661304227L;
	
	// Stores a plain copy (name, value, domain, path only) so the secure flag is dropped
    public synchronized void addCookie(final Cookie cookie) {
    	// Expiry and other attributes are not copied, so stored cookies never count as expired. A
    	// cookie with the same name, domain and path replaces the earlier one.
    	BasicClientCookie simpleCookie = new BasicClientCookie(cookie.getName(), cookie.getValue());
    	simpleCookie.setDomain(cookie.getDomain());
    	simpleCookie.setPath(cookie.getPath());
        super.addCookie(simpleCookie);
    }

}
