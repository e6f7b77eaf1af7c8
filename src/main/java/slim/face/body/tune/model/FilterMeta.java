/*
 * Plain data holder for one list entry: each of the four strings has a getter and a setter,
 * nothing checks the values, and every field stays null until something sets it.
 */
package slim.face.body.tune.model;

/**
 * One entry of the more-apps list: the app's icon URL, name, description and package.
 */
public class FilterMeta {

    private String icon;
    private String name;
    private String description;
    /**
     * Kept as plain text; nothing here checks that it names an installed package.
     */
    private String packageName;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
