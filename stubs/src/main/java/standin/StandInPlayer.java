// Stand-in for a player on the server: a name and UUID, permissions, a place in the world, a game
// mode, potion effects and an open inventory. What happens to the player is printed as it happens.
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final Set<String> permissions = new HashSet<String>();
    private final List<PotionEffect> potionEffects = new ArrayList<PotionEffect>();
    private final List<String> messages = new ArrayList<String>();
    private boolean online;
    private boolean op;
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView openInventory;

    public StandInPlayer(StandInServer server, String name, UUID uuid, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.location = location;
    }

    /** Comes online as an op or with just the given permissions, at spawn on the first join. */
    void join(Location spawn, String... grants) {
        online = true;
        if (location == null) {
            location = spawn;
        }
        permissions.clear();
        op = false;
        for (String grant : grants) {
            if (grant.equals("op")) {
                op = true;
            } else {
                permissions.add(grant);
            }
        }
    }

    void quit() {
        online = false;
        openInventory = null;
    }

    /** A click on a slot of the open inventory; a click that no listener cancels takes the item. */
    void click(int slot, ClickType click) {
        if (openInventory == null) {
            server.print(name, "has no inventory open");
            return;
        }
        Inventory top = openInventory.getTopInventory();
        ItemStack item = top.getItem(slot);
        InventoryClickEvent event = new InventoryClickEvent(openInventory, this, item, click);
        server.callEvent(event);
        if (!event.isCancelled() && item != null) {
            top.setItem(slot, null);
            server.print(name, "takes " + item.getType() + " from slot " + slot);
        }
    }

    void close(InventoryCloseEvent.Reason reason) {
        if (openInventory != null) {
            InventoryView view = openInventory;
            openInventory = null;
            server.callEvent(new InventoryCloseEvent(this, view, reason));
        }
    }

    public List<String> getMessages() {
        return messages;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    /**
     * The list kept here is itself returned; Bukkit returns a copy.
     */
    public List<PotionEffect> getActivePotionEffects() {
        return potionEffects;
    }

    public InventoryView getOpenInventory() {
        return openInventory;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print(name, "<- " + message);
    }

    /** An op holds every permission, as undeclared nodes default to op. */
    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public boolean teleport(Location location) {
        this.location = location;
        server.print(name, "teleported to " + location);
        return true;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        potionEffects.add(effect);
        server.print(name, "gets potion effect " + effect);
        return true;
    }

    @Override
    public void setGameMode(GameMode mode) {
        gameMode = mode;
        server.print(name, "game mode " + mode);
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatch(this, command);
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        close(InventoryCloseEvent.Reason.OPEN_NEW);
        String title = ((StandInInventory) inventory).getTitle();
        openInventory = new InventoryView(inventory, title);
        server.print(name, "sees '" + title + "'");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                String text = "  " + slot + ": " + item.getType();
                if (item.hasItemMeta()) {
                    text += " \"" + item.getItemMeta().getDisplayName() + "\"";
                    if (item.getItemMeta().getLore() != null) {
                        text += " | " + String.join(" | ", item.getItemMeta().getLore());
                    }
                }
                server.print(name, text);
            }
        }
        return openInventory;
    }

    @Override
    public void closeInventory() {
        close(InventoryCloseEvent.Reason.PLUGIN);
    }
}
