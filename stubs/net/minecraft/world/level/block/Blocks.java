// Stand-in for the game's Blocks: the blocks that the mod places, by id.
package net.minecraft.world.level.block;

public final class Blocks {
	/**
	 * Only these blocks exist here, and as records they are equal by id, where the game compares
	 * its registered blocks by identity.
	 */
	public static final Block AIR = new Block("air"), AMETHYST_BLOCK = new Block("amethyst_block"), BEDROCK = new Block("bedrock"),
		BLUE_ICE = new Block("blue_ice"), BOOKSHELF = new Block("bookshelf"),
		CRYING_OBSIDIAN = new Block("crying_obsidian"), DARK_OAK_LOG = new Block("dark_oak_log"),
		DARK_OAK_PLANKS = new Block("dark_oak_planks"), DARK_PRISMARINE = new Block("dark_prismarine"),
		DEEPSLATE = new Block("deepslate"), DEEPSLATE_TILES = new Block("deepslate_tiles"),
		END_ROD = new Block("end_rod"), GLASS = new Block("glass"), GOLD_BLOCK = new Block("gold_block"),
		IRON_BARS = new Block("iron_bars"), IRON_BLOCK = new Block("iron_block"), LECTERN = new Block("lectern"),
		MOSSY_COBBLESTONE = new Block("mossy_cobblestone"), MOSSY_STONE_BRICKS = new Block("mossy_stone_bricks"),
		NETHER_BRICKS = new Block("nether_bricks"), OAK_LOG = new Block("oak_log"), OAK_PLANKS = new Block("oak_planks"),
		PACKED_ICE = new Block("packed_ice"), PALE_OAK_LEAVES = new Block("pale_oak_leaves"),
		PALE_OAK_LOG = new Block("pale_oak_log"), PALE_OAK_PLANKS = new Block("pale_oak_planks"),
		POLISHED_BLACKSTONE_BRICKS = new Block("polished_blackstone_bricks"), PRISMARINE = new Block("prismarine"),
		PRISMARINE_BRICKS = new Block("prismarine_bricks"), PURPUR_BLOCK = new Block("purpur_block"),
		PURPUR_PILLAR = new Block("purpur_pillar"), QUARTZ_BLOCK = new Block("quartz_block"),
		QUARTZ_PILLAR = new Block("quartz_pillar"), RAIL = new Block("rail"),
		REDSTONE_BLOCK = new Block("redstone_block"), RED_NETHER_BRICKS = new Block("red_nether_bricks"),
		SEA_LANTERN = new Block("sea_lantern"), SHROOMLIGHT = new Block("shroomlight"),
		SMOOTH_STONE = new Block("smooth_stone"), SOUL_LANTERN = new Block("soul_lantern"),
		SOUL_SAND = new Block("soul_sand"), STONE_BRICKS = new Block("stone_bricks"),
		TINTED_GLASS = new Block("tinted_glass"), TUFF = new Block("tuff"), WARPED_STEM = new Block("warped_stem"),
		WATER = new Block("water");
}
