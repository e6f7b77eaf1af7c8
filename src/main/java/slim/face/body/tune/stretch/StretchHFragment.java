/*
 * Stretches a vertical band of the photo horizontally, where the band is picked with two draggable
 * handles and a circular face region can be kept out of it, and applies the result through a
 * DietFilter. onCreateView slides the image container and calls initViews when that animation
 * ends. initViews places the handles, and a posted PositionRunnable then does the setup that needs
 * laid-out sizes. Grabbing the seek bar calls beginStretch and setStretching(true), which builds
 * the filter from the sorted handle fractions and the face region; each progress change resizes
 * the filter view. Apply or done sets applyRequested and ends the stretch so the filter is added
 * to the processor, while cancel or back drops it; setTouchTarget sends touches to the filter view
 * while stretching and to the container otherwise.
 */
package slim.face.body.tune.stretch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import slim.face.body.tune.App;
import slim.face.body.tune.R;
import slim.face.body.tune.actionbar.TitleBar;
import slim.face.body.tune.activity.CustomActionBarActivity;
import slim.face.body.tune.filter.DietFilter;
import slim.face.body.tune.util.ScreenUtil;
import slim.face.body.tune.guide.GuideState;
import slim.face.body.tune.guide.StretchHGuide;
import slim.face.body.tune.view.AnimationCallbacks;
import slim.face.body.tune.view.DragHandleLayout;
import slim.face.body.tune.view.FaceResizeLayout;

/**
 * Implements both listeners itself, so onClick and onTouch each branch on which view sent the
 * event.
 */
public class StretchHFragment extends TuneFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Non-null only between setStretching(true) and setStretching(false); applyProgress, onTouch,
     * onResume and onPause check it for null before use.
     */
    private DietFilter filter;
    private DragHandleLayout[] handles;
    private TitleBar actionBar;

    private FaceResizeLayout faceRange;

    /**
     * Screen rect of the image, read in initViews and again before an apply; every handle position
     * and face coordinate here is in the same screen pixels.
     */
    private Rect imageBounds;

    private TextView progressText;
    private DiscreteSeekBar stretchSeekBar;
    private ImageView applyButton;
    private ImageView cancelButton;
    private ImageView faceToggleButton;
    private View toolbarContainer;
    /**
     * True from setStretching(true) until setStretching(false); consumeBack and the done button
     * branch on it.
     */
    private boolean isStretching = false;
    /**
     * Picks the branch taken by setStretching(false): onClick sets it true before applying,
     * consumeBack sets it false before discarding.
     */
    private boolean applyRequested = false;

    private int slideDistance;

    /**
     * Raw X of the ACTION_DOWN that started a handle drag; each ACTION_MOVE measures its offset
     * from here.
     */
    private Point touchDownPoint;
    /**
     * Handle position at the start of a drag, so moves are applied to a fixed start rather than
     * adding up.
     */
    private Point handleStartPoint;
    /**
     * Handle currently being dragged, or null; set on ACTION_DOWN and cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    private DragHandleLayout activeHandle;
    /**
     * Half of a handle's width and the screen width, set in PositionRunnable; they keep a handle's
     * centre far enough from the screen edges for the whole handle to stay on screen.
     */
    private int handleHalfWidth;
    private int maxPosition;

    /**
     * Last seek bar amount as a fraction, e.g. progress 60 gives 0.5; onTouch restores it when the
     * compare touch ends.
     */
    private float stretchAmount = 0;
    /**
     * Left of the filter view when the stretch began; margins are worked out from it and
     * cancelling restores it.
     */
    private int originalLeft = 0;

    /**
     * Converts the face circle to fractions of the image, e.g. bounds left 40, top 100, 500 by
     * 400, face at (290, 200) with distance 50 gives x 0.5, y 0.25, radius 0.1. The radius is
     * divided by the width only; a hidden face range clears the region.
     */
    private void updateFilter(DietFilter mFilter) {
        if (faceRange.getVisibility() == View.VISIBLE) {

            int imageHeight = imageBounds.bottom - imageBounds.top;
            int imageWidth = imageBounds.right - imageBounds.left;

            final int[] facePos = faceRange.getPosition();
            float faceX = ((float) (facePos[0] - imageBounds.left)) / imageWidth;
            float faceY = ((float) (facePos[1] - imageBounds.top)) / imageHeight;
            float faceRadius = ((float) faceRange.getDistance()) / imageWidth;

            mFilter.setFaceRegion(faceX, faceY, faceRadius);
        } else {
            mFilter.clearFaceRegion();
        }
    }

    /**
     * Runs once the slide-in animation has ended, so getViewRectOnScreen sees the image where it
     * now sits.
     */
    private void initViews() {

        handleStartPoint = new Point();
        touchDownPoint = new Point();

        toolbarContainer = getContainer().findViewById(R.id.ll_toolbar_container);
        faceToggleButton = (ImageView) getContainer().findViewById(R.id.imgv_face_on_off);
        faceToggleButton.setOnClickListener(this);
        applyButton = (ImageView) getContainer().findViewById(R.id.imgv_apply);
        applyButton.setOnClickListener(this);
        applyButton.setVisibility(View.INVISIBLE);
        cancelButton = (ImageView) getContainer().findViewById(R.id.imgv_cancel_task);
        cancelButton.setOnClickListener(this);
        cancelButton.setVisibility(View.INVISIBLE);
        progressText = (TextView) getContainer().findViewById(R.id.tv_progreess);

        Typeface font = Typeface.createFromAsset(App.getContext().getAssets(),
                "font/FunctionPro-Medium.otf");
        progressText.setTypeface(font);
        progressText.setTextSize(12);

        stretchSeekBar = (DiscreteSeekBar) getContainer().findViewById(R.id.sb_stretch_h);

        // Progress 20 is the neutral point: the transformer and applyProgress both map 20 to 0%
        // and 100 to 100%, e.g. 60 to 50%; values under 20 give negative percentages.
        stretchSeekBar.setProgress(20);
        stretchSeekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                return (int) ((value - 20.0f) / 80.0f * 100.0f);
            }
        });
        stretchSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                beginStretch();
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                applyProgress(value);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                refreshImage();
            }

        });

        // Handles are built only on the first call; faceRange is still created anew on every call.
        if (handles == null) {
            imageBounds = getViewRectOnScreen();
            int handleHeight = (int) (getResources().getDimension(R.dimen.dp5));

            int count = 2;
            handles = new DragHandleLayout[count];

            for (int i = 0; i < count; i++) {
                DragHandleLayout hl = new DragHandleLayout(getActivity());
                hl.setOrientation(LinearLayout.VERTICAL);
                hl.setGravity(Gravity.TOP);
                // Each handle is as tall as the image plus four dp5 units and starts that far
                // above the image top, so it reaches above the picture.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, imageBounds.bottom - imageBounds.top + 4
                        * handleHeight);
                params.topMargin = imageBounds.top - 4 * handleHeight;
                hl.setLayoutParams(params);
                hl.setOnTouchListener(this);

                // Inserted at index 0 so the handles sit below the container's other children.
                getContainer().addView(hl, 0);
                handles[i] = hl;
            }
        }

        faceRange = new FaceResizeLayout(getActivity());
        faceToggleButton.setSelected(true);

        resetHandles();

        showGuideIfNeeded();
    }

    /**
     * Runs only until GuideState records it, and the flag is saved before the activity starts so
     * the guide shows once. It is called from initViews and again at the start of every stretch.
     */
    private void showGuideIfNeeded() {
        if (!GuideState.isStretchHShown(App.getContext())) {
            Intent intent = StretchHGuide.createIntent(App.getContext());

            int barHeight = actionBar.getHeight();

            // Guide target for the face: image centre horizontally, one fifth down plus the title
            // bar height, raised by the face range distance.
            int[] posHead = { (imageBounds.right - imageBounds.left) / 2 + imageBounds.left,
                    (imageBounds.bottom - imageBounds.top) / 5 + imageBounds.top + barHeight
                            - faceRange.getDistance(), };
            intent.putExtra("pos_head", posHead);

            float dim = getResources().getDimension(R.dimen.dp1);

            int count = handles.length;
            int wImage = imageBounds.right - imageBounds.left;
            int left = 1;
            // Left and right targets are slots 1 and 4 of width/(count+3), the same spots
            // resetHandles uses, shifted 17 dp up and left.
            int[] posLeft = { wImage / (count + 3) * left + imageBounds.left
                    - Math.round(17 * dim),
                    (barHeight + imageBounds.top)
                            - Math.round(17 * dim), };
            intent.putExtra("pos_left", posLeft);

            int right = 4;
            int[] posRight = { wImage / (count + 3) * right + imageBounds.left
                    - Math.round(17 * dim),
                    barHeight + imageBounds.top - Math.round(17 * dim), };
            intent.putExtra("pos_right", posRight);

            GuideState.setStretchHShown(App.getContext(), true);
            startActivity(intent);
        }
    }

    /**
     * With two handles the image width is cut into fifths and handles go to slots 1 and 4, e.g.
     * width 500, left 40 gives 140 and 440; the division truncates before multiplying.
     */
    private void resetHandles() {
        DragHandleLayout hl = null;

        int count = handles.length;

        int wImage = imageBounds.right - imageBounds.left;
        for (int i = 0; i < count; i++) {
            hl = handles[i];
            hl.setVisibility(View.VISIBLE);
            hl.setMovePosition(wImage / (count + 3) * (i * 3 + 1) + imageBounds.left);
        }

        // hl is the last handle after the loop; the runnable reads its width. Posting defers this
        // work to a later turn of the UI thread, after the handles just added can be laid out, and
        // the face range starts centred, one fifth down the image.
        getContainer().post(
                new PositionRunnable((imageBounds.right - imageBounds.left) / 2 + imageBounds.left,
                        (imageBounds.bottom - imageBounds.top) / 5 + imageBounds.top, hl));

        // Outside a stretch, touches on the container go to onTouch for moving and sizing the face
        // range.
        setTouchTarget(false);
    }

    /**
     * Handle positions as fractions of image width, e.g. 140 and 440 over left 40, width 500 give
     * 0.2 and 0.8. Sorting makes the result not depend on which handle is on the left.
     */
    private final float[] getHandleFractions() {
        int count = handles.length;
        int left = imageBounds.left;
        int wImage = imageBounds.right - imageBounds.left;
        float[] seg = new float[count];
        for (int i = 0; i < count; i++) {
            seg[i] = ((float) (handles[i].getMovePosition() - left)) / wImage;
        }

        Arrays.sort(seg);
        return seg;
    }

    /**
     * Setup that needs measured sizes; it adds faceRange to the container only if it has no parent
     * yet, so a second run does not add it twice.
     */
    private final class PositionRunnable implements Runnable {

        private final int centerX;
        private final int centerY;
        private final DragHandleLayout handle;

        PositionRunnable(int x, int y, DragHandleLayout hl) {
            centerX = x;
            centerY = y;
            handle = hl;
        }

        @Override
        public void run() {
            sortHandles();
            updateLimitArea();

            if (faceRange.getParent() == null) {
                getContainer().addView(faceRange);
            }

            faceRange.moveTo(centerX, centerY);

            handleHalfWidth = handle.getWidth() / 2;
            maxPosition = ScreenUtil.getScreenWidth(getActivity());
        }
    }

    /**
     * Gives the handles types by screen order, 0 for the leftmost and 2 for the next, using the
     * position keys to find each handle again after sorting.
     */
    private void sortHandles() {
        int count = handles.length;

        HashMap<Integer, DragHandleLayout> touchMap = new HashMap<Integer, DragHandleLayout>();
        DragHandleLayout hl = null;
        int[] positions = new int[count];
        for (int i = 0; i < count; i++) {
            hl = handles[i];
            // Position times count plus the index: handles at one position keep their own keys.
            positions[i] = hl.getMovePosition() * count + i;
            touchMap.put(positions[i], hl);
        }

        Arrays.sort(positions);
        for (int i = 0; i < positions.length; i++) {
            hl = touchMap.get(positions[i]);
            hl.setTypeAnimated(i * 2, false);
        }
    }

    /**
     * Bounds the face range to the gap between the handles and to the image's vertical extent; the
     * handles can be in either order, hence min and max.
     */
    private void updateLimitArea() {
        int left = Math.min(handles[0].getMovePosition(), handles[1].getMovePosition());
        int right = Math.max(handles[0].getMovePosition(), handles[1].getMovePosition());

        Rect limit = faceRange.getLimitArea();
        limit.top = imageBounds.top;
        limit.left = left;
        limit.right = right;
        limit.bottom = imageBounds.bottom;
    }

    /**
     * Enabling resets the seek bar to 20; filter is already set by then, so the listener's
     * applyProgress sets amount 0 and sizes the view. Disabling clamps each handle back inside
     * imageBounds and shows the face range again only if its toggle is on.
     */
    private void setEditMode(boolean enable) {
        int count = handles.length;
        if (enable) {
            toolbarContainer.setVisibility(View.VISIBLE);
            stretchSeekBar.setProgress(20);
            actionBar.setDoneButtonAble(true);
            actionBar.setMode(TitleBar.MODE_LIGHT);
        } else {
            for (int i = 0; i < count; i++) {
                handles[i].setVisibility(View.VISIBLE);
                int pos = handles[i].getMovePosition();
                if (imageBounds.right < pos) {
                    handles[i].setMovePosition(imageBounds.right);
                }
                if (imageBounds.left > pos) {
                    handles[i].setMovePosition(imageBounds.left);
                }
                updateLimitArea();
                faceRange.setSize(0);
            }
            if (faceToggleButton.isSelected()) {
                faceRange.setVisibility(View.VISIBLE);
            }

            actionBar.setMode(TitleBar.MODE_FULL);
        }
    }

    /**
     * Exactly one of the filter view and the container has this as its touch listener at a time.
     */
    private void setTouchTarget(boolean isHandleEnabled) {
        if (isHandleEnabled) {
            getFilterView().setOnTouchListener(this);
            getContainer().setOnTouchListener(null);
        } else {
            getFilterView().setOnTouchListener(null);
            getContainer().setOnTouchListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is inflated only once; later calls return the same view without running
        // the animation or title bar setup again.
        if (getContainer() == null) {
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_stretch_h, null, false);
            setContainer(viewGroup);

            // The image container slides by seven dp2 units over 200 ms before initViews runs.
            slideDistance = (int) (getResources().getDimension(R.dimen.dp2) * 7);
            getImageContainer().setUseBottomToolbar(false);
            getImageContainer().animateOffset(slideDistance,
                    new AnimationCallbacks.EndListenerAdapter() {

                        @Override
                        public void onEnd() {
                            initViews();
                        }

                    }).setDuration(200).start();

            actionBar = new TitleBar(getActivity());
            ((CustomActionBarActivity) getActivity()).setCustomActionBar(actionBar);

            actionBar.setDefaultTitle("STRETCH H");
            actionBar.setDoneButtonAble(false);

            actionBar.setOnClickListener(this);
        }

        return getContainer();
    }

    /**
     * Starting builds a fresh filter from the sorted handle fractions, the face region and the
     * current bitmap, and records originalLeft. Ending either adds the filter to the processor or
     * restores the margin and releases it. Either way filter is set to null, and the done button
     * stays on only while the processor holds any filter.
     */
    public void setStretching(boolean isStretching) {
        this.isStretching = isStretching;

        if (this.isStretching) {
            showGuideIfNeeded();

            originalLeft = getFilterView().getLeft();
            float[] fractions = getHandleFractions();
            filter = new DietFilter(getActivity().getApplicationContext());
            filter.setStripWeights(fractions);
            updateFilter(filter);

            filter.setBitmap(getFilterView().getImageBitmap());
            getFilterView().setFilter(filter);
        } else {
            if (applyRequested) {
                getFilterProcessor().addFilter(filter);
                getFilterView().applyFilter();

            } else {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getFilterView().getLayoutParams();
                params.leftMargin = originalLeft;
                getFilterView().showResult();
                filter.onRelease();
            }
            if (getFilterProcessor().getFilterCount() == 0) {
                actionBar.setDoneButtonAble(false);
            } else {
                actionBar.setDoneButtonAble(true);
            }
            filter = null;
        }

        setEditMode(this.isStretching);
        setTouchTarget(this.isStretching);
    }

    /**
     * While stretching this cancels the stretch and returns false. Otherwise it either stores a
     * capture and releases an unfinished processor, or saves the last bitmap from a finished one,
     * and returns true.
     */
    @Override
    public boolean consumeBack() {

        if (isStretching) {

            Log.d("abcd def", "123");
            applyRequested = false;
            setStretching(false);
            // filter is already null here, so the listener only writes 0% and leaves the filter
            // view's layout as it is.
            stretchSeekBar.setProgress(20);
            faceToggleButton.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);

        } else {
            if ((getFilterProcessor() != null)
                    && (!getFilterProcessor().isFinished())) {
                Bitmap bitmap = captureFilterBitmap();
                if (bitmap != null) {
                    getFilterView().setScreenBitmap(bitmap);
                }
                releaseFilterProcessor();
            } else if (getFilterProcessor() != null) {
                getFilterProcessor().saveLast(getActivity(), getFilterView().getImageBitmap());
            }
            return true;
        }
        return false;
    }

    /**
     * Hides the handles and face range each time, even when a stretch is already running, so they
     * stay hidden while the seek bar is dragged.
     */
    public void beginStretch() {
        if (!isStretching) {
            setStretching(true);
            faceToggleButton.setVisibility(View.INVISIBLE);
            progressText.setVisibility(View.INVISIBLE);
            applyButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }

        for (DragHandleLayout dl : handles) {
            dl.setVisibility(View.GONE);
        }
        faceRange.setVisibility(View.GONE);
    }

    public void refreshImage() {
        getFilterView().invalidate();
    }

    /**
     * Sets the filter amount and resizes the filter view to the output width. It shifts the view
     * left by half of getOffset, e.g. offset 60 puts it 30 px left of originalLeft.
     */
    public void applyProgress(int value) {
        int percentage = (int) ((value - 20.0f) / 80.0f * 100.0f);
        progressText.setText(percentage + "%");

        stretchAmount = percentage / 100.0f;

        if (filter != null) {
            filter.setAmount(stretchAmount);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getFilterView().getLayoutParams();
            params.width = filter.getOutputWidth();
            params.leftMargin = originalLeft
                    - (int) (filter.getOffset() / 2.0F);
            getFilterView().requestLayout();

            getFilterView().invalidate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (filter != null) {
            filter.resumeRendering();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (filter != null) {
            filter.pauseRendering();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        // Done during a stretch applies it like the apply button; otherwise it finishes the
        // processor and leaves through the activity's back handling.
        case R.id.imgv_done: {
            if (isStretching) {
                applyRequested = true;

                // Re-read so setEditMode(false) clamps handles against the view's current rect
                // rather than the one taken in initViews.
                imageBounds = getViewRectOnScreen();
                setStretching(false);
                faceToggleButton.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                applyButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);

            } else {
                getFilterProcessor().finish();
                getActivity().onBackPressed();
            }
        }
            break;
        case R.id.imgv_back: {
            getActivity().onBackPressed();
        }
            break;
        case R.id.imgv_apply: {

            applyRequested = true;

            imageBounds = getViewRectOnScreen();
            setStretching(false);
            // Read before the seek bar is reset to 20 and shown after it, as the reset's listener
            // writes 0%, so the text shows the amount just applied.
            int percentage = (int) ((stretchSeekBar.getProgress() - 20.0f) / 80.0f * 100.0f);
            stretchSeekBar.setProgress(20);
            progressText.setText(percentage + "%");

            faceToggleButton.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);

        }
            break;

        case R.id.imgv_cancel_task: {
            consumeBack();
        }
            break;
        case R.id.imgv_face_on_off: {
            // The new state is the inverse of the current selection.
            boolean isFaceVisible = !faceToggleButton.isSelected();

            if (isFaceVisible) {
                updateLimitArea();
                faceRange.setSize(0);
                // If the gap between the handles is smaller than the face range size, the handles
                // move to face centre minus and plus its distance, e.g. centre 290, distance 50
                // gives 240 and 340.
                int limitDistance = faceRange.getLimitArea().right
                        - faceRange.getLimitArea().left;
                if (limitDistance < faceRange.getSize()) {
                    int center = faceRange.getPosition()[0];
                    int left = center - faceRange.getDistance();
                    int right = center + faceRange.getDistance();
                    handles[0].setMovePosition(left);
                    handles[1].setMovePosition(right);
                    sortHandles();
                }
                faceRange.setVisibility(View.VISIBLE);
            } else {
                faceRange.setVisibility(View.GONE);
            }
            faceToggleButton.setSelected(isFaceVisible);
        }
            break;

        default:
            break;
        }

    }

    /**
     * Three sources: a handle drag, the filter view while stretching, and the container for face
     * range gestures. Only a refused second handle returns false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Rect bounds = new Rect();
        faceRange.getHitRect(bounds);

        boolean isConsumed = true;
        if (view instanceof DragHandleLayout) {
            final DragHandleLayout hl = (DragHandleLayout) view;

            // Only one handle drags at a time. Touches on the other handle return false until
            // ACTION_UP or ACTION_CANCEL clears activeHandle.
            if ((activeHandle == null) || (activeHandle == hl)) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    view.setPressed(true);
                    view.bringToFront();
                    faceRange.bringToFront();
                    handleStartPoint.x = hl.getMovePosition();
                    touchDownPoint.x = (int) event.getRawX();
                    activeHandle = hl;
                }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    handleStartPoint.x = 0;
                    handleStartPoint.y = 0;
                    activeHandle = null;
                    view.setPressed(false);
                }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // The new position is the start position plus how far the finger moved, e.g.
                    // start 140, down at 300, now at 350 gives 190.
                    int xDiff = (int) (event.getRawX() - touchDownPoint.x);

                    int position = handleStartPoint.x + xDiff;

                    if (faceRange.getVisibility() == View.VISIBLE) {
                        int facePos[] = faceRange.getPosition();
                        int center = facePos[0];
                        int faceLeftBound = center - faceRange.getDistance();
                        int faceRightBound = center + faceRange.getDistance();
                        // a handle may not be dragged into the face range from its own side
                        if (position > faceLeftBound && handleStartPoint.x < center) {
                            position = faceLeftBound;
                        } else if (position < faceRightBound && handleStartPoint.x > center) {
                            position = faceRightBound;
                        }
                    }

                    // Image bounds are applied before the screen-edge limit, so the screen edges
                    // win where the two conflict.
                    if (position < imageBounds.left) {
                        position = imageBounds.left;
                    } else if (position > imageBounds.right) {
                        position = imageBounds.right;
                    }

                    if (position <= handleHalfWidth) {
                        position = handleHalfWidth;
                    } else if (position >= maxPosition - handleHalfWidth) {
                        position = maxPosition - handleHalfWidth;
                    }
                    hl.setMovePosition(position);
                    // Re-sorting after each move keeps the types in left-to-right order when
                    // handles cross, and the face range limit follows the gap.
                    sortHandles();
                    updateLimitArea();
                }
                    break;
                }
            } else {
                isConsumed = false;
            }

        } else if (view == getFilterView()) {
            if (filter == null) {
                return true;
            }
            switch (event.getAction()) {
            // Pressing the filter view shows the unstretched image, and lifting restores
            // stretchAmount. Layout is recomputed on every event, including moves.
            case MotionEvent.ACTION_DOWN: {
                filter.setAmount(0.0f);
            }
                break;
            case MotionEvent.ACTION_UP: {
                filter.setAmount(stretchAmount);
            }
                break;
            }
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getFilterView().getLayoutParams();
            params.width = filter.getOutputWidth();
            params.leftMargin = originalLeft
                    - (int) (filter.getOffset() / 2.0F);
            getFilterView().requestLayout();

            getFilterView().invalidate();
        } else {
            if (faceRange.getVisibility() == View.VISIBLE) {
                // Refreshed first so the face range sees the current handle gap before it handles
                // the gesture.
                updateLimitArea();
                faceRange.onTouch(view, event);
            }
        }
        return isConsumed;
    }

}
