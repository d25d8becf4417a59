// Small replacement of the form validation library's form, written from this app's calls.
package com.throrinstudio.android.common.libs.validator;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/** Checks every added field; each failing field shows its message. */
public class Form {

	private final List<Validate> mValidates = new ArrayList<Validate>();

	public Form(Activity activity) {
	}

	public void addValidates(Validate validate) {
		mValidates.add(validate);
	}

	public boolean validate() {
		boolean valid = true;
		for (Validate validate : mValidates) {
			valid &= validate.isValid();
		}
		return valid;
	}
}
