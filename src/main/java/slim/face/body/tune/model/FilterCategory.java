package slim.face.body.tune.model;

import java.util.List;

/**
 * A group of filters. The id is a numeric string: 0 and 1 are free, 2 and 3 open once the app is
 * rated, 4 and up with full features.
 */
public class FilterCategory {

    private String id;
    private String name;
    private List<FilterItem> filters;
    // runtime state, not in the catalogue
    private transient boolean selectedFlag;
    private transient boolean expanded;

    public String getCategoryId() {
        return id;
    }

    public String getCategoryName() {
        return name;
    }

    public List<FilterItem> getFilters() {
        return filters;
    }

    public boolean isSelectedFlag() {
        return selectedFlag;
    }

    public void setSelectedFlag(boolean selectedFlag) {
        this.selectedFlag = selectedFlag;
    }

    /**
     * True once the thumbnails of the filters have been made.
     */
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
