/*
 * Turns '&'-prefixed color codes in chat text into Minecraft's section-sign codes.
 */
package me.belmeto.staffmode;

import org.bukkit.ChatColor;

public class Utils {

	public static String chat(String s) {
		return ChatColor.translateAlternateColorCodes('&', s);
	}
}
