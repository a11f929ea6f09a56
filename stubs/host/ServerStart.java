// Stand-in for the Fabric loader and the game's server: loads the mod as the loader does, makes its levels, and lets a player play from standard input.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.dimension.DimensionType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public final class ServerStart {
	private static ServerStart started;
	public final MinecraftServer server = new MinecraftServer();
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

	public static void main(String[] args) throws Exception {
		ServerStart host = start();
		ServerPlayer player = host.join("Dreamer");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) host.run(player, line, System.out);
	}

	/** The loader runs once per JVM, as in the game. */
	public static synchronized ServerStart start() throws Exception {
		if (started == null) started = new ServerStart();
		return started;
	}

	private ServerStart() throws Exception {
		JsonObject mod = read("fabric.mod.json");
		String id = mod.get("id").getAsString();
		read("assets/" + id + "/lang/en_us.json").entrySet().forEach(text -> Component.LANGUAGE.put(text.getKey(), text.getValue().getAsString()));
		for (JsonElement main : mod.getAsJsonObject("entrypoints").getAsJsonArray("main"))
			((ModInitializer) Class.forName(main.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
		server.addLevel(new ServerLevel(server, Level.OVERWORLD, DimensionType.OVERWORLD, List.of()));
		server.clockManager().setTotalTicks(DimensionType.OVERWORLD.defaultClock().orElseThrow(), 0);
		try (var files = Files.list(Path.of(ServerStart.class.getClassLoader().getResource("data/" + id + "/dimension").toURI()))) {
			for (Path file : files.toList()) {
				String name = file.getFileName().toString().replace(".json", "");
				JsonObject dimension = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
				List<Block> layers = new ArrayList<>();
				for (JsonElement layer : dimension.getAsJsonObject("generator").getAsJsonObject("settings").getAsJsonArray("layers"))
					layers.addAll(Collections.nCopies(layer.getAsJsonObject().get("height").getAsInt(), new Block(layer.getAsJsonObject().get("block").getAsString().replace("minecraft:", ""))));
				// Any type other than minecraft:overworld becomes a new type without a clock. The
				// game instead looks up the named dimension type in its registry.
				DimensionType type = dimension.get("type").getAsString().equals("minecraft:overworld") ? DimensionType.OVERWORLD : new DimensionType(Optional.empty());
				server.addLevel(new ServerLevel(server, ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath(id, name)), type, layers));
			}
		}
		// Passes null for the registry access and the environment; Fabric passes real ones to
		// every registered callback.
		CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
	}

	private static JsonObject read(String resource) throws Exception {
		try (var in = new InputStreamReader(ServerStart.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonObject();
		}
	}

	/** A player joins the overworld. */
	public synchronized ServerPlayer join(String name) {
		ServerPlayer player = new ServerPlayer(server.overworld(), new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
		// Every joining player starts at 0.5 64 0.5, whereas the game places a new player at the
		// world's spawn.
		player.setPos(0.5, 64, 0.5);
		server.getPlayerList().getPlayers().add(player);
		return player;
	}

	/** Does one typed line as this player, then prints what came to the player's chat. */
	public synchronized void run(ServerPlayer player, String line, PrintStream out) {
		String[] w = line.trim().split("\\s+");
		ServerLevel level = player.level();
		try {
			if (line.startsWith("/")) dispatcher.execute(line.substring(1), new CommandSourceStack(player));
			else switch (w[0]) {
				case "tick" -> { for (int i = Integer.parseInt(w[1]); i > 0; i--) server.tickServer(); }
				case "sleep" -> player.startSleeping();
				case "goto" -> player.setPos(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
				case "join" -> out.println(join(w[1]).getGameProfile().name() + " joined");
				case "summon" -> {
					Entity entity = switch (w[1]) {
						case "villager" -> new Villager(new EntityType<>("villager"), level);
						case "slime" -> new Slime(new EntityType<>("slime"), level);
						case "ghast" -> new Ghast(EntityTypes.GHAST, level);
						default -> throw new IllegalArgumentException(w[1]);
					};
					entity.setPos(player.getX(), player.getY(), player.getZ());
					if (w.length > 2) entity.addTag(w[2]);
					out.println(w[1] + (level.addFreshEntity(entity) ? " summoned" : " refused"));
				}
				case "where" -> out.println(level.dimension().identifier() + " " + player.getX() + " " + player.getY() + " " + player.getZ()
					+ " clock " + server.clockManager().getTotalTicks(DimensionType.OVERWORLD.defaultClock().orElseThrow()));
				case "entities" -> level.entities.forEach(entity -> out.println(describe(entity)));
				case "block" -> out.println(level.getBlockState(new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]))).block().id());
				default -> out.println("unknown: " + line);
			}
		} catch (CommandSyntaxException e) {
			out.println(e.getMessage());
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			out.println("bad line: " + line);
		}
		player.chat.forEach(message -> out.println("[chat] " + message.getString()));
		player.chat.clear();
	}

	private static String describe(Entity entity) {
		String text = entity.type.id() + " " + entity.getX() + " " + entity.getY() + " " + entity.getZ() + " " + entity.entityTags();
		if (entity instanceof Mob mob && mob.isNoAi()) text += " no AI";
		if (entity.components.get(DataComponents.PROFILE) instanceof ResolvableProfile profile) text += " wearing " + profile.gameProfile().name();
		if (entity instanceof ItemEntity item && item.stack.components.get(DataComponents.WRITTEN_BOOK_CONTENT) instanceof WrittenBookContent book)
			text += " book \"" + book.title().raw() + "\" by " + book.author() + ": " + book.pages().getFirst().raw().getString();
		return text;
	}
}
