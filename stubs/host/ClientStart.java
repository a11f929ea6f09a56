// Stand-in for the Fabric loader's client launch: weaves the mod's mixins into the game's classes with Mixin, then starts the game's client.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ClientStart {
	private static final ClassLoader PARENT = ClientStart.class.getClassLoader();

	public static void main(String[] args) throws Exception {
		MixinBootstrap.init();
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		try (var in = new InputStreamReader(PARENT.getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
			// Each mixins entry is read as a plain string. Fabric's loader also accepts objects
			// with config and environment fields, which would throw here.
			for (JsonElement config : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
		}
		Service.phase.accept(MixinEnvironment.Phase.DEFAULT);
		Class.forName("net.minecraft.client.main.Main", true, new WeavingClassLoader()).getMethod("main", String[].class).invoke(null, (Object) args);
	}

	/** Defines the game's classes itself, woven by Mixin; everything else comes from the parent. */
	static final class WeavingClassLoader extends ClassLoader {
		WeavingClassLoader() { super(PARENT); }

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			// Only game classes are woven. Fabric's loader also applies mixins to the mod and
			// library classes it loads.
			if (!name.startsWith("net.minecraft.")) return super.loadClass(name, resolve);
			synchronized (getClassLoadingLock(name)) {
				Class<?> loaded = findLoadedClass(name);
				if (loaded != null) return loaded;
				try (InputStream in = PARENT.getResourceAsStream(name.replace('.', '/') + ".class")) {
					if (in == null) throw new ClassNotFoundException(name);
					byte[] bytes = Service.transformer.transformClassBytes(name, name, in.readAllBytes());
					return defineClass(name, bytes, 0, bytes.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		}
	}

	/** The Mixin service: finds classes and their bytes on the class path, and keeps the transformer and the phase consumer. */
	public static final class Service extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
		static IMixinTransformer transformer;
		static IConsumer<MixinEnvironment.Phase> phase;

		@Override
		public String getName() { return "ClientStart"; }

		@Override
		public boolean isValid() { return true; }

		@Override
		public void offer(IMixinInternal internal) {
			super.offer(internal);
			if (internal instanceof IMixinTransformerFactory factory) transformer = factory.createTransformer();
		}

		@Override
		public void wire(MixinEnvironment.Phase initial, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
			super.wire(initial, phaseConsumer);
			phase = phaseConsumer;
		}

		@Override
		public IClassProvider getClassProvider() { return this; }

		@Override
		public IClassBytecodeProvider getBytecodeProvider() { return this; }

		@Override
		public ITransformerProvider getTransformerProvider() { return null; }

		@Override
		public IClassTracker getClassTracker() { return null; }

		@Override
		public IMixinAuditTrail getAuditTrail() { return null; }

		@Override
		public Collection<String> getPlatformAgents() { return List.of(); }

		@Override
		public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }

		@Override
		public InputStream getResourceAsStream(String name) { return PARENT.getResourceAsStream(name); }

		@Override
		public URL[] getClassPath() { return new URL[0]; }

		/**
		 * Classes are looked up through the parent loader, so a class found here is never woven.
		 * Fabric's loader answers from its own transforming loader instead.
		 */
		@Override
		public Class<?> findClass(String name) throws ClassNotFoundException { return Class.forName(name, true, PARENT); }

		@Override
		public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException { return Class.forName(name, initialize, PARENT); }

		@Override
		public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException { return Class.forName(name, initialize, PARENT); }

		@Override
		public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true, 0); }

		@Override
		public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException { return getClassNode(name, runTransformers, 0); }

		@Override
		public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
			try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
				if (in == null) throw new ClassNotFoundException(name);
				ClassNode node = new ClassNode();
				new ClassReader(in).accept(node, readerFlags);
				return node;
			}
		}
	}

	/** Mixin's global properties, held in a map. */
	public static final class Properties implements IGlobalPropertyService {
		private record Key(String name) implements IPropertyKey { }

		private final Map<IPropertyKey, Object> values = new HashMap<>();

		@Override
		public IPropertyKey resolveKey(String name) { return new Key(name); }

		@Override
		@SuppressWarnings("unchecked")
		public <T> T getProperty(IPropertyKey key) { return (T) values.get(key); }

		@Override
		public void setProperty(IPropertyKey key, Object value) { values.put(key, value); }

		@Override
		@SuppressWarnings("unchecked")
		public <T> T getProperty(IPropertyKey key, T defaultValue) { return (T) values.getOrDefault(key, defaultValue); }

		@Override
		public String getPropertyString(IPropertyKey key, String defaultValue) { return String.valueOf(values.getOrDefault(key, defaultValue)); }
	}
}
