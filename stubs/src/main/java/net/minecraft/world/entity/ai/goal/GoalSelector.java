// Stand-in for Minecraft's GoalSelector: a plain working version for running the mod without the game.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Runs goals by priority (lower first). A running goal blocks goals of lower priority that share
 * one of its flags; a goal of higher priority that can start stops such a running goal.
 */
public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    public void addGoal(int priority, Goal goal) {
        entries.add(new Entry(priority, goal));
        entries.sort(Comparator.comparingInt(entry -> entry.priority));
    }

    public void tick() {
        for (Entry entry : entries) {
            if (entry.running && !entry.goal.canContinueToUse()) {
                entry.running = false;
                entry.goal.stop();
            }
        }
        for (Entry entry : entries) {
            if (entry.running || blocked(entry) || !entry.goal.canUse()) continue;
            for (Entry other : entries) {
                if (other.running && other.priority > entry.priority && !Collections.disjoint(other.goal.getFlags(), entry.goal.getFlags())) {
                    other.running = false;
                    other.goal.stop();
                }
            }
            entry.running = true;
            entry.goal.start();
        }
        for (Entry entry : entries) if (entry.running) entry.goal.tick();
    }

    private boolean blocked(Entry entry) {
        for (Entry other : entries) {
            if (other != entry && other.running && other.priority <= entry.priority && !Collections.disjoint(other.goal.getFlags(), entry.goal.getFlags())) return true;
        }
        return false;
    }
}
