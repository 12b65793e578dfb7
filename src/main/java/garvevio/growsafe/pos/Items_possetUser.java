/*
 * Package-private holder of a user's name, id, password and access value, set in the constructor
 * and exposed only through getters.
 */
package garvevio.growsafe.pos;

class Items_possetUser {
    private String name;
    private String id;
    /**
     * Held and returned as a plain string, exactly as passed in.
     */
    private String password;
    private String access;

    Items_possetUser(String Name, String Id, String Password, String Access) {
        name = Name;
        id = Id;
        password = Password;
        access = Access;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public String getAccess() {
        return access;
    }
}
