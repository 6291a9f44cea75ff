package app.recharge;

/**
 * A row of the services table as the dashboard shows it: TYPE is the id, TITLE the name and LOGO
 * the icon file in the brand's download folder; CID and CATID choose the screen it opens.
 */
public class ServiceItem {
    private final int id;
    private final String name;
    private final String fileName;
    private final String countryId;
    private final int categoryId;

    public ServiceItem(int id, String name, String fileName, String countryId, int categoryId) {
        this.id = id;
        this.name = name;
        this.fileName = fileName;
        this.countryId = countryId;
        this.categoryId = categoryId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public String getImage() {
        return fileName;
    }

    public String getCountryId() {
        return countryId;
    }

    public int getCategoryId() {
        return categoryId;
    }
}
