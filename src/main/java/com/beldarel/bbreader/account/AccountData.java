/*
 * Holds the signed-in account's name, its third-party platform and an account id. The id starts as
 * the fixed value SampleAccount. The name and platform stay null until their setters are called.
 */
package com.beldarel.bbreader.account;

public class AccountData {

    private String accountName;
    private String thirdPlatform;
    private String saAcctId;


    public AccountData() {
        this.saAcctId = "SampleAccount";
    }

    public String getSaAcctId() {
        return saAcctId;
    }

    public void setSaAcctId(String saAcctId) {
        this.saAcctId = saAcctId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getThirdPlatform() {
        return thirdPlatform;
    }

    public void setThirdPlatform(String thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
    }

}
