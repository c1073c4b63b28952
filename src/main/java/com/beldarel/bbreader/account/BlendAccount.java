package com.beldarel.bbreader.account;

import com.dradator.common.log.LogRoot;
import com.beldarel.bbreader.modules.thirdplatform.IThirdPlatformAccountEventsHandler;
import com.beldarel.bbreader.modules.thirdplatform.ThirdPlatformLoginModule;
import com.beldarel.bbreader.modules.thirdplatform.UserInfo;
import com.beldarel.snrs.bbk.genuine.BookGenuineValidator;

public class BlendAccount
        implements IThirdPlatformAccountEventsHandler {

    /**
     * Shared singleton. initialize() must run before any login event arrives, or onLogin
     * dereferences a null accountData.
     */
    public static final BlendAccount Instance = new BlendAccount();
    private AccountData accountData;

    /**
     * Returns null until initialize() has run.
     */
    public AccountData getAccount() {
        return accountData;
    }

    public void initialize() {
        ThirdPlatformLoginModule.registerObserver(this);
        this.accountData = new AccountData();
        // chapters of paid books are marked with the account id that the store was asked with
        BookGenuineValidator.getInstance().alterAccountMark(accountData.getSaAcctId());
    }

    @Override
    public void onLogin(UserInfo userInfo) {
        accountData.setAccountName(userInfo.username);
        // the platform whose token the login has just made valid
        accountData.setThirdPlatform(ThirdPlatformLoginModule.getLogonThirdPlatformId());
        LogRoot.getDebugLogger().info("account componment received user logon:" + userInfo.username);
    }

    @Override
    public void onUserInfoQueried(UserInfo userInfo) {
    }

    @Override
    public void onLogout() {
        // signed out: no platform account any more
        this.accountData = new AccountData();
    }


}
