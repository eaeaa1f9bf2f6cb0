/*
 * Drives the claim path from end to end. Each test starts a server in a fresh temporary folder
 * with the shipped settings and joins players with permission nodes. A player then throws a potion
 * at a point in "world", and the test checks the WorldGuard region, the fence blocks, the economy
 * balance and the chat lines the player received. throwPotion runs the pending scheduled tasks, so
 * every effect of a throw can be seen as soon as it returns. Balances and settings are changed on
 * the live plugin objects between steps, so each step sees the changes made before it.
 */
package com.obvovex.PotionProtection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_5_R3.entity.CraftPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

class ClaimTest {
	/**
	 * These are the nodes a claiming player needs: leave to use potion data 16388 and a region
	 * limit of 3. The refusal test leaves out the limit node to draw the over-limit message.
	 */
	static final String[] CLAIMER = { "potionprotection.potion.16388", "potionprotection.maxregions.3" };

	@TempDir
	File folder;
	/**
	 * The fixture is built in start and shut down in stop for each test, so regions, balances and
	 * blocks never carry over from one test to the next.
	 */
	ServerFixture fixture;

	@BeforeEach
	void start() throws Exception {
		ServerFixture.installSettings(folder);
		fixture = ServerFixture.start(folder);
	}

	@AfterEach
	void stop() {
		fixture.stop();
	}

	@Test
	void claimMakesRegionWithPaidFenceAndFlags() throws Exception {
		CraftPlayer steve = fixture.join("Steve", CLAIMER);
		fixture.plugin.econ.depositPlayer("Steve", 100);
		// A landing at 10,10 gives a region from 8 to 12 on x and z and from 0 to 256 on y, as the
		// two asserts below read back.
		fixture.throwPotion(steve, 16388, 10, 10);

		ProtectedRegion region = fixture.regions().getRegion("steve_1");
		assertEquals("[8, 0, 8]", "[" + region.getMinimumPoint().getBlockX() + ", " + region.getMinimumPoint().getBlockY() + ", " + region.getMinimumPoint().getBlockZ() + "]");
		assertEquals("[12, 256, 12]", "[" + region.getMaximumPoint().getBlockX() + ", " + region.getMaximumPoint().getBlockY() + ", " + region.getMaximumPoint().getBlockZ() + "]");
		assertTrue(region.isOwner("steve"));
		// The size counts blocks inclusively, so 12 - 8 + 1 = 5 on each horizontal side.
		assertTrue(steve.messages.contains("§7Created region §3steve_1§7. Size: §35 §7x §35 §7x §3256§7."));
		// Posts stand at the four corners and at edge midpoints, all at y 64, the height of the
		// throw.
		for (int[] post : new int[][] { { 8, 8 }, { 12, 8 }, { 12, 12 }, { 8, 12 }, { 10, 8 }, { 8, 10 } })
			assertEquals(85, fixture.typeAt(post[0], 64, post[1]));
		assertEquals(0, fixture.typeAt(10, 64, 10));
		// Steve starts with 100 and the fence costs 16, which leaves 84. The optional-fence offer
		// in the last test quotes the same $16.0.
		assertEquals(84.0, fixture.plugin.econ.getBalance("Steve"));
		assertEquals("Welcome to Steve's region steve_1!", region.getFlag(DefaultFlag.GREET_MESSAGE));
		// Reloading from WorldGuard's store shows that the region was saved as well as held in
		// memory. The owner "Steve" is found under the lower-case name steve.
		fixture.regions().load();
		assertTrue(fixture.regions().getRegion("steve_1").isOwner("steve"));
	}

	@Test
	void refusalsTellWhyAndGiveThePotionBack() throws Exception {
		CraftPlayer alex = fixture.join("alex", CLAIMER);
		// Alex claims at 30,30 first, so Steve's later throw at 32,32 overlaps that region, and
		// standing at 30.5,30.5 puts Steve inside it.
		fixture.throwPotion(alex, 16388, 30, 30);
		CraftPlayer steve = fixture.join("steve", "potionprotection.potion.16388");

		fixture.throwPotion(steve, 16388, 10, 10);
		// Steve holds the potion node but no maxregions node, so the region limit refuses him
		// before any other check.
		assertEquals("§cYou do not have permission to create more regions!", last(steve));
		steve.addPermission("potionprotection.maxregions.3");
		fixture.throwPotion(steve, 16388, 32, 32);
		assertEquals("§cRegion overlaps with someone else's region!", last(steve));
		steve.teleport(new Location(fixture.server.getWorld("world"), 30.5, 64, 30.5));
		fixture.throwPotion(steve, 16388, 10, 10);
		assertEquals("§cYou are already standing in a region!", last(steve));
		// Each of the three refused throws gave its potion back, so all three are still in the
		// inventory.
		assertEquals(3, steve.getInventory().count(373, 16388));

		CraftPlayer bob = fixture.join("bob", "potionprotection.maxregions.3");
		bob.getInventory().addItem(new org.bukkit.inventory.ItemStack(373, 1, (short) 16388));
		bob.throwPotion(16388, new Location(bob.getWorld(), 50, 64, 50));
		// Bob lacks the node for this potion data, so he is refused and keeps the potion.
		assertEquals("§cYou do not have permission to use this region potion!", last(bob));
		assertEquals(1, bob.getInventory().count(373, 16388));
		bob.setGameMode(GameMode.CREATIVE);
		// In creative mode the count also stays at 1 after the throw.
		bob.throwPotion(16388, new Location(bob.getWorld(), 50, 64, 50));
		assertEquals(1, bob.getInventory().count(373, 16388));

		bob.addPermission("potionprotection.potion.16388");
		// Potion data 16390 and a throw in world_nether both pass without a message. Bob's
		// messages therefore stay at the two refusals above, and no region bob_1 is made.
		bob.throwPotion(16390, new Location(bob.getWorld(), 50, 64, 50));
		bob.teleport(new Location(fixture.server.getWorld("world_nether"), 0, 64, 0));
		bob.throwPotion(16388, new Location(bob.getWorld(), 50, 64, 50));
		assertEquals(2, bob.messages.size());
		assertNull(fixture.regions().getRegion("bob_1"));
	}

	@Test
	void tooLittleMoneyBuildsNoFence() throws Exception {
		CraftPlayer steve = fixture.join("steve", CLAIMER);
		// 15 is one less than the fence price of 16. The purchase is refused, no post is built and
		// the balance is left untouched.
		fixture.plugin.econ.depositPlayer("steve", 15);
		fixture.throwPotion(steve, 16388, 10, 10);
		assertTrue(steve.messages.contains("§cYou do not have sufficient balance to complete this purchase!"));
		assertEquals(0, fixture.typeAt(8, 64, 8));
		assertEquals(15.0, fixture.plugin.econ.getBalance("steve"));
	}

	@Test
	void fenceThatCannotBeBuiltIsPaidBack() throws Exception {
		// With the fence height removed for this world, no fence can be built, and the money taken
		// for it is paid back, so the balance ends at 100 again.
		fixture.plugin.configManager.fenceCONFIG.set("world.Height", null);
		CraftPlayer steve = fixture.join("steve", CLAIMER);
		fixture.plugin.econ.depositPlayer("steve", 100);
		fixture.throwPotion(steve, 16388, 10, 10);
		assertEquals(0, fixture.typeAt(8, 64, 8));
		assertEquals(100.0, fixture.plugin.econ.getBalance("steve"));
	}

	@Test
	void fenceNeedsSupportUnlessWorldsYmlAllowsFloatingAndIsOfferedWhenOptional() throws Exception {
		CraftPlayer steve = fixture.join("steve", CLAIMER);
		// costexempt lets this test claim without depositing any money.
		steve.addPermission("potionprotection.costexempt");
		// Air under 9,64,8 leaves that post without support, so it is skipped. The block of type
		// 31 at 10,64,8 is replaced by a post, while the block of type 1 at 11,64,8 is left as it
		// is.
		fixture.server.getWorld("world").setTypeIdAndData(9, 63, 8, 0, (byte) 0);
		fixture.server.getWorld("world").setTypeIdAndData(10, 64, 8, 31, (byte) 0);
		fixture.server.getWorld("world").setTypeIdAndData(11, 64, 8, 1, (byte) 0);
		fixture.throwPotion(steve, 16388, 10, 10);
		assertEquals(0, fixture.typeAt(9, 64, 8));
		assertEquals(85, fixture.typeAt(10, 64, 8));
		assertEquals(1, fixture.typeAt(11, 64, 8));

		// With Allow Floating on, the post at 39,64,38 is built even though air lies below it.
		fixture.plugin.configManager.worldsCONFIG.set("world.Allow Floating", true);
		fixture.server.getWorld("world").setTypeIdAndData(39, 63, 38, 0, (byte) 0);
		fixture.throwPotion(steve, 16388, 40, 40);
		assertEquals(85, fixture.typeAt(39, 64, 38));

		// When the fence is optional, the claim builds no fence, and the last line offers one at
		// its price.
		fixture.plugin.configManager.fenceCONFIG.set("world.Optional", true);
		CraftPlayer alex = fixture.join("alex", CLAIMER);
		fixture.throwPotion(alex, 16388, 70, 70);
		assertEquals(0, fixture.typeAt(68, 64, 68));
		assertEquals("§7To add a fence/border for §3$16.0 §7type §3/fence§7.", last(alex));
	}

	/**
	 * This returns the most recent line sent to the player. The other test classes import it
	 * statically.
	 */
	static String last(CraftPlayer player) {
		return player.messages.get(player.messages.size() - 1);
	}

	static String last(ConsoleCommandSender console) {
		return console.messages.get(console.messages.size() - 1);
	}
}
