/*
 * Small replacement for TalkingData's player account: it keeps the account id and name, and
 * records each change as a log line with tag "TalkingData".
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
    private final String accountId;
    private String accountName;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        Log.i("TalkingData", "account " + accountId);
        return new TDGAAccount(accountId);
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
        Log.i("TalkingData", "account " + accountId + " name " + accountName);
    }
}
