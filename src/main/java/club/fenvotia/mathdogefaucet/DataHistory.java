/*
 * Plain holder for one reward record whose fields are all Strings, including the date and the
 * amounts, so any parsing of numbers or dates falls to whoever reads it. Every setter stores its
 * argument as given, with no check, so null or empty values pass straight through.
 */
package club.fenvotia.mathdogefaucet;

/**
 * A reward as it is stored under memberuser; wallet, total_wallet and user_email hold AES-encrypted text.
 */
public class DataHistory {
    /**
     * The record has no constructor of its own, so it starts with every field null until the
     * setters fill them.
     */
    private String id;
    private String id_user;
    private String date;
    private String wallet;
    private String total_wallet;
    private String device;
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

    public String getWallet() {
        return wallet;
    }

    public void setWallet(String wallet) {
        this.wallet = wallet;
    }

    public String getTotal_wallet() {
        return total_wallet;
    }

    public void setTotal_wallet(String total_wallet) {
        this.total_wallet = total_wallet;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }
}
