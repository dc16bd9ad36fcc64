// Stand-in for Paper's API (plain in-memory host): the goals of every mob, run by tickGoals().
package org.bukkit.standin;

import com.destroystokyo.paper.entity.ai.Goal;
import com.destroystokyo.paper.entity.ai.MobGoals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Mob;

public class StandInMobGoals implements MobGoals {

    private static final class Entry {
        final int priority;
        final Goal<?> goal;
        boolean running;

        Entry(int priority, Goal<?> goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    private final Map<Mob, List<Entry>> goals = new IdentityHashMap<>();

    @Override
    public <T extends Mob> void addGoal(T mob, int priority, Goal<T> goal) {
        List<Entry> entries = goals.computeIfAbsent(mob, m -> new ArrayList<>());
        entries.add(new Entry(priority, goal));
        entries.sort(Comparator.comparingInt(e -> e.priority));
    }

    /** Removes the goal from the mob, stopping it first if it runs. */
    @Override
    public <T extends Mob> void removeGoal(T mob, Goal<T> goal) {
        List<Entry> entries = goals.getOrDefault(mob, List.of());
        for (Entry entry : new ArrayList<>(entries)) {
            if (entry.goal == goal) {
                if (entry.running) {
                    goal.stop();
                }
                entries.remove(entry);
            }
        }
    }

    /** A copy of the mob's goals in priority order. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Mob> Collection<Goal<T>> getAllGoals(T mob) {
        List<Goal<T>> all = new ArrayList<>();
        for (Entry entry : goals.getOrDefault(mob, List.of())) {
            all.add((Goal<T>) entry.goal);
        }
        return all;
    }

    /**
     * One tick of every live mob's goals, in priority order: a running goal that should not stay active is stopped;
     * an idle goal that should activate is started; running goals then tick. Goals of removed or dead mobs are dropped.
     */
    public void tickGoals() {
        goals.keySet().removeIf(mob -> !mob.isValid());
        for (List<Entry> entries : new ArrayList<>(goals.values())) {
            for (Entry entry : new ArrayList<>(entries)) {
                Goal<?> goal = entry.goal;
                if (entry.running && !goal.shouldStayActive()) {
                    goal.stop();
                    entry.running = false;
                    continue;
                }
                if (!entry.running && goal.shouldActivate()) {
                    goal.start();
                    entry.running = true;
                }
                if (entry.running) {
                    goal.tick();
                }
            }
        }
    }
}
