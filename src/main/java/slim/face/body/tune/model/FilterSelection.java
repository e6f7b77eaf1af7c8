package slim.face.body.tune.model;

/**
 * One gallery cell: the image file's path and whether it is checked for deletion.
 */
public class FilterSelection {

    private String name;
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
