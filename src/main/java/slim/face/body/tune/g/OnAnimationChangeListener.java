package slim.face.body.tune.g;

/**
 * Told by {@link slim.face.body.tune.view.CView} when the filter it was given has been applied,
 * so the loading dialog can go.
 */
public interface OnAnimationChangeListener {

    void onLoadingCancelled();
}
