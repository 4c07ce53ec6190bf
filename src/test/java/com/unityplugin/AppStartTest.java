package com.unityplugin;

import static org.junit.Assert.*;

import com.plugin.config.PluginConfig;
import com.plugin.config.PublicConfig;
import com.plugin.crash.FitfunApplication;
import com.plugin.crash.FitfunCrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationChainLoadsConfigAndCrashHandler() {
        assertNotNull(FitfunApplication.sApplication);
        assertEquals("AND_00000001", PluginConfig.getConfig("ChannelID", ""));
        assertEquals("10001", PublicConfig.getConfig("appId", 2));
        assertSame(FitfunCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }
}
