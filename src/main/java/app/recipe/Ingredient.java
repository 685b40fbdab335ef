/*
 * Plain mutable holder for one ingredient's id, name and image, filled from a step's JSON by
 * InstructionStep and read back when that step writes its JSON.
 */
package app.recipe;

class Ingredient {
    private long id;
    private String name;
    private String image;

    public Ingredient() {

    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }
}
