// Small replacement of the form validation library's confirm check, written from this app's calls.
package com.throrinstudio.android.common.libs.validator.validate;

import android.widget.TextView;

import com.throrinstudio.android.common.libs.validator.Validate;

/** The second field must repeat the first; the message shows on the second. */
public class ConfirmValidate extends Validate {

	private final TextView mFirst;
	private final String mMessage;

	public ConfirmValidate(TextView first, TextView second, String message) {
		super(second);
		mFirst = first;
		mMessage = message;
	}

	@Override
	public boolean isValid() {
		if (mFirst.getText().toString().equals(mField.getText().toString())) {
			return true;
		}
		mField.setError(mMessage);
		return false;
	}
}
