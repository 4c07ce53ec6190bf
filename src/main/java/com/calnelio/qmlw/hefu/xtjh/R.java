package com.calnelio.qmlw.hefu.xtjh;

/**
 * 资源文件访问工具类
 */
public final class R {
    private R() {
    }
}
