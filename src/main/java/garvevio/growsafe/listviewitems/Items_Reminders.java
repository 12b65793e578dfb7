/*
 * Holds eleven text values for one reminder, assigned once in the constructor and returned
 * unchanged by the getters. Nothing is parsed or validated, and with no setters an instance stays
 * as built.
 */
package garvevio.growsafe.listviewitems;

/**
 * Used in the Dashboard and Reminders module.
 * It's used to display Details about the Reminders.
 * It will be mainly used in the Reminder Module.
 */

public class Items_Reminders {
    private String subject;
    private String description;
    /**
     * Kept as text, so a day count is stored as the caller formatted it and cannot be compared as
     * a number without parsing.
     */
    private String daysleft;
    private String category;
    private String days;
    private String year;
    private String date;
    private String remId;
    private String cateId;
    /**
     * The colour is stored as a string, and no format is checked here.
     */
    private String color;
    private String header;

    /**
     * Parameters follow the field order exactly. All eleven are String, so callers must pass them
     * in this sequence, because the compiler cannot catch a swap.
     */
    public Items_Reminders(String subject, String description, String daysleft, String category, String days,
                           String year, String date, String remId, String cateId, String color, String header) {
        this.subject = subject;
        this.description = description;
        this.daysleft = daysleft;
        this.category = category;
        this.days = days;
        this.year = year;
        this.date = date;
        this.remId = remId;
        this.cateId = cateId;
        this.color = color;
        this.header = header;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public String getDaysleft() {
        return daysleft;
    }

    public String getCategory() {
        return category;
    }

    public String getDays() {
        return days;
    }

    public String getYear() {
        return year;
    }

    public String getDate() {
        return date;
    }

    public String getRemId() {
        return remId;
    }

    public String getCateId() {
        return cateId;
    }

    public String getColor() {
        return color;
    }

    public String getHeader() {
        return header;
    }
}
