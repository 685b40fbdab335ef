/*
 * The callback takes no arguments, so the listener must read the edited recipe from wherever it
 * keeps it.
 */
package base;

/**
 * Told when the user has changed the recipe on screen, so it can be saved.
 */
public interface RecipeEditListener {
    void onRecipeEdited();
}
