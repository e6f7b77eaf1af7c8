/*
 * Helpers for compiling shaders and draining the GL error queue, used when the renderer builds its
 * program.
 */
package slim.face.body.tune.warp;

import android.opengl.GLES20;

public class ShaderUtils {
	
    /**
     * Returns the shader handle, or 0 when creation fails or the compile status is false; a shader
     * that fails to compile is deleted first.
     */
    public static int compileShader(int type, String shaderCode) {
    	int shader = GLES20.glCreateShader(type);
        
        if (shader != 0) {
            GLES20.glShaderSource(shader, shaderCode);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }
    
    // drains the GL error queue
    public static void checkGlError(String glOperation) 
    {
    	while (GLES20.glGetError() != GLES20.GL_NO_ERROR) 
    	{
    	}
    }
}
