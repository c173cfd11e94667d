/*
 * Holds a type string and two shared, reassignable service key strings.
 */
package xyz.telvotec.services.model;

public class ServiceKeys {
    public String type;
    public static String monthlyKey = "service_monthly";
    public static String dailyKey = "service_dayly";
}
