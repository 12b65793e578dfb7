/*
 * Package-private holder for a discount's name, id and percent, all strings fixed at construction.
 */
package garvevio.growsafe.pos;

class Items_possetDiscount {
    private String name;
    private String id;
    /**
     * Kept as text, so any arithmetic on it needs parsing first.
     */
    private String percent;

    Items_possetDiscount(String Name, String Id, String Percent) {
        name = Name;
        id = Id;
        percent = Percent;
    }

    public String getName() {
        return name;
    }

    public String getPercent() {
        return percent;
    }

    public String getId() {
        return id;
    }
}
