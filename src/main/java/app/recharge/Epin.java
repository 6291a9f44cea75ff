package app.recharge;

/**
 * One e-PIN service of the sign-in screen's grid: its type id and title.
 */
public class Epin {

    private final String id;
    private final String name;

    public Epin(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
