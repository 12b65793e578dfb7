/*
 * Package-private pair of a category's name and id, both kept as strings and fixed at
 * construction.
 */
package garvevio.growsafe.pos;

class Items_possetCat {
    private String name;
    private String id;

    Items_possetCat(String Name, String Id) {
        name = Name;
        id = Id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
