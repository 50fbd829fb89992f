package com.dalrivo.framework.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class ShellUtil {

    /**
     * Change the permissions.
     *
     * @param absolutePath the absolute file path
     * @param mod the permission digits, written in decimal as chmod expects them
     * @return the exit code of chmod, or -1 on error
     */
    public static int chmod(String absolutePath, int mod) {
        Process process = null;
        try {
            // mod is printed as decimal digits, so pass 755 for rwxr-xr-x, not the octal literal
            // 0755, which equals 493.
            String[] cmd = {"chmod", String.format(Locale.US, "%d", mod), absolutePath};
            process = Runtime.getRuntime().exec(cmd);
            return process.waitFor();
        } catch (Exception ignore) {
            return -1;
        } finally {
            if (process != null) {
                // This also releases the process when the wait ends in an exception.
                process.destroy();
            }
        }
    }

    public static Process exec2(String... cmd) throws IOException {
        List<String> command = new ArrayList<String>();
        for (String aCmd : cmd) {
            command.add(aCmd);
        }
        // Stderr is merged into stdout, so callers read a single stream. The caller owns the
        // returned process.
        return new ProcessBuilder().command(command).redirectErrorStream(true).start();
    }
}
