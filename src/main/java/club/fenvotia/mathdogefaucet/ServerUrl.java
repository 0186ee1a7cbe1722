package club.fenvotia.mathdogefaucet;

/**
 * The faucet server's base address: the system property "faucet.url", else the faucet's own server.
 */
public class ServerUrl {
    public static String base() {
        return System.getProperty("faucet.url", "https://faucet-api.example/mtcdoge/");
    }
}
