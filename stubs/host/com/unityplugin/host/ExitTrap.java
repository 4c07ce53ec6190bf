/*
 * Part of the host stand-in: Android ends an app's process on System.exit, which would end this
 * JVM too, so the host turns System.exit into an ExitTrap.Exit that names the status.
 */
package com.unityplugin.host;

import java.security.Permission;

public class ExitTrap extends SecurityManager {

    public static class Exit extends SecurityException {
        public final int status;

        Exit(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    @SuppressWarnings("removal")
    public static synchronized void install() {
        if (!(System.getSecurityManager() instanceof ExitTrap)) {
            System.setSecurityManager(new ExitTrap());
        }
    }

    @Override
    public void checkExit(int status) {
        throw new Exit(status);
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }
}
