/*
 * Holds a name, an id and a prints string that the package-private constructor stores as given,
 * with no null checks; getters only read them back.
 */
package garvevio.growsafe.pos;

class Items_possetPayment {
    private String name;
    private String id;
    private String prints;

    Items_possetPayment(String Name, String Id, String Prints) {
        name = Name;
        id = Id;
        prints = Prints;
    }

    public String getName() {
        return name;
    }

    public String getPrints() {
        return prints;
    }

    public String getId() {
        return id;
    }
}
