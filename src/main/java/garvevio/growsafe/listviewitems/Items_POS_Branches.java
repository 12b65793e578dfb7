package garvevio.growsafe.listviewitems;

/**
 * Items_POS_Branches is used in the POS settings: one branch with the switch
 * that shows or hides a category, user, payment, discount or menu item there.
 */

public class Items_POS_Branches {
    /**
     * The active state is kept as a string, as given. Only it can change after construction,
     * through setActive.
     */
    private String name, id, active;

    public Items_POS_Branches(String name, String id, String active) {
        this.name = name;
        this.id = id;
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }
}
