// Stand-in for the Tencent sign-in SDK's error (the app reads none of its members).
package com.tencent.tauth;

public class UiError {
}
