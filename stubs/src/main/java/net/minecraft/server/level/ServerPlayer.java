// Stand-in for Minecraft's ServerPlayer: a plain working version for running the mod without the game.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** Every system message this player received, in order. */
    public final List<Component> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID id) {
        super(level, name);
        this.server = server;
        setUUID(id);
    }

    public MinecraftServer getServer() { return server; }

    public void sendSystemMessage(Component message) {
        messages.add(message);
        server.onMessage.accept(message);
    }

    // The host's actions that a person playing would take.

    /** Right-clicks a block: posts PlayerInteractEvent.RightClickBlock, then opens or closes a passage there. */
    public void rightClickBlock(BlockPos pos) {
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, pos));
        BlockState state = level().getBlockState(pos);
        if (state.hasProperty(BlockStateProperties.OPEN)) level().setBlockAndUpdate(pos, state.setValue(BlockStateProperties.OPEN, !state.getValue(BlockStateProperties.OPEN)));
    }

    /** Right-clicks a mob with the main hand. */
    public InteractionResult interactOn(Mob mob) { return mob.interact(this, InteractionHand.MAIN_HAND); }

    /** Hits an entity with a plain punch (1 damage). */
    public boolean attack(LivingEntity target) { return target.hurt(damageSources().mobAttack(this), 1.0F); }

    /** Respawns (or changes dimension) into the level: PlayerList replaces this player with a new one. */
    public ServerPlayer changeLevel(ServerLevel level) { return server.getPlayerList().respawn(this, level); }
}
