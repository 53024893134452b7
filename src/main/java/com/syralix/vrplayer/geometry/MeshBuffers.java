/*
 * Exposes a mesh's vertex count and its vertex, index and texture-coordinate data as java.nio
 * buffers.
 */
package com.syralix.vrplayer.geometry;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public interface MeshBuffers
{

	public int getVertexCount();

	public FloatBuffer getVertices();

	public ShortBuffer getIndices();

	public FloatBuffer getTexCoords();

}
