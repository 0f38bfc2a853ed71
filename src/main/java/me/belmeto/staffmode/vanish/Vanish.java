/*
 * Keeps a shared static list of hidden players. Entering or leaving vanish hides or shows the
 * player to every online player without the staffmode.vanish.use permission, while holders of that
 * permission get a chat notice instead.
 */
package me.belmeto.staffmode.vanish;

import java.util.ArrayList;

import me.belmeto.staffmode.Utils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class Vanish implements Listener {

	/**
	 * Shared with VanishCommand, which checks it to decide whether a toggle enters or leaves
	 * vanish.
	 */
	public static ArrayList<Player> vanishedList = new ArrayList<>();

	public static void enterVanish (Player p) {
		for (Player all : Bukkit.getOnlinePlayers()) {
			if (all.hasPermission("staffmode.vanish.use")) {
				all.sendMessage(Utils.chat("&b&lVanish &r&7\u00bb (" + p.getName() + ": &aEnabled&7)"));
				continue;
			}
			all.hidePlayer(p);
		}
		vanishedList.add(p);
	}

	public static void leaveVanish (Player p) {
		for (Player all : Bukkit.getOnlinePlayers()) {
			if (all.hasPermission("staffmode.vanish.use")) {
				all.sendMessage(Utils.chat("&b&lVanish &r&7\u00bb (" + p.getName() + ": &cDisabled&7)"));
				continue;
			}
			all.showPlayer(p);
		}
		vanishedList.remove(p);
	}

	public static boolean isVanished (Player p) {
		if (vanishedList.contains(p)) {
			return true;
		}
		return false;
	}

}
