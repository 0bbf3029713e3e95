// Stand-in for Bukkit's Player: the members that the plugin calls.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {

    Location getLocation();

    boolean teleport(Location location);

    boolean addPotionEffect(PotionEffect effect);

    void setGameMode(GameMode mode);

    /** Runs the command line, without its slash, as this player. */
    boolean performCommand(String command);
}
