/*
 * Makes the staff list menu read-only and acts on clicks inside it. A redstone block closes the
 * menu, and a player head teleports the clicker to the online player named as the head's owner.
 * Clicks in inventories with any other title are not touched.
 */
package me.belmeto.staffmode;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class InventoryListener implements Listener {

	@EventHandler
	public void onClick(InventoryClickEvent e) {
		if (!e.getInventory().getName().equals(StaffList.inventory_name)) {
			return;
		}
		e.setCancelled(true);
		Player p = (Player) e.getWhoClicked();
		ItemStack clicked = e.getCurrentItem();
		// Raw slots at or past the menu's size are in the clicker's own inventory below the menu.
		// Those clicks stay cancelled but do nothing else.
		if (clicked == null || e.getRawSlot() >= e.getInventory().getSize()) {
			return;
		}
		if (clicked.getType() == Material.REDSTONE_BLOCK) {
			p.closeInventory();
		} else if (clicked.getType() == Material.SKULL_ITEM) {
			Player staff = Bukkit.getPlayerExact(((SkullMeta) clicked.getItemMeta()).getOwner());
			if (staff != null) {
				p.teleport(staff);
			}
		}
	}
}
