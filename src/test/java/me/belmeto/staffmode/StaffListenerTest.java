/*
 * Tests the plugin's event listeners by firing real Bukkit events through the plugin manager at
 * mocked players. It covers entering staff mode on join and leaving it on quit, the actions staff
 * mode cancels, building through vanished players, and the right-click tools. Each tool test puts
 * Alice in staff mode and stubs her held item, then checks the command she performs or the item
 * that is set.
 */
package me.belmeto.staffmode;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import java.util.Arrays;

import me.belmeto.staffmode.vanish.Vanish;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockCanBuildEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

public class StaffListenerTest extends StaffTest {

	@Test
	public void staffJoiningEntersAndQuittingLeaves() {
		Player p = player("Alice", "staffmode.use");
		// Joining with staffmode.use puts the player into staff mode without a command.
		call(new PlayerJoinEvent(p, ""));
		assertTrue(StaffMode.staffMode.contains("Alice"));
		verify(p).sendMessage(contains("To leave Staff Mode."));
		call(new PlayerQuitEvent(p, ""));
		assertFalse(StaffMode.staffMode.contains("Alice"));
		// getContents always returns the same stubbed array, so this checks that quitting restored
		// the contents saved on entry.
		verify(p.getInventory()).setContents(p.getInventory().getContents());
		Player other = player("Bob");
		call(new PlayerJoinEvent(other, ""));
		assertFalse(StaffMode.staffMode.contains("Bob"));
	}

	@Test
	public void staffModeCancelsDamagePickupDropPlaceAndBreak() {
		Player staff = player("Alice", "staffmode.use");
		Player other = player("Bob");
		run(staff, "staff");
		// Each event is fired once for Alice, who is in staff mode, and once for Bob. Only Alice's
		// events should come back cancelled. In the damage event the loop player is the damager
		// and Bob is the victim.
		for (Player p : new Player[] { staff, other }) {
			Block block = mock(Block.class);
			Event[] events = { new EntityDamageByEntityEvent(p, other, DamageCause.ENTITY_ATTACK, 1),
					new PlayerPickupItemEvent(p, mock(Item.class), 0), new PlayerDropItemEvent(p, mock(Item.class)),
					new BlockPlaceEvent(block, mock(BlockState.class), block, null, p, true), new BlockBreakEvent(block, p) };
			for (Event e : events) {
				// The event name is the failure message, so a failing case names its event.
				assertEquals(e.getEventName(), p == staff, ((Cancellable) call(e)).isCancelled());
			}
		}
	}

	@Test
	public void onlyVanishedPlayersInTheWayAreBuiltThrough() {
		Player p = player("Alice");
		World world = mock(World.class);
		Block block = mock(Block.class);
		when(block.getWorld()).thenReturn(world);
		when(block.getLocation()).thenReturn(new Location(world, 0, 70, 0));
		// Every nearby-entity query returns Alice. The build starts with buildable false and stays
		// that way while she is visible, then becomes true once she is in the vanished list.
		when(world.getNearbyEntities(any(), anyDouble(), anyDouble(), anyDouble())).thenReturn(Arrays.<Entity>asList(p));
		assertFalse(call(new BlockCanBuildEvent(block, 1, false)).isBuildable());
		Vanish.vanishedList.add(p);
		assertTrue(call(new BlockCanBuildEvent(block, 1, false)).isBuildable());
	}

	/**
	 * Puts Alice in staff mode and makes her hold one item of the given type, with data as the
	 * stack's damage value.
	 */
	Player inStaffHolding(Material type, int data) {
		Player p = player("Alice", "staffmode.use");
		run(p, "staff");
		when(p.getItemInHand()).thenReturn(new ItemStack(type, 1, (short) data));
		return p;
	}

	/**
	 * Fires a right-click in the air with the held item and no clicked block.
	 */
	void rightClick(Player p) {
		call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, p.getItemInHand(), null, BlockFace.SELF));
	}

	@Test
	public void bookAndIceRunInvseeAndFreezeOnTheClickedPlayer() {
		Player p = inStaffHolding(Material.BOOK, 0);
		Player target = player("Bob");
		// performCommand is mocked, so no command runs; only the command text and the target's
		// name are checked.
		call(new PlayerInteractEntityEvent(p, target));
		verify(p).performCommand("invsee Bob");
		verify(p).sendMessage(contains("Opening the inventory of"));
		// With ice in hand, the same interaction runs freeze instead of invsee.
		when(p.getItemInHand()).thenReturn(new ItemStack(Material.ICE));
		call(new PlayerInteractEntityEvent(p, target));
		verify(p).performCommand("freeze Bob");
	}

	@Test
	public void watchNeedsAnotherPlayerAndTeleportsOrRetries() {
		Player p = inStaffHolding(Material.WATCH, 0);
		// Alice is the only online player here, so the watch refuses to teleport.
		rightClick(p);
		verify(p).sendMessage(contains("There are not enough players to use this."));
		Player other = player("Bob");
		rightClick(p);
		// With two players the random pick may land on Alice herself. Either a teleport to Bob or
		// the retry message passes.
		try {
			verify(p).teleport(other);
		} catch (AssertionError pickedSelf) {
			verify(p).sendMessage(contains("It randomly picked you, please try again."));
		}
	}

	@Test
	public void skullOpensTheStaffList() {
		// Damage value 3 on the skull; right-clicking it opens the list by running /stafflist as
		// the player.
		Player p = inStaffHolding(Material.SKULL_ITEM, 3);
		rightClick(p);
		verify(p).performCommand("stafflist");
	}

	@Test
	public void dyesToggleVanishAndSwapSlotEight() {
		// Damage 8 is the dye shown while vanished. Right-clicking it runs /v off and sets slot 8
		// to the damage-10 dye, and right-clicking that one runs /v on and puts 8 back.
		Player p = inStaffHolding(Material.INK_SACK, 8);
		rightClick(p);
		verify(p).performCommand("v off");
		assertEquals(10, lastItem(p, 8).getDurability());
		when(p.getItemInHand()).thenReturn(new ItemStack(Material.INK_SACK, 1, (short) 10));
		rightClick(p);
		verify(p).performCommand("v on");
		assertEquals(8, lastItem(p, 8).getDurability());
	}
}
