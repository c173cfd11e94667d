package xyz.telvotec.services.model;

/**
 * Defaults are radius and minValue 0, limit -1, empty sortBy and page 1.
 */
public class SearchFilter {

    public double latitude;
    public double longitude;
    public String query;
    public String city;
    public int radius = 0;
    public int minValue = 0;
    public boolean openNow = false;
    public String category;
    public boolean promoOnly = false;
    public String sortBy = "";
    public int limit = -1;
    public int page = 1;
}
