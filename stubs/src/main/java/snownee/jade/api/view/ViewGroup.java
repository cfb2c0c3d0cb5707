// Stand-in for the host (Jade), written from the mod's calls; not Jade's code.
package snownee.jade.api.view;

import java.util.List;
import net.minecraft.nbt.CompoundTag;

/** Views a server provider sends, with extra data for the client. */
public class ViewGroup<T> {
    public final List<T> views;
    private final CompoundTag extraData = new CompoundTag();

    public ViewGroup(List<T> views) {
        this.views = views;
    }

    public CompoundTag getExtraData() {
        return extraData;
    }
}
