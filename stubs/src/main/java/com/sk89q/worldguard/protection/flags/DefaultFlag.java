// Stand-in for WorldGuard (plug-in named WorldGuard): the flags a region can have, each of its kind.
package com.sk89q.worldguard.protection.flags;

import org.bukkit.GameMode;

public final class DefaultFlag {
	public static final SetFlag<String> ALLOWED_CMDS = new SetFlag<String>("allowed-cmds", new StringFlag(null));
	public static final SetFlag<String> BLOCKED_CMDS = new SetFlag<String>("blocked-cmds", new StringFlag(null));
	public static final SetFlag<String> DENY_SPAWN = new SetFlag<String>("deny-spawn", new StringFlag(null));
	public static final StateFlag BUILD = new StateFlag("build");
	public static final StateFlag CHEST_ACCESS = new StateFlag("chest-access");
	public static final StateFlag CREEPER_EXPLOSION = new StateFlag("creeper-explosion");
	public static final StateFlag DESTROY_VEHICLE = new StateFlag("destroy-vehicle");
	public static final StateFlag ENDER_BUILD = new StateFlag("ender-build");
	public static final StateFlag ENDERDRAGON_BLOCK_DAMAGE = new StateFlag("enderdragon-block-damage");
	public static final StateFlag ENTITY_ITEM_FRAME_DESTROY = new StateFlag("entity-item-frame-destroy");
	public static final StateFlag ENTITY_PAINTING_DESTROY = new StateFlag("entity-painting-destroy");
	public static final StateFlag ENTRY = new StateFlag("entry");
	public static final StateFlag EXIT = new StateFlag("exit");
	public static final StateFlag EXP_DROPS = new StateFlag("exp-drops");
	public static final StateFlag FIRE_SPREAD = new StateFlag("fire-spread");
	public static final StateFlag GHAST_FIREBALL = new StateFlag("ghast-fireball");
	public static final StateFlag GRASS_SPREAD = new StateFlag("grass-spread");
	public static final StateFlag ICE_FORM = new StateFlag("ice-form");
	public static final StateFlag ICE_MELT = new StateFlag("ice-melt");
	public static final StateFlag INVINCIBILITY = new StateFlag("invincibility");
	public static final StateFlag ITEM_DROP = new StateFlag("item-drop");
	public static final StateFlag LAVA_FIRE = new StateFlag("lava-fire");
	public static final StateFlag LAVA_FLOW = new StateFlag("lava-flow");
	public static final StateFlag LEAF_DECAY = new StateFlag("leaf-decay");
	public static final StateFlag LIGHTER = new StateFlag("lighter");
	public static final StateFlag LIGHTNING = new StateFlag("lightning");
	public static final StateFlag MOB_DAMAGE = new StateFlag("mob-damage");
	public static final StateFlag MOB_SPAWNING = new StateFlag("mob-spawning");
	public static final StateFlag MUSHROOMS = new StateFlag("mushrooms");
	public static final StateFlag MYCELIUM_SPREAD = new StateFlag("mycelium-spread");
	public static final StateFlag PASSTHROUGH = new StateFlag("passthrough");
	public static final StateFlag PISTONS = new StateFlag("pistons");
	public static final StateFlag PLACE_VEHICLE = new StateFlag("place-vehicle");
	public static final StateFlag POTION_SPLASH = new StateFlag("potion-splash");
	public static final StateFlag PVP = new StateFlag("pvp");
	public static final StateFlag RECEIVE_CHAT = new StateFlag("receive-chat");
	public static final StateFlag SEND_CHAT = new StateFlag("send-chat");
	public static final StateFlag SLEEP = new StateFlag("sleep");
	public static final StateFlag SNOW_FALL = new StateFlag("snow-fall");
	public static final StateFlag SNOW_MELT = new StateFlag("snow-melt");
	public static final StateFlag TNT = new StateFlag("tnt");
	public static final StateFlag USE = new StateFlag("use");
	public static final StateFlag WATER_FLOW = new StateFlag("water-flow");
	public static final BooleanFlag BUYABLE = new BooleanFlag("buyable");
	public static final BooleanFlag NOTIFY_ENTER = new BooleanFlag("notify-enter");
	public static final BooleanFlag NOTIFY_LEAVE = new BooleanFlag("notify-leave");
	public static final StringFlag FAREWELL_MESSAGE = new StringFlag("farewell-message");
	public static final StringFlag GREET_MESSAGE = new StringFlag("greet-message");
	public static final IntegerFlag FEED_AMOUNT = new IntegerFlag("feed-amount");
	public static final IntegerFlag FEED_DELAY = new IntegerFlag("feed-delay");
	public static final IntegerFlag HEAL_AMOUNT = new IntegerFlag("heal-amount");
	public static final IntegerFlag HEAL_DELAY = new IntegerFlag("heal-delay");
	public static final IntegerFlag MAX_FOOD = new IntegerFlag("max-food");
	public static final IntegerFlag MAX_HEAL = new IntegerFlag("max-heal");
	public static final IntegerFlag MIN_FOOD = new IntegerFlag("min-food");
	public static final IntegerFlag MIN_HEAL = new IntegerFlag("min-heal");
	public static final DoubleFlag PRICE = new DoubleFlag("price");
	public static final LocationFlag SPAWN_LOC = new LocationFlag("spawn-loc");
	public static final LocationFlag TELE_LOC = new LocationFlag("tele-loc");
	public static final EnumFlag<RegionGroup> CONSTRUCT = new EnumFlag<RegionGroup>("construct", RegionGroup.class);
	public static final EnumFlag<GameMode> GAME_MODE = new EnumFlag<GameMode>("game-mode", GameMode.class);

	public static final Flag<?>[] flagsList = {
			ALLOWED_CMDS, BLOCKED_CMDS, DENY_SPAWN, BUILD, CHEST_ACCESS, CREEPER_EXPLOSION, DESTROY_VEHICLE,
			ENDER_BUILD, ENDERDRAGON_BLOCK_DAMAGE, ENTITY_ITEM_FRAME_DESTROY, ENTITY_PAINTING_DESTROY, ENTRY,
			EXIT, EXP_DROPS, FIRE_SPREAD, GHAST_FIREBALL, GRASS_SPREAD, ICE_FORM, ICE_MELT, INVINCIBILITY,
			ITEM_DROP, LAVA_FIRE, LAVA_FLOW, LEAF_DECAY, LIGHTER, LIGHTNING, MOB_DAMAGE, MOB_SPAWNING,
			MUSHROOMS, MYCELIUM_SPREAD, PASSTHROUGH, PISTONS, PLACE_VEHICLE, POTION_SPLASH, PVP,
			RECEIVE_CHAT, SEND_CHAT, SLEEP, SNOW_FALL, SNOW_MELT, TNT, USE, WATER_FLOW, BUYABLE,
			NOTIFY_ENTER, NOTIFY_LEAVE, FAREWELL_MESSAGE, GREET_MESSAGE, FEED_AMOUNT, FEED_DELAY,
			HEAL_AMOUNT, HEAL_DELAY, MAX_FOOD, MAX_HEAL, MIN_FOOD, MIN_HEAL, PRICE, SPAWN_LOC, TELE_LOC,
			CONSTRUCT, GAME_MODE };

	private DefaultFlag() {
	}

	/** The flag of that name, whatever its case, or null. */
	public static Flag<?> fuzzyMatchFlag(String name) {
		// Names must match here hyphens included, while WorldGuard ignores hyphens, so notifyenter
		// finds notify-enter there but nothing here.
		for (Flag<?> flag : flagsList)
			if (flag.getName().equalsIgnoreCase(name))
				return flag;
		return null;
	}
}
