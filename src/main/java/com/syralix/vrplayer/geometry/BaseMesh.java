/*
 * Keeps a mesh's vertex, index and texture-coordinate arrays and copies them into direct NIO
 * buffers for the MeshBuffers getters. setMode records the mode, lets the subclass builder for
 * that mode fill all three arrays, then uploads them, so the getters return null until setMode has
 * run once. mirrored and scale are never assigned in this class; subclass builders read them.
 */
package com.syralix.vrplayer.geometry;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public abstract class BaseMesh  implements MeshBuffers {

    protected float[]  vertices;
    protected short[]  indices;
    protected float[]  texCoords;
    protected int      mode;
    protected boolean  mirrored;
    protected float    scale;
    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    private FloatBuffer texCoordBuffer;

    private void uploadVertices() {
        // Four bytes per float, in a direct buffer using the platform's native byte order.
        ByteBuffer vertexBytes = ByteBuffer.allocateDirect(vertices.length * 4);
        vertexBytes.order(ByteOrder.nativeOrder());
        vertexBuffer = vertexBytes.asFloatBuffer();
        // put leaves the position at the end of the data; the rewind that follows, called through
        // the Buffer type, makes readers start at element 0.
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);
    }

    private void uploadIndices()  {
        // Two bytes per short index.
        ByteBuffer indexBytes = ByteBuffer.allocateDirect(indices.length * 2);
        indexBytes.order(ByteOrder.nativeOrder());
        indexBuffer = indexBytes.asShortBuffer();
        indexBuffer.put(indices);
        ((Buffer) indexBuffer).position(0);
    }

    private void uploadTexCoords() {
        ByteBuffer texCoordBytes = ByteBuffer.allocateDirect(texCoords.length * 4);
        texCoordBytes.order(ByteOrder.nativeOrder());
        texCoordBuffer = texCoordBytes.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        ((Buffer) texCoordBuffer).position(0);
    }
    protected double toRadians(double  angdeg) {
        // Degrees to radians, e.g. 90 gives PI / 2 and 180 gives PI.
        return StrictMath.PI * angdeg / 180;
    }

    private void uploadBuffers() {
        // vertices, indices and texCoords must all be non-null here, or the length reads throw
        // NullPointerException.
        uploadVertices();
        uploadIndices();
        uploadTexCoords();
    }

    protected abstract void buildMono();

    /**
     * Side by side and over/under build their own geometry, and any other value builds mono.
     * Every call rebuilds all three buffers.
     */
    protected void setMode(int m) {
        mode = m;

        switch (mode) {
            case ShapeManager.STEREO_MODE_SIDE_BY_SIDE:
                buildSideBySide();
                break;
            case ShapeManager.STEREO_MODE_OVER_UNDER:
                buildOverUnder();
                break;
            default:
                buildMono();
                break;
        }

        // Runs after the build so the buffers hold the arrays just made; each call allocates new
        // buffers and replaces the previous ones.
        uploadBuffers();
    }

    protected abstract void buildSideBySide();

    protected abstract void buildOverUnder();

    @Override
    public int getVertexCount() {
        // Counts index entries, not distinct vertices: the mono box has 4 vertices and returns 6.
        return indices != null ? indices.length : 0;
    }

    @Override
    public FloatBuffer getVertices() {
        return vertexBuffer;
    }

    @Override
    public ShortBuffer getIndices() {
        return indexBuffer;
    }

    @Override
    public FloatBuffer getTexCoords() {
        return texCoordBuffer;
    }

}
