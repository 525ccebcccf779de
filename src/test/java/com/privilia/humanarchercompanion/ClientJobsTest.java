/*
 * Exercises the companion's client side in a started test game: the registered renderer, the debug
 * HUD drawn through GuiGraphics, and sound filtering. The helpers build a renderer from the game's
 * provider map. They draw one frame while checking that the pose stack ends balanced, and they
 * read back the text the HUD drew. Each test starts its own game before using them.
 */
package com.privilia.humanarchercompanion;

import static com.privilia.humanarchercompanion.TestGame.callCompanion;
import static com.privilia.humanarchercompanion.TestGame.run;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import com.privilia.humanarchercompanion.entity.ArcherCompanionEntity;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ClientJobsTest {
    /**
     * Looks up the provider under the companion's own entity type, which is why the cast to a
     * companion renderer holds.
     */
    @SuppressWarnings("unchecked")
    private static EntityRenderer<ArcherCompanionEntity> renderer(Main game) {
        return (EntityRenderer<ArcherCompanionEntity>) game.renderers.providers.get(HumanArcherCompanion.ARCHER.get()).create(new EntityRendererProvider.Context());
    }

    /**
     * Renders one frame at partial tick 1.0 and returns the translation the renderer recorded. The
     * stack must end at depth 1 with no offset, so every push inside render has to be matched by a
     * pop.
     */
    private static Vec3 draw(EntityRenderer<ArcherCompanionEntity> renderer, ArcherCompanionEntity companion) {
        PoseStack pose = new PoseStack();
        renderer.render(companion, 0.0F, 1.0F, pose, null, 0);
        assertEquals(1, pose.depth());
        assertEquals(Vec3.ZERO, pose.offset());
        return renderer.lastPoseOffset;
    }

    /**
     * Compares positions within 1e-6 blocks, so small floating error in the seat offset still
     * passes.
     */
    private static void assertNear(Vec3 expected, Vec3 actual) {
        assertTrue(expected.distanceTo(actual) < 1.0E-6D, expected + " vs " + actual);
    }

    /**
     * Draws the GUI once and keeps only the text of each drawn string, in draw order; an empty
     * list means no text was drawn.
     */
    private static List<String> hud(Main game) {
        return game.drawGui().strings.stream().map(GuiGraphics.Text::text).toList();
    }

    @Test
    void rendererDrawsEachSkinAndSeatsALoneRiderBackAndDownInTheBoat() {
        Main game = TestGame.start();
        ArcherCompanionEntity companion = callCompanion(game);
        EntityRenderer<ArcherCompanionEntity> renderer = renderer(game);
        // Skins 1 to 4 each map to skin_<n>.png, and an unmounted companion is drawn with no
        // offset.
        for (int skin = 1; skin <= 4; skin++) {
            run(game, "companion skin " + skin);
            assertEquals(Vec3.ZERO, draw(renderer, companion));
            assertEquals(ResourceLocation.fromNamespaceAndPath("humanarchercompanion", "textures/entity/companion/skin_" + skin + ".png"), renderer.lastTexture);
        }
        // With boat yaw 90 its rear lies along +X, so a lone rider is expected at 0.42 back and
        // 0.55 down.
        Boat boat = new Boat(game.server.overworld(), companion.getX(), companion.getY(), companion.getZ());
        boat.setYRot(90.0F);
        game.server.overworld().addFreshEntity(boat);
        assertTrue(companion.startRiding(boat));
        // Facing yaw 90 is -X, so the back of the boat is +X.
        assertNear(new Vec3(0.42D, -0.55D, 0.0D), draw(renderer, companion));
        // Once the player also rides, the companion keeps the 0.55 drop but loses the backward
        // shift, giving (0, -0.55, 0).
        assertTrue(game.player.startRiding(boat));
        assertNear(new Vec3(0.0D, -0.55D, 0.0D), draw(renderer, companion));
    }

    @Test
    void debugHudShowsTheNearestDebuggedCompanionsStatus() {
        Main game = TestGame.start();
        ArcherCompanionEntity companion = callCompanion(game);
        // Before debug is turned on, the HUD draws no text at all.
        assertEquals(List.of(), hud(game));
        run(game, "companion debug");
        game.server.tick(5);
        GuiGraphics graphics = game.drawGui();
        GuiGraphics.Text title = graphics.strings.getFirst();
        // The title is drawn at (6, 6) in opaque white with a shadow, using the companion's name.
        assertEquals(new GuiGraphics.Text("Mira - Debug", 6, 6, 0xFFFFFFFF, true), title);
        // Entries 1 to 4 are the status lines, and joined with newlines they must equal
        // getDebugStatus, so the HUD shows that string line by line.
        List<String> lines = hud(game).subList(1, 5);
        String[] starts = {"Thinking: ", "Mode: Normal", "Target: none", "Player: "};
        for (int i = 0; i < 4; i++) assertTrue(lines.get(i).startsWith(starts[i]), lines.toString());
        assertEquals(String.join("\n", lines), companion.getDebugStatus());
        // The background fill starts at x 3, left of the text at x 6.
        assertEquals(3, graphics.fills.getFirst().minX());

        // A second debugged companion half a block from the player takes over the HUD; skin 4
        // shows as Wren. Turning its debug off hands the HUD back to the first companion.
        ArcherCompanionEntity nearer = HumanArcherCompanion.ARCHER.get().create(game.server.overworld());
        nearer.setSkinOption(4);
        nearer.setDebugEnabled(true);
        nearer.moveTo(game.player.getX() + 0.5D, 64.0D, game.player.getZ(), 0.0F, 0.0F);
        game.server.overworld().addFreshEntity(nearer);
        assertEquals("Wren - Debug", hud(game).getFirst());
        nearer.setDebugEnabled(false);
        assertEquals("Mira - Debug", hud(game).getFirst());

        // hideGui suppresses the HUD entirely; the finally block resets it because
        // Minecraft.getInstance() is shared state.
        Minecraft.getInstance().options.hideGui = true;
        try {
            assertEquals(List.of(), hud(game));
        } finally {
            Minecraft.getInstance().options.hideGui = false;
        }
    }

    @Test
    void chickenStepsAreSilencedAndOtherSoundsPlay() {
        // Only chicken step sounds are refused: other chicken sounds and other step sounds still
        // play.
        TestGame.start();
        SoundManager sounds = new SoundManager();
        assertFalse(sounds.play("entity.chicken.step"));
        assertTrue(sounds.play("entity.chicken.ambient"));
        assertTrue(sounds.play("entity.player.step"));
    }
}
