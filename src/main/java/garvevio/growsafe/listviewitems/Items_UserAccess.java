package garvevio.growsafe.listviewitems;

/**
 * An app user of the company in Settings - User Access.
 * The fifth value settings_useraccess passes ("") is not read by any screen.
 */

public class Items_UserAccess {
    private String name, id, active, email;

    public Items_UserAccess(String name, String id, String active, String email, String other) {
        this.name = name;
        this.id = id;
        this.active = active;
        this.email = email;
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

    public String getEmail() {
        return email;
    }
}
