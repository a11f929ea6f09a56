/*
 * Exercises the mod's dream commands, bed sleep, timed reveal and wake, lore sites, ghosts and
 * spawn rules by typing lines to the shared host and matching what it prints. Each call to run
 * gathers command output and chat into one string, so the assertions check exact text, prefixes of
 * the where line or its last field. The dream levels, their entities and the overworld clock are
 * shared by all tests. Tests that count entities or read the clock therefore compare against
 * values taken earlier in the same test rather than fixed totals.
 */
package br.com.miredor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.ServerStart;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each test plays its own player on the one host that loaded the mod, as the loader does once per JVM. */
class MiredorTest {
	/**
	 * Set once before any test; start hands back the same instance on every call, so all tests
	 * share one server, its levels and its clock.
	 */
	private static ServerStart host;

	@BeforeAll
	static void start() throws Exception {
		host = ServerStart.start();
	}

	/**
	 * Lines run in order against one stream, so the result interleaves each line's output with the
	 * chat it produced. The stream is UTF-8 and autoflushing, so toString sees every byte written.
	 */
	private static String run(ServerPlayer player, String... lines) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8);
		for (String line : lines) host.run(player, line, out);
		return bytes.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Gives "dimension x y z clock ticks" without its newline, for example "minecraft:overworld
	 * 0.5 64.0 0.5 clock N" for a player who has just joined.
	 */
	private static String where(ServerPlayer player) {
		return run(player, "where").trim();
	}

	/**
	 * Looks up the level that the host built from the dimension file of that name under the
	 * miredor namespace.
	 */
	private static ServerLevel dream(String name) {
		return host.server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("miredor", name)));
	}

	@Test
	void chosenDreamByEitherCommandAndOutOfRangeIsRefused() {
		ServerPlayer player = host.join("Chosen");
		// The chat line printed before the where line is the entry text, and it must mention the
		// dream's name; the player lands at 0.5 -57.0 0.5.
		String out = run(player, "/dream 4", "where");
		assertTrue(out.matches("(?s)\\[chat] .*mar de nuvens.*\nmiredor:mar_de_nuvens 0.5 -57.0 0.5 clock \\d+\n"), out);
		assertTrue(run(player, "/sonho 20", "where").contains("miredor:nucleo_do_pesadelo 0.5 -57.0 0.5"));
		// Both aliases share the range 1 to 20. Here 0 and 21 get only the argument parser's
		// messages, and the player stays in the dream entered last.
		assertEquals("Integer must not be less than 1, found 0\nInteger must not be more than 20, found 21\n", run(player, "/dream 0", "/sonho 21"));
		assertTrue(where(player).startsWith("miredor:nucleo_do_pesadelo"));
	}

	@Test
	void randomDreamNeverRepeatsTheLastRandomOne() {
		ServerPlayer player = host.join("Wanderer");
		assertTrue(run(player, "/sonho", "where").contains("\nmiredor:"));
		// Holds the dimension id of the dream that the bare /sonho chose, so the first /dream is
		// already checked against it.
		String previous = where(player).split(" ")[0];
		for (int i = 0; i < 150; i++) {
			// The last line is the where output after any chat, and its first field is the
			// dimension id. If picks were uniform over 20 dreams, passing 150 rounds without a
			// repeat by chance would have odds near (19/20)^150, about 0.0005.
			String current = run(player, "/dream", "where").lines().toList().getLast().split(" ")[0];
			assertTrue(current.startsWith("miredor:"));
			assertNotEquals(previous, current);
			previous = current;
		}
	}

	@Test
	void wakeReturnsHomeAndMovesTheClockToTheNextMorning() {
		ServerPlayer player = host.join("Sleeper");
		String out = run(player, "/dream 7", "where", "/acordar", "where");
		String[] lines = out.trim().split("\n");
		// lines[0] is the entry chat, lines[1] the where in dream 7, lines[2] the wake chat and
		// lines[3] the where at home; the clock is the last field of a where line.
		long before = Long.parseLong(lines[1].substring(lines[1].lastIndexOf(' ') + 1));
		// A chat line still holding .miredor. would be an untranslated key, so this checks that
		// the wake message resolved to text.
		assertTrue(lines[2].startsWith("[chat] ") && !lines[2].contains(".miredor."), out);
		assertTrue(lines[3].startsWith("minecraft:overworld 0.5 64.0 0.5 clock "), out);
		long after = Long.parseLong(lines[3].substring(lines[3].lastIndexOf(' ') + 1));
		// After waking, the clock sits on the next tick that is 1000 past a multiple of 24000. For
		// example, before 30000 gives after 49000, a step of 19000 that fits the 25000 bound.
		assertTrue(after > before && after - before <= 25000 && after % 24000 == 1000, out);

		ServerPlayer lost = host.join("Lost");
		String awake = run(lost, "goto 30 70 -8", "where");
		// A player who is already home is left as it was: the where line, clock included, is the
		// same before and after /wake.
		assertEquals(awake, run(lost, "/wake", "where"));
		// This enters the dream by teleport and not by a dream command. The following /wake lands
		// at 0.5 100.0 0.5 in the overworld, not back at 30 70 -8.
		lost.teleportTo(dream("vale_sem_som"), 30, 70, -8, Set.of(), 0, 0, false);
		run(lost, "/wake");
		assertTrue(where(lost).startsWith("minecraft:overworld 0.5 100.0 0.5"));
	}

	@Test
	void bedSleepPullsIntoADreamAfter80TicksButNotDuringTheWakeCooldown() {
		ServerPlayer player = host.join("Bedded");
		// Sleeping 79 ticks leaves the player home; the 80th tick pulls the player into a dream.
		run(player, "sleep", "tick 79");
		assertTrue(where(player).startsWith("minecraft:overworld"));
		run(player, "tick 1");
		assertTrue(where(player).startsWith("miredor:"));

		// Right after /wake the pull needs 200 ticks instead of 80: after 199 the player is still
		// home, and after 200 the player is dreaming.
		run(player, "/wake", "sleep", "tick 199");
		assertTrue(where(player).startsWith("minecraft:overworld"));
		run(player, "tick 1");
		assertTrue(where(player).startsWith("miredor:"));
	}

	@Test
	void stayRevealsTheDreamAfter200TicksAndWakesAfter3000() {
		ServerPlayer player = host.join("Guest");
		assertFalse(run(player, "/dream 5", "tick 199").contains("This dream is"));
		assertEquals("[chat] This dream is Endless Library, dreamt by the Last Librarian.\n", run(player, "tick 1"));
		// The reveal came at tick 200, and 200 + 2799 leaves the player one tick short of the
		// 3000-tick stay. The next tick brings the wake chat and the return to the join point.
		run(player, "tick 2799");
		assertTrue(where(player).startsWith("miredor:biblioteca_sem_fim"));
		assertTrue(run(player, "tick 1").startsWith("[chat] "));
		assertTrue(where(player).startsWith("minecraft:overworld 0.5 64.0 0.5"));
	}

	@Test
	void dreamIsBuiltOnEntryAndNotRebuiltOnTheNextVisit() {
		ServerPlayer player = host.join("Builder");
		// Reads fixed spots in jardim_lucido right on entry, so the dream's blocks must already be
		// placed as the player arrives. The expected names follow the order of the block lines.
		String out = run(player, "/dream 1", "block 18 -59 18", "block -63 -33 7", "block -41 -58 19", "block 70 -58 0", "block 0 -59 -75", "block -28 -59 16", "/wake");
		assertTrue(out.contains("\nbedrock\nbedrock\nlectern\nmossy_cobblestone\nlectern\npale_oak_log\n"), out);

		ServerLevel garden = dream("jardim_lucido");
		// Three built blocks are cleared; entering again must leave them as air, so the build is
		// not redone on a later visit.
		for (BlockPos pos : new BlockPos[] {new BlockPos(-41, -58, 19), new BlockPos(70, -58, 0), new BlockPos(-28, -59, 16)})
			garden.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
		out = run(player, "/dream 1", "block -41 -58 19", "block 70 -58 0", "block -28 -59 16");
		assertTrue(out.endsWith("\nair\nair\nair\n"), out);
	}

	@Test
	void loreSiteIsToldOncePerPlayer() {
		ServerPlayer player = host.join("Reader");
		// At 70 -59 9 nothing is told beyond the entry chat, which skip(1) drops.
		assertEquals("", run(player, "/dream 2", "goto 70 -59 9", "tick 1").lines().skip(1).reduce("", String::concat));
		// At 70 -59 5 the site's line comes on the next tick.
		assertEquals("[chat] Each grain of this sand was once a window.\n", run(player, "goto 70 -59 5", "tick 1"));
		// Passing through 0 -59 -70 without a tick tells nothing, because sites are checked on
		// ticks. Back at the first site, nothing is told again.
		assertEquals("", run(player, "tick 1", "goto 0 -59 -70", "goto 70 -59 4", "tick 1"));
		assertEquals("[chat] Footprints in glass never fade; yours are already here.\n", run(player, "goto 0 -59 -70", "tick 1"));
	}

	/** Enters the dream until the 35% ghosts show, within a bound. */
	private static String enterUntilGhosts(ServerPlayer player, String command) {
		// Ghosts show on only some entries, so the dream is entered again until they do. At 35%
		// per entry, 80 misses in a row would come about once in 10^15 runs, since 0.65^80 ≈
		// 1.1e-15.
		for (int i = 0; i < 80; i++) {
			String out = run(player, command, "entities");
			// Looks for the ghost that wears this player's own profile at 44.5 -59.0 44.5.
			if (out.contains("mannequin 44.5 -59.0 44.5 [miredor_ghost] wearing " + player.getGameProfile().name())) return out;
		}
		throw new AssertionError("no ghosts in 80 entries");
	}

	@Test
	void ghostsDropABookWhenApproachedAndVanish() {
		ServerPlayer player = host.join("Haunted");
		// Makes sure a second profile exists, because the regex wants the other ghost at 47.0 to
		// wear a name other than Haunted.
		host.join("Friend");
		String out = enterUntilGhosts(player, "/dream 3");
		assertTrue(out.matches("(?s).*\nmannequin 44.5 -59.0 44.5 \\[miredor_ghost] wearing Haunted\nmannequin 47.0 -59.0 44.5 \\[miredor_ghost] wearing (?!Haunted\n).*"), out);
		// 40 -59 40 is about 6.4 blocks from the ghost, since √(4.5² + 4.5²) ≈ 6.36. One tick
		// there makes the ghost drop its book at its spot and vanish.
		out = run(player, "goto 40 -59 40", "tick 1", "entities");
		assertTrue(out.lines().anyMatch(line -> line.matches("item 44.5 -59.0 44.5 \\[] book \"MIREDOR\" by \\?\\?\\?: .+")), out);
		assertFalse(out.contains("mannequin 44.5 -59.0 44.5 [miredor_ghost] wearing Haunted") || out.contains(".miredor."), out);
	}

	@Test
	void leavingTheDreamEndsTheGhostsWithoutABook() {
		ServerPlayer player = host.join("Leaver");
		enterUntilGhosts(player, "/dream 6");
		ServerLevel memory = dream("memoria_afogada");
		// Snapshot before waking. Afterwards no entity may be new, so no book item appeared, and
		// nothing at x 44.5 may still wear Leaver's profile.
		List<Entity> before = List.copyOf(memory.entities);
		run(player, "/wake", "tick 1");
		assertTrue(before.containsAll(memory.entities) && memory.entities.stream().noneMatch(e -> e.getX() == 44.5
			&& e.components.get(DataComponents.PROFILE) instanceof ResolvableProfile profile && profile.gameProfile().name().equals("Leaver")));
	}

	private static long ringGhasts() {
		// The nightmare level is shared, so this count may include ring ghasts placed by other
		// tests.
		return dream("nucleo_do_pesadelo").entities.stream().filter(e -> e instanceof Ghast ghast && ghast.isNoAi()).count();
	}

	@Test
	void nightmareRingOf20GhastsIsRemovedOnWake() {
		ServerPlayer player = host.join("Dreader");
		// Taken first so the check sees exactly 20 ghasts added on entry and exactly those removed
		// by /wake.
		long others = ringGhasts();
		String out = run(player, "/dream 20", "entities");
		assertEquals(others + 20, out.lines().filter(line -> line.startsWith("ghast ") && line.endsWith(" [miredor_nightmare_ghast] no AI")).count(), out);
		run(player, "/wake");
		assertEquals(others, ringGhasts());
	}

	@Test
	void dreamsRefuseVillagersSlimesAndMonstersButTheNightmaresGhasts() {
		ServerPlayer player = host.join("Tamer");
		assertEquals("villager summoned\nslime summoned\nghast summoned\n", run(player, "summon villager", "summon slime", "summon ghast"));
		// Dream 9 refuses every kind, even a ghast tagged as a nightmare ghast. skip(1) drops the
		// entry chat line.
		assertEquals("villager refused\nslime refused\nghast refused\nghast refused\n",
			run(player, "/dream 9", "summon villager", "summon slime", "summon ghast", "summon ghast miredor_nightmare_ghast").lines().skip(1).map(line -> line + "\n").reduce("", String::concat));
		// Dream 20 takes only the tagged ghast and still refuses an untagged one and a slime.
		assertEquals("ghast refused\nghast summoned\nslime refused\n",
			run(player, "/dream 20", "summon ghast", "summon ghast miredor_nightmare_ghast", "summon slime").lines().skip(1).map(line -> line + "\n").reduce("", String::concat));
	}

	@Test
	void everyDreamHasItsDimensionAndEveryKeyItsText() throws Exception {
		ServerPlayer player = host.join("Cartographer");
		for (int n = 1; n <= 20; n++) {
			// For each dream, the entry text, the reveal at tick 200 and three sites at 70 -59 0,
			// -55 -59 55 and 0 -59 -75 make five chat lines. The floor must read air above
			// grass_block at y -60.
			String out = run(player, "/dream " + n, "tick 200", "goto 70 -59 0", "tick 1", "goto -55 -59 55", "tick 1", "goto 0 -59 -75", "tick 1", "block 0 -59 0", "block 0 -60 0");
			assertEquals(5, out.lines().filter(line -> line.startsWith("[chat] ")).count(), out);
			// No line may carry .miredor., an untranslated key, or say cannot be reached.
			assertTrue(out.endsWith("\nair\ngrass_block\n") && !out.contains(".miredor.") && !out.contains("cannot be reached"), out);
		}
		try (var in = new InputStreamReader(getClass().getResourceAsStream("/assets/miredor/lang/en_us.json"), StandardCharsets.UTF_8)) {
			JsonObject lang = JsonParser.parseReader(in).getAsJsonObject();
			// Entry texts and ghost books run from 0 to 7, but wake texts only from 0 to 5; i > 5
			// skips the wake check for 6 and 7.
			for (int i = 0; i < 8; i++) assertTrue(lang.has("text.miredor.enter." + i) && lang.has("book.miredor.ghost." + i) && (i > 5 || lang.has("text.miredor.wake." + i)));
		}
	}
}
