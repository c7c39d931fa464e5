// Stand-in for the contact card (vCard) library (not served by any registry): builds the
// vCard 3.0 text of a name and phone number, as ContactActivity calls it.
package h.a.a.a;

public class a {
    public String firstName;
    public String lastName;
    public String phone;

    public void c(String firstName) {
        this.firstName = firstName;
    }

    public void d(String lastName) {
        this.lastName = lastName;
    }

    public void a(String phone) {
        this.phone = phone;
    }

    /** Returns the card text: N, FN and TEL inside BEGIN:VCARD / END:VCARD, version 3.0. */
    public String b() {
        return "BEGIN:VCARD\n"
                + "VERSION:3.0\n"
                + "N:" + lastName + ";" + firstName + "\n"
                + "FN:" + firstName + " " + lastName + "\n"
                + "TEL:" + phone + "\n"
                + "END:VCARD";
    }
}
