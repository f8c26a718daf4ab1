/*
 * Signs in to a Usernote server and lists its projects through one shared instance. `initialize`
 * replaces that instance and `getInstance` returns it, or null before the first `initialize`. Each
 * `initialize` builds an HTTP client with its own cookie store, so the session cookie from
 * `doSignIn` goes with later calls on that instance and is lost at the next `initialize`. Both
 * calls go through `execute`.
 */
package com.synezo.usernoteclient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class UsernoteClient {

	private static UsernoteClient instance;

	private String usernoteRootURL;
	private CloseableHttpClient httpclient;

	private UsernoteClient(String usernoteRootURL, String appName){
		this.usernoteRootURL = usernoteRootURL;
		// Cookies are kept with the Secure flag cleared, as `UsernoteClientTest` checks, so one
		// set over https is still sent over plain http. `appName` becomes the User-Agent header.
		this.httpclient = HttpClients.custom().setDefaultCookieStore(new NonSecureCookieStore())
				.setUserAgent(appName).build();
	}

	public static void initialize(String usernoteRootURL, String appName){
		instance = new UsernoteClient(usernoteRootURL, appName);
	}

	public static UsernoteClient getInstance(){
		return instance;
	}

	public String getUsernoteRootURL(){
		return this.usernoteRootURL;
	}

	public UsernoteResult doSignIn(String email, String password){
		List <NameValuePair> nvps = new ArrayList <NameValuePair>();
		nvps.add(new BasicNameValuePair("username", email));
		nvps.add(new BasicNameValuePair("password", password));
		HttpPost httppost = new HttpPost(UsernoteURLS.SIGNIN_URL.getCompleteURL());
		// The email goes in the form field named `username`. Any HTTP status, such as 401 for a
		// refused sign-in, comes back in the result rather than as an exception.
		httppost.setEntity(new UrlEncodedFormEntity(nvps, Consts.UTF_8));
		return execute(httppost);
	}

	public UsernoteResult getProjectList(){
		return execute(new HttpGet(UsernoteURLS.LISTPROJECTS_URL.getCompleteURL()));
	}

	// Reads the whole answer; a call that cannot reach the server gives status -1 and the error's message
	private UsernoteResult execute(HttpUriRequest request){
		try {
			HttpResponse response = this.httpclient.execute(request);
			// `EntityUtils.toString` reads the body to its end, which also frees the connection
			// for the next request.
			return new UsernoteResult(response.getStatusLine().getStatusCode(), EntityUtils.toString(response.getEntity()));
		} catch (IOException e) {
			return new UsernoteResult(-1, e.getMessage());
		}
	}
}
