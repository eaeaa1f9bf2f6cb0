/*
 * Checks the /pp subcommands and their /potionprotection alias: help pages, count, max, info, pot,
 * reload, and the admin delregion, regenregion and replaceregion. Each command is typed through
 * the fixture by Steve or by the console. Steve starts with the claim nodes plus use.help,
 * use.count, use.info and costexempt, so his claims need no money. Tests add other nodes at the
 * step that needs them. Checks on the console read its message list by index, and that list holds
 * every line sent since the server started.
 */
package com.obvovex.PotionProtection;

import static com.obvovex.PotionProtection.ClaimTest.last;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_5_R3.entity.CraftPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginCommandsTest {
	@TempDir
	File folder;
	ServerFixture fixture;
	CraftPlayer steve;
	ConsoleCommandSender console;
	World world;

	@BeforeEach
	void start() throws Exception {
		ServerFixture.installSettings(folder);
		fixture = ServerFixture.start(folder);
		world = fixture.server.getWorld("world");
		console = fixture.server.getConsoleSender();
		steve = fixture.join("steve", ClaimTest.CLAIMER);
		// costexempt lets every claim below go through with an empty balance.
		for (String node : new String[] { "use.help", "use.count", "use.info", "costexempt" })
			steve.addPermission("potionprotection." + node);
	}

	@AfterEach
	void stop() {
		fixture.stop();
	}

	@Test
	void helpPages() {
		fixture.type(steve, "pp");
		// The header is the second line that a bare pp sends, and the usage hint ends the reply.
		assertEquals("§9~~~ §bPotion Protection Plugin§9~~~", steve.messages.get(1));
		assertEquals("/pp help [use|admin] [2]", last(steve));
		fixture.type(steve, "potionprotection help");
		assertTrue(steve.messages.contains("§9~~~ §bPotion Protection Help Menu §9~~~"));
		for (String page : new String[] { "use", "use 2", "admin", "admin 2" })
			fixture.type(steve, "pp help " + page);
		assertTrue(steve.messages.containsAll(List.of("§9~~~ §bPotion Protection Commands Use 1/2 §9~~~",
				"§9~~~ §bPotion Protection Commands Use 2/2 §9~~~", "§9~~~ §bPotion Protection Admin 1/2 §9~~~",
				"§9~~~ §bPotion Protection Admin 2/2 §9~~~")));
		// An unknown subcommand from the console first gives the error, then the same help reply,
		// whose header is the third line.
		fixture.type(console, "pp foo");
		assertEquals("§cCommand invalid or not found!", console.messages.get(0));
		assertEquals("§9~~~ §bPotion Protection Plugin§9~~~", console.messages.get(2));
	}

	@Test
	void countShowsRegionsAgainstTheLimit() {
		fixture.throwPotion(steve, 16388, 10, 10);
		fixture.throwPotion(steve, 16388, 30, 30);
		fixture.type(steve, "pp count");
		// Two claims are counted against the limit of 3 from the maxregions.3 node.
		assertEquals("§7You have §32§7/§33 §7potion regions in world §3world", last(steve));
		steve.addPermission("potionprotection.maxregions.10");
		// As op, and with maxregions.10 added as well, pp max reports a limit of 10000.
		steve.setOp(true);
		fixture.type(steve, "pp max");
		assertEquals("§7You have §32§7/§310000 §7potion regions in world §3world", last(steve));
	}

	@Test
	void infoListsSizeOwnersAndMembers() {
		fixture.throwPotion(steve, 16388, 10, 10);
		// Alex is added as a member straight on the region, without a command, so only info is
		// under test.
		fixture.regions().getRegion("steve_1").getMembers().addPlayer("alex");
		steve.teleport(new Location(world, 10, 64, 10));
		fixture.type(steve, "pp info");
		// Owners and members each get a heading line followed by one " - " line per name.
		assertTrue(steve.messages.containsAll(List.of("§9Information on region §bsteve_1",
				"§7Size: §34 x 4 x 256   §7World: §3world", "§7Owners:", " §7- §3steve", "§7Members:", " §7- §3alex")));
	}

	@Test
	void potGivesThePotionOfThatSize() {
		// pot 15 2 needs the spawnpotion node for data 16421, which is the data that size 15 maps
		// to, and it gives two potions.
		steve.addPermission("potionprotection.admin.spawnpotion.16421");
		fixture.type(steve, "pp pot 15 2");
		assertEquals(2, steve.getInventory().count(373, 16421));
		// pot all with the all node gives one of each potion, which adds a third 16421 and one
		// 16388.
		steve.addPermission("potionprotection.admin.spawnpotion.all");
		fixture.type(steve, "pp pot all");
		assertEquals(3, steve.getInventory().count(373, 16421));
		assertEquals(1, steve.getInventory().count(373, 16388));
	}

	@Test
	void reloadEnablesAWorldAddedToWorldsYml() throws Exception {
		steve.teleport(new Location(fixture.server.getWorld("world_nether"), 0, 64, 0));
		fixture.throwPotion(steve, 16388, 10, 10);
		// world_nether is not listed in the shipped worlds.yml, so the throw there is ignored
		// without any message.
		assertEquals(0, steve.messages.size());
		// The entry gets the same two-space indent as a world in worlds.yml, with the Y Bottom and
		// Y Top keys that the reload then reads.
		Files.writeString(ServerFixture.settings(folder, "worlds.yml").toPath(),
				"  world_nether:\n    Y Bottom: '0'\n    Y Top: '256'\n", StandardOpenOption.APPEND);
		fixture.type(console, "pp reload");
		assertEquals("§3[PotionProtection] §7Reloaded config.", last(console));
		fixture.throwPotion(steve, 16388, 10, 10);
		// The new region is kept in world_nether's own region manager, not in the one for world.
		assertNotNull(fixture.plugin.wg.getRegionManager(fixture.server.getWorld("world_nether")).getRegion("steve_1"));
	}

	@Test
	void adminDelregionRemovesRegionsWithBorderAndRegen() {
		// Turning off both delete options in worlds.yml means that only the -b and -r flags on the
		// command decide what happens to the border and the terrain.
		fixture.plugin.configManager.fenceCONFIG.set("world.ReplaceBlock", "4");
		fixture.plugin.configManager.worldsCONFIG.set("world.Replace Border On Delete", false);
		fixture.plugin.configManager.worldsCONFIG.set("world.Regen On Delete", false);
		fixture.throwPotion(steve, 16388, 10, 10);
		fixture.throwPotion(steve, 16388, 30, 30);
		fixture.throwPotion(steve, 16388, 50, 50);
		world.setTypeIdAndData(10, 70, 10, 1, (byte) 0);
		world.setTypeIdAndData(30, 70, 30, 1, (byte) 0);

		// -b replaces the border with ReplaceBlock 4, so the post at 8,64,8 becomes 4. Without -r,
		// the block placed inside at 10,70,10 stays.
		fixture.type(console, "pp admin delregion 1 steve world -b");
		assertEquals("§7Successfully deleted region §3steve_1§7!", console.messages.get(0));
		assertNull(fixture.regions().getRegion("steve_1"));
		assertEquals(4, fixture.typeAt(8, 64, 8));
		assertEquals(1, fixture.typeAt(10, 70, 10));

		// all deletes each remaining region of the player, and the name matches even though it is
		// typed as Steve. -r regenerates the land, clearing both the placed block at 30,70,30 and
		// the post at 48,64,48.
		fixture.type(console, "pp admin delregion all Steve world -r");
		assertNull(fixture.regions().getRegion("steve_2"));
		assertNull(fixture.regions().getRegion("steve_3"));
		assertEquals(0, fixture.typeAt(30, 70, 30));
		assertEquals(0, fixture.typeAt(48, 64, 48));
	}

	@Test
	void adminRegenregionAndReplaceregion() {
		// "4:2" gives a block type and a data value, and replaceregion writes both of them onto
		// the posts.
		fixture.plugin.configManager.fenceCONFIG.set("world.ReplaceBlock", "4:2");
		fixture.throwPotion(steve, 16388, 10, 10);
		world.setTypeIdAndData(10, 70, 10, 1, (byte) 0);
		world.setTypeIdAndData(13, 70, 13, 1, (byte) 0);
		fixture.type(console, "pp admin replaceregion 1 steve world");
		assertEquals("4:2", fixture.typeAt(12, 64, 12) + ":" + world.getData(12, 64, 12));
		// Regeneration covers the region's bounds of 8 to 12. It clears the placed block and the
		// replaced post, but 13,70,13 lies outside the bounds and keeps its block. The region
		// itself is not deleted.
		fixture.type(console, "pp admin regenregion all steve world");
		assertTrue(console.messages.contains("§7Regenerated region §3steve_1 §7from seed!"));
		assertEquals(0, fixture.typeAt(10, 70, 10));
		assertEquals(0, fixture.typeAt(12, 64, 12));
		assertEquals(1, fixture.typeAt(13, 70, 13));
		assertNotNull(fixture.regions().getRegion("steve_1"));
	}

	@Test
	void refusedWithoutNodeOrWithMissingArguments() {
		fixture.throwPotion(steve, 16388, 10, 10);
		// Steve lacks the node for each of these commands, so every one is refused before it
		// changes anything, and steve_1 still exists afterwards.
		for (String command : new String[] { "admin delregion 1 steve world", "admin regenregion 1 steve world",
				"admin replaceregion 1 steve world", "reload", "pot 5" }) {
			steve.messages.clear();
			fixture.type(steve, "pp " + command);
			assertTrue(steve.messages.get(0).startsWith("§cYou do not have permission to use this command"), command);
		}
		// Alex has no nodes at all. For help, count and info, the refusal is followed by the usage
		// hint as the last line.
		CraftPlayer alex = fixture.join("alex");
		for (String command : new String[] { "help", "count", "info" }) {
			fixture.type(alex, "pp " + command);
			assertTrue(last(alex).equals("/pp help [use|admin] [2]") && alex.messages.get(alex.messages.size() - 2).startsWith("§cYou do not have permission"), command);
		}
		assertNotNull(fixture.regions().getRegion("steve_1"));

		// As op, Steve passes the permission check, so the size "x" is rejected with the usage
		// line instead.
		steve.setOp(true);
		fixture.type(steve, "pp pot x");
		assertTrue(steve.messages.contains("§cError! Usage: /pp pot <size|all> [amount]"));
		// Each admin command given too few arguments prints its own usage line, and the list below
		// expects them in the order they were typed.
		for (String sub : new String[] { "", " delregion 1", " regenregion 1", " replaceregion 1" })
			fixture.type(console, "pp admin" + sub);
		assertEquals(List.of("§cUse: /pp admin <delregion|regenregion|replaceregion>",
				"§cUse: /pp admin delregion <all|number> <player> <world> [-b] [-r]",
				"§cUse: /pp admin regenregion <all|number> <player> <world>",
				"§cUse: /pp admin replaceregion <all|number> <player> <world>"), console.messages.stream().filter(m -> m.startsWith("§cUse")).toList());
		assertNotNull(fixture.regions().getRegion("steve_1"));
	}
}
