/*
 * Lets the user place horizontal handles over the image and stretch the image vertically with a
 * seek bar, using the handle positions as band boundaries. Creating the view slides the image
 * container first, then builds three draggable handles once and spaces them evenly. In hip mode
 * all three handles show; otherwise the third is hidden and the other two bound a single band.
 * Starting a seek-bar drag enters edit mode, which hides the handles and builds a SlicedFilter
 * from the sorted handle ratios, and each progress change rescales it and resizes the filter view.
 * Apply or done commits the filter to the processor, cancel discards it, and the closing animation
 * re-clamps the handles into the image's new bounds.
 */
package slim.face.body.tune.stretch;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import slim.face.body.tune.App;
import slim.face.body.tune.R;
import slim.face.body.tune.actionbar.TitleBar;
import slim.face.body.tune.activity.CustomActionBarActivity;
import slim.face.body.tune.filter.SlicedFilter;
import slim.face.body.tune.guide.GuideState;
import slim.face.body.tune.guide.StretchVGuide;
import slim.face.body.tune.util.ScreenUtil;
import slim.face.body.tune.view.AnimationCallbacks;
import slim.face.body.tune.view.DragHandleLayout;
import slim.face.body.tune.view.FilterImageContainer;

public class StretchVFragment extends TuneFragment implements View.OnClickListener, View.OnTouchListener {

    private TitleBar actionBar;

    /**
     * Three handles once built; index 2 is the one hidden outside hip mode, and positions are
     * absolute screen y values.
     */
    private DragHandleLayout[] lineViews;
    /**
     * Handle being dragged, set on ACTION_DOWN and cleared on up or cancel; while it is set,
     * touches on any other handle are refused.
     */
    private DragHandleLayout pressedLine;
    private ImageView switchLinesButton;
    private ImageView applyButton;
    private ImageView cancelButton;
    private TextView progressText;
    /**
     * Screen rect of the image; handle positions are clamped to its top and bottom, and it is
     * re-read after an apply changes the image height.
     */
    private Rect imageBounds;
    private DiscreteSeekBar seekBar;
    private SlicedFilter newFilter;
    /**
     * True shows three handles typed shoulder, hip and ankle; false shows two typed start and end.
     */
    private boolean hipMode = true;
    /**
     * Handle position at ACTION_DOWN, to which the finger's raw y offset is added while moving.
     */
    private int pressPosition;

    // tmp flags
    private boolean applyFlag = false;
    /**
     * Last ratio set from the seek bar, restored when the finger leaves the image after a press
     * showed it unscaled.
     */
    private float stretchRatio = 0;
    /**
     * Offset the image container animates to on entry and when leaving edit mode; seven times the
     * dp2 dimension.
     */
    private int slideDistance;

    /**
     * update title
     */
    private void updateTitle(DragHandleLayout v) {
        // Type 1 only occurs in hip mode; a null handle or an unmatched type leaves the title
        // null, which clears it.
        String title = null;
        if (v != null) {
            switch (v.getType()) {
                case 0:
                    title = !hipMode ? getResources().getString(R.string.start) : getResources()
                            .getString(R.string.shoulder);
                    break;
                case 1:
                    title = getResources().getString(R.string.hip);
                    break;
                case 2:
                    title = !hipMode ? getResources().getString(R.string.end) : getResources().getString(R.string.ankle);
                    break;
            }
        }
        actionBar.setTitle(title);
    }

    private void initViews() {
        switchLinesButton = (ImageView) getContainer().findViewById(R.id.imgv_switch_lines);
        applyButton = (ImageView) getContainer().findViewById(R.id.imgv_apply);
        applyButton.setOnClickListener(this);
        applyButton.setVisibility(View.INVISIBLE);
        cancelButton = (ImageView) getContainer().findViewById(R.id.imgv_cancel_task);
        cancelButton.setOnClickListener(this);
        cancelButton.setVisibility(View.INVISIBLE);
        progressText = (TextView) getContainer().findViewById(R.id.tv_progreess);
        Typeface tf = Typeface.createFromAsset(App.getContext().getAssets(), "font/FunctionPro-Medium.otf");
        progressText.setTypeface(tf);
        progressText.setTextSize(12);

        seekBar = (DiscreteSeekBar) getContainer().findViewById(R.id.sb_stretch_v);
        seekBar.setProgress(20);
        seekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                // Shows the same percent applyStrength computes, so progress 20 reads 0 and 60
                // reads (40/80)*100 = 50.
                return (int) (((value-20)/80f)*100);
            }
        });
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                // Only the first drag changes anything, since showEditControls returns early once
                // edit mode is on.
                showEditControls();
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                applyStrength(value);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // Redraws once the drag ends, after applyStrength has already resized the view on
                // each step.
                invalidateImage();
            }
        });

        // Handles are created only once, so a repeated initViews reuses them and just lays them
        // out again.
        if(lineViews==null) {
            imageBounds = getViewRectOnScreen();
            int pad = (int) getResources().getDimension(R.dimen.dp5);
            lineViews = new DragHandleLayout[3];
            for(int i=0,n=3;i<n;i++){
                DragHandleLayout v = new DragHandleLayout(getActivity());
                v.setGravity(Gravity.TOP);

                // Each handle spans the image width plus four pad units and starts at the image's
                // left edge.
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                        (imageBounds.right-imageBounds.left)+4*pad,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                p.leftMargin = imageBounds.left;
                v.setLayoutParams(p);
                // Index 0 makes each handle the container's first child, so it draws beneath the
                // views declared in the layout.
                getContainer().addView(v,0);
                v.setOnTouchListener(this);
                lineViews[i] = v;
            }
        }
        layoutLines();
        showStretchGuide();
        switchLinesButton.setOnClickListener(this);
    }

    private void showStretchGuide()
    {
        // The guide opens only once; the shown flag is stored before the activity starts.
        if (!GuideState.isStretchVShown(App.getContext())) {
            Intent guide = StretchVGuide.newIntent(App.getContext());
            GuideState.setStretchVShown(App.getContext(), true);
            int n = lineViews.length;
            int height = imageBounds.bottom - imageBounds.top;

            String[] keys={"pos_shoulder", "pos_hip", "pos_ankle"};
            int marginX = Math.abs(Math.round(ScreenUtil.getScreenWidth(App.getContext())-imageBounds.right-17*getResources().getDimension(R.dimen.dp1)));
            for(int i=0; i<n; i++)
            {
                // height / (n + 1) is integer division, so the offset truncates before it is
                // multiplied: height = 1000, n = 3 gives 250, 500, 750 below imageBounds.top.
                guide.putExtra(keys[i], new int[] {
                        marginX,
                        Math.round(height / (n + 1) * (i + 1) + imageBounds.top-16*getResources().getDimension(R.dimen.dp1)+getResources().getDimension(R.dimen.actionBarSize))
                });
            }
            startActivity(guide);
        }
    }

    /**
     * Ratios run from 0 at the image top to 1 at its bottom: top 200, height 1000 and a handle at
     * 450 give 0.25.
     */
    private final float[] getLinePositions(){
        int n = lineViews.length;
        int top = imageBounds.top;
        int height = imageBounds.bottom-imageBounds.top;
        // Outside hip mode only the first two handles count, matching the two that layoutLines
        // shows.
        if(!hipMode)n--;
        final float[] lines = new float[n];
        for(int i=0;i<n;i++)
        {
            lines[i] = (lineViews[i].getMovePosition()-top)/(float)height;
        }
        // Sorting hands the filter ascending boundaries whatever order the handles were dragged
        // into.
        Arrays.sort(lines);
        return lines;
    }

    private void layoutLines(){
        int n = lineViews.length;
        int height = imageBounds.bottom-imageBounds.top;
        if(!hipMode)n--;
        for (int i = 0; i < n; i++) {
            DragHandleLayout v = lineViews[i];
            v.setVisibility(View.VISIBLE);
            // Even spacing with integer division: height 900 in non-hip mode (n = 2) puts handles
            // 300 and 600 below the top.
            v.setMovePosition(height/(n+1)*(i+1) +imageBounds.top);
        }

        if (!hipMode)
            lineViews[lineViews.length-1].setVisibility(View.GONE);
        // Posted to the container's queue, so types are assigned after this call's visibility and
        // position changes.
        getContainer().post(new Runnable() {
            @Override
            public void run() {
                updateLineIndices();
            }
        });
    }

    @SuppressLint("UseSparseArrays")
    private void updateLineIndices() {
        // Ranks the visible handles top to bottom and gives each a type by rank, which also
        // decides its title.
        int n = lineViews.length;
        HashMap<Integer, DragHandleLayout> map = new HashMap<Integer, DragHandleLayout>();
        int[] rawIndices;
        if (hipMode) {
            rawIndices = new int[n];
        } else {
            // Sized for the two visible handles; the hidden third is skipped in the loop, so its
            // slot is never written.
            rawIndices = new int[n - 1];
        }
        DragHandleLayout tmp;
        for (int i = 0; i < n; i++) {
            tmp = lineViews[i];
            if (tmp.getVisibility() == View.VISIBLE) {
                rawIndices[i] = tmp.getMovePosition() * n + i;
                // Keys are the position times n plus the index, so two handles at the same
                // position keep their own keys and still sort by position.
                map.put(rawIndices[i], tmp);
            }
        }
        Arrays.sort(rawIndices);
        for (int i = 0; i < rawIndices.length; i++) {
            tmp = map.get(rawIndices[i]);
            // Hip mode uses ranks 0, 1, 2 directly; otherwise ranks 0 and 1 become types 0 and 2,
            // the start and end labels.
            if (hipMode) {
                tmp.setTypeAnimated(i, hipMode);
            }else{
                tmp.setTypeAnimated(i*2, hipMode);
            }
        }
    }

    private void animateEditMode(boolean flag){
        ObjectAnimator anim = null;
        // Entering edit mode resets the seek bar to its zero point and hides every handle, so none
        // can be dragged while the filter is live.
        if(flag) {
            actionBar.setTitle("0%");
            actionBar.setDoneButtonAble(true);
            seekBar.setProgress(20);
            for (int i = 0, n = lineViews.length; i < n; i++)
                lineViews[i].setVisibility(View.GONE);
            switchLinesButton.setVisibility(View.GONE);
            actionBar.setMode(TitleBar.MODE_LIGHT);

            if(getFilterView().getParent() instanceof FilterImageContainer) {
                // Lifts the image by a quarter of the space below it. Container 1600 and
                // imageBounds.bottom 1200 give -100, or -33 for an image wider than tall.
                int deltaY = -(getContainer().getHeight()-imageBounds.bottom)/4;
                if((imageBounds.right - imageBounds.left) > (imageBounds.bottom-imageBounds.top))
                {
                    deltaY = deltaY/3;
                }
                FilterImageContainer filterImageContainer =
                        (FilterImageContainer)getFilterView().getParent();
                anim = filterImageContainer.animateOffset(deltaY,null);
                anim.setDuration(400).setInterpolator(new OvershootInterpolator());
            }
        }else{
            // Leaving edit mode slides the image back; LineClamp then shows the handles again and
            // pulls them inside the new bounds.
            actionBar.setTitle(null);
            switchLinesButton.setVisibility(View.VISIBLE);
            actionBar.setMode(TitleBar.MODE_FULL);

            if(getFilterView().getParent() instanceof FilterImageContainer) {
                FilterImageContainer filterImageContainer =
                        (FilterImageContainer)getFilterView().getParent();
                anim = filterImageContainer.animateOffset(slideDistance, new LineClamp(3));
                anim.setDuration(400).setInterpolator(new OvershootInterpolator());
            }

        }
        if (anim != null) {
            anim.start();
        }
    }

    /**
     * The filter view takes touches only during edit mode, where onTouch uses them to preview the
     * unstretched image.
     */
    private void setImageTouchEnabled(boolean flag) {
        if (flag) {
            getFilterView().setOnTouchListener(this);
        }else{
            getFilterView().setOnTouchListener(null);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Views and the action bar are built only on the first call; later calls return the cached
        // container.
        if (getContainer() == null) {
            setContainer((ViewGroup) inflater.inflate(R.layout.fragment_stretch_v, null, false));
            slideDistance = (int)(getResources().getDimension(R.dimen.dp2)*7);

            getImageContainer().setUseBottomToolbar(false);

            // initViews waits for the slide to end, so imageBounds is measured with the image at
            // its slid position.
            getImageContainer().animateOffset(slideDistance, new AnimationCallbacks.EndListenerAdapter() {
                @Override
                public void onEnd() {
                    initViews();
                }
            }).setDuration(200).start();

            actionBar = new TitleBar(getActivity());
            ((CustomActionBarActivity) getActivity()).setCustomActionBar(actionBar);
            actionBar.setDefaultTitle("stretch");
            actionBar.setOnClickListener(this);
            actionBar.setDoneButtonAble(false);
        }
        return getContainer();
    }

    public void setHipMode(boolean hipMode){
        this.hipMode = hipMode;
        switchLinesButton.setSelected(!hipMode);
        layoutLines();
    }

    /**
     * True while a SlicedFilter is attached and the seek bar is driving it.
     */
    private boolean filterEnabled = false;

    @Override
    public boolean consumeBack() {
        // Returns false after discarding an edit in progress; returns true once the processor is
        // saved or released.
        boolean consume = false;
        if (filterEnabled) {
            // Clearing applyFlag makes setFilterEnabled show the prior result instead of adding
            // the filter.
            applyFlag = false;
            setFilterEnabled(false);
            seekBar.setProgress(20);
            switchLinesButton.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
        }else if(getFilterProcessor()==null || getFilterProcessor().isFinished()){
            if (getFilterProcessor() != null)
                getFilterProcessor().saveLast(getActivity(),getFilterView().getImageBitmap());
            consume = true;
        }else{
            // An unfinished processor is released after its current bitmap, if any, is kept on
            // screen.
            Bitmap screenBitmap = captureFilterBitmap();
            if (screenBitmap != null) {
                getFilterView().setScreenBitmap(screenBitmap);
            }
            releaseFilterProcessor();
            consume = true;
        }
        return consume;
    }

    public void showEditControls(){
        if (!filterEnabled) {
            setFilterEnabled(true);
            switchLinesButton.setVisibility(View.INVISIBLE);
            progressText.setVisibility(View.INVISIBLE);
            applyButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    public void invalidateImage(){
        getFilterView().invalidate();
    }

    /**
     * Entering builds a fresh filter from the handle ratios; leaving either commits it or reverts,
     * depending on applyFlag.
     */
    public void setFilterEnabled(boolean flag){
        filterEnabled = flag;
        animateEditMode(filterEnabled);
        setImageTouchEnabled(filterEnabled);
        if (filterEnabled) {
            // Handle ratios are read here, before animateEditMode's hidden handles are moved by
            // any later clamp.
            showStretchGuide();
            float[] line = getLinePositions();
            newFilter = new SlicedFilter(getActivity().getApplicationContext());
            newFilter.setRatios(line);
            newFilter.setBitmap(getFilterView().getImageBitmap());
            getFilterView().setFilter(newFilter);
        }else{
            if (applyFlag) {
                // getFilterProcessor is used without a null check on this path.
                getFilterProcessor().addFilter(newFilter);
                getFilterView().applyFilter();
            } else {
                getFilterView().showResult();
            }
            // With no filters committed the done button stays disabled, so there is nothing to
            // finish.
            if (getFilterProcessor().getFilterCount()==0)
                actionBar.setDoneButtonAble(false);
            // Dropping the filter makes later applyStrength calls and image touches do nothing
            // until edit mode restarts.
            newFilter = null;
        }
    }

    public void applyStrength(int i){
        // Progress 20 is zero stretch and each 0.8 step is one percent: 60 gives 50 and 0.5; 10
        // would give -12 and -0.12.
        int percent = (int) ((i-20)/80f*100);
        progressText.setText(percent + "%");
        stretchRatio = percent/100f;
        if(newFilter!=null){
            newFilter.setScale(stretchRatio);
            // The filter view's height follows the filter's scaled height, so the container
            // relayouts to the stretched size.
            getFilterView().getLayoutParams().height = newFilter.getScaledHeight();
            getFilterView().requestLayout();
            getFilterView().invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_back:
                getActivity().onBackPressed();
                break;
            case R.id.imgv_done:
                // Done commits an active edit like apply, but leaves imageBounds to be refreshed
                // by LineClamp after the slide.
                if(filterEnabled){
                    applyFlag = true;
                    setFilterEnabled(false);
                    switchLinesButton.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    applyButton.setVisibility(View.INVISIBLE);
                    cancelButton.setVisibility(View.INVISIBLE);
                }else{
                    // With no edit active, done finishes the processor before leaving the screen.
                    getFilterProcessor().finish();
                    getActivity().onBackPressed();
                }
                break;
            case R.id.imgv_switch_lines:
                setHipMode(!hipMode);
                break;
            case R.id.imgv_apply:
                applyFlag = true;
                // Bounds are re-read before leaving edit mode so the committed, resized image is
                // what the handles are clamped to.
                imageBounds = getViewRectOnScreen();
                setFilterEnabled(false);
                // The percent is read before the seek bar is reset to 20, so the label keeps the
                // amount just applied.
                int percent = (int) ((seekBar.getProgress() - 20) / 80f * 100);
                seekBar.setProgress(20);
                progressText.setText(percent + "%");
                switchLinesButton.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                applyButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
                break;
            case R.id.imgv_cancel_task:
                consumeBack();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(v instanceof DragHandleLayout) {
            DragHandleLayout touchedLine = (DragHandleLayout) v;

            // Returning false lets a second handle's touch go elsewhere while another handle is
            // held.
            if (pressedLine != null && pressedLine != touchedLine) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    //主要是解决点击view的时候，被其他view覆盖住的问题；
                    v.bringToFront();
                    pressPosition = touchedLine.getMovePosition();
                    startTouch = (int) event.getRawY();
                    pressedLine = touchedLine;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Finger travel is added to the press position: press at 400 with raw y 900,
                    // now at 950, gives 450.
                    int position = (int) (event.getRawY() - startTouch);
                    position += pressPosition;

                    // Keeps the handle inside the image rect, from its top to its bottom.
                    if(position < imageBounds.top)position = imageBounds.top;
                    else if(position > imageBounds.bottom) position = imageBounds.bottom;

                    touchedLine.setMovePosition(position);
                    // Re-ranking on every move swaps titles as soon as one handle crosses another.
                    updateLineIndices();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    pressPosition = 0;
                    pressedLine = null;
                    v.setPressed(false);

                    // Clearing touchedLine makes updateTitle clear the title on release.
                    touchedLine = null;
                    break;
            }
            updateTitle(touchedLine);
        }else if(v == getFilterView()){
            // Touches are consumed even with no filter, so they never reach the image underneath.
            if(newFilter == null)return true;

            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // Pressing shows the image at zero stretch and releasing restores the chosen
                    // ratio, a before-and-after preview.
                    newFilter.setScale(0);
                    break;
                case MotionEvent.ACTION_UP:
                    newFilter.setScale(stretchRatio);
                    break;
            }
            // Runs for every event, including moves, so the height always matches the current
            // scale.
            getFilterView().getLayoutParams().height = newFilter.getScaledHeight();
            getFilterView().requestLayout();
            getFilterView().invalidate();
        }

        return true;
    }

    /**
     * Raw y of the finger at ACTION_DOWN, the reference for each move's offset.
     */
    private int startTouch;

    /**
     * Runs when the exit slide ends, restoring handle visibility for the current mode and keeping
     * every position inside the image.
     */
    class LineClamp extends AnimationCallbacks.EndListenerAdapter {

        private final int count;

        LineClamp(int count) {
            this.count = count;
        }

        @Override
        public void onEnd() {
            // After an apply the image height changed, so bounds are measured again once the slide
            // settles and the flag is reset.
            if (applyFlag) {
                imageBounds = getViewRectOnScreen();
                applyFlag = false;
            }
            for (int i = 0; i < count; i++) {
                // Only the last handle is hidden, and only outside hip mode; the others are
                // clamped to the image's top and bottom.
                if (hipMode||count-1!=i) {
                    lineViews[i].setVisibility(View.VISIBLE);
                    int position = lineViews[i].getMovePosition();
                    if (imageBounds.bottom < position) {
                        lineViews[i].setMovePosition(imageBounds.bottom);
                    }
                    if(imageBounds.top > position) {
                        lineViews[i].setMovePosition(imageBounds.top);
                    }
                } else {
                    lineViews[i].setVisibility(View.GONE);
                }
            }
        }
    }
}
