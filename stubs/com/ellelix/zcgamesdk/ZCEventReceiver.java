package com.ellelix.zcgamesdk;

import com.ellelix.zcgamesdk.model.SubAccount;

/** Stand-in for the host game app's event receiver: the game's callbacks for login and payment. */
public interface ZCEventReceiver {

    void onZCLoginSuccess(SubAccount subAccount);

    void onZCPaySuccess();

    void onZCPayFailed(String message);

    void onZCPayCancel();
}
