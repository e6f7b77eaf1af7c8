package slim.face.body.tune.activity;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;

import slim.face.body.tune.R;
import slim.face.body.tune.filter.ImageFilter;
import slim.face.body.tune.util.ImageUtils;

// Applies every recorded filter in turn to the original image, then saves the result.
class EditActivity$7 implements Runnable {

    final EditActivity this$0;
    private ArrayList<ImageFilter> processors;

    EditActivity$7(EditActivity this$0) {
        this.this$0 = this$0;
        this.processors = new ArrayList<>();
    }

    /**
     * Each filter step runs on its own new thread. A null bitmap ends the chain, and nothing is
     * saved.
     */
    private void processNext(Bitmap bitmap, int index) {
        if (bitmap != null) {
            new Thread(new FilterStepTask(index, bitmap)).start();
        }
    }

    public void saveResult(Bitmap bitmap) {
        if (bitmap != null) {
            new Thread(new SaveTask(bitmap)).start();
        }
    }

    @Override
    public void run() {
        // The result is rebuilt from the file at filePath, not from the on-screen bitmaps. The
        // cached bitmaps of every history entry are cleared first.
        Bitmap original = ImageUtils.loadBitmapFromPath(this.this$0.getApplicationContext(), this.this$0.filePath);
        if (this.this$0.redoStack != null) {
            for (int i = 0; i < this.this$0.redoStack.size(); i++) {
                this.this$0.redoStack.get(i).clearBitmaps();
            }
        }
        for (int i2 = 0; i2 < this.this$0.undoStack.size(); i2++) {
            this.this$0.undoStack.get(i2).clearBitmaps();
        }
        // Filters are flattened in undo order, oldest entry first, so they are replayed in the
        // order the edits were made.
        for (int i3 = 0; i3 < this.this$0.undoStack.size(); i3++) {
            ArrayList<ImageFilter> filters = this.this$0.undoStack.get(i3).getFilters();
            for (int j = 0; j < filters.size(); j++) {
                this.processors.add(filters.get(j));
            }
        }
        processNext(original, 0);
    }

    class FilterStepTask implements Runnable {
        private final int index;
        private final Bitmap bitmap;

        FilterStepTask(int index, Bitmap bitmap) {
            this.index = index;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            ImageFilter processor = EditActivity$7.this.processors.get(index);
            processor.setBitmap(bitmap);
            processor.setListener(EditActivity$7.this.this$0.getApplicationContext(), new StepListener(index, bitmap, processor));
        }

        class StepListener implements ImageFilter.OnBitmapReadyListener {
            private final int index;
            private final Bitmap bitmap;
            private final ImageFilter processor;

            StepListener(int index, Bitmap bitmap, ImageFilter processor) {
                this.index = index;
                this.bitmap = bitmap;
                this.processor = processor;
            }

            /**
             * With 3 filters, indices 0, 1 and 2 run. After index 2, nextIndex 3 >= size 3, so the
             * result is saved. Between steps, the input bitmap and the finished filter are
             * recycled before moving on.
             */
            @Override
            public void onBitmapReady(Bitmap result) {
                int nextIndex = this.index + 1;
                if (EditActivity$7.this.processors.size() <= nextIndex) {
                    EditActivity$7.this.saveResult(result);
                } else {
                    this.bitmap.recycle();
                    this.processor.recycle();
                    EditActivity$7.this.processNext(result, nextIndex);
                }
            }
        }
    }

    class SaveTask implements Runnable {
        private Bitmap bitmap;

        SaveTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // The bitmap is recycled after writing. onImageSaved is only called when a file was
            // produced; otherwise the loading dialog is dismissed.
            File file = ImageUtils.saveBitmap(EditActivity$7.this.this$0.getApplicationContext(), EditActivity$7.this.this$0.getResources().getString(R.string.app_name), bitmap);
            bitmap.recycle();
            if (file != null) {
                EditActivity$7.this.this$0.onImageSaved(file);
            } else {
                EditActivity$7.this.this$0.dismissLoading();
            }
        }
    }
}
