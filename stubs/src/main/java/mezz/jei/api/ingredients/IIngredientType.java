// Stand-in for the host (JEI), written from the mod's calls; not JEI's code.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
