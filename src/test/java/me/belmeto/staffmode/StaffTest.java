/*
 * Shared fixture for the plugin's tests. A static block builds one mocked server, installs it in
 * Bukkit, fills the private fields of a partial Main mock by reflection, parses the commands from
 * plugin.yml and enables the plugin once for the whole JVM. Players are Mockito mocks with fixed
 * names and permission lists, kept in a static online list that the server's lookups search.
 * Before each test the online, staff-mode and vanish lists are cleared; tests then run commands by
 * label and fire events through the real plugin manager.
 */
package me.belmeto.staffmode;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import me.belmeto.staffmode.vanish.Vanish;
import net.minecraft.server.v1_8_R3.DispenserRegistry;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryCustom;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemFactory;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.junit.Before;
import org.mockito.ArgumentCaptor;

public abstract class StaffTest {
	/**
	 * Abstract so Mockito can mock it while getOnlinePlayers stays a real method returning the
	 * static list.
	 */
	public static abstract class OnlineServer implements Server {
		public Collection<? extends Player> getOnlinePlayers() {
			return online;
		}
	}

	/**
	 * Abstract Server methods that are not stubbed below return Mockito defaults such as null,
	 * false or zero.
	 */
	public static Server server = mock(OnlineServer.class, CALLS_REAL_METHODS);
	public static List<Player> online = new ArrayList<Player>();
	public static List<Command> commands;
	/**
	 * Mocking skips JavaPlugin's constructor, so the fields it would set are filled by set()
	 * below.
	 */
	public static Main main = mock(Main.class, CALLS_REAL_METHODS);

	static {
		// Runs the server's registry setup so CraftBukkit item and metadata code works without a
		// running server.
		DispenserRegistry.c();
		when(server.getLogger()).thenReturn(Logger.getLogger("test"));
		when(server.getItemFactory()).thenReturn(CraftItemFactory.instance());
		// Menus are real CraftInventoryCustom instances, so tests can read back their items and
		// titles.
		when(server.createInventory(any(), anyInt())).thenAnswer(i -> new CraftInventoryCustom((InventoryHolder) i.getArgument(0), (int) i.getArgument(1)));
		when(server.createInventory(any(), anyInt(), anyString())).thenAnswer(i -> new CraftInventoryCustom((InventoryHolder) i.getArgument(0), (int) i.getArgument(1), (String) i.getArgument(2)));
		// Names must match exactly against the online list; no match gives null, and
		// getPlayerExact uses the same search.
		when(server.getPlayer(anyString())).thenAnswer(i -> online.stream().filter(p -> p.getName().equals(i.getArgument(0))).findFirst().orElse(null));
		when(server.getPlayerExact(anyString())).thenAnswer(i -> server.getPlayer((String) i.getArgument(0)));
		when(server.getConsoleSender()).thenReturn(mock(ConsoleCommandSender.class));
		// A real plugin manager lets onEnable register listeners and lets callEvent dispatch to
		// them.
		when(server.getPluginManager()).thenReturn(new SimplePluginManager(server, new SimpleCommandMap(server)));
		// Resolved lazily from commands, which is filled later in this block before anything looks
		// a command up.
		when(server.getPluginCommand(anyString())).thenAnswer(i -> command(i.getArgument(0)));
		Bukkit.setServer(server);
		// isEnabled must be true, or registerEvents rejects the plugin as disabled.
		try {
			set("description", new PluginDescriptionFile(StaffTest.class.getResourceAsStream("/plugin.yml")));
			set("server", server);
			set("loader", new JavaPluginLoader(server));
			set("isEnabled", true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Parsed before onEnable, so any getPluginCommand lookup made while enabling finds its
		// command.
		commands = PluginCommandYamlParser.parse(main);
		main.onEnable();
	}

	/**
	 * Writes a private JavaPlugin field on the shared main mock by reflection.
	 */
	static void set(String field, Object value) throws Exception {
		Field f = JavaPlugin.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(main, value);
	}

	/**
	 * Matches a command by name or by any alias, and gives null for an unknown label.
	 */
	static Command command(String name) {
		return commands.stream().filter(c -> c.getName().equals(name) || c.getAliases().contains(name)).findFirst().orElse(null);
	}

	/**
	 * The plugin is enabled only once and its lists are static, so without this clearing, players
	 * and modes from one test would leak into the next.
	 */
	@Before
	public void reset() {
		online.clear();
		StaffMode.staffMode.clear();
		Vanish.vanishedList.clear();
	}

	public static Player player(String name, String... permissions) {
		Player p = mock(Player.class);
		when(p.getName()).thenReturn(name);
		// A permission check is true only for the exact node strings listed here.
		when(p.hasPermission(anyString())).thenAnswer(i -> Arrays.asList(permissions).contains(i.getArgument(0)));
		PlayerInventory inv = mock(PlayerInventory.class);
		// Every call returns the one empty 36-slot array created here, so saved and restored
		// contents can be compared by identity.
		when(inv.getContents()).thenReturn(new ItemStack[36]);
		when(inv.getArmorContents()).thenReturn(new ItemStack[4]);
		when(p.getInventory()).thenReturn(inv);
		online.add(p);
		return p;
	}

	/**
	 * Runs the parsed command directly, without a command map; an unknown label gives null, so
	 * execute throws NullPointerException.
	 */
	public static void run(CommandSender sender, String label, String... args) {
		command(label).execute(sender, label, args);
	}

	/**
	 * The captor's value is the item from the latest setItem call on that slot, and the verify
	 * fails if there was none.
	 */
	public static ItemStack lastItem(Player p, int slot) {
		ArgumentCaptor<ItemStack> item = ArgumentCaptor.forClass(ItemStack.class);
		verify(p.getInventory(), atLeastOnce()).setItem(eq(slot), item.capture());
		return item.getValue();
	}

	/**
	 * Dispatches the event synchronously to the registered listeners and returns it, so the test
	 * can check its cancelled flag or other state.
	 */
	public static <T extends Event> T call(T event) {
		server.getPluginManager().callEvent(event);
		return event;
	}
}
