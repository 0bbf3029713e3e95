// Stand-in for the server's command map: commands by name, and the dispatch of typed lines.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

public class StandInCommandMap implements CommandMap {

    private final Map<String, Command> commands = new HashMap<String, Command>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        boolean free = !commands.containsKey(command.getName().toLowerCase());
        for (String label : command.getAliases()) {
            commands.putIfAbsent(label.toLowerCase(), command);
        }
        commands.putIfAbsent(command.getName().toLowerCase(), command);
        commands.put((fallbackPrefix + ":" + command.getName()).toLowerCase(), command);
        return free;
    }

    /** Hands "name args..." to the command of that name; false when there is none. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            return false;
        }
        // Exceptions from execute pass through unchanged; Bukkit wraps them in CommandException.
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }
}
