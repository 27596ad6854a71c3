package g.e.a.a.b;

/**
 * The hidden-string implementation behind billing.google.StringFog: the text comes back as it is
 * given (nothing is encrypted or decoded)
 */
public class a_2 {

    public String encrypt(String data, String key) {
        return data;
    }

    public String decrypt(String data, String key) {
        return data;
    }

    public boolean overflow(String data, String key) {
        return false;
    }
}
