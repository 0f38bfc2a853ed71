/*
 * Runs the /staff command through the shared fixture and checks its effects on mocked players.
 * Entering staff mode also vanishes the player, sets creative mode, lays out tool items and tells
 * other staff. Leaving restores the saved contents and survival mode. Further cases cover keeping
 * the game mode, refusing senders that lack permission or are the console, and toggling another
 * named player.
 */
package me.belmeto.staffmode;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import me.belmeto.staffmode.vanish.Vanish;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

public class StaffCommandTest extends StaffTest {

	@Test
	public void staffTogglesStaffModeAndTellsStaff() {
		Player p = player("Alice", "staffmode.use");
		Player other = player("Bob", "staffmode.use");
		// The mock inventory returns one fixed array from getContents, so the restore check below
		// can match this exact instance.
		ItemStack[] saved = p.getInventory().getContents();
		run(p, "staff");

		assertTrue(StaffMode.staffMode.contains("Alice"));
		assertTrue(Vanish.isVanished(p));
		verify(p).setGameMode(GameMode.CREATIVE);
		assertEquals(Material.COMPASS, lastItem(p, 0).getType());
		assertEquals(Material.BOOK, lastItem(p, 1).getType());
		assertEquals(Material.CARPET, lastItem(p, 2).getType());
		assertEquals(Material.WATCH, lastItem(p, 4).getType());
		assertEquals(Material.SKULL_ITEM, lastItem(p, 7).getType());
		// The slot-8 dye has damage value 8 while the player is vanished. The vanish tests expect
		// 10 once vanish is turned off.
		assertEquals(8, lastItem(p, 8).getDurability());
		verify(other).sendMessage(contains("Alice§7: §aEnabled"));

		run(p, "staff");
		assertFalse(StaffMode.staffMode.contains("Alice"));
		verify(p.getInventory()).setContents(saved);
		verify(p).setGameMode(GameMode.SURVIVAL);
		verify(other).sendMessage(contains("Alice§7: §cDisabled"));
	}

	@Test
	public void keepModeKeepsTheGameMode() {
		Player p = player("Alice", "staffmode.use", "staffmode.keepmode");
		run(p, "staff");
		run(p, "staff");
		// Survival is only set on the way out, so this shows that keepmode skips it. Whether
		// creative is still set on entry is not checked here.
		verify(p, never()).setGameMode(GameMode.SURVIVAL);
	}

	@Test
	public void staffRefusesWithoutPermissionAndFromConsole() {
		Player p = player("Bob");
		run(p, "staff");
		verify(p).sendMessage(Main.noPerm);
		ConsoleCommandSender console = mock(ConsoleCommandSender.class);
		when(console.hasPermission(anyString())).thenReturn(true);
		// The console is granted every permission, so the refusal can only come from it not being
		// a player.
		run(console, "staff");
		verify(console).sendMessage(Main.consoleTarget);
		assertTrue(StaffMode.staffMode.isEmpty());
	}

	@Test
	public void staffPlayerTogglesAnotherPlayer() {
		Player p = player("Alice", "staffmode.use", "staffmode.others");
		player("Bob");
		run(p, "staff", "Bob");
		assertTrue(StaffMode.staffMode.contains("Bob"));
		run(p, "staff", "Bob");
		assertFalse(StaffMode.staffMode.contains("Bob"));
		// The fixture's getPlayer gives null for any name not in the online list.
		run(p, "staff", "Nobody");
		verify(p).sendMessage(contains("Could not find player §bNobody"));
	}

	@Test
	public void staffPlayerNeedsOthersPermission() {
		Player p = player("Alice", "staffmode.use");
		player("Bob");
		run(p, "staff", "Bob");
		verify(p).sendMessage(Main.noTargetPerm);
		assertTrue(StaffMode.staffMode.isEmpty());
	}
}
