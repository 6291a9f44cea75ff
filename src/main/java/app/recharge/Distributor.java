package app.recharge;

/**
 * One distributor of the list FindDistributorsActivity_Afer_Login shows through DistributorAdapter.
 */
public class Distributor {
    private final String name;
    private final String mobile;
    private final String city;
    private final String area;
    private final String address;
    private final String state;

    public Distributor(String name, String mobile, String city, String area, String address, String state) {
        this.name = name;
        this.mobile = mobile;
        this.city = city;
        this.area = area;
        this.address = address;
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public String getState() {
        return state;
    }
}
