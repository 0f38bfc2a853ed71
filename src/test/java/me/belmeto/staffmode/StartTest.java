/*
 * Checks that plugin.yml names Main and declares the commands, and tests the disable and enable
 * cycle. Disabling takes staff out of staff mode, restores their inventories and tags them with
 * StaffMode metadata. Enabling again while that metadata is present removes it and puts them back
 * in staff mode.
 */
package me.belmeto.staffmode;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.util.Arrays;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.junit.Test;

public class StartTest extends StaffTest {

	@Test
	public void pluginYmlDeclaresMainAndEveryCommand() {
		assertEquals(Main.class.getName(), main.getDescription().getMain());
		assertEquals(Arrays.asList("v"), command("vanish").getAliases());
		assertNotNull(command("staff"));
		assertNotNull(command("stafflist"));
	}

	@Test
	public void reloadTakesStaffOutAndPutsThemBack() {
		Player p = player("Alice", "staffmode.use");
		run(p, "staff");
		main.onDisable();
		assertFalse(StaffMode.staffMode.contains("Alice"));
		verify(p.getInventory()).setContents(p.getInventory().getContents());
		verify(p).setMetadata(eq("StaffMode"), any());

		when(p.hasMetadata("StaffMode")).thenReturn(true);
		// Drops the listeners registered by the first onEnable, so enabling again does not
		// register them twice.
		HandlerList.unregisterAll(main);
		main.onEnable();
		verify(p).removeMetadata("StaffMode", main);
		assertTrue(StaffMode.staffMode.contains("Alice"));
	}
}
