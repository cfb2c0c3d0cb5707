// Stand-in for the host (Jade), written from the mod's calls; not Jade's code.
package snownee.jade.api.view;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import snownee.jade.api.Accessor;

/** Hides the views of a kind: it answers every block with no groups. */
public final class HideThingsExtensionProvider<T> implements IServerExtensionProvider<T> {
    private static final HideThingsExtensionProvider<?> INSTANCE = new HideThingsExtensionProvider<>();
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("jade", "hide_things");

    @SuppressWarnings("unchecked")
    public static <T> HideThingsExtensionProvider<T> instance() {
        return (HideThingsExtensionProvider<T>) INSTANCE;
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }

    @Override
    public List<ViewGroup<T>> getGroups(Accessor<?> accessor) {
        return List.of();
    }
}
