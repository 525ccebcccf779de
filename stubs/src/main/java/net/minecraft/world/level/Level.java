// Stand-in for Minecraft's Level: a plain working version for running the mod without the game.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** A flat world: solid ground below y = 64 unless a block was set there; set blocks live in a map. */
public abstract class Level {
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    protected Level(boolean isClientSide) { this.isClientSide = isClientSide; }

    public long getGameTime() { return gameTime; }
    public void tickTime() { gameTime++; }
    public int getSeaLevel() { return 63; }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) return state;
        return (pos.getY() < 64 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos.immutable(), state);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    /** True when no solid block meets the box. */
    public boolean noCollision(Entity entity, AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            if (!getBlockState(pos).getCollisionShape(this, pos).isEmpty() && new AABB(pos).intersects(box)) return false;
        }
        return true;
    }

    /** The live entities, in the order they were added. */
    public List<Entity> entities() { return entities.stream().filter(Entity::isAlive).toList(); }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area) && filter.test(type.cast(entity))) found.add(type.cast(entity));
        }
        return found;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Entity entity : entities()) if (entity instanceof Player player && player.getUUID().equals(id)) return player;
        return null;
    }

    /** Ticks every live entity once; removed ones leave the level. */
    public void tickEntities() {
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isAlive() && entity.level() == this) entity.tick();
        }
        entities.removeIf(entity -> !entity.isAlive() || entity.level() != this);
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    public void levelEvent(int type, BlockPos pos, int data) {
    }
}
