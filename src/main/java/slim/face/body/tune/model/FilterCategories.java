package slim.face.body.tune.model;

import java.util.List;

/**
 * The filter catalogue, read by Gson from res/raw/data.json.
 */
public class FilterCategories {

    private List<FilterCategory> categories;

    public List<FilterCategory> getCategories() {
        return categories;
    }
}
