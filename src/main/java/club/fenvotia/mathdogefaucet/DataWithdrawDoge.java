/*
 * Row of the withdrawal list, fixed once built, since it has no setters. DogeWithdrawAdapter puts
 * each of its four texts into its own TextView exactly as given.
 */
package club.fenvotia.mathdogefaucet;

/**
 * One row of the withdrawal list, its texts ready to show.
 */
public class DataWithdrawDoge {
    private String date, amount, status, address;

    public DataWithdrawDoge(String date, String amount, String status, String address) {
        this.date = date;
        this.amount = amount;
        this.status = status;
        this.address = address;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getAddress() {
        return address;
    }
}
