/*
 * Hides every vanished player from each joining player who lacks staffmode.vanish.use. Players who
 * hold that permission still see vanished players.
 */
package me.belmeto.staffmode.vanish;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener {

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		if (p.hasPermission("staffmode.vanish.use")) {
			return;
		}
		for (Player vanished : Vanish.vanishedList) {
			p.hidePlayer(vanished);
		}
	}
}
