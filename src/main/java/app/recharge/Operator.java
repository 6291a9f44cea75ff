package app.recharge;

public class Operator {
    private String id;
    private String name;

    public Operator(String id, String name) {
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
