/*
 * Immutable holder for one recharge option's key, label, icon name, summary, name, rank and sort
 * order; every field is set once by the constructor and read through getters.
 */
package app.recharge;

public class RechargeOption {

    private String name;

    private String label;

    private String iconName;

    private String summary;

    private int rank;

    private String key;

    private int sortOrder;

    /**
     * Constructor argument order differs from the field order: key first, then label, icon name,
     * summary, name, rank, sort order.
     */
    public RechargeOption(String key, String label, String iconName, String summary, String name, int rank, int sortOrder) {
        this.key = key;
        this.label = label;
        this.iconName = iconName;
        this.summary = summary;
        this.name = name;
        this.rank = rank;
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getIconName() {
        return iconName;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getSummary() {
        return summary;
    }

    public int getRank() {
        return rank;
    }

    public String getLabel() {
        return label;
    }
}
