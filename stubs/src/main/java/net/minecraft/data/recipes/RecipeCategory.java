// Stand-in for Minecraft 1.21.1's net.minecraft.data.recipes.RecipeCategory: only the categories this mod uses.
package net.minecraft.data.recipes;

public enum RecipeCategory {
    TRANSPORTATION("transportation"),
    TOOLS("tools");

    private final String folderName;

    RecipeCategory(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }
}
