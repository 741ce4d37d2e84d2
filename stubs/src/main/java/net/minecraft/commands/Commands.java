// Stand-in for Minecraft 1.21.1's net.minecraft.commands.Commands: there is no command tree; each command run is recorded for the host.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Commands {
    private final List<String> performed = new ArrayList<>();

    // Host-only.
    public Commands() {
    }

    // Records the command, without its leading slash.
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        performed.add(command.startsWith("/") ? command.substring(1) : command);
    }

    // Host-only: every command run so far, in order.
    public List<String> performed() {
        return Collections.unmodifiableList(performed);
    }
}
