/*
 * Stand-in for the QQ open SDK (a sign-in and share service that no package registry serves):
 * the listener through which a share call reports its outcome.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
