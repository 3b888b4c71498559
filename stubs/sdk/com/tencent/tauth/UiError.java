// Stand-in for the QQ open SDK (com.tencent.tauth.UiError).
package com.tencent.tauth;

public class UiError {
}
