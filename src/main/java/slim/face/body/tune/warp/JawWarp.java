/*
 * Each frame, fills the base renderer's source positions with a warp of the base grid, then
 * delegates the draw. Within half the bitmap width of the centre, points are pulled 5% toward the
 * centre, scaled by rangeY, and shifted down by half of midChinOffsetY. Farther points get the
 * same terms times a ratio that shrinks with distance. Values are rebuilt from the unmoved grid
 * every frame.
 */
package slim.face.body.tune.warp;

import android.content.Context;
import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class JawWarp extends WarpRenderer {

    private float rangeX = 1.0f;
    private float rangeY = 1.0f;

    public JawWarp(Context context, Bitmap bitmap) {
    	super(context, bitmap);
	}

	public float getRangeX() {
		return rangeX;
	}

	public void setRangeX(float x) {
		this.rangeX = x;
	}

	public float getRangeY() {
		return rangeY;
	}

	public void setRangeY(float y) {		
		this.rangeY = y;
	}
	
	@Override
	public void onDrawFrame(GL10 gl){				
		float bitmapWidth = bitmapSize[0];
		float bitmapHeight = bitmapSize[1];
		float centerX = bitmapWidth / 2;
		float centerY = bitmapHeight / 2;
		
        // Vertical shift driven by rangeX. For a 600-pixel-high bitmap at rangeX 1 it is 30, so
        // inner points move down 15.
        float midChinOffsetY = bitmapHeight / 20.0f * rangeX;
		
		int pointCount = getPointCount();
		float[] pixels = getGridPixels();
		float[] sources = getSourcePixels();
		for(int i = 0; i < pointCount; i+=2){
			float x = pixels[i];
			float y = pixels[i+1];
			
			float dx = Math.abs(centerX - x);
			float dy = Math.abs(centerY - y);
			
			float distance = (float)Math.sqrt(dx * dx + dy * dy);
			
			float newx = x;
			float newy = y;

			// Example with a 400x600 bitmap and centre (200,300): at ranges of 1, point (100,200)
			// becomes (105, 220).
			if (distance < centerX) {
				newx = newx + (centerX - x) * 0.05f * rangeY;
				newy = newy + (centerY - y) * 0.05f * rangeY + midChinOffsetY / 2;

			} else {
				// points outside the central circle are moved less the farther away they are
				float ratio = centerX / distance / 2;
				// ratio = centerX/(2*distance) is at most 0.5 here, so it shrinks both the pull
				// and the downward shift.
				newx = newx + (centerX - x) * 0.05f * ratio * rangeY;
				newy = newy + (centerY - y) * 0.05f * ratio * rangeY + midChinOffsetY * ratio / 2;
			}
			
			sources[i] = newx;
			sources[i+1] = newy;
		}
		
		super.onDrawFrame(gl);
	}
}
