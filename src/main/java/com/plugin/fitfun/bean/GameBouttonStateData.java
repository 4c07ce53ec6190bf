/*
 * Lazily created singleton holding one int state for the switch and logout buttons; it reads 0
 * until setLogoutAndInState stores a value, and neither accessor checks the range.
 */
package com.plugin.fitfun.bean;

public class GameBouttonStateData {
    /**
     * 切换和退出按钮状态
     */
    private int mLogoutAndInState;

    private static GameBouttonStateData instance;

    public static GameBouttonStateData getInstance(){
        if (instance == null) {
            synchronized (GameBouttonStateData.class) {
                if (instance == null) {
                    instance = new GameBouttonStateData();
                }
            }
        }
        return instance;
    }

    public int getLogoutAndInState() {
        return mLogoutAndInState;
    }

    /**
     * 设置切换和退出按钮状态
     * @param mLogoutAndInState int型状态值
     */
    public void setLogoutAndInState(int mLogoutAndInState) {
        this.mLogoutAndInState = mLogoutAndInState;

    }
}
