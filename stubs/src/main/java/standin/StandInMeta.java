// Stand-in for the server's item meta: a display name, lore and damage, and an owner for heads.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class StandInMeta implements Damageable {

    private String displayName;
    private List<String> lore;

    public static ItemMeta forMaterial(Material material) {
        return material == Material.PLAYER_HEAD ? new Skull() : new StandInMeta();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public List<String> getLore() {
        // Returns the kept list itself; Bukkit's getLore returns a copy.
        return lore;
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<String>(lore);
    }

    /** Damage is what picks a colour or kind on older servers; a 1.13 item shows nothing of it. */
    @Override
    public void setDamage(int damage) {
    }

    /** The meta of a player head. */
    public static class Skull extends StandInMeta implements SkullMeta {

        private OfflinePlayer owner;

        @Override
        public boolean setOwningPlayer(OfflinePlayer owner) {
            this.owner = owner;
            return true;
        }
    }
}
