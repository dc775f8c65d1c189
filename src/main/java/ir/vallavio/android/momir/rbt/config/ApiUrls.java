/*
 * Holds the present-tones endpoint URL as a public, changeable static field.
 */
package ir.vallavio.android.momir.rbt.config;

public class ApiUrls {

    public static String presentTonesUrl = "https://rbtapp.carrier.example:82/presentTones";
}
