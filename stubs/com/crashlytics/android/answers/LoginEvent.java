// Stand-in for the LoginEvent of Fabric's Answers kit: holds the success flag that is logged.
package com.crashlytics.android.answers;

public class LoginEvent {

    private Boolean success;

    public LoginEvent putSuccess(boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public String toString() {
        return "LoginEvent{success=" + success + "}";
    }
}
