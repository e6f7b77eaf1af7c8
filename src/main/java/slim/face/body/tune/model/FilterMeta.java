package slim.face.body.tune.model;

/**
 * One entry of the more-apps list: label is the icon URL, value the name, key the description and
 * type the package.
 */
public class FilterMeta {

    private String label;
    private String value;
    private String key;
    private String type;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
