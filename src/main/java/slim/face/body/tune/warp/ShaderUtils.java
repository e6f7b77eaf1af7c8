package slim.face.body.tune.warp;

public class ShaderUtils {
	
    /**
     * Returns 0 if the shader object cannot be created or fails to compile. A shader that fails to
     * compile is deleted so it does not linger.
     */
    public static int compileShader(int type, String shaderCode) {
    	int shader = android.opengl.GLES20.glCreateShader(type);
        
        if (shader != 0) {
            android.opengl.GLES20.glShaderSource(shader, shaderCode);
            android.opengl.GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            android.opengl.GLES20.glGetShaderiv(shader, android.opengl.GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                
                android.opengl.GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }
    
    // drains the GL error queue
    public static void checkGlError(String glOperation) 
    {
    	// Each glGetError call returns and clears one flag, so this loops until none remain. The
    	// errors themselves are discarded.
    	while (android.opengl.GLES20.glGetError() != android.opengl.GLES20.GL_NO_ERROR) 
    	{
    	}
    }
}
