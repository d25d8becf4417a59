// Small replacement of the form validation library's validator base, written from this app's calls.
package com.throrinstudio.android.common.libs.validator;

/** One rule on a field's text, with the message shown when the text breaks it. */
public abstract class AbstractValidator {

	private final String mMessage;

	protected AbstractValidator(String message) {
		mMessage = message;
	}

	public abstract boolean isValid(String value);

	public String getMessage() {
		return mMessage;
	}
}
