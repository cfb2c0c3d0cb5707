// Stand-in for the host (JEI), written from the mod's calls; not JEI's code.
package mezz.jei.api.ingredients;

/** An ingredient type whose ingredients have a base (such as a fluid for a fluid stack). */
public interface IIngredientTypeWithSubtypes<B, I> extends IIngredientType<I> {
    Class<? extends B> getIngredientBaseClass();
}
