// Stand-in for the QQ SDK's IUiListener: result callbacks of QQ sign-in, share and user-info calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
