// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

/** The criteria a player has completed of one advancement. */
public class AdvancementProgress {
    private final Set<String> completed = new LinkedHashSet<>();

    /** True when the criterion was not completed before. */
    public boolean grantProgress(String criterion) {
        return completed.add(criterion);
    }

    /** Done once a criterion is completed: each advancement the mod ships has a single one. */
    public boolean isDone() {
        return !completed.isEmpty();
    }
}
