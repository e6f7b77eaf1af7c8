/*
 * Draws a bitmap as a texture through a mesh-based warp. A fixed grid of interior control points
 * is built from the bitmap size, and subclasses overwrite the source positions each frame.
 * onDrawFrame then normalizes those positions to -1..1 and uploads the unmoved grid as uniform p1
 * and the moved positions as p2. It then draws a triangle mesh whose vertices feed a_texCoord. The
 * program, vertex buffer and texture are created lazily on the first frame.
 */
package slim.face.body.tune.warp;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import slim.face.body.tune.activity.MainActivity;

public class WarpRenderer extends BitmapSize implements GLSurfaceView.Renderer {
	/**
	 * Grid lines per side; the same value is written into the vertex shader text in place of its
	 * placeholder.
	 */
	private  int gridSize = 10;
	/**
	 * Counts floats (two per point), not points; it is filled in lazily by getPointCount.
	 */
	private  int pointCount = 0;
	/**
	 * Pixel coordinates of the interior grid points, with x and y interleaved.
	 */
	private  float[] gridPixels;
	private  float[] gridNormalized;
	private  int programId;
	private  int vertexBufferId;
	private  FloatBuffer vertexBuffer;
	
	private  int textureId;
	private  int texCoordLocation;
	private  int imageLocation;
	/**
	 * Displaced copy of gridPixels that subclasses write each frame; it uses the same layout.
	 */
	private  float[] sourcePixels;
	/**
	 * Normalized form of sourcePixels, rebuilt on every draw.
	 */
	private  float[] targetNormalized;

	private Context context;
    private Bitmap bitmap;
    
    protected float[] bitmapSize = new float[2];
    
    /**
     * These flags guard the one-time program link and the one-time texture upload across frames.
     */
    private boolean shaderReady = false;
    private boolean textureReady = false;
    
    public WarpRenderer(Context context, Bitmap bitmap){
    	super(bitmap.getWidth(), bitmap.getHeight());
    	
        this.context = context;
        this.bitmap = bitmap;
        
        this.bitmapSize[0] = this.bitmap.getWidth();
        this.bitmapSize[1] = this.bitmap.getHeight();
        
        // The grid must exist before any frame, since subclasses read getGridPixels in
        // onDrawFrame.
        initGrid();
    	setRenderer(this);
    }

	private  float normalizeX(float x) {

		// Maps 0..width to -1..1. With width 400, x 100 gives -0.5; results outside the range are
		// clamped.
		float value = (x / bitmapSize[0]) * 2.0f - 1.0f;
		if (value < -1.0f) {
			value = -1.0f;
		}
		if (value > 1.0f) {
			value = 1.0f;
		}
		return value;
	}

	private  void prepareDraw() {

		// onSurfaceCreated does nothing, so the program, mesh buffer and texture are all created
		// lazily from the first onDrawFrame.
		if (programId == 0) {
			programId = GLES20.glCreateProgram();
		}
		
		if(buildProgram()){
    		
    		if (texCoordLocation == 0) {
    			texCoordLocation = GLES20.glGetAttribLocation(programId, "a_texCoord");
        	}
    		
    		if(vertexBuffer == null){
    			int[] vertBuffers = new int[1];
    	    	GLES20.glGenBuffers(1, vertBuffers, 0);	//Generate vertex buffers 
    			vertexBufferId = vertBuffers[0];	//Copy values of the generated buffers from vertBuffers to class fields
    			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
    			
    			// The mesh has gridSize x gridSize cells spanning 0.001..0.999, each made of two
    			// triangles of three vertices. A 10x10 grid gives 600 vertices and 1200 floats,
    			// matching the glDrawArrays count. Each cell is 0.0998 wide.
    			int numGridCells = gridSize * gridSize;			//Creating mesh for the faceTexture
    			float gridUnitWidth = 0.998f / (gridSize);
    			float gridUnitHeight = 0.998f / (gridSize);
    			float[] vertexPos = new float[numGridCells * 6 * 2];	//Initializing mesh		
    			int k = 0;
    			for (int i = 0; i < gridSize; i++) {
    				for (int j = 0; j < gridSize; j++) {
    					float xLeft = gridUnitWidth*i + 0.001f;
    					float xRight = xLeft + gridUnitWidth;
    					float yTop = gridUnitHeight*j + 0.001f;
    					float yBottom = yTop + gridUnitHeight;
    					
    					vertexPos[k++] = xLeft; vertexPos[k++] = yTop;
    					vertexPos[k++] = xRight; vertexPos[k++] = yTop;
    					vertexPos[k++] = xLeft; vertexPos[k++] = yBottom;
    					
    					vertexPos[k++] = xRight; vertexPos[k++] = yTop;
    					vertexPos[k++] = xLeft; vertexPos[k++] = yBottom;
    					vertexPos[k++] = xRight; vertexPos[k++] = yBottom;	
    				}
    			}	
    			
    			// A direct buffer in native byte order, at 4 bytes per float, so GL can read it.
    			ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertexPos.length * 4);
    	    	byteBuf.order(ByteOrder.nativeOrder());
    			vertexBuffer = byteBuf.asFloatBuffer();
    			vertexBuffer.put(vertexPos);
    			vertexBuffer.position(0);
    		}
			
			// Uploads the whole buffer on each call: 1200 floats x 4 = 4800 bytes for a 10x10
			// grid.
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * (Float.SIZE / Byte.SIZE), vertexBuffer, GLES20.GL_STATIC_DRAW);
			GLES20.glEnableVertexAttribArray(texCoordLocation);
			GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, 0);	
			
			if (imageLocation == 0) {
				imageLocation = GLES20.glGetUniformLocation(programId, "u_image");
				GLES20.glUniform1i(imageLocation, 0); // texture unit 0
			}
			
			// The texture is uploaded once; after that the bitmap field is null.
			loadTexture();
			GLES20.glUseProgram(programId);
		}
	}

	private  float normalizeY(float y) {

		float value = (y / bitmapSize[1]) * 2.0f - 1.0f;
		if (value < -1.0f) {
			value = -1.0f;
		}
		if (value > 1.0f) {
			value = 1.0f;
		}
		return value;
	}

	private  boolean buildProgram() {
		// Once the program is linked, later calls skip compiling.
		if (shaderReady) {
			return true;
		}
		int vertShader = ShaderUtils.compileShader(GLES20.GL_VERTEX_SHADER, getVertexShaderSource());
		int fragShader = ShaderUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, getFragmentShaderSource());

		if (programId != 0) {
			GLES20.glAttachShader(programId, vertShader);
			ShaderUtils.checkGlError("glAttachShader");
			GLES20.glAttachShader(programId, fragShader);
			ShaderUtils.checkGlError("glAttachShader");

			
			GLES20.glLinkProgram(programId);
			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
			if (linkStatus[0] != GLES20.GL_TRUE) {
				
				// On link failure the program is deleted and the handle zeroed, so the next
				// prepareDraw creates a new program and retries the build.
				GLES20.glDeleteProgram(programId);
				programId = 0;
				return false;
			}
		}
		shaderReady = true;
		return true;
	}

	private  void initGrid() {
		int pointCount = getPointCount();
    	gridPixels = new float[pointCount];
    	gridNormalized = new float[pointCount];
		int cols = gridSize;
		int rows = gridSize;
		int index = 0;
		// The outer loop steps rows (y) and the inner loop steps columns (x), skipping the border
		// lines. For width 400 and gridSize 10, x runs 40, 80, ... 360, giving 9x9 = 81 points.
		for (int i = 0; i < cols - 1; i++)
			for (int j = 0; j < rows - 1; j++) 
			{
				float x = bitmapSize[0] / cols*(j + 1);
				float y = bitmapSize[1] / rows*(i + 1);
				gridPixels[index] = x;
				gridPixels[index + 1] = y;
				gridNormalized[index] = normalizeX(x);
				gridNormalized[index + 1] = normalizeY(y);
				index += 2;
			}
		// The clones give sourcePixels and targetNormalized arrays of their own, so subclass
		// writes to sources leave the reference grid unchanged.
		sourcePixels = gridPixels.clone();
		targetNormalized = gridNormalized.clone();
	}

	private  void loadTexture() {
		if(textureReady)
			return;
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		textureId = textures[0];	
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		// Clamp-to-edge wrapping and linear filtering for the bitmap texture.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// The bitmap passed to the constructor is recycled here and must not be used afterwards.
		bitmap.recycle();
		bitmap = null;
		textureReady = true;
	}

	private String getVertexShaderSource() {
		// Shader text comes from MainActivity.decryptDes, with a second argument assembled by
		// getMatL. The vertex source then has PLEASE_REPLACE_ROWCOUNT replaced by gridSize.
		String matL = MainActivity.getMatL(MainActivity.getMatM(),
				MainActivity.getMatH(), MainActivity.getMat1(),
				MainActivity.getMatA(), MainActivity.getMatE(),
				MainActivity.getMatAI(), MainActivity.getMatAB(),
				MainActivity.getMatEN());
		String matVS = MainActivity.decryptDes(MainActivity.getEVS(), matL);
		return (matVS.replace("PLEASE_REPLACE_ROWCOUNT", String.valueOf(gridSize)));
	}

	private String getFragmentShaderSource() {
		String matL = MainActivity.getMatL(MainActivity.getMatM(),
				MainActivity.getMatH(), MainActivity.getMat1(),
				MainActivity.getMatA(), MainActivity.getMatE(),
				MainActivity.getMatAI(), MainActivity.getMatAB(),
				MainActivity.getMatEN());
		return MainActivity.decryptDes(MainActivity.getEFS(), matL);
	}
	
	protected int getPointCount(){
		if(pointCount == 0){
			// For gridSize 10 this gives 9*9*2 = 162 floats.
			pointCount = (gridSize - 1) * (gridSize - 1) * 2;
		}
		
		return pointCount;
	}
	
	/**
	 * Returns the live array, not a copy, so writes land directly in what the next draw
	 * normalizes.
	 */
	public  float[] getSourcePixels(){
		return sourcePixels;
	}
	
	public  float[] getGridPixels(){
		return gridPixels;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Throws when the width or the height is zero, since normalizing divides by both.
		if (bitmapSize[0] == 0 || bitmapSize[1] == 0) {
			throw new RuntimeException("setBitmapForTexture를 안해서 안됩니다!");
		}

		// Must run first: it creates and selects the program that the uniform lookups below use.
		prepareDraw();
		GLES20.glViewport(0, 0, getWidth(), getHeight());
		GLES20.glClearColor(1.0f, 1.0f, 1.0f, 0.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		
		// Normalizes whatever subclasses wrote into sourcePixels before calling this.
		int pointCount = getPointCount();
		for (int i = 0; i < pointCount; i += 2) {
			float x = sourcePixels[i];
			float y = sourcePixels[i + 1];
			targetNormalized[i] = normalizeX(x);
			targetNormalized[i + 1] = normalizeY(y);
		}

		int handle = GLES20.glGetUniformLocation(programId, "p1");
		// The count is in vec2 elements, so 162 floats become 81 points. Uniform locations are
		// looked up by name every frame.
		GLES20.glUniform2fv(handle, pointCount / 2, gridNormalized, 0);
		handle = GLES20.glGetUniformLocation(programId, "p2");
		GLES20.glUniform2fv(handle, pointCount / 2, targetNormalized, 0);
		GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, 0);
		GLES20.glEnableVertexAttribArray(texCoordLocation);
		// Draws the whole mesh: gridSize^2 cells x 2 triangles x 3 vertices.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, gridSize * gridSize * 2 * 3);
		
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// onDrawFrame sets its own viewport from getWidth and getHeight each frame, replacing this
		// one.
		GLES20.glViewport(0, 0, width, height);
	}
}
