// Stand-in for blaze3d's PoseStack: a plain working version for running the mod without the game.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.world.phys.Vec3;

/** A stack of translation offsets. */
public class PoseStack {
    private final Deque<Vec3> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(Vec3.ZERO); }

    public void pushPose() { stack.push(stack.peek()); }

    public void popPose() {
        if (stack.size() == 1) throw new IllegalStateException("Pose stack underflow");
        stack.pop();
    }

    public void translate(double x, double y, double z) { stack.push(stack.pop().add(x, y, z)); }

    /** The current offset. */
    public Vec3 offset() { return stack.peek(); }

    public int depth() { return stack.size(); }
}
