/*
 * Signs in through the shared UsernoteClient, set up by initialize before getInstance, prints the
 * project list if sign-in returns HTTP 200, then prints the result.
 */
package com.synezo.usernoteclient;

import org.apache.http.HttpStatus;

public class TestUsernoteClient {

	public static void main(String[] args) throws InterruptedException {
		UsernoteClient.initialize("http://localhost/usernote", "Example Prototyper 5.0");
		UsernoteClient client = UsernoteClient.getInstance();
		UsernoteResult result = client.doSignIn("tester@example.com", "<password>");
		if(result.getStatus() == HttpStatus.SC_OK){
			System.out.println(client.getProjectList().getResponse());
		}
		System.out.println(result);
	}

}
