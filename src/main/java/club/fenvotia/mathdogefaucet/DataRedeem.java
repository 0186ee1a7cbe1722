/*
 * Plain holder for one withdrawal record. Every field is a String, including amount and date, and
 * each setter stores its argument as given, with no check. The field names match the keys the
 * tests write under redeem: id, id_user, date, amount, status, dogeaddress and user_email.
 */
package club.fenvotia.mathdogefaucet;

/**
 * A withdrawal as it is stored under redeem.
 */
public class DataRedeem {
    private String id;
    private String id_user;
    private String date;
    /**
     * The amount is text such as "12", as the tests store it, and is not a number.
     */
    private String amount;
    /**
     * In the tests, status holds "Pending" for a new withdrawal and "Paid" for a settled one.
     */
    private String status;
    private String dogeaddress;
    private String user_email;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_user() {
        return id_user;
    }

    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDogeaddress() {
        return dogeaddress;
    }

    public void setDogeaddress(String dogeaddress) {
        this.dogeaddress = dogeaddress;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }
}
