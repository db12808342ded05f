package testing;

import java.security.Permission;

/**
 * Runs code that may end the process (System.exit) and returns the status it asked for, or null:
 * the exit is stopped where it is called (the SecurityManager's exit check, Java 17), so the test
 * JVM lives on.
 */
public final class ExitTrap {
    private ExitTrap() {
    }

    public static Integer run(Runnable code) {
        Integer[] status = {null};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            code.run();
        } catch (SecurityException e) {
            if (status[0] == null) throw e;
        } finally {
            System.setSecurityManager(null);
        }
        return status[0];
    }
}
