/*
 * Base fragment that holds the state shared by tuning screens: the inflated container, the bound
 * PreviewImageView, its FilterHistory and an optional FilterImageContainer parent. setup() must
 * run before any method that uses the preview or the history. getViewRectOnScreen gives subclasses
 * the preview's rectangle in its parent's coordinates, for placing overlays.
 */
package slim.face.body.tune.stretch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import slim.face.body.tune.filter.FilterHistory;
import slim.face.body.tune.filter.PreviewImageView;
import slim.face.body.tune.view.FilterImageContainer;

/**
 * Fragment 基类
 */
public abstract class TuneFragment extends Fragment {

    private ViewGroup container;
    private FilterHistory filterProcessor;
    private PreviewImageView filterView;
    /**
     * Reused on every call to getViewRectOnScreen, so callers holding the returned Rect see later
     * updates.
     */
    private Rect viewRect;
    private FilterImageContainer imageContainer;

    public PreviewImageView getFilterView() {
        return filterView;
    }

    /**
     * 返回滤镜视图在其父视图中的可见矩形
     */
    public Rect getViewRectOnScreen() {
        // Despite the name, the result is relative to the filter view's parent: screen offsets are
        // subtracted, and the size comes from the local visible rect. Example: parent at screen
        // (0,200), view at (0,260), visible (0,0,1080,1500) gives (0,60,1080,1560).
        if (viewRect == null) {
            viewRect = new Rect();
        }

        int[] containerScreenOffset = new int[2];
        int[] filterViewScreenOffset = new int[2];
        ((View) filterView.getParent()).getLocationOnScreen(containerScreenOffset);
        filterView.getLocationOnScreen(filterViewScreenOffset);
        filterViewScreenOffset[0] = filterViewScreenOffset[0] - containerScreenOffset[0];
        filterViewScreenOffset[1] = filterViewScreenOffset[1] - containerScreenOffset[1];
        filterView.getLocalVisibleRect(viewRect);
        viewRect.left = filterViewScreenOffset[0];
        viewRect.top = filterViewScreenOffset[1];
        viewRect.right = viewRect.right + filterViewScreenOffset[0];
        viewRect.bottom = viewRect.bottom + filterViewScreenOffset[1];
        return viewRect;
    }

    public ViewGroup getContainer() {
        return this.container;
    }

    public FilterHistory getFilterProcessor() {
        return filterProcessor;
    }


    /**
     * 销毁并释放滤镜处理器
     */
    public void releaseFilterProcessor() {
        if (this.filterProcessor != null) {
            this.filterProcessor.destroy();
        }

        // Cleared after destroy so later null checks on getFilterProcessor() see the release.
        this.filterProcessor = null;
    }

    /**
     * 返回滤镜处理器中图片的副本
     */
    public Bitmap captureFilterBitmap() {
        // Requires a history from setup() that has not yet been released.
        Bitmap bitmap = this.filterProcessor.getOriginal();
        return bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
    }

    public FilterImageContainer getImageContainer() {
        return imageContainer;
    }

    public abstract boolean consumeBack();

    /**
     * 绑定滤镜视图，创建滤镜处理器并获取其所在的FilterImageContainer
     */
    public void setup(Context context, PreviewImageView view) {
        filterView = view;
        filterProcessor = new FilterHistory(context, this.filterView.getImageBitmap());
        // Otherwise imageContainer stays null.
        if (filterView.getParent() instanceof FilterImageContainer) {
            imageContainer = (FilterImageContainer) filterView.getParent();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

}
