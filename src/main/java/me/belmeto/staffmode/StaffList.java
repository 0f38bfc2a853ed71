/*
 * Builds the 54-slot menu that lists every online player holding staffmode.use. The /stafflist
 * command checks the permission and that the sender is a player, then opens the result of GUI. GUI
 * resets the static working inventory and fills the top and bottom rows with filler panes, with a
 * close block at the bottom centre. It then adds one head per staff member, whose lore shows staff
 * mode (from StaffMode.staffMode) and vanish (from Vanish) state. The contents are copied into a
 * new inventory that carries the title, because the working inventory is created without one.
 */
package me.belmeto.staffmode;

import java.util.ArrayList;
import java.util.List;

import me.belmeto.staffmode.vanish.Vanish;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.SkullType;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class StaffList implements Listener, CommandExecutor{
	/**
	 * Number of heads placed so far in this build; it also gives the slot of the next head.
	 */
	public static int onlineStaff;
	public static Inventory inv;
	public static String inventory_name;
	public static int inv_size;
	private Main plugin;
	/**
	 * Every GUI call runs this first, so the counter goes back to zero and heads from an earlier
	 * build do not carry over.
	 */
	public static void initialize()
	{
		onlineStaff = 0;
		inv_size = 54;
		inventory_name = Utils.chat("&3&lStaff List");
		inv = Bukkit.createInventory(null, inv_size);
	}
	public static Inventory GUI(Player p)
	{
		initialize();
		ItemStack filler = new ItemStack(Material.STAINED_GLASS_PANE);
		ItemMeta fillerMeta = filler.getItemMeta();
		fillerMeta.setDisplayName(" ");
		filler.setItemMeta(fillerMeta);
		// First slot of the last row: 54 - 9 = 45, so the close block lands at 45 + 4 = 49.
		int bottomRow = inv_size - 9;
		ItemStack close = new ItemStack(Material.REDSTONE_BLOCK);
		ItemMeta closeMeta = filler.getItemMeta();
		closeMeta.setDisplayName(Utils.chat("&4Close"));
		List<String> closeLore = new ArrayList<String>();
		closeLore.add(Utils.chat("&7Click to close the menu."));
		closeMeta.setLore(closeLore);
		close.setItemMeta(closeMeta);
		inv.setItem(0, filler);
		inv.setItem(1, filler);
		inv.setItem(2, filler);
		inv.setItem(3, filler);
		inv.setItem(4, filler);
		inv.setItem(5, filler);
		inv.setItem(6, filler);
		inv.setItem(7, filler);
		inv.setItem(8, filler);
		inv.setItem(0+bottomRow, filler);
		inv.setItem(1+bottomRow, filler);
		inv.setItem(2+bottomRow, filler);
		inv.setItem(3+bottomRow, filler);
		inv.setItem(4+bottomRow, close);
		inv.setItem(5+bottomRow, filler);
		inv.setItem(6+bottomRow, filler);
		inv.setItem(7+bottomRow, filler);
		inv.setItem(8+bottomRow, filler);
		// Heads fill from slot 9: the first staff player raises onlineStaff to 1 and goes to 8 + 1
		// = 9, just under the top filler row.
		for (Player staffPlayer : Bukkit.getOnlinePlayers()) {
			if (staffPlayer.hasPermission("staffmode.use")) {
				onlineStaff++;
				String staffName = staffPlayer.getName();
				// The damage value from the PLAYER skull type picks the player-head variant, so
				// setOwner can show that player's skin.
				ItemStack staff = new ItemStack(Material.SKULL_ITEM, 1, (short) SkullType.PLAYER.ordinal());
				SkullMeta staffMeta = (SkullMeta) staff.getItemMeta();
				staffMeta.setOwner(staffName);
				staffMeta.setDisplayName(staffPlayer.getDisplayName());
				List<String> staffLore = new ArrayList<String>();
				staffLore.add(Utils.chat("&b&m------------------------"));
				// Membership is by name, matching how StaffMode stores its list.
				if (StaffMode.staffMode.contains(staffPlayer.getName())) {
					staffLore.add(Utils.chat("&eStaff Mode&r: &aEnabled"));
				} else {
					staffLore.add(Utils.chat("&eStaff Mode&r: &cDisabled"));
				}
				if (Vanish.isVanished(staffPlayer)) {
					staffLore.add(Utils.chat("&eVanish&r: &aEnabled"));
				} else {
					staffLore.add(Utils.chat("&eVanish&r: &cDisabled"));
				}
				staffLore.add(Utils.chat(" "));
				staffLore.add(Utils.chat("&7Click to teleport."));
				staffLore.add(Utils.chat("&b&m------------------------"));
				staffMeta.setLore(staffLore);
				staff.setItemMeta(staffMeta);
				inv.setItem(8+onlineStaff, staff);
			}
		}
		// The title is set here because the working inventory was created untitled; copying its
		// contents gives each caller an inventory separate from the static one.
		Inventory toReturn = Bukkit.createInventory(null, inv_size, inventory_name);
		toReturn.setContents(inv.getContents());
		return toReturn;
	}
	public StaffList(Main pl) {
		this.plugin = pl;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Returning false makes Bukkit print the command's usage text.
		if (!cmd.getName().equalsIgnoreCase("stafflist")) {
			return false;
		}

		// The console and senders lacking the permission get no reply; returning true suppresses
		// the usage text.
		if (!sender.hasPermission("staffmode.use")) {
			return true;
		}
		if (!(sender instanceof Player)) {
			return true;
		}
		Player p = (Player) sender;
		p.openInventory(StaffList.GUI(p));
		return true;
	}
}
