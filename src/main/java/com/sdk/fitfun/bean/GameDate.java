/*
 * Holds the current account's login type, open id, user id and session id for the whole process.
 * Login, binding and account switching write these values. The fields are plain and not
 * synchronized.
 */
package com.sdk.fitfun.bean;

/**
 * 当前登录账号的信息
 */
public class GameDate {
    private static GameDate sInstance;
    private String mLoginType;
    private String mOpenId;
    private String mUserId;
    private String mSessionId;

    /**
     * Created lazily under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized GameDate getInstance() {
        if (sInstance == null) {
            sInstance = new GameDate();
        }
        return sInstance;
    }

    public void setLoginType(String loginType) {
        this.mLoginType = loginType;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        this.mOpenId = openId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }
}
