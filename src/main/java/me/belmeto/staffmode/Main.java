/*
 * Plugin entry point that wires the staff-mode features into the server. On enable it stores
 * itself in the static pl, registers six event listeners, binds three commands and then lets
 * StaffMode put back into staff mode any player tagged during the previous disable. On disable it
 * hands off to StaffMode so that staff players get their own inventories back before the plugin
 * stops.
 */
package me.belmeto.staffmode;

import me.belmeto.staffmode.vanish.JoinListener;
import me.belmeto.staffmode.vanish.Vanish;
import me.belmeto.staffmode.vanish.VanishCommand;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin{
	
	/**
	 * Shared chat replies. The section sign is already a colour code, so these strings need no
	 * translation before sending.
	 */
	public static String noPerm = "§cYou are not permitted to do this.";
	public static String noConsole = "§cThis is a player only command.";
	public static String noTargetPerm = "§cNo permission to change this command.";
	public static String consoleTarget = "§cYou can't execute this command from console.";
	/**
	 * Assigned at the start of onEnable because StaffMode uses it as the metadata owner in
	 * onEnableStaff and onDisableStaff; before enable it is null.
	 */
	public static Plugin pl;
	public void onEnable(){
		pl = this;
		getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "The plugin 'StaffMode' by sampledev has been enabled.");
		loadListeners();
		loadCommands();
		// Runs after pl is set, so removing the StaffMode metadata has an owning plugin to name.
		StaffMode.onEnableStaff();
	}
	public void onDisable(){
		getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "The plugin 'StaffMode' by sampledev has been disabled.");
		StaffMode.onDisableStaff();
	}


	public void loadListeners(){
		// StaffMode, StaffList and VanishCommand are built here and built again in loadCommands,
		// so the listener and the executor are separate objects; StaffMode keeps its state in
		// static fields, so both share one staff list.
		Bukkit.getServer().getPluginManager().registerEvents(new StaffMode(this), this);	
		Bukkit.getServer().getPluginManager().registerEvents(new StaffList(this), this);	
		Bukkit.getServer().getPluginManager().registerEvents(new InventoryListener(), this);	
		Bukkit.getServer().getPluginManager().registerEvents(new JoinListener(), this);	
		Bukkit.getServer().getPluginManager().registerEvents(new Vanish(), this);	
		Bukkit.getServer().getPluginManager().registerEvents(new VanishCommand(this), this);	
		
	}
	public void loadCommands(){
		// Bukkit's getCommand returns null for a name missing from the plugin descriptor, and
		// setExecutor would then throw.
		getCommand("staff").setExecutor(new StaffMode(this));	
		getCommand("stafflist").setExecutor(new StaffList(this));	
		getCommand("vanish").setExecutor(new VanishCommand(this));	
	}
}
