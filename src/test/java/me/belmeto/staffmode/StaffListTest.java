/*
 * Tests the /stafflist menu: its contents, who may open it, and how clicks in it are handled. Each
 * menu is captured from the player's openInventory call. Clicks are fired through the plugin
 * manager as real InventoryClickEvents built on a mocked view, so the test can check whether the
 * listener cancelled them and what it did.
 */
package me.belmeto.staffmode;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class StaffListTest extends StaffTest {

	/**
	 * Captures the menu the command passes to openInventory. The verify fails unless the menu was
	 * opened exactly once, so call this at most once per player in a test.
	 */
	Inventory openStaffList(Player p) {
		run(p, "stafflist");
		ArgumentCaptor<Inventory> menu = ArgumentCaptor.forClass(Inventory.class);
		verify(p).openInventory(menu.capture());
		return menu.getValue();
	}

	InventoryClickEvent click(Player p, Inventory top, int slot) {
		// CALLS_REAL_METHODS keeps InventoryView's concrete methods, such as slot lookups, real.
		// Only the three getters below are faked. The event's own getInventory reads the top
		// inventory given here, which is what the listener's title check compares.
		InventoryView view = mock(InventoryView.class, CALLS_REAL_METHODS);
		doReturn(top).when(view).getTopInventory();
		doReturn(p.getInventory()).when(view).getBottomInventory();
		doReturn(p).when(view).getPlayer();
		// The slot is used as the raw slot, so with a 54-slot top inventory the values 0 to 53
		// fall inside the menu.
		return call(new InventoryClickEvent(view, SlotType.CONTAINER, slot, ClickType.LEFT, InventoryAction.PICKUP_ALL));
	}

	@Test
	public void staffListShowsAHeadPerStaffMember() {
		Player p = player("Alice", "staffmode.use");
		player("Bob");
		player("Carol", "staffmode.use");
		run(p, "staff");
		Inventory menu = openStaffList(p);
		assertEquals(StaffList.inventory_name, menu.getTitle());
		assertEquals(Material.STAINED_GLASS_PANE, menu.getItem(0).getType());
		assertEquals(Material.REDSTONE_BLOCK, menu.getItem(49).getType());
		// Heads start at slot 9, after a border row of glass panes. They follow the online order
		// of players with staffmode.use: 9 is Alice, who is in staff mode and vanished, and 10 is
		// Carol, who has neither. Bob lacks the permission, so slot 11 stays empty.
		assertEquals(Material.SKULL_ITEM, menu.getItem(9).getType());
		assertTrue(menu.getItem(9).getItemMeta().getLore().contains(Utils.chat("&eStaff Mode&r: &aEnabled")));
		assertTrue(menu.getItem(9).getItemMeta().getLore().contains(Utils.chat("&eVanish&r: &aEnabled")));
		assertTrue(menu.getItem(10).getItemMeta().getLore().contains(Utils.chat("&eStaff Mode&r: &cDisabled")));
		assertTrue(menu.getItem(10).getItemMeta().getLore().contains(Utils.chat("&eVanish&r: &cDisabled")));
		assertNull(menu.getItem(11));
	}

	@Test
	public void staffListNeedsPermissionAndAPlayer() {
		Player p = player("Bob");
		run(p, "stafflist");
		verify(p, never()).openInventory(any(Inventory.class));
		ConsoleCommandSender console = mock(ConsoleCommandSender.class);
		when(console.hasPermission(anyString())).thenReturn(true);
		// No assertion follows; the console run passes as long as it throws nothing.
		run(console, "stafflist");
	}

	@Test
	public void menuClicksAreCancelledAndTeleportOrClose() {
		Player p = player("Alice", "staffmode.use");
		Player carol = player("Carol", "staffmode.use");
		Inventory menu = openStaffList(p);
		// Slot 0 holds a border pane, so the click is only cancelled and the menu stays open.
		assertTrue(click(p, menu, 0).isCancelled());
		verify(p, never()).closeInventory();
		// Slot 10 is Carol's head, and getPlayerExact finds her through the fixture's online list.
		assertTrue(click(p, menu, 10).isCancelled());
		verify(p).teleport(carol);
		assertTrue(click(p, menu, 49).isCancelled());
		verify(p).closeInventory();
	}

	@Test
	public void otherInventoriesAreLeftAlone() {
		Player p = player("Alice", "staffmode.use");
		Inventory chest = Bukkit.createInventory(null, 54, "Chest");
		chest.setItem(49, openStaffList(p).getItem(49));
		// The chest holds the same redstone block at slot 49, but its title differs, so the
		// listener returns before cancelling.
		assertFalse(click(p, chest, 49).isCancelled());
		verify(p, never()).closeInventory();
	}
}
