/*
 * Tests /vanish and its alias v: which players get hidePlayer or showPlayer, which staff are told,
 * the permission check, the slot-8 dye swap in staff mode, and hiding vanished players from later
 * joiners who lack the vanish permission.
 */
package me.belmeto.staffmode.vanish;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import me.belmeto.staffmode.Main;
import me.belmeto.staffmode.StaffTest;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.junit.Test;

public class VanishTest extends StaffTest {

	@Test
	public void vanishTogglesWhoSeesThePlayer() {
		Player p = player("Alice", "staffmode.vanish.use");
		Player guest = player("Bob");
		Player staff = player("Carol", "staffmode.vanish.use");
		run(p, "vanish");
		assertTrue(Vanish.isVanished(p));
		verify(guest).hidePlayer(p);
		verify(staff).sendMessage(contains("Alice: §aEnabled"));
		run(p, "v");
		assertFalse(Vanish.isVanished(p));
		verify(guest).showPlayer(p);
		verify(staff).sendMessage(contains("Alice: §cDisabled"));
		// Carol holds staffmode.vanish.use, so Alice is never hidden from her; she only gets the
		// message.
		verify(staff, never()).hidePlayer(p);
		// Outside staff mode, vanish never touches the inventory.
		verify(p.getInventory(), never()).setItem(anyInt(), any());
	}

	@Test
	public void vanishNeedsPermission() {
		Player p = player("Bob");
		run(p, "vanish");
		verify(p).sendMessage(Main.noPerm);
		assertFalse(Vanish.isVanished(p));
	}

	@Test
	public void vanishInStaffModeSwapsSlotEight() {
		Player p = player("Alice", "staffmode.use", "staffmode.vanish.use");
		run(p, "staff");
		// Entering staff mode already vanished Alice, so this first /vanish turns vanish off and
		// sets 10; the second turns it back on and sets 8.
		run(p, "vanish");
		assertEquals(10, lastItem(p, 8).getDurability());
		run(p, "vanish");
		assertEquals(8, lastItem(p, 8).getDurability());
	}

	@Test
	public void joinersWithoutPermissionDoNotSeeTheVanished() {
		Player p = player("Alice", "staffmode.vanish.use");
		run(p, "vanish");
		Player guest = player("Bob");
		Player staff = player("Carol", "staffmode.vanish.use");
		// Both players join after Alice vanished, and the join listener hides her only from Bob.
		call(new PlayerJoinEvent(guest, ""));
		call(new PlayerJoinEvent(staff, ""));
		verify(guest).hidePlayer(p);
		verify(staff, never()).hidePlayer(any());
	}
}
