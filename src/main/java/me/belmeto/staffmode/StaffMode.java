/*
 * Implements staff mode. Entering saves a player's inventory, armour and level by name, swaps in a
 * hotbar of tool items, switches to creative and vanishes the player; leaving restores the saved
 * state. Membership lives in the static staffMode name list, which every player listener checks
 * before acting. The tools trigger by the material held, running commands as the player such as
 * invsee, freeze, v and stafflist. For members, block breaking and placing, item pickup and drops,
 * and damage they deal are cancelled. Across a plugin disable and enable, onDisableStaff tags
 * members with metadata and takes them out of staff mode, and onEnableStaff puts tagged players
 * back in.
 */
package me.belmeto.staffmode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Random;

import me.belmeto.staffmode.vanish.Vanish;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.SkullType;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockCanBuildEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;

@SuppressWarnings("deprecation")
public class StaffMode implements Listener, CommandExecutor{

	private Main plugin;
	public StaffMode(Main pl){
		this.plugin = pl;
	}
	
	/**
	 * Names of players currently in staff mode; the other plugins' classes read it too, for
	 * example StaffList's lore.
	 */
	public static ArrayList<String> staffMode = new ArrayList<String>();
	
	/**
	 * Saved state keyed by player name. saveInventory fills these maps and loadInventory empties
	 * them; they live only in memory.
	 */
	private static HashMap<String, ItemStack[]> armorContents = new HashMap<String, ItemStack[]>();
	private static HashMap<String, ItemStack[]> inventoryContents = new HashMap<String, ItemStack[]>();
	private static HashMap<String, Integer> xplevel = new HashMap<String, Integer>();
	
	/**
	 * Run through performCommand, so they execute as the player, under the player's own
	 * permissions.
	 */
	private static String vanishEnable = "v on";
	private static String vanishDisable = "v off";
	/**
	 * Colour codes are translated once here; the prefix starts the enter and leave broadcasts.
	 */
	private static String prefix = ChatColor.translateAlternateColorCodes('&', "&b&lStaff &3&lMode &7\u00BB ");
	private static String invseeCommand = "invsee";
	private static String freezeCommand = "freeze";
	/**
	 * While true, any player joining with staffmode.use is placed in staff mode.
	 */
	private static boolean enterOnJoin = true;
	/**
	 * Must run before the inventory is cleared. A second call before loadInventory replaces the
	 * earlier snapshot for that name.
	 */
	public static void saveInventory(Player p){
		armorContents.put(p.getName(), p.getInventory().getArmorContents());
		inventoryContents.put(p.getName(), p.getInventory().getContents());
		xplevel.put(p.getName(), p.getLevel());
	}
	
	/**
	 * Expects an earlier saveInventory for this name; with no entry, xplevel.get returns null and
	 * unboxing it for setLevel throws. The entries are removed afterwards, so the next entry into
	 * staff mode takes a fresh snapshot.
	 */
	public static void loadInventory(Player p){
		p.getInventory().clear();
		p.getInventory().setContents(inventoryContents.get(p.getName()));
		p.getInventory().setArmorContents(armorContents.get(p.getName()));
		p.setLevel(xplevel.get(p.getName()));
		inventoryContents.remove(p.getName());
		armorContents.remove(p.getName());
		xplevel.remove(p.getName());
	}

	/**
	 * Clears the inventory, then fills the hotbar: compass in 0, book in 1, carpet in 2, watch in
	 * 4, player head in 7 and gray dye in 8.
	 */
	public static void staffItems(Player p){
		PlayerInventory pInv = p.getInventory();
		pInv.clear();
		
		ItemStack comp = new ItemStack(Material.COMPASS);
		ItemStack inspect = new ItemStack(Material.BOOK);
		ItemStack rtp = new ItemStack(Material.WATCH);
		ItemStack freeze = new ItemStack(Material.ICE);
		ItemStack carpet = new ItemStack(Material.CARPET, 1, (short) 3);
		ItemStack wand = new ItemStack(Material.WOOD_AXE);
		// onVanishToggle tells the two dyes apart by damage value, 8 here and 10 for lime, to
		// decide which way to switch.
		ItemStack unvanish = new ItemStack(Material.INK_SACK, 1, (short) 8); // gray dye
		ItemStack stafflist = new ItemStack(Material.SKULL_ITEM, 1, (short) SkullType.PLAYER.ordinal());
		ItemMeta compMeta = comp.getItemMeta();
		ItemMeta inspectMeta = inspect.getItemMeta();
		ItemMeta rtpMeta = rtp.getItemMeta();
		ItemMeta freezeMeta = freeze.getItemMeta();
		ItemMeta carpetMeta = freeze.getItemMeta();
		ItemMeta wandMeta = wand.getItemMeta();
		ItemMeta unvanishMeta = unvanish.getItemMeta();
		ItemMeta stafflistMeta = stafflist.getItemMeta();
		compMeta.setDisplayName(ChatColor.AQUA + "Compass");
		inspectMeta.setDisplayName(ChatColor.AQUA + "Inventory Inspect");
		freezeMeta.setDisplayName(ChatColor.AQUA + "Freeze");
		carpetMeta.setDisplayName(ChatColor.AQUA + "Better Looking");
		rtpMeta.setDisplayName(ChatColor.AQUA + "Random Teleport");
		wandMeta.setDisplayName(ChatColor.AQUA + "Worldedit Wand");
		unvanishMeta.setDisplayName(ChatColor.AQUA + "Become Visible");
		stafflistMeta.setDisplayName(ChatColor.AQUA + "Staff Online");
		ArrayList<String> compLore = new ArrayList<String>();
		ArrayList<String> inspectLore = new ArrayList<String>();
		ArrayList<String> freezeLore = new ArrayList<String>();
		ArrayList<String> carpetLore = new ArrayList<String>();
		ArrayList<String> rtpLore = new ArrayList<String>();
		ArrayList<String> wandLore = new ArrayList<String>();
		ArrayList<String> unvanishLore = new ArrayList<String>();
		ArrayList<String> stafflistLore = new ArrayList<String>();
		compLore.add(ChatColor.GRAY + "Launch compass.");
		inspectLore.add(ChatColor.GRAY + "Right click a player to view the inventory.");
		freezeLore.add(ChatColor.GRAY + "Right click a player to freeze/unfreeze them.");
		carpetLore.add(ChatColor.GRAY + "Hold this so you don't see your hand.");
		rtpLore.add(ChatColor.GRAY + "Right click to teleport to a random player.");
		wandLore.add(ChatColor.GRAY + "The default Worldedit Wand.");
		unvanishLore.add(ChatColor.GRAY + "Right click to toggle your visibility.");
		stafflistLore.add(ChatColor.GRAY + "Right click to open a staff GUI");
		compMeta.setLore(compLore);
		inspectMeta.setLore(inspectLore);
		freezeMeta.setLore(freezeLore);
		carpetMeta.setLore(carpetLore);
		rtpMeta.setLore(rtpLore);
		wandMeta.setLore(wandLore);
		unvanishMeta.setLore(unvanishLore);
		stafflistMeta.setLore(stafflistLore);
		comp.setItemMeta(compMeta);
		inspect.setItemMeta(inspectMeta);
		rtp.setItemMeta(rtpMeta);
		freeze.setItemMeta(freezeMeta);
		carpet.setItemMeta(carpetMeta);
		wand.setItemMeta(wandMeta);
		unvanish.setItemMeta(unvanishMeta);
		stafflist.setItemMeta(stafflistMeta);
		pInv.setItem(0, comp); //Compass
		pInv.setItem(1, inspect); //Book
		pInv.setItem(7, stafflist); //Skull
		pInv.setItem(2, carpet); //Carpet
		pInv.setItem(4, rtp); //Watch
		pInv.setItem(8, unvanish); //Disable vanishing.
		
		
	}
	
	@SuppressWarnings("unused")
	public static void enterStaff(Player p){
		staffMode.add(p.getName());
		saveInventory(p);
		p.getInventory().clear();
		p.getInventory().setHelmet(null);
		p.getInventory().setChestplate(null);
		p.getInventory().setLeggings(null);
		p.getInventory().setBoots(null);
		// Resets only the progress toward the next level; the level itself was saved above and is
		// restored on leave.
		p.setExp(0);
		staffItems(p);
		p.setGameMode(GameMode.CREATIVE);
		// Vanish is only entered here; leaveStaff does not undo it, so players stay vanished after
		// leaving.
		if (!(Vanish.isVanished(p))) {
			Vanish.enterVanish(p);
		}
		for (Player p2 : Bukkit.getOnlinePlayers()){
			if (p2.hasPermission("staffmode.use")){
				p2.sendMessage(prefix + "(" + p.getName() + "§7: §aEnabled§7)");
			}
		}
	}
	@SuppressWarnings("unused")
	public static void leaveStaff(Player p){
		staffMode.remove(p.getName());
		if (!(p.hasPermission("staffmode.keepmode"))) {
			p.setGameMode(GameMode.SURVIVAL);
		}
		p.getInventory().clear();
		// Puts back the snapshot from enterStaff and removes it from the maps.
		loadInventory(p);
		for (Player p2 : Bukkit.getOnlinePlayers()){
			if (p2.hasPermission("staffmode.use")){
				p2.sendMessage(prefix + "(" + p.getName() + "§7: §cDisabled§7)");
			}
		}
	}
	/**
	 * Called from Main.onDisable. Each member is tagged with StaffMode metadata owned by the
	 * plugin and then restored, so the next onEnableStaff can find them while they are still
	 * online.
	 */
	public static void onDisableStaff(){
		for (Player p : Bukkit.getOnlinePlayers()){
			if (staffMode.contains(p.getName())){
				p.setMetadata("StaffMode", new FixedMetadataValue(Main.pl, 1));
				leaveStaff(p);			}
		}
	}
	/**
	 * Called from Main.onEnable. The tag is removed first; enterStaff then takes a new snapshot of
	 * the inventory the player has by then.
	 */
	public static void onEnableStaff(){
		for (Player p : Bukkit.getOnlinePlayers()){
			if (p.hasMetadata("StaffMode")){
				p.removeMetadata("StaffMode", Main.pl);
				enterStaff(p);
			}
		}
	}
	@EventHandler
	public void onBook(PlayerInteractEntityEvent e){
		if (!(e.getRightClicked() instanceof Player)){
			return;
		}
		Player p = e.getPlayer();
		Player p2 = (Player) e.getRightClicked();
		if (staffMode.contains(p.getName())){
			if ((p2 instanceof Player) && (p instanceof Player)){
				if ((p.getItemInHand().getType() == Material.BOOK)){
					 p.performCommand(invseeCommand + " " + p2.getName());
					 p.sendMessage(ChatColor.GRAY + "Opening the inventory of " + ChatColor.AQUA + p2.getName() + ChatColor.GRAY + ".");
				}
			}
		}
	}

	@EventHandler
	public void onStaffListItem(PlayerInteractEvent e){
		Player p = e.getPlayer();
		String pName = p.getName();
		if (staffMode.contains(pName)){
			if (p.getItemInHand().getType() == Material.SKULL_ITEM){
				// Matching the action name covers both RIGHT_CLICK_AIR and RIGHT_CLICK_BLOCK.
				if (e.getAction().toString().contains("RIGHT")){
					p.performCommand("stafflist");
				}
			}
		}
	}
	@EventHandler
	public void onVanishToggle(PlayerInteractEvent e){
		Player p = e.getPlayer();
		ItemStack vanish = new ItemStack(Material.INK_SACK, 1, (short) 10); // lime dye
		ItemMeta vanishMeta = vanish.getItemMeta();
		vanishMeta.setDisplayName(ChatColor.AQUA + "Become Invisible");
		ArrayList<String> vanishLore = new ArrayList<String>();
		vanishLore.add(ChatColor.GRAY + "Right click to toggle your visibility.");
		vanishMeta.setLore(vanishLore);
		vanish.setItemMeta(vanishMeta);
		
		ItemStack unvanish = new ItemStack(Material.INK_SACK, 1, (short) 8); // gray dye
		ItemMeta unvanishMeta = vanish.getItemMeta();
		unvanishMeta.setDisplayName(ChatColor.AQUA + "Become Visible");
		ArrayList<String> unvanishLore = new ArrayList<String>();
		unvanishLore.add(ChatColor.GRAY + "Right click to toggle your visibility.");
		unvanishMeta.setLore(unvanishLore);
		unvanish.setItemMeta(unvanishMeta);

		if (staffMode.contains(p.getName())){
			if (p.getItemInHand().getType() == Material.INK_SACK){
				if (p.getItemInHand().getDurability() == 10){
					if (e.getAction().toString().contains("RIGHT")){
						p.performCommand(vanishEnable);
						PlayerInventory pInv = p.getInventory();
						pInv.setItem(8, unvanish); //Enable vanishing.
					}
				}
				else if (p.getItemInHand().getDurability() == 8){
					if (e.getAction().toString().contains("RIGHT")){
						p.performCommand(vanishDisable);
						PlayerInventory pInv = p.getInventory();
						pInv.setItem(8, vanish); //Disable vanishing.
					}
				}
			}
		}
	}
	@EventHandler
	public void onJoinStaff(PlayerJoinEvent pJoinE){
		Player p = pJoinE.getPlayer();
		if (enterOnJoin) {
			if (p.hasPermission("staffmode.use")){
				enterStaff(p);
				p.sendMessage(ChatColor.GRAY + "Type " + ChatColor.AQUA + "/Staff" + ChatColor.GRAY + " To leave Staff Mode.");
			}
		}
	}



	@EventHandler
	public void onFreeze(PlayerInteractEntityEvent playerInteractEntityEvent){
		if (!(playerInteractEntityEvent.getRightClicked() instanceof Player)){
			return;
		}
		Player p = playerInteractEntityEvent.getPlayer();
		Player p2 = (Player) playerInteractEntityEvent.getRightClicked();
		if (staffMode.contains(p.getName())){
			if ((p2 instanceof Player) && (p instanceof Player)){
				if ((p.getItemInHand().getType() == Material.ICE)){
					 p.performCommand(freezeCommand + " " + p2.getName());
				}
			}
		}
	}
	@EventHandler
	public void onRandomTP(PlayerInteractEvent playerInteractEvent){
		Player p = playerInteractEvent.getPlayer();
		if (staffMode.contains(p.getName())){
			if ((p.getItemInHand().getType() == Material.WATCH)){
				if ((playerInteractEvent.getAction().toString().contains("RIGHT"))){
					Player p2 = ((Player)Bukkit.getOnlinePlayers().toArray()[new Random().nextInt(Bukkit.getOnlinePlayers().size())]);
					// The caller is online, so the size is at least 1; with only the caller online
					// the pick must be the caller, and this message comes first.
					if (Bukkit.getOnlinePlayers().size() < 2) {
						p.sendMessage(ChatColor.RED + "There are not enough players to use this.");
						return;
					}
					// The pick is not rolled again; with two players online, half of the picks
					// land on the caller and end here.
					if (p.equals(p2)) {
						p.sendMessage(Utils.chat("&cIt randomly picked you, please try again."));
						return;
					}
					if (p != p2){
						p.teleport(p2);
						p.sendMessage(ChatColor.GREEN + "You were randomly teleported to " + ChatColor.AQUA + p2.getDisplayName());
					}

				}
			}
		}
	}
	@EventHandler
	public void onTag(EntityDamageByEntityEvent e){
		if (!(e.getDamager() instanceof Player)){
			return;
		}
		Player p = (Player) e.getDamager();
		if (staffMode.contains(p.getName())){
			e.setCancelled(true);
		}
	}
	@EventHandler
	public void onPickup(PlayerPickupItemEvent e){
		Player p = e.getPlayer();
		if (staffMode.contains(p.getName())){
			e.setCancelled(true);
		}
	}
	@EventHandler
	public void onDrop(PlayerDropItemEvent e){
		Player p = e.getPlayer();
		if (staffMode.contains(p.getName())){
			e.setCancelled(true);
		}
	}
	@EventHandler
	public void onQuit(PlayerQuitEvent e){
		Player p = e.getPlayer();
		if ((p.hasPermission("staffmode.use")) || (p.hasPermission("staffmode.*"))){
			if (staffMode.contains(p.getName())){
				leaveStaff(p);
			}
		}	
	}
	@EventHandler
	public void onPlace(BlockPlaceEvent e){
		Player p = e.getPlayer();
		if (staffMode.contains(p.getName())){
			e.setCancelled(true);
			// Resends the inventory so the client does not keep showing the item as used after the
			// cancel.
			p.updateInventory();
		}
	}
	@EventHandler
	public void onPlayerPlacesBlock(BlockCanBuildEvent e){
		Collection<Entity> inBlock = e.getBlock().getWorld().getNearbyEntities(e.getBlock().getLocation().add(0.5, 0.5, 0.5), 0.5, 0.5, 0.5);
		if ((!(inBlock.isEmpty())) && (Vanish.vanishedList.containsAll(inBlock))){
		  e.setBuildable(true);
		}
	}
	@EventHandler
	public void onBreak(BlockBreakEvent e){
		Player p = e.getPlayer();
		if (staffMode.contains(p.getName())){
			e.setCancelled(true);
		}
	}
	
	@SuppressWarnings("unused")
	@Override
	public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {
		if (!command.getName().equalsIgnoreCase("staff")){
			return false;
		}
		if (!(commandSender.hasPermission("staffmode.use"))) {
			commandSender.sendMessage(Main.noPerm);
			return true;
		}
		if (args.length < 1) {
			if (!(commandSender instanceof Player)) {
				commandSender.sendMessage(Main.consoleTarget);
				return true;
			}
			if (staffMode.contains(commandSender.getName())){
				leaveStaff((Player) commandSender);
				return true;
			}
			enterStaff((Player) commandSender);
			return true;
		}
		if (!(commandSender.hasPermission("staffmode.others")) && !(commandSender.hasPermission("staffmode.*"))) {
			commandSender.sendMessage(Main.noTargetPerm);
			return true;
		}
		// getPlayer only finds online players, so an offline name gets the could-not-find reply.
		Player p = Bukkit.getServer().getPlayer(args[0]);
		if (p == null) {
			commandSender.sendMessage("§3§lStaff Mode §7\u00BB §7Could not find player §b" + args[0]);
				return true;
		}
		if (staffMode.contains(p.getName())) {
			leaveStaff(p);
			return true;
		}
		enterStaff(p);
		return true;
	}

}
