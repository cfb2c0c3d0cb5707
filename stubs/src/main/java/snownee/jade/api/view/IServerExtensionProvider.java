// Stand-in for the host (Jade), written from the mod's calls; not Jade's code.
package snownee.jade.api.view;

import java.util.List;
import org.jetbrains.annotations.Nullable;
import snownee.jade.api.Accessor;
import snownee.jade.api.IJadeProvider;

/** Null from getGroups means this provider has nothing to say; an empty list hides the views. */
public interface IServerExtensionProvider<T> extends IJadeProvider {
    @Nullable List<ViewGroup<T>> getGroups(Accessor<?> accessor);
}
