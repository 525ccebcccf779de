// Stand-in for Minecraft's server Main: the start of the single-player game that runs the mod without the real game.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Plays the single-player game as NeoForge would: loads the mod named by its argument, then ticks
 * 20 times a second while each line typed on standard input runs as the player's command. The GUI
 * is drawn after each tick; once a second, its text is printed when it has changed.
 */
public final class Main {
    static {
        // The bus logs through log4j; the plain logger keeps it quiet without log4j-core.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    public final IEventBus modBus = BusBuilder.builder().build();
    public final MinecraftServer server = new MinecraftServer();
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
    public final Object mod;
    public final ServerPlayer player;

    /** Builds the game: the client dist, a fresh game bus, the mod, its registrations and commands, and one player. */
    public Main(String modClass) throws ReflectiveOperationException {
        FMLEnvironment.dist = Dist.CLIENT;
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        mod = Class.forName(modClass).getConstructor(IEventBus.class).newInstance(modBus);
        modBus.post(new RegisterEvent());
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(renderers);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        player = server.getPlayerList().join("Dev", UUID.randomUUID(), server.overworld());
        Minecraft.getInstance().player = player;
        Minecraft.getInstance().level = new ClientLevel(server.overworld());
    }

    /** Runs a typed line as the player's command; a leading '/' is optional. */
    public int run(String line) throws CommandSyntaxException {
        String command = line.strip();
        return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, new CommandSourceStack(server.getPlayerList().getPlayers().getFirst()));
    }

    /** Draws one GUI frame, as the game does after each tick, and returns what was drawn. */
    public GuiGraphics drawGui() {
        GuiGraphics graphics = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        return graphics;
    }

    public static void main(String[] args) throws Exception {
        Main game = new Main(args[0]);
        game.server.onMessage = message -> System.out.println(message.getString());
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
                // The end of input ends the game like 'stop'.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("Game started; type commands such as /companion call, or stop.");
        List<String> shown = List.of();
        for (long tick = 1; ; tick++) {
            long next = System.currentTimeMillis() + 50;
            for (String line; (line = lines.poll()) != null; ) {
                if (line.isBlank()) continue;
                if (line.strip().equals("stop")) return;
                try {
                    game.run(line);
                } catch (CommandSyntaxException e) {
                    System.out.println(e.getMessage());
                }
            }
            game.server.tick();
            List<String> drawn = game.drawGui().strings.stream().map(GuiGraphics.Text::text).toList();
            if (tick % 20 == 0 && !drawn.equals(shown)) {
                drawn.forEach(System.out::println);
                shown = drawn;
            }
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }
}
