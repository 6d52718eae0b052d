/*
 * Stand-in for the QQ open SDK (a sign-in and share service that no package registry serves):
 * the error handed to IUiListener.onError.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
