/*
 * Outcome of one Usernote call: the HTTP status, or -1 when no answer came, and the body or error
 * message.
 */
package com.synezo.usernoteclient;

public class UsernoteResult {

	private int status;
	private String response;

	public UsernoteResult(int status, String response){
		this.status = status;
		this.response = response;
	}

	public int getStatus(){
		return this.status;
	}

	public String getResponse(){
		return this.response;
	}

	public String toString(){
		return "UsernoteResult [status=" + this.status + ", response=" + this.response + "]";
	}
}
