/*
 * Exercises the player commands that act on a region, each typed as its own top-level command.
 * Before each test, Steve gets the claim nodes, every use node named in COMMANDS and costexempt.
 * He then claims steve_1 around 10,10 and stands inside it, since most of these commands act on
 * the region the player stands in. Changes are checked on the live region and also through
 * saved(), which reads WorldGuard's region file afresh. A command that changes the region in
 * memory but never writes it to the file therefore fails these checks.
 */
package com.obvovex.PotionProtection;

import static com.obvovex.PotionProtection.ClaimTest.last;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_5_R3.entity.CraftPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

class RegionCommandsTest {
	/**
	 * Each name is both the command and the suffix of its potionprotection.use node. tpregion is
	 * kept last because a later loop drops the final entry.
	 */
	static final String[] COMMANDS = { "addmember", "delmember", "addowner", "delowner", "greeting", "farewell", "fence",
			"delregion", "tpregion" };

	@TempDir
	File folder;
	ServerFixture fixture;
	CraftPlayer steve;
	World world;

	@BeforeEach
	void claim() throws Exception {
		ServerFixture.installSettings(folder);
		fixture = ServerFixture.start(folder);
		world = fixture.server.getWorld("world");
		steve = fixture.join("steve", ClaimTest.CLAIMER);
		for (String command : COMMANDS)
			steve.addPermission("potionprotection.use." + command);
		steve.addPermission("potionprotection.costexempt");
		fixture.throwPotion(steve, 16388, 10, 10);
		// Standing at the block centre of 10,10 puts Steve inside the region that the claim just
		// made.
		steve.teleport(new Location(world, 10.5, 64, 10.5));
	}

	@AfterEach
	void stop() {
		fixture.stop();
	}

	ProtectedRegion region() {
		return fixture.regions().getRegion("steve_1");
	}

	/** The region as the next start reads it from WorldGuard's file. */
	ProtectedRegion saved() {
		// This is a separate manager over the same file, so it returns only what has been written
		// to disk.
		RegionManager manager = new RegionManager(new File(folder, "plugins/WorldGuard/worlds/world/regions.yml"));
		manager.load();
		return manager.getRegion("steve_1");
	}

	@Test
	void membersAndOwnersChangeAndAreSaved() {
		fixture.type(steve, "addmember alex");
		// "Bob" is stored in lower case, so isOwner("bob") matches it.
		fixture.type(steve, "addowner Bob");
		assertTrue(saved().getMembers().contains("alex"));
		assertTrue(saved().isOwner("bob"));
		fixture.type(steve, "delmember alex");
		fixture.type(steve, "delowner bob");
		assertFalse(saved().getMembers().contains("alex"));
		assertFalse(saved().isOwner("bob"));
		assertEquals("§7Removed owner §3bob §7from region §3steve_1", last(steve));
	}

	@Test
	void greetingAndFarewellAreSetAndRemoved() {
		// The two spaces between the words come out as a single space in the stored greeting.
		fixture.type(steve, "greeting Hello  there");
		fixture.type(steve, "farewell Bye");
		assertEquals("Hello there", saved().getFlag(DefaultFlag.GREET_MESSAGE));
		assertEquals("Bye", saved().getFlag(DefaultFlag.FAREWELL_MESSAGE));
		// Both "none" and an empty argument clear the flag.
		fixture.type(steve, "greeting none");
		fixture.type(steve, "farewell");
		assertNull(saved().getFlag(DefaultFlag.GREET_MESSAGE));
		assertNull(saved().getFlag(DefaultFlag.FAREWELL_MESSAGE));
	}

	@Test
	void fenceIsBuiltAndPaidOnlyInFenceWorlds() {
		// Clearing 8,64,8 ensures that a post found there afterwards was built by the fence
		// command.
		world.setTypeIdAndData(8, 64, 8, 0, (byte) 0);
		// Alex pays the fence price of 16 from 20, which leaves 4. Being an owner added straight
		// to the region is enough for him to use fence.
		fixture.plugin.econ.depositPlayer("alex", 20);
		CraftPlayer alex = fixture.join("alex", "potionprotection.use.fence");
		region().getOwners().addPlayer("alex");
		alex.teleport(new Location(world, 10.5, 64, 10.5));
		fixture.type(alex, "fence");
		assertEquals(85, fixture.typeAt(8, 64, 8));
		assertEquals(4.0, fixture.plugin.econ.getBalance("alex"));

		// world_nether is enabled for claims in worlds.yml but not for fences. fence is refused
		// there, and no post appears at 18,64,18.
		fixture.plugin.configManager.worldsCONFIG.set("world_nether.Y Bottom", "0");
		fixture.plugin.configManager.worldsCONFIG.set("world_nether.Y Top", "256");
		steve.teleport(new Location(fixture.server.getWorld("world_nether"), 0, 64, 0));
		fixture.throwPotion(steve, 16388, 20, 20);
		steve.teleport(new Location(fixture.server.getWorld("world_nether"), 20.5, 64, 20.5));
		fixture.type(steve, "fence");
		assertTrue(steve.messages.contains("§cFence/Borders not enabled in this world!"));
		assertEquals(0, fixture.server.getWorld("world_nether").getTypeId(18, 64, 18));
	}

	@Test
	void delregionReplacesBorderOrRegeneratesAsWorldsYmlSays() {
		// For the first delete, regen is off, so the border posts, including the edge post at
		// 12,64,10, become ReplaceBlock 4. The region is gone both from memory and from the saved
		// file.
		fixture.plugin.configManager.fenceCONFIG.set("world.ReplaceBlock", "4");
		fixture.plugin.configManager.worldsCONFIG.set("world.Regen On Delete", false);
		fixture.type(steve, "delregion");
		assertNull(region());
		assertNull(saved());
		assertEquals(4, fixture.typeAt(8, 64, 8));
		assertEquals(4, fixture.typeAt(12, 64, 10));

		fixture.throwPotion(steve, 16388, 10, 10);
		// For the second delete, regen is on and the generated terrain comes back: 10,70,10 is
		// cleared and 10,62,10 holds type 3 again. 13,64,13 lies outside 8 to 12 and keeps its
		// block.
		fixture.plugin.configManager.worldsCONFIG.set("world.Regen On Delete", true);
		world.setTypeIdAndData(10, 70, 10, 1, (byte) 0);
		world.setTypeIdAndData(10, 62, 10, 0, (byte) 0);
		world.setTypeIdAndData(13, 64, 13, 1, (byte) 0);
		fixture.type(steve, "delregion");
		assertNull(region());
		assertEquals(0, fixture.typeAt(10, 70, 10));
		assertEquals(3, fixture.typeAt(10, 62, 10));
		assertEquals(1, fixture.typeAt(13, 64, 13));
	}

	@Test
	void tpregionGoesToTheCornerOrTheSetLocation() {
		steve.teleport(new Location(world, 100, 64, 100));
		// With no set location, tpregion lands on the maximum corner, 12,12, one block above y 64,
		// and tells the player how to set a location.
		fixture.type(steve, "tpregion 1");
		assertEquals("[12.0, 65.0, 12.0]", Arrays.toString(new double[] { steve.getLocation().getX(), steve.getLocation().getY(), steve.getLocation().getZ() }));
		assertEquals("§cStand in your region and type §3/tpregion set", last(steve));

		// The stored location keeps the yaw of 90. Adding the world name lets the teleport cross
		// over from world_nether.
		steve.teleport(new Location(world, 9.5, 64, 10.5, 90f, 0f));
		fixture.type(steve, "tpregion set");
		steve.teleport(new Location(fixture.server.getWorld("world_nether"), 100, 64, 100));
		fixture.type(steve, "tpregion 1 world");
		assertEquals(world, steve.getWorld());
		assertEquals("[9.5, 64.0, 10.5, 90.0]", Arrays.toString(new double[] { steve.getLocation().getX(), steve.getLocation().getY(), steve.getLocation().getZ(), steve.getLocation().getYaw() }));
		assertEquals("§7Teleported to §3steve_1 §7in world §3world", last(steve));

		// Only one region was claimed, so steve_2 does not exist.
		fixture.type(steve, "tpregion 2");
		assertTrue(steve.messages.contains("§cRegion steve_2 does not exist!"));
	}

	@Test
	void refusedOutsideRegionsWithoutNodeOrArgument() {
		// addmember without a player name gets its usage line.
		fixture.type(steve, "addmember");
		assertTrue(steve.messages.contains("§cFailed! Usage /addmember <player>"));

		CraftPlayer alex = fixture.join("alex");
		alex.teleport(new Location(world, 10.5, 64, 10.5));
		// Alex holds none of the use nodes, so each command is refused before its argument is
		// looked at.
		for (String command : COMMANDS) {
			alex.messages.clear();
			fixture.type(alex, command + " 1");
			assertTrue(alex.messages.get(0).startsWith("§cYou do not have permission to use this command"), command);
		}
		steve.teleport(new Location(world, 100, 64, 100));
		// Outside every region, each command except tpregion fails because Steve stands in no
		// region. tpregion set is checked on its own below, as it also needs a region.
		for (String command : Arrays.copyOf(COMMANDS, COMMANDS.length - 1)) {
			steve.messages.clear();
			fixture.type(steve, command + " alex");
			assertEquals("§cCommand failed! You are not standing in any region(s).", steve.messages.get(0), command);
		}
		steve.messages.clear();
		fixture.type(steve, "tpregion set");
		assertEquals("§cCommand failed! You are not standing in any region(s).", steve.messages.get(0));
		// None of the refused commands added a member.
		assertTrue(region().getMembers().getPlayers().isEmpty());
	}
}
