/*
 * Stand-in for the QQ open SDK (a sign-in and share service that no package registry serves):
 * the error handed to IUiListener.onError.
 */
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
