package com.galtator.exsocket.sample.rom.apks.shell;

import java.util.ArrayList;
import java.util.List;

/**
 * One shell command line, run by RomHelper.execShell through ShellCommandArgs.
 */
public class ShellCommand {
    public final String command;

    public ShellCommand(String command) {
        this.command = command;
    }

    @Override
    public String toString() {
        return command;
    }

    /**
     * The argv that runs a command line: "sh -c line" when su is empty, otherwise
     * "su [user] -c line".
     */
    public static class ShellCommandArgs {
        public final String su;
        public final String user;
        public final String line;

        public ShellCommandArgs(String su, String user, String line) {
            this.su = su;
            this.user = user;
            this.line = line;
        }

        /** Builder-style end; toArray gives the argv. */
        public ShellCommandArgs build() {
            return this;
        }

        public List<String> argv() {
            List<String> argv = new ArrayList<>();
            if (su == null || su.isEmpty()) {
                argv.add("sh");
            } else {
                argv.add(su);
                if (user != null && !user.isEmpty()) {
                    argv.add(user);
                }
            }
            argv.add("-c");
            argv.add(line);
            return argv;
        }

        public String[] toArray() {
            return argv().toArray(new String[0]);
        }
    }
}
