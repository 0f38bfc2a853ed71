/*
 * Handles the vanish command by rejecting senders without the staffmode.vanish.use permission,
 * then toggling vanish through Vanish for player senders. The direction of the toggle depends on
 * whether the player is already in Vanish.vanishedList. When the player's name is in
 * StaffMode.staffMode, slot 8 of their inventory is replaced with a dye item labelled with the
 * opposite action.
 */
package me.belmeto.staffmode.vanish;

import java.util.ArrayList;

import me.belmeto.staffmode.Main;
import me.belmeto.staffmode.StaffMode;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class VanishCommand implements Listener, CommandExecutor {

	Main plugin;
	
	public VanishCommand (Main plugin) { this.plugin = plugin; }
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Returning false for any other command name lets Bukkit report the command's usage.
		if (!cmd.getName().equalsIgnoreCase("vanish")) {
			return false;
		}
		if (!(sender.hasPermission("staffmode.vanish.use"))) {
			sender.sendMessage(Main.noPerm);
			return true;
		}
		if (sender instanceof Player) {

			Player p = (Player) sender;

			PlayerInventory pInv = p.getInventory();

			ItemStack vanish = new ItemStack(Material.INK_SACK, 1, (short)10);
			ItemMeta vanishMeta = vanish.getItemMeta();
			vanishMeta.setDisplayName(ChatColor.AQUA + "Become Invisible");
			ArrayList<String> vanishLore = new ArrayList<>();
			vanishLore.add(ChatColor.GRAY + "Right click to toggle your visibility.");
			vanishMeta.setLore(vanishLore);
			vanish.setItemMeta(vanishMeta);

			ItemStack unvanish = new ItemStack(Material.INK_SACK, 1, (short)8);
			ItemMeta unvanishMeta = vanish.getItemMeta();
			unvanishMeta.setDisplayName(ChatColor.AQUA + "Become Visible");
			ArrayList<String> unvanishLore = new ArrayList<>();
			unvanishLore.add(ChatColor.GRAY + "Right click to toggle your visibility.");
			unvanishMeta.setLore(unvanishLore);
			unvanish.setItemMeta(unvanishMeta);

			// A vanished player is made visible, and a staff-mode player's slot 8 item then offers
			// to become invisible again.
			if (Vanish.vanishedList.contains(p)) {
				Vanish.leaveVanish(p);
				if (StaffMode.staffMode.contains(p.getName())) {
					pInv.setItem(8, vanish);
				}
				return true;
			}
			if (!(Vanish.vanishedList.contains(p))) {
				Vanish.enterVanish(p);
				// After hiding, a staff-mode player's slot 8 item switches to the one offering to
				// become visible.
				if (StaffMode.staffMode.contains(p.getName())) {
					pInv.setItem(8, unvanish);
				}
				return true;
			}
			return true;
		}
		// Non-player senders that pass the permission check get no message and no change.
		return true;
	}

}
