/*
 * Holds the sixteen text values of one clarification entry, set once through the constructor and
 * read back through getters. The class has no setters, so an instance does not change after it is
 * built, and each value is passed through as given, with no parsing, trimming or null checks.
 */
package garvevio.growsafe.listviewitems;

/**
 * Used in the Clarification module.
 * It will display the Details being added and used if required.
 * The UI will mainly Used in Dashboard and Clarification module.
 */

public class Items_Clarify {
    private String heading, message, id;
    private String btns, btn1, btn2;
    private String tvs, tv;
    private String attachs, attach;
    private String generates, generate;
    private String date, month, remaining, ImageName;

    /**
     * Arguments are positional and all String, so their order matters. imageName comes fourth,
     * right after id, not last as in the field list, and a swapped argument still compiles and
     * silently stores the wrong value.
     */
    public Items_Clarify(String heading, String message, String id, String imageName, String btns, String btn1,
                         String btn2, String tvs, String tv, String attachs, String attach, String generates,
                         String generate, String date, String month,String remaining) {
        this.heading = heading;
        this.message = message;
        this.id = id;
        ImageName = imageName;
        this.btns = btns;
        this.btn1 = btn1;
        this.btn2 = btn2;
        this.tvs = tvs;
        this.tv = tv;
        this.attachs = attachs;
        this.attach = attach;
        this.generates = generates;
        this.generate = generate;
        this.date = date;
        this.month = month;
        this.remaining = remaining;
    }

    /**
     * date, month and remaining are kept as raw strings, so any date arithmetic or formatting has
     * to happen before construction or in the caller.
     */
    public String getDate() {
        return date;
    }

    public String getRemaining() {
        return remaining;
    }

    public String getMonth() {
        return month;
    }

    public String getHeading() {
        return heading;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }

    public String getBtns() {
        return btns;
    }

    public String getBtn1() {
        return btn1;
    }

    public String getBtn2() {
        return btn2;
    }

    public String getTvs() {
        return tvs;
    }

    public String getTv() {
        return tv;
    }

    public String getAttachs() {
        return attachs;
    }

    public String getAttach() {
        return attach;
    }

    public String getGenerates() {
        return generates;
    }

    public String getGenerate() {
        return generate;
    }
    /**
     * Returns the value passed as the fourth constructor argument.
     */
    public String getImageName() {
        return ImageName;
    }
}
