// Stand-in plug-in for the /invsee and /freeze commands of other plug-ins, for trying StaffMode.
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class InvseeFreeze extends JavaPlugin implements Listener {

	private ArrayList<String> frozen = new ArrayList<String>();

	public void onEnable(){
		getServer().getPluginManager().registerEvents(this, this);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		Player target = args.length < 1 ? null : Bukkit.getPlayerExact(args[0]);
		if (target == null) {
			return false;
		}
		if (cmd.getName().equalsIgnoreCase("invsee")) {
			if (sender instanceof Player) {
				((Player) sender).openInventory(target.getInventory());
			}
			return true;
		}
		if (frozen.remove(target.getName())) {
			target.sendMessage(ChatColor.GREEN + "You are no longer frozen.");
		} else {
			frozen.add(target.getName());
			target.sendMessage(ChatColor.RED + "You have been frozen.");
		}
		return true;
	}

	@EventHandler
	public void onMove(PlayerMoveEvent e){
		if (frozen.contains(e.getPlayer().getName()) && e.getFrom().distanceSquared(e.getTo()) > 0) {
			e.setCancelled(true);
		}
	}
}
