package slim.face.body.tune.model;

/**
 * One gallery cell: the image file's path and whether it is checked for deletion.
 */
public class FilterSelection {

    private String path;
    private boolean checked;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
