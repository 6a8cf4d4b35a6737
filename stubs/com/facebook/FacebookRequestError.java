package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookRequestError: why a graph request got no answer.
 */
public class FacebookRequestError {

	private final String errorUserMessage;

	public FacebookRequestError(String errorUserMessage) {
		this.errorUserMessage = errorUserMessage;
	}

	public String getErrorUserMessage() {
		return errorUserMessage;
	}
}
