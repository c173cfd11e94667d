package xyz.telvotec.services.model;

/**
 * Defaults are radius and minValue 0, type -1, empty ownerId and publishStatus 1.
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
    public boolean showOwned = false;
    public String ownerId = "";
    public int type = -1;
    public int publishStatus = 1;
}
