/*
 * Sends players into twenty mod dimensions ("dreams") by command or after they have slept long
 * enough, and later brings them back. Commands and an end-of-server-tick handler share per-player
 * maps keyed by UUID: return points, cooldowns, remaining dream ticks, ghost mannequins, nightmare
 * ghasts, discovered lore and the last random dream. Entering a dream saves where the player came
 * from if they were not already dreaming, builds that dream's structures in the target level,
 * teleports the player and may spawn ghosts or ghasts. The tick handler counts the dream down,
 * shows the dream's name 200 ticks in and wakes the player at zero. Waking clears the spawned
 * entities, restores the saved position or falls back to the overworld, and moves the clock to the
 * next morning. Block helpers draw the structures, and bedrock markers stop most of them from
 * being built twice in the same level.
 */
package br.com.miredor;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Miredor implements ModInitializer {
	public static final String MOD_ID = "miredor";
	/**
	 * A dream's position in this list is its index everywhere else. Command numbers 1 to 20 map to
	 * indexes 0 to 19, the index picks the LANDMARK_BLOCKS entry and the structure case, and each
	 * name must equal the path of a miredor dimension. isNightmare matches the last name.
	 */
	private static final List<String> DREAMS = List.of(
		"jardim_lucido", "deserto_de_vidro", "floresta_invertida", "mar_de_nuvens",
		"biblioteca_sem_fim", "relogio_partido", "memoria_afogada", "cidade_adormecida",
		"circo_do_vazio", "espelho_estilhacado", "bosque_dos_sussurros", "labirinto_carmesim",
		"ilhas_do_esquecimento", "catedral_da_chuva", "quarto_gigante", "ferrovia_impossivel",
		"oceano_de_estrelas", "vale_sem_som", "palacio_da_lua", "nucleo_do_pesadelo");
	/**
	 * Written by remember just before a player leaves a non-dream level, and removed by wake when
	 * it is used.
	 */
	private static final Map<UUID, ReturnPoint> RETURN_POINTS = new ConcurrentHashMap<>();
	/**
	 * Remaining ticks during which sleeping does not start a dream. Set to 40 after a sleep entry
	 * and to 200 after waking. The tick handler counts each entry down and removes it at zero.
	 */
	private static final Map<UUID, Integer> COOLDOWNS = new ConcurrentHashMap<>();
	/**
	 * Remaining ticks of the current dream. enterDream stores 3000, which is 150 seconds at the
	 * usual 20 ticks per second.
	 */
	private static final Map<UUID, Integer> DREAM_TIME = new ConcurrentHashMap<>();
	/**
	 * The first mannequin in each list is the player's own ghost, and updateGhosts watches only
	 * that one. Any others are discarded along with it.
	 */
	private static final Map<UUID, List<Mannequin>> GHOSTS = new ConcurrentHashMap<>();
	private static final Map<UUID, List<Ghast>> NIGHTMARE_GHASTS = new ConcurrentHashMap<>();
	/**
	 * Keys have the form "<dream>:<site index>", so each of the three lore messages is shown once
	 * per player in each dream.
	 */
	private static final Map<UUID, Set<String>> DISCOVERED_LORE = new ConcurrentHashMap<>();
	/**
	 * Only enterRandomDream writes this, so a dream chosen by number does not affect which dream
	 * the next random pick avoids.
	 */
	private static final Map<UUID, Integer> LAST_DREAM = new ConcurrentHashMap<>();
	/**
	 * This array runs parallel to DREAMS and must be at least as long, because generateLandmark
	 * indexes it with the dream index.
	 */
	private static final Block[] LANDMARK_BLOCKS = {
		Blocks.MOSSY_COBBLESTONE, Blocks.GLASS, Blocks.WARPED_STEM, Blocks.PACKED_ICE, Blocks.BOOKSHELF,
		Blocks.TUFF, Blocks.PRISMARINE, Blocks.STONE_BRICKS, Blocks.NETHER_BRICKS, Blocks.BLUE_ICE,
		Blocks.PALE_OAK_LOG, Blocks.RED_NETHER_BRICKS, Blocks.PURPUR_BLOCK, Blocks.POLISHED_BLACKSTONE_BRICKS,
		Blocks.QUARTZ_BLOCK, Blocks.IRON_BLOCK, Blocks.SEA_LANTERN, Blocks.DEEPSLATE, Blocks.AMETHYST_BLOCK,
		Blocks.CRYING_OBSIDIAN};

	@Override
	public void onInitialize() {
		// /sonho and /dream are aliases, as are /acordar and /wake. With no argument the dream is
		// random. Brigadier rejects numbers outside 1 to 20 before the handler runs, and the
		// handler subtracts one to get the index. getPlayerOrException makes the commands fail
		// when the source is not a player.
		CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, selection) -> {
			dispatcher.register(Commands.literal("sonho")
				.executes(ctx -> enterRandomDream(ctx.getSource().getPlayerOrException()))
				.then(Commands.argument("numero", IntegerArgumentType.integer(1, DREAMS.size()))
					.executes(ctx -> enterDream(ctx.getSource().getPlayerOrException(),
						IntegerArgumentType.getInteger(ctx, "numero") - 1))));
			dispatcher.register(Commands.literal("dream")
				.executes(ctx -> enterRandomDream(ctx.getSource().getPlayerOrException()))
				.then(Commands.argument("number", IntegerArgumentType.integer(1, DREAMS.size()))
					.executes(ctx -> enterDream(ctx.getSource().getPlayerOrException(),
						IntegerArgumentType.getInteger(ctx, "number") - 1))));

			dispatcher.register(Commands.literal("acordar")
				.executes(ctx -> wake(ctx.getSource().getPlayerOrException())));
			dispatcher.register(Commands.literal("wake")
				.executes(ctx -> wake(ctx.getSource().getPlayerOrException())));
		});

		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Every cooldown drops by one first, and entries at zero or below are then removed. A
			// value of 40 stored later in this tick therefore reads 39 on the next tick and is
			// gone after 40 ticks.
			COOLDOWNS.replaceAll((id, time) -> time - 1);
			COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);

			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				// This runs for every online player, dreaming or not, so a ghost left in another
				// level is cleaned up after the player leaves.
				updateGhosts(player);
				UUID id = player.getUUID();
				if (isDream(player.level().dimension())) {
					checkLore(player);
					// A player in a dream level with no entry starts from a fresh 3000. After
					// enterDream stores 3000, the first tick leaves 2999 and the 200th leaves
					// 2800. The count only goes down, so the reveal fires once per dream.
					int timeLeft = DREAM_TIME.getOrDefault(id, 3000) - 1;
					if (timeLeft == 2800) {
						revealDream(player);
					}
					// The entry is dropped before wake is called. wake also removes it and returns
					// 0 only when the player is outside a dream, which cannot be the case here.
					if (timeLeft <= 0) {
						DREAM_TIME.remove(id);
						wake(player);
					} else {
						DREAM_TIME.put(id, timeLeft);
					}
					// The continue skips the sleep check below, so a player already dreaming
					// cannot start another dream by sleeping.
					continue;
				}
				// Leaving a dream by any route clears the leftover count, so the next visit starts
				// again from 3000.
				DREAM_TIME.remove(id);
				// A dream starts after 80 or more ticks in bed, and only when no cooldown is
				// active. stopSleeping runs before the position is saved, and the 40-tick cooldown
				// stops the same sleep from starting a second dream.
				if (player.isSleeping() && !COOLDOWNS.containsKey(id) && player.getSleepTimer() >= 80) {
					player.stopSleeping();
					COOLDOWNS.put(id, 40);
					remember(player);
					enterRandomDream(player);
				}
			}
		});

		// In dream levels, villagers, slimes and monsters are refused when they load. The only
		// exception is a ghast in the nightmare dream that carries the tag added by
		// spawnNightmareGhasts. Entities that match none of these checks, such as the ghost
		// mannequins, always load.
		ServerEntityEvents.ALLOW_LOAD.register((entity, level, reason, fromDiskSave) -> {
			if (entity instanceof Villager && isDream(level.dimension())) {
				return false;
			}
			if (entity instanceof Slime && isDream(level.dimension())) {
				return false;
			}
			if (entity instanceof Monster && isDream(level.dimension())) {
				return entity instanceof Ghast && isNightmare(level.dimension())
					&& entity.entityTags().contains("miredor_nightmare_ghast");
			}
			return true;
		});
	}

	private static int enterRandomDream(ServerPlayer player) {
		// -1 matches no index, so a player's first random pick can be any dream.
		int previous = LAST_DREAM.getOrDefault(player.getUUID(), -1);
		int index;
		// Redraws until the index differs from the player's previous random dream. With twenty
		// dreams, each draw repeats the previous one with a chance of 1 in 20.
		do {
			index = ThreadLocalRandom.current().nextInt(DREAMS.size());
		} while (index == previous);
		LAST_DREAM.put(player.getUUID(), index);
		return enterDream(player, index);
	}

	private static int enterDream(ServerPlayer player, int index) {
		// The position is saved only when the player arrives from outside the dream set. Moving
		// from one dream to another therefore keeps the original place to wake up.
		if (!isDream(player.level().dimension())) {
			remember(player);
		}
		String dream = DREAMS.get(index);
		ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath(MOD_ID, dream));
		ServerLevel target = player.level().getServer().getLevel(key);
		// The dimension must be registered as miredor:<name>. If it is missing, nothing else
		// happens and the command returns 0.
		if (target == null) {
			player.sendSystemMessage(Component.translatable("text.miredor.missing", dream));
			return 0;
		}
		// This runs before the teleport so the structures exist when the player arrives. On later
		// visits the marker and air checks inside make most of the work return early.
		generateLandmark(target, index);
		// Arrives at block 0,0 just above the floor level used by the builders, keeping the
		// player's current yaw and pitch. The empty set means none of the coordinates are
		// relative.
		player.teleportTo(target, 0.5, -57.0, 0.5, Set.of(), player.getYRot(), player.getXRot(), false);
		// This resets the countdown on every entry, including a move from one dream to another.
		DREAM_TIME.put(player.getUUID(), 3000);
		if (isNightmare(target.dimension())) {
			spawnNightmareGhasts(player, target);
		}
		// About 35% of entries spawn new ghosts. Otherwise any ghosts from an earlier dream are
		// removed, so none follow the player into this one.
		if (ThreadLocalRandom.current().nextDouble() < 0.35) {
			spawnGhosts(player, target);
		} else {
			removeGhosts(player.getUUID());
		}
		// Keys text.miredor.enter.0 to .7 must exist. Underscores in the name are shown as
		// spaces.
		player.sendSystemMessage(Component.translatable("text.miredor.enter." + ThreadLocalRandom.current().nextInt(8), dream.replace('_', ' ')));
		return 1;
	}

	private static int wake(ServerPlayer player) {
		// Only a dreaming player can wake; elsewhere the command does nothing and returns 0.
		if (!isDream(player.level().dimension())) return 0;
		// The 200-tick cooldown stops a player who is still lying down from going straight back
		// into a dream.
		player.stopSleeping();
		COOLDOWNS.put(player.getUUID(), 200);
		DREAM_TIME.remove(player.getUUID());
		// Spawned entities are discarded before the teleport, while the player is still in the
		// dream level.
		removeNightmareGhasts(player.getUUID());
		removeGhosts(player.getUUID());
		ReturnPoint point = RETURN_POINTS.remove(player.getUUID());
		// With no saved point the player goes to the overworld at 0.5, 100, 0.5 and keeps the
		// current rotation. If the saved dimension is no longer loaded, the overworld is used but
		// the saved coordinates are kept.
		ServerLevel targetLevel = point == null ? player.level().getServer().overworld() : player.level().getServer().getLevel(point.dimension());
		if (targetLevel == null) {
			targetLevel = player.level().getServer().overworld();
		}
		double x = point == null ? 0.5 : point.x();
		double y = point == null ? 100.0 : point.y();
		double z = point == null ? 0.5 : point.z();
		float yaw = point == null ? player.getYRot() : point.yaw();
		float pitch = point == null ? player.getXRot() : point.pitch();
		player.teleportTo(targetLevel, x, y, z, Set.of(), yaw, pitch, false);
		// The lambda below needs an effectively final copy, because targetLevel may be reassigned
		// above.
		ServerLevel wakeLevel = targetLevel;
		// skip ahead to the next morning
		wakeLevel.dimensionType().defaultClock().ifPresent(clock -> {
			long time = wakeLevel.clockManager().getTotalTicks(clock);
			// Jumps to tick 1000 of the next whole 24000-tick day. For example, 30000 gives (1 +
			// 1) * 24000 + 1000 = 49000. A time already past morning, such as 25000, still moves
			// on to 49000.
			long morning = (time / 24000L + 1L) * 24000L + 1000L;
			wakeLevel.clockManager().setTotalTicks(clock, morning);
		});
		// Keys text.miredor.wake.0 to .5 must exist.
		player.sendSystemMessage(Component.translatable("text.miredor.wake." + ThreadLocalRandom.current().nextInt(6)));
		return 1;
	}

	private static void remember(ServerPlayer player) {
		// Stores the dimension, position and rotation at this moment. A later call replaces an
		// earlier one.
		RETURN_POINTS.put(player.getUUID(), new ReturnPoint(player.level().dimension(), player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot()));
	}

	private static boolean isDream(ResourceKey<Level> key) {
		var id = key.identifier();
		// Both the miredor namespace and a path listed in DREAMS are required, so another mod's
		// dimension with the same path does not count.
		return MOD_ID.equals(id.getNamespace()) && DREAMS.contains(id.getPath());
	}

	private static boolean isNightmare(ResourceKey<Level> key) {
		var id = key.identifier();
		return MOD_ID.equals(id.getNamespace()) && "nucleo_do_pesadelo".equals(id.getPath());
	}

	private static void generateLandmark(ServerLevel level, int index) {
		// This position is air only until the dreamscape has been built, because bedrock is placed
		// here afterwards.
		BlockPos landmark = new BlockPos(18, -59, 18);
		Block material = LANDMARK_BLOCKS[index];
		// The structure and the lore sites run their own checks, so they are called on every
		// entry, ahead of the dreamscape guard.
		generateUniqueStructure(level, index, material);
		generateLoreSites(level, index, material);
		if (!level.isEmptyBlock(landmark)) {
			return;
		}
		generateDreamscape(level, index, material);
		set(level, landmark, Blocks.BEDROCK);
	}

	private static void revealDream(ServerPlayer player) {
		// Uses the path of the current dimension, which the tick handler has already confirmed is
		// one of the dreams.
		String dream = player.level().dimension().identifier().getPath();
		// Keys dimension.miredor.<dream> and creator.miredor.<dream> must exist for every
		// dream.
		player.sendSystemMessage(Component.translatable("text.miredor.reveal", Component.translatable("dimension.miredor." + dream), Component.translatable("creator.miredor." + dream)));
	}

	/**
	 * setBlockAndUpdate also notifies neighbouring blocks, so water and rails placed by the
	 * builders settle at once.
	 */
	private static void set(ServerLevel level, BlockPos pos, Block block) { level.setBlockAndUpdate(pos, block.defaultBlockState()); }

	private static void generateUniqueStructure(ServerLevel level, int index, Block material) {
		// All case coordinates are offsets from this origin. The marker is 21 west, 26 up and 11
		// north of the origin, away from any case's blocks, and bedrock is placed on it only after
		// the case is drawn.
		BlockPos origin = new BlockPos(-42, -59, 18);
		BlockPos marker = new BlockPos(-63, -33, 7);
		// a bedrock marker at this position means the structure was already built
		if (!level.isEmptyBlock(marker)) return;
		switch (index) {
			case 0 -> { for (int i = 0; i < 4; i++) { int dx = i == 0 ? 18 : i == 1 ? -18 : 0; int dz = i == 2 ? 18 : i == 3 ? -18 : 0; ring(level, origin.offset(18 + dx, 0, 18 + dz), 9, Blocks.MOSSY_COBBLESTONE); pool(level, origin.offset(14 + dx, 0, 14 + dz), 9, Blocks.SEA_LANTERN); } sphere(level, origin.offset(18, 13, 18), 11, Blocks.GLASS, true); spiral(level, origin.offset(18, 0, 18), 12, 3, Blocks.PALE_OAK_LOG); }
			case 1 -> { hollowPyramid(level, origin, 37, 18, Blocks.GLASS); bridge(level, origin.offset(1, 1, 17), 35, Blocks.POLISHED_BLACKSTONE_BRICKS); for (int y = 2; y < 17; y += 4) ring(level, origin.offset(18, y, 18), 17 - y, Blocks.AMETHYST_BLOCK); }
			// Stalactites hang from a ceiling 23 above the origin, on a grid every 5 blocks.
			// Length is 5 + (3x + z) % 18, so x = 2, z = 2 gives 5 + 8 = 13 blocks, with
			// shroomlight on every fourth block down.
			case 2 -> { floor(level, origin.offset(0, 23, 0), 37, 37, Blocks.WARPED_STEM); for (int x = 2; x < 36; x += 5) for (int z = 2; z < 36; z += 5) { int h = 5 + (x * 3 + z) % 18; for (int y = 0; y < h; y++) set(level, origin.offset(x, 22 - y, z), y % 4 == 0 ? Blocks.SHROOMLIGHT : material); } arches(level, origin.offset(3, 0, 12), 30, 13, Blocks.IRON_BARS); }
			case 3 -> { tower(level, origin.offset(14, 0, 14), 9, 35, Blocks.PACKED_ICE); spiral(level, origin.offset(18, 1, 18), 32, 4, Blocks.QUARTZ_BLOCK); for (int x = -28; x < 14; x += 7) bridge(level, origin.offset(x, 15 + (x & 1), 17), 5, Blocks.SEA_LANTERN); }
			case 4 -> { spiral(level, origin.offset(18, 0, 18), 31, 11, Blocks.BOOKSHELF); pillar(level, origin.offset(18, 0, 18), 32, Blocks.DARK_OAK_LOG); for (int y = 4; y < 31; y += 5) ring(level, origin.offset(18, y, 18), 12, Blocks.DARK_OAK_PLANKS); }
			case 5 -> { ring(level, origin.offset(18, 15, 18), 17, Blocks.GOLD_BLOCK); ring(level, origin.offset(18, 15, 18), 13, Blocks.IRON_BLOCK); wall(level, origin.offset(18, 15, 18), 14, 1, Blocks.REDSTONE_BLOCK); for (int i = 0; i < 15; i++) pillar(level, origin.offset(2 + (i % 5) * 8, i, 18), 1, material); ring(level, origin.offset(7, 4, 7), 6, Blocks.IRON_BLOCK); ring(level, origin.offset(29, 7, 27), 5, Blocks.GOLD_BLOCK); }
			case 6 -> { for (int i = 0; i < 4; i++) { int dx = (i % 2) * 22; int dz = (i / 2) * 22; sphere(level, origin.offset(7 + dx, 7, 7 + dz), 7, Blocks.PRISMARINE_BRICKS, true); pool(level, origin.offset(3 + dx, 0, 3 + dz), 9, Blocks.SEA_LANTERN); } bridge(level, origin.offset(7, 7, 7), 23, Blocks.GLASS); }
			// Twelve towers stand in a 4-by-3 grid. Height is 10 + (7i % 19), so tower 3 is 10 + 2
			// = 12 tall. Every third tower is stone bricks and the rest use the dream material.
			case 7 -> { for (int i = 0; i < 12; i++) { int x = (i % 4) * 10, z = (i / 4) * 13, h = 10 + (i * 7 % 19); tower(level, origin.offset(x, 0, z), 7, h, i % 3 == 0 ? Blocks.STONE_BRICKS : material); } bridge(level, origin.offset(0, 8, 5), 37, Blocks.SMOOTH_STONE); }
			// A stepped cone of rings shrinks from radius 18 at the bottom to radius 2 at y 16,
			// alternating redstone and quartz per layer. The base ring is then redrawn in nether
			// bricks.
			case 8 -> { for (int r = 18, y = 0; r > 1; r--, y++) ring(level, origin.offset(18, y, 18), r, y % 2 == 0 ? Blocks.REDSTONE_BLOCK : Blocks.QUARTZ_BLOCK); ring(level, origin.offset(18, 0, 18), 18, Blocks.NETHER_BRICKS); pillar(level, origin.offset(18, 0, 18), 25, Blocks.IRON_BARS); }
			case 9 -> { for (int i = 0; i < 19; i++) { int x = i * 11 % 37, z = i * 17 % 37, h = 7 + i % 13; for (int y = 0; y < h; y++) for (int k = 0; k < 3 + i % 4; k++) set(level, origin.offset(x + k + y / 6, y, z), i % 2 == 0 ? Blocks.GLASS : Blocks.BLUE_ICE); } sphere(level, origin.offset(18, 10, 18), 5, Blocks.TINTED_GLASS, false); }
			// The trunk is a stack of rings with radius 7 below y 8 and radius 5 above. Eight
			// roots run outward at 45-degree steps, and their height is max(0, 7 - r / 2): r = 5
			// gives y 5, and r of 14 or more gives y 0.
			case 10 -> { for (int y = 0; y < 31; y++) ring(level, origin.offset(18, y, 18), y < 8 ? 7 : 5, Blocks.PALE_OAK_LOG); for (int i = 0; i < 8; i++) { double a = i * Math.PI / 4; for (int r = 5; r < 20; r++) set(level, origin.offset(18 + (int) (Math.cos(a) * r), Math.max(0, 7 - r / 2), 18 + (int) (Math.sin(a) * r)), material); } sphere(level, origin.offset(18, 31, 18), 14, Blocks.PALE_OAK_LEAVES, false); }
			// Short maze walls sit every 4 blocks on the floor. A cell where (x + z) % 8 == 0 gets
			// a wall along x, and any other cell gets one along z. Lengths are capped so they stay
			// within the 39-block floor.
			case 11 -> { floor(level, origin, 39, 39, Blocks.NETHER_BRICKS); for (int x = 2; x < 38; x += 4) for (int z = 2; z < 38; z += 4) if ((x + z) % 8 == 0) wall(level, origin.offset(x, 1, z), Math.min(5, 39 - x), 6, material); else wallZ(level, origin.offset(x, 1, z), Math.min(5, 39 - z), 6, material); tower(level, origin.offset(16, 0, 16), 7, 27, Blocks.CRYING_OBSIDIAN); }
			case 12 -> { for (int i = 0; i < 7; i++) { int x = i * 13 % 45, z = i * 19 % 41, h = 5 + (i % 4) * 6; invertedPyramid(level, origin.offset(x, h, z), 11, material); arches(level, origin.offset(x + 2, h + 1, z - 2), 7, 8 + i, Blocks.PURPUR_PILLAR); } }
			case 13 -> { arches(level, origin.offset(8, 0, 0), 18, 23, Blocks.POLISHED_BLACKSTONE_BRICKS); bridge(level, origin.offset(8, 0, 0), 21, material); tower(level, origin.offset(3, 0, 1), 7, 34, material); tower(level, origin.offset(27, 0, 1), 7, 34, material); for (int z = 5; z < 35; z += 6) ring(level, origin.offset(18, 16, z), 9, Blocks.IRON_BARS); }
			case 14 -> { floor(level, origin, 43, 39, Blocks.QUARTZ_BLOCK); box(level, origin.offset(2, 1, 4), 20, 5, 13, Blocks.REDSTONE_BLOCK); box(level, origin.offset(29, 1, 4), 10, 18, 5, Blocks.BOOKSHELF); box(level, origin.offset(25, 1, 26), 14, 9, 9, Blocks.OAK_PLANKS); for (int x : new int[] {25, 37}) for (int z : new int[] {26, 33}) pillar(level, origin.offset(x, 0, z), 13, Blocks.OAK_LOG); }
			case 15 -> { for (int z : new int[] {5, 29}) bridge(level, origin.offset(-12, 0, z), 67, Blocks.IRON_BLOCK); for (int i = 0; i < 4; i++) hollowBox(level, origin.offset(i * 12, 2, 12), 10, 8, 11, material, Blocks.GLASS); for (int x = -10; x < 52; x++) { set(level, origin.offset(x, 1, 10), Blocks.RAIL); set(level, origin.offset(x, 1, 24), Blocks.RAIL); } }
			case 16 -> { sphere(level, origin.offset(18, 16, 18), 15, Blocks.SEA_LANTERN, true); ring(level, origin.offset(18, 16, 18), 22, material); for (int x = -21; x <= 21; x++) set(level, origin.offset(18 + x, 16 + x / 3, 18), Blocks.AMETHYST_BLOCK); tower(level, origin.offset(15, 0, 15), 7, 16, Blocks.GLASS); }
			// Paired rings step down as they shrink: radius 20 at y 10, 18 at y 9, and so on down
			// to radius 6 at y 3. Each ring has a deepslate ring one block inside it.
			case 17 -> { for (int r = 20, y = 10; r >= 5; r -= 2, y--) { ring(level, origin.offset(20, y, 20), r, material); ring(level, origin.offset(20, y, 20), r - 1, Blocks.DEEPSLATE_TILES); } wall(level, origin.offset(7, 0, 34), 27, 18, Blocks.DEEPSLATE); }
			case 18 -> { for (int i = 0; i < 7; i++) { double a = Math.PI * (0.25 + i / 8.0); int x = 19 + (int) (Math.cos(a) * 18), z = 19 + (int) (Math.sin(a) * 18); tower(level, origin.offset(x, 0, z), 6, 17 + i * 2, i % 2 == 0 ? Blocks.QUARTZ_BLOCK : Blocks.AMETHYST_BLOCK); if (i < 6) bridge(level, origin.offset(x, 10 + i, z), 11, Blocks.QUARTZ_BLOCK); } sphere(level, origin.offset(19, 24, 19), 8, Blocks.GLASS, true); }
			// Rings of radius 18, 14, 10 and 6 repeat every 5 blocks from y 2 to y 27. Radius 18
			// and 10 give r % 8 == 2, so those two are crying obsidian.
			case 19 -> { for (int r = 18; r >= 6; r -= 4) for (int y = 2; y < 29; y += 5) ring(level, origin.offset(18, y, 18), r, r % 8 == 2 ? Blocks.CRYING_OBSIDIAN : Blocks.POLISHED_BLACKSTONE_BRICKS); sphere(level, origin.offset(18, 15, 18), 6, Blocks.REDSTONE_BLOCK, false); for (int i = 0; i < 8; i++) { double a = i * Math.PI / 4; for (int r = 6; r < 19; r++) set(level, origin.offset(18 + (int) (Math.cos(a) * r), 15, 18 + (int) (Math.sin(a) * r)), Blocks.SOUL_SAND); } }
			// Any other index builds nothing here, but the marker, lectern and lantern below are
			// still placed.
			default -> { }
		}
		set(level, marker, Blocks.BEDROCK);
		set(level, origin.offset(1, 1, 1), Blocks.LECTERN);
		set(level, origin.offset(2, 1, 1), Blocks.SOUL_LANTERN);
	}

	private static void generateGrandStructure(ServerLevel level, int index, Block material) {
		// This uses the same marker-first pattern as generateUniqueStructure, with its own origin
		// and a marker 24 blocks straight above it.
		BlockPos origin = new BlockPos(-38, -59, 22);
		BlockPos marker = origin.offset(0, 24, 0);
		// a bedrock marker at this position means the structure was already built
		if (!level.isEmptyBlock(marker)) return;
		switch (index) {
			case 0 -> { hall(level, origin, 23, 15, 17, material, Blocks.GLASS); arches(level, origin.offset(2, 1, -3), 19, 13, material); pool(level, origin.offset(8, 0, 6), 7, Blocks.SEA_LANTERN); }
			case 1 -> { hall(level, origin, 25, 11, 15, Blocks.GLASS, Blocks.TINTED_GLASS); tower(level, origin.offset(9, 0, 5), 7, 25, material); cross(level, origin.offset(12, 22, 7), 8, Blocks.AMETHYST_BLOCK); }
			case 2 -> { hall(level, origin.offset(0, 8, 0), 21, 9, 17, material, Blocks.IRON_BARS); for (int x = 2; x < 20; x += 4) pillar(level, origin.offset(x, 0, 3), 9, Blocks.WARPED_STEM); for (int x = 2; x < 20; x += 4) pillar(level, origin.offset(x, 0, 13), 9, Blocks.WARPED_STEM); }
			case 3 -> { tower(level, origin.offset(7, 0, 4), 9, 27, material); bridge(level, origin.offset(-12, 12, 8), 28, Blocks.QUARTZ_BLOCK); cross(level, origin.offset(11, 25, 8), 9, Blocks.SEA_LANTERN); }
			case 4 -> { hall(level, origin, 27, 13, 21, material, Blocks.DARK_OAK_PLANKS); for (int z = 3; z < 19; z += 4) wall(level, origin.offset(3, 1, z), 21, 6, Blocks.BOOKSHELF); tower(level, origin.offset(22, 0, 8), 5, 22, material); }
			case 5 -> { hall(level, origin, 25, 12, 17, material, Blocks.IRON_BLOCK); ring(level, origin.offset(12, 8, 1), 9, Blocks.GOLD_BLOCK); pillar(level, origin.offset(12, 1, 8), 8, Blocks.IRON_BLOCK); }
			case 6 -> { hall(level, origin, 23, 10, 19, material, Blocks.PRISMARINE_BRICKS); pool(level, origin.offset(3, 0, 3), 15, Blocks.SEA_LANTERN); for (int x = 3; x < 21; x += 6) pillar(level, origin.offset(x, 1, 9), 8, Blocks.DARK_PRISMARINE); }
			case 7 -> { hall(level, origin, 29, 18, 15, material, Blocks.GLASS); for (int y = 5; y < 17; y += 5) floor(level, origin.offset(1, y, 1), 27, 13, Blocks.SMOOTH_STONE); for (int x = 5; x < 28; x += 6) wallZ(level, origin.offset(x, 1, 1), 13, 16, material); }
			case 8 -> { ring(level, origin.offset(12, 0, 10), 12, material); ring(level, origin.offset(12, 6, 10), 8, Blocks.REDSTONE_BLOCK); pillar(level, origin.offset(12, 1, 10), 22, Blocks.IRON_BARS); cross(level, origin.offset(12, 21, 10), 10, Blocks.QUARTZ_BLOCK); }
			case 9 -> { hall(level, origin, 27, 12, 13, material, Blocks.TINTED_GLASS); for (int x = 3; x < 25; x += 4) wallZ(level, origin.offset(x, 1, 2), 9, 8, Blocks.GLASS); cross(level, origin.offset(13, 10, 6), 8, Blocks.BLUE_ICE); }
			case 10 -> { hall(level, origin, 23, 15, 19, material, Blocks.PALE_OAK_PLANKS); arches(level, origin.offset(2, 1, 2), 19, 12, Blocks.PALE_OAK_LOG); for (int z = -5; z <= 23; z += 7) pillar(level, origin.offset(-4, 0, z), 18, material); }
			case 11 -> { hall(level, origin, 29, 11, 25, material, Blocks.NETHER_BRICKS); for (int z = 3; z < 23; z += 4) wall(level, origin.offset(z % 8 == 3 ? 2 : 8, 1, z), 19, 7, material); tower(level, origin.offset(12, 0, 10), 7, 20, Blocks.CRYING_OBSIDIAN); }
			case 12 -> { for (int i = 0; i < 4; i++) { BlockPos p = origin.offset(i * 9, i * 4, (i % 2) * 9); pyramid(level, p, 9, material); pillar(level, p.offset(4, 1, 4), 10, Blocks.PURPUR_PILLAR); } }
			case 13 -> { hall(level, origin, 27, 21, 17, material, Blocks.IRON_BARS); arches(level, origin.offset(3, 1, 1), 21, 17, Blocks.POLISHED_BLACKSTONE_BRICKS); tower(level, origin.offset(10, 0, 5), 7, 30, material); }
			case 14 -> { hall(level, origin, 31, 17, 23, material, Blocks.GLASS); box(level, origin.offset(3, 1, 3), 13, 4, 8, Blocks.REDSTONE_BLOCK); box(level, origin.offset(20, 1, 4), 7, 9, 5, Blocks.OAK_PLANKS); box(level, origin.offset(18, 1, 15), 10, 6, 5, Blocks.BOOKSHELF); }
			case 15 -> { hall(level, origin, 31, 13, 17, material, Blocks.GLASS); for (int z = 4; z <= 12; z += 8) bridge(level, origin.offset(-16, 1, z), 63, Blocks.RAIL); for (int x = 2; x < 30; x += 5) pillar(level, origin.offset(x, 1, 8), 11, Blocks.IRON_BLOCK); }
			case 16 -> { tower(level, origin.offset(8, 0, 6), 11, 19, material); ring(level, origin.offset(13, 16, 11), 12, Blocks.SEA_LANTERN); cross(level, origin.offset(13, 20, 11), 13, Blocks.END_ROD); }
			case 17 -> { for (int r = 15; r >= 5; r -= 3) ring(level, origin.offset(15, 15 - r, 13), r, material); wall(level, origin.offset(5, 1, 22), 21, 13, Blocks.DEEPSLATE_TILES); cross(level, origin.offset(15, 10, 22), 7, Blocks.QUARTZ_BLOCK); }
			case 18 -> { hall(level, origin, 31, 17, 23, material, Blocks.QUARTZ_BLOCK); tower(level, origin.offset(3, 0, 3), 7, 27, Blocks.AMETHYST_BLOCK); tower(level, origin.offset(21, 0, 13), 7, 27, Blocks.AMETHYST_BLOCK); arches(level, origin.offset(6, 1, 1), 19, 15, Blocks.QUARTZ_PILLAR); }
			case 19 -> { hall(level, origin, 29, 19, 21, material, Blocks.POLISHED_BLACKSTONE_BRICKS); tower(level, origin.offset(10, 0, 6), 9, 30, Blocks.CRYING_OBSIDIAN); ring(level, origin.offset(14, 9, 1), 8, Blocks.REDSTONE_BLOCK); for (int z = 3; z < 20; z += 4) pillar(level, origin.offset(3, 1, z), 16, Blocks.SOUL_SAND); }
			default -> { }
		}
		set(level, marker, Blocks.BEDROCK);
		set(level, origin.offset(1, 1, 1), Blocks.LECTERN);
		set(level, origin.offset(2, 1, 1), Blocks.SOUL_LANTERN);
	}

	/**
	 * Sets only the outer shell of a box spanning width on x, height on y and length on z. A door
	 * gap three blocks wide and five tall is left in the z = 0 face; for width 23 it covers x 10
	 * to 12. Side faces take accent blocks in a two-on, two-off pattern from y 4 to height - 3.
	 * The top and bottom stay primary.
	 */
	private static void hall(ServerLevel level, BlockPos origin, int width, int height, int length, Block primary, Block accent) {
		for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) for (int z = 0; z < length; z++) {
			// A block is on the shell when it lies on any of the six faces, so edges and corners
			// count too. Interior blocks are never touched, and whatever was there stays.
			boolean wall = x == 0 || x == width - 1 || y == 0 || y == height - 1 || z == 0 || z == length - 1;
			boolean door = z == 0 && x > width / 2 - 2 && x < width / 2 + 2 && y < 5;
			boolean decor = (x == 0 || x == width - 1 || z == 0 || z == length - 1) && y > 3 && y < height - 2 && (x + z) % 4 < 2;
			if (wall && !door) set(level, origin.offset(x, y, z), decor ? accent : primary);
		}
	}
	/**
	 * Fills every block of an x by y by z box that starts at origin and extends in the positive
	 * direction.
	 */
	private static void box(ServerLevel level, BlockPos origin, int x, int y, int z, Block block) { for (int ix = 0; ix < x; ix++) for (int iy = 0; iy < y; iy++) for (int iz = 0; iz < z; iz++) set(level, origin.offset(ix, iy, iz), block); }
	private static void floor(ServerLevel level, BlockPos origin, int width, int length, Block block) { for (int x = 0; x < width; x++) for (int z = 0; z < length; z++) set(level, origin.offset(x, 0, z), block); }
	/**
	 * wall runs along +x at a fixed z, while wallZ below runs along +z at a fixed x. Both rise
	 * from origin.
	 */
	private static void wall(ServerLevel level, BlockPos origin, int width, int height, Block block) { for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) set(level, origin.offset(x, y, 0), block); }
	private static void wallZ(ServerLevel level, BlockPos origin, int length, int height, Block block) { for (int z = 0; z < length; z++) for (int y = 0; y < height; y++) set(level, origin.offset(0, y, z), block); }
	private static void pillar(ServerLevel level, BlockPos origin, int height, Block block) { for (int y = 0; y < height; y++) set(level, origin.offset(0, y, 0), block); }
	/**
	 * A square shell with iron-bar accents. Because it is built by hall, it also gets a door gap
	 * in its z = 0 face.
	 */
	private static void tower(ServerLevel level, BlockPos origin, int size, int height, Block block) { hall(level, origin, size, height, size, block, Blocks.IRON_BARS); }
	/**
	 * A flat strip three blocks wide on z, extending length blocks along +x.
	 */
	private static void bridge(ServerLevel level, BlockPos origin, int length, Block block) { for (int x = 0; x < length; x++) for (int z = 0; z < 3; z++) set(level, origin.offset(x, 0, z), block); }
	/**
	 * A flat plus sign with arms of length radius along x and z, so each arm spans 2 * radius + 1
	 * blocks.
	 */
	private static void cross(ServerLevel level, BlockPos origin, int radius, Block block) { for (int i = -radius; i <= radius; i++) { set(level, origin.offset(i, 0, 0), block); set(level, origin.offset(0, 0, i), block); } }
	private static void ring(ServerLevel level, BlockPos origin, int radius, Block block) {
		// Keeps cells whose distance from the centre is within 0.75 of radius. For radius 9, (6,
		// 7) at about 9.22 and (6, 6) at about 8.49 are kept, while (5, 6) at about 7.81 is not.
		// Radius 0 sets only the centre block.
		for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) if (Math.abs(Math.sqrt(x * x + z * z) - radius) < 0.75) set(level, origin.offset(x, 0, z), block);
	}
	private static void sphere(ServerLevel level, BlockPos origin, int radius, Block block, boolean hollow) {
		// The shell keeps squared distances from (r - 1)^2 to r^2. For radius 11 that is 100 to
		// 121, so d = 110 is set and d = 99 is not.
		int inner = (radius - 1) * (radius - 1);
		int outer = radius * radius;
		for (int x = -radius; x <= radius; x++) for (int y = -radius; y <= radius; y++) for (int z = -radius; z <= radius; z++) {
			int d = x * x + y * y + z * z;
			if (d <= outer && (!hollow || d >= inner)) set(level, origin.offset(x, y, z), block);
		}
	}
	private static void spiral(ServerLevel level, BlockPos origin, int height, int radius, Block block) {
		// Each layer turns by 0.72 radians, so one full turn takes about 8.7 layers. Each step is
		// three blocks wide along x.
		for (int y = 0; y < height; y++) { double a = y * 0.72; int x = (int) Math.round(Math.cos(a) * radius); int z = (int) Math.round(Math.sin(a) * radius); for (int i = -1; i <= 1; i++) set(level, origin.offset(x + i, y, z), block); }
	}
	private static void arches(ServerLevel level, BlockPos origin, int length, int height, Block block) {
		// Pillar pairs stand every 6 blocks along x, up to and including length, at z 0 and z 12.
		// A lintel joins each pair at the top layer. Length 18 gives pairs at x 0, 6, 12 and 18.
		for (int x = 0; x <= length; x += 6) { pillar(level, origin.offset(x, 0, 0), height, block); pillar(level, origin.offset(x, 0, 12), height, block); for (int z = 0; z <= 12; z++) set(level, origin.offset(x, height - 1, z), block); }
	}
	/**
	 * The floor block goes one layer below origin and water at origin level, so the water rests on
	 * the chosen floor.
	 */
	private static void pool(ServerLevel level, BlockPos origin, int size, Block floor) { for (int x = 0; x < size; x++) for (int z = 0; z < size; z++) { set(level, origin.offset(x, -1, z), floor); set(level, origin.offset(x, 0, z), Blocks.WATER); } }
	/**
	 * Each layer y is a square outline from y to size - 1 - y. Size 37 with height 18 ends in a
	 * 3-by-3 outline from 17 to 19 at the top layer.
	 */
	private static void hollowPyramid(ServerLevel level, BlockPos origin, int size, int height, Block block) { for (int y = 0; y < height; y++) { int j = size - 1 - y; for (int x = y; x <= j; x++) { set(level, origin.offset(x, y, y), block); set(level, origin.offset(x, y, j), block); } for (int z = y; z <= j; z++) { set(level, origin.offset(y, y, z), block); set(level, origin.offset(j, y, z), block); } } }
	/**
	 * size / 2 layers step downward and shrink by one block on each side. Size 11 gives 5 layers,
	 * from 11 by 11 down to 3 by 3. pyramid below is the same shape stepping upward.
	 */
	private static void invertedPyramid(ServerLevel level, BlockPos origin, int size, Block block) { for (int layer = 0; layer < size / 2; layer++) for (int x = layer; x < size - layer; x++) for (int z = layer; z < size - layer; z++) set(level, origin.offset(x, -layer, z), block); }
	private static void pyramid(ServerLevel level, BlockPos origin, int size, Block block) { for (int layer = 0; layer < size / 2; layer++) for (int x = layer; x < size - layer; x++) for (int z = layer; z < size - layer; z++) set(level, origin.offset(x, layer, z), block); }
	/**
	 * Adds window blocks at height 4 on both x faces of the hall, every third z from 2 to z - 3.
	 */
	private static void hollowBox(ServerLevel level, BlockPos origin, int x, int y, int z, Block wall, Block window) { hall(level, origin, x, y, z, wall, window); for (int iz = 2; iz < z - 2; iz += 3) { set(level, origin.offset(0, 4, iz), window); set(level, origin.offset(x - 1, 4, iz), window); } }

	private static void generateLoreSites(ServerLevel level, int index, Block material) {
		// These three positions must match the coordinates checkLore tests.
		BlockPos[] sites = {new BlockPos(70, -59, 0), new BlockPos(-55, -59, 55), new BlockPos(0, -59, -75)};
		for (int site = 0; site < sites.length; site++) {
			BlockPos p = sites[site];
			// A site is skipped when the block at its base position is not air.
			if (!level.isEmptyBlock(p)) continue;
			if (site == 0) {
				for (int y = 0; y < 11; y++) set(level, p.offset(0, y, 0), material);
				for (int i = 1; i <= 4; i++) { set(level, p.offset(i, i - 1, 0), Blocks.IRON_BARS); set(level, p.offset(-i, i - 1, 0), Blocks.IRON_BARS); }
				set(level, p.offset(0, 11, 0), Blocks.SOUL_LANTERN);
			} else if (site == 1) {
				// A square outline 11 blocks across lies on the ground around a crying obsidian
				// column from y 1 to y 6.
				for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) if (Math.abs(x) == 5 || Math.abs(z) == 5) set(level, p.offset(x, 0, z), material);
				for (int y = 1; y < 7; y++) set(level, p.offset(0, y, 0), Blocks.CRYING_OBSIDIAN);
			} else {
				for (int y = 0; y < 9; y++) { set(level, p.offset(-4, y, 0), material); if (y < 5) set(level, p.offset(4, y, 0), material); }
				for (int x = -4; x <= 1; x++) set(level, p.offset(x, 9, 0), material);
				set(level, p.offset(0, 0, 0), Blocks.LECTERN);
			}
		}
	}
	private static void checkLore(ServerPlayer player) {
		var id = player.level().dimension().identifier();
		// Only a path listed in DREAMS gets lore checks, and a missing dream gives index -1.
		if (DREAMS.indexOf(id.getPath()) < 0) return;
		int[][] sites = {{70, -59, 0}, {-55, -59, 55}, {0, -59, -75}};
		Set<String> found = DISCOVERED_LORE.computeIfAbsent(player.getUUID(), uuid -> ConcurrentHashMap.newKeySet());
		for (int i = 0; i < sites.length; i++) {
			String key = id.getPath() + ":" + i;
			// distanceToSqr below 64 means within 8 blocks of the site's block corner. The key is
			// added before the message is sent, so only the first tick in range sends it.
			if (!found.contains(key) && player.distanceToSqr(sites[i][0], sites[i][1], sites[i][2]) < 64) {
				found.add(key);
				player.sendSystemMessage(Component.translatable("lore.miredor." + id.getPath() + "." + i));
			}
		}
	}

	private static void generateDreamscape(ServerLevel level, int index, Block material) {
		// The fixed seed plus index * 9973 gives each dream the same islands and columns every
		// time it is built.
		Random random = new Random(0x5eedbeefL + index * 9973L);
		for (int island = 0; island < 18; island++) {
			int x = random.nextInt(111) - 55, z = random.nextInt(111) - 55;
			// Islands centred within about 11.8 blocks of the origin (x² + z² < 140) are skipped,
			// which keeps the arrival point open. A skipped island also skips its radius and
			// height draws, which changes the draws that follow.
			if (x * x + z * z < 140) continue;
			int radius = 3 + random.nextInt(7), tall = 2 + random.nextInt(6);
			for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
				// Depth falls off linearly with distance from the centre, forming a cone. With
				// radius 4 and tall 5, a cell at distance 2 gets ceil(2.5) = 3 layers. Cells at or
				// beyond the radius get zero or negative depth and place nothing.
				int depth = (int) Math.ceil(tall * (1.0 - Math.sqrt(dx * dx + dz * dz) / radius));
				for (int y = 0; y < depth; y++) set(level, new BlockPos(x + dx, -59 + y, z + dz), material);
			}
		}
		for (int column = 0; column < 24; column++) {
			int x = random.nextInt(121) - 60, z = random.nextInt(121) - 60;
			// Columns centred within about 13.4 blocks of the origin are skipped.
			if (x * x + z * z < 180) continue;
			int height = 4 + random.nextInt(15);
			for (int y = 0; y < height; y++) set(level, new BlockPos(x, -59 + y, z), material);
			// The column counter includes skipped columns, so the four-block ledge on top goes to
			// whichever of columns 0, 4, 8 and so on were actually built.
			if (column % 4 == 0) for (int i = 1; i <= 4; i++) set(level, new BlockPos(x + i, -59 + height, z), material);
		}
		// Only the first dream gets the extra garden, built from fixed coordinates rather than the
		// seeded random.
		if (index == 0) generateLucidGarden(level);
	}

	private static void generateLucidGarden(ServerLevel level) {
		for (int[] p : new int[][] {{-28, 16}, {-17, 34}, {21, 31}, {36, 9}, {31, -24}, {-24, -30}}) {
			int x = p[0], z = p[1];
			for (int y = 0; y < 9; y++) set(level, new BlockPos(x, -59 + y, z), Blocks.PALE_OAK_LOG);
			// The leaves fill a blob centred four layers below the trunk's top (y = 8). Cells with
			// squared distance below 13 are leaves, which overwrite the trunk's top three logs.
			for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) for (int y = 6; y <= 10; y++)
				if (dx * dx + dz * dz + (y - 8) * (y - 8) < 13) set(level, new BlockPos(x + dx, -59 + y, z + dz), Blocks.PALE_OAK_LEAVES);
		}
		for (int[] p : new int[][] {{-12, 18}, {14, -21}, {27, 22}}) {
			// The ellipse test uses half-widths of 5 on x and 4 on z. Each cell gets a sea lantern
			// one layer below the ground and water at ground level.
			for (int dx = -5; dx <= 5; dx++) for (int dz = -4; dz <= 4; dz++) if (dx * dx / 25.0 + dz * dz / 16.0 <= 1.0) {
				set(level, new BlockPos(p[0] + dx, -60, p[1] + dz), Blocks.SEA_LANTERN);
				set(level, new BlockPos(p[0] + dx, -59, p[1] + dz), Blocks.WATER);
			}
		}
		for (int[] b : new int[][] {{-38, 42, 9}, {8, 52, 13}, {43, 36, 11}}) {
			int x = b[0], z = b[1], high = b[2];
			// Two mossy posts stand 7 blocks apart along x, joined by a lintel at height high.
			for (int y = 0; y <= high; y++) { set(level, new BlockPos(x, -59 + y, z), Blocks.MOSSY_STONE_BRICKS); set(level, new BlockPos(x + 7, -59 + y, z), Blocks.MOSSY_STONE_BRICKS); }
			for (int dx = 0; dx <= 7; dx++) set(level, new BlockPos(x + dx, -59 + high, z), Blocks.MOSSY_STONE_BRICKS);
		}
	}

	private record ReturnPoint(ResourceKey<Level> dimension, double x, double y, double z, float yaw, float pitch) {
	}
	private static void spawnGhosts(ServerPlayer player, ServerLevel level) {
		// Earlier ghosts are cleared first, so a player has at most one set at a time.
		removeGhosts(player.getUUID());
		Mannequin first = createGhost(player, level, 44.5, -59, 44.5);
		List<Mannequin> created = new ArrayList<>();
		created.add(first);
		// The second ghost copies the first other player in the server's player list, if there is
		// one, and stands 2.5 blocks east of the first ghost.
		ServerPlayer other = player.level().getServer().getPlayerList().getPlayers().stream().filter(p -> !p.getUUID().equals(player.getUUID())).findFirst().orElse(null);
		if (other != null) {
			created.add(createGhost(other, level, 47, -59, 44.5));
		}
		GHOSTS.put(player.getUUID(), created);
	}

	private static Mannequin createGhost(ServerPlayer source, ServerLevel level, double x, double y, double z) {
		Mannequin ghost = new Mannequin(EntityTypes.MANNEQUIN, level);
		ghost.setComponent(DataComponents.PROFILE, ResolvableProfile.createResolved(source.getGameProfile()));
		ghost.setPos(x, y, z);
		// The yaw faces the ghost toward x = 0.5, z = 0.5, where the player arrives. For a ghost
		// at 44.5, 44.5 this is atan2(44, -44) = 135 degrees, which looks back toward negative x
		// and z.
		ghost.setYRot((float) Math.toDegrees(Math.atan2(-(0.5 - x), 0.5 - z)));
		ghost.setCustomNameVisible(false);
		// The tag marks the entity as a ghost in saved data. GHOSTS holds the live references.
		ghost.addTag("miredor_ghost");
		level.addFreshEntity(ghost);
		return ghost;
	}

	private static void updateGhosts(ServerPlayer player) {
		List<Mannequin> ghosts = GHOSTS.get(player.getUUID());
		// Only the first ghost is checked, because the list always starts with the dreaming
		// player's own copy.
		if (ghosts == null || ghosts.isEmpty()) return;
		Mannequin ghost = ghosts.getFirst();
		// A ghost that is gone, or that is in a different level from the player after the player
		// has moved, ends the whole set.
		if (ghost.isRemoved() || ghost.level() != player.level()) { removeGhosts(player.getUUID()); return; }
		// 144 is 12 squared, so coming within 12 blocks drops a book and removes every ghost in
		// the set.
		if (player.distanceToSqr(ghost) < 144) {
			dropGhostBook(ghost);
			removeGhosts(player.getUUID());
		}
	}

	private static void dropGhostBook(Mannequin ghost) {
		ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
		int note = ThreadLocalRandom.current().nextInt(8);
		// The title is MIREDOR, the author "???" and the generation 0. The single page is one of
		// the keys book.miredor.ghost.0 to .7, and the final true marks the content as already
		// resolved.
		book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(Filterable.passThrough("MIREDOR"), "???", 0,
			List.of(Filterable.passThrough(Component.translatable("book.miredor.ghost." + note))), true));
		ghost.spawnAtLocation((ServerLevel) ghost.level(), book);
	}

	private static void removeGhosts(UUID player) {
		List<Mannequin> ghosts = GHOSTS.remove(player);
		if (ghosts != null) ghosts.forEach(g -> { if (!g.isRemoved()) g.discard(); });
	}

	private static void spawnNightmareGhasts(ServerPlayer player, ServerLevel level) {
		removeNightmareGhasts(player.getUUID());
		List<Ghast> ghasts = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			// Twenty ghasts are spread evenly around a circle, each shifted by up to 0.08 radians.
			// Their distance from the centre is 80 to 110 blocks. i % 5 cycles their heights
			// through -28, -21, -14, -7 and 0.
			double a = Math.PI * 2 * i / 20 + ThreadLocalRandom.current().nextDouble(-0.08, 0.08);
			double r = 80 + ThreadLocalRandom.current().nextDouble(30);
			Ghast ghast = new Ghast(EntityTypes.GHAST, level);
			ghast.setPos(Math.cos(a) * r, -28 + (i % 5) * 7, Math.sin(a) * r);
			// With AI disabled the ghasts hang in place. The tag is what lets ALLOW_LOAD accept
			// them in the nightmare dream.
			ghast.setNoAi(true);
			ghast.addTag("miredor_nightmare_ghast");
			// Only ghasts the level accepted are tracked, so removeNightmareGhasts discards just
			// those.
			if (level.addFreshEntity(ghast)) ghasts.add(ghast);
		}
		NIGHTMARE_GHASTS.put(player.getUUID(), ghasts);
	}

	private static void removeNightmareGhasts(UUID player) {
		// Removing the list first means a second call for the same player finds nothing and does
		// nothing.
		List<Ghast> ghasts = NIGHTMARE_GHASTS.remove(player);
		if (ghasts != null) ghasts.forEach(g -> { if (!g.isRemoved()) g.discard(); });
	}
}
