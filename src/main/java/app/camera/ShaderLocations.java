/*
 * Looks up the position and sourceCoord attributes and the camera, textureMatrix and boost
 * uniforms of one linked program, once, for reuse on every draw. GL returns -1 for any name the
 * program lacks, and the lookups need a current GL context.
 */
package app.camera;

import android.opengl.GLES20;

public final class ShaderLocations {
    public final int program;
    public final int positionLoc;
    public final int sourceCoordLoc;
    public final int cameraLoc;
    public final int textureMatrixLoc;
    public final int boostLoc;

    public ShaderLocations(int program) {
        this.program = program;
        this.positionLoc = GLES20.glGetAttribLocation(program, "position");
        this.sourceCoordLoc = GLES20.glGetAttribLocation(program, "sourceCoord");
        this.cameraLoc = GLES20.glGetUniformLocation(program, "camera");
        this.textureMatrixLoc = GLES20.glGetUniformLocation(program, "textureMatrix");
        this.boostLoc = GLES20.glGetUniformLocation(program, "boost");
    }
}
