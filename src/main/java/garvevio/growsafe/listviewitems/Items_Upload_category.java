/*
 * Holds nine text values for one upload category, fixed by the constructor and read back through
 * getters without conversion or checks.
 */
package garvevio.growsafe.listviewitems;

/**
 * Used in the Taxation - Documents.
 * When clicked module - Taxation and upload tab.
 * It Provides Major Details About The Categories
 * Of Uploading items.
 */

public class Items_Upload_category {

    private String heading,status, Head, Docs, Mb, TColor, BColor, Image, ImageStatus;

    /**
     * status is the first parameter and heading the second, the reverse of the field declaration.
     * Both are String, so passing them the other way round compiles and silently swaps the two
     * values.
     */
    public Items_Upload_category(String status, String heading, String head, String docs, String mb, String TColor, String BColor, String image, String imageStatus) {
        this.heading = heading;
        this.status = status;
        this.Head = head;
        this.Docs = docs;
        this.Mb = mb;
        this.TColor = TColor;
        this.BColor = BColor;
        this.Image = image;
        this.ImageStatus = imageStatus;
    }

    public String getImageStatus() {
        return ImageStatus;
    }

    public String getStatus() {
        return status;
    }

    public String getHeading() {
        return heading;
    }

    public String getHead() {
        return Head;
    }

    public String getDocs() {
        return Docs;
    }

    public String getMb() {
        return Mb;
    }

    /**
     * TColor and BColor are returned as the strings supplied, and no colour format is checked
     * here.
     */
    public String getTColor() {
        return TColor;
    }

    public String getBColor() {
        return BColor;
    }

    public String getImage() {
        return Image;
    }
}
