/*
 * Holds the seven text values of one staff entry, set by position in the constructor and read back
 * through getters.
 */
package garvevio.growsafe.listviewitems;

/**
 * A staff member in the Human Resource and staff renewal lists.
 */

public class Items_HumanRecource {
    private String Name, location, Service, Code, ImageName, Status, Id;

    /**
     * Arguments are stored in the order given, with no null or empty checks, so a caller that
     * swaps two of them silently swaps those fields.
     */
    public Items_HumanRecource(String name, String location, String service, String code, String imageName, String status, String id) {
        Name = name;
        this.location = location;
        Service = service;
        Code = code;
        ImageName = imageName;
        Status = status;
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public String getLocation() {
        return location;
    }

    public String getService() {
        return Service;
    }

    public String getCode() {
        return Code;
    }

    /**
     * Returns the ImageName value, although the getter is named differently from the field and the
     * parameter.
     */
    public String getImage() {
        return ImageName;
    }

    public String getStatus() {
        return Status;
    }

    public String getId() {
        return Id;
    }
}
