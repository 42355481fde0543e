package com.galtator.exsocket.sample.rom.apks.shell;

/**
 * Exit code and trimmed output of one ShellCommand.
 */
public class ShellResult {
    public final ShellCommand command;
    public final int exitCode;
    public final String output;
    public final String error;

    public ShellResult(ShellCommand command, int exitCode, String output, String error) {
        this.command = command;
        this.exitCode = exitCode;
        this.output = output;
        this.error = error;
    }

    public boolean isSuccessful() {
        return exitCode == 0;
    }

    @Override
    public String toString() {
        return "ShellResult{" + command + ", exitCode=" + exitCode + ", output='" + output + "', error='" + error + "'}";
    }
}
