/*
 * Builds a flat video frame 16 units high and 16·scale wide at z = −16, either as a plain quad or,
 * when mirrored, as an open box whose walls reach z = 2064. Mono uses one copy. Side-by-side and
 * over-under place two copies at x = +65536 and x = −65536, and the texture coordinates give each
 * copy half of the image. Each build method replaces vertices, indices and texCoords together.
 */
package com.syralix.vrplayer.geometry;

public class FrameMesh extends BaseMesh
{
	public FrameMesh(int mode, float aspectRatio, boolean mirrored)
	{
		// Assigned before setMode because the build methods read both fields.
		this.mirrored = mirrored;
		// scale multiplies only x: 1.5 gives x from −12 to 12 against y from −8 to 8.
		this.scale = aspectRatio;

		setMode(mode);
	}

	/**
	 * Five quads, 20 vertices: bottom, back at z = −16, left, top and right. The walls run 2080
	 * units, from z = −16 to 2064. xOffset shifts every x.
	 */
	private float[] buildFrameVertices(float xOffset)
	{
		float vertices[] = { this.scale * 8f + xOffset, -8, 2064, xOffset - this.scale * 8f, -8, 2064,
				xOffset - this.scale * 8f, -8, -16, this.scale * 8f + xOffset, -8, -16 };

		float vertices2[] = { this.scale * 8f + xOffset, -8, -16, xOffset - this.scale * 8f, -8, -16,
				xOffset - this.scale * 8f, 8, -16, this.scale * 8f + xOffset, 8, -16 };

		float vertices3[] = { xOffset - this.scale * 8f, -8, -16, xOffset - this.scale * 8f, -8, 2064,
				xOffset - this.scale * 8f, 8, 2064, xOffset - this.scale * 8f, 8, -16 };

		float vertices4[] = { xOffset - this.scale * 8f, 8, -16, xOffset - this.scale * 8f, 8, 2064,
				this.scale * 8f + xOffset, 8, 2064, this.scale * 8f + xOffset, 8, -16 };

		float vertices5[] = { this.scale * 8f + xOffset, -8, -16, this.scale * 8f + xOffset, 8, -16,
				this.scale * 8f + xOffset, 8, 2064, this.scale * 8f + xOffset, -8, 2064 };

		float combinedVertices[] = concatArrays(vertices, vertices2);
		combinedVertices = concatArrays(combinedVertices, vertices3);
		combinedVertices = concatArrays(combinedVertices, vertices4);
		combinedVertices = concatArrays(combinedVertices, vertices5);

		return combinedVertices;
	}

	/**
	 * Vertices 0–19 are the +65536 copy and 20–39 the −65536 copy; the stereo texture tables
	 * depend on that order.
	 */
	private float[] buildStereoFrameVertices(float dim)
	{
		float vertices[] = buildFrameVertices(65536.0f);
		float vertices2[] = buildFrameVertices(-65536.0f);

		return concatArrays(vertices, vertices2);
	}

	private void initQuad()
	{
		float vertices[] = { this.scale * 8f, -8, -16, this.scale * -8f, -8, -16, this.scale * -8f, 8, -16,
				this.scale * 8f, 8, -16 };

		short indices[] = { 0, 1, 2, 2, 3, 0 };

		// Matched to the vertices in order: (8·scale, −8) takes (1, 0) and (−8·scale, 8) takes (0,
		// 1).
		float texCoords[] = { 1, 0, 0, 0, 0, 1, 1, 1 };

		this.vertices = vertices;
		this.indices = indices;
		this.texCoords = texCoords;
	}

	private void initBox()
	{
		float vertices[] = buildFrameVertices(0);

		// Two triangles per quad, each built only from that quad's own four vertices (4k to 4k+3).
		short indices[] = { 0, 1, 2, 2, 3, 0, 4, 5, 6, 6, 7, 4, 8, 9, 10, 10, 11, 8, 12, 13, 14, 14, 15, 12, 16, 17, 18,
				18, 19, 16 };

		float texCoords[] = { 1, 0.1f, 0, 0.1f, 0, 0, 1, 0, 1, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0.1f, 0, 0.1f, 1, 0, 1, 0, 1,
				0, 0.9f, 1, 0.9f, 1, 1, 1, 0, 1, 1, 0.9f, 1, 0.9f, 0 };

		this.vertices = vertices;
		this.indices = indices;
		this.texCoords = texCoords;
	}

	private void initStereoQuads()
	{
		float vertices[] = { this.scale * 8f - 65536.0f, -8, -16, this.scale * -8f - 65536.0f, -8, -16,
				this.scale * -8f - 65536.0f, 8, -16, this.scale * 8f - 65536.0f, 8, -16, this.scale * 8f + 65536.0f, -8,
				-16, this.scale * -8f + 65536.0f, -8, -16, this.scale * -8f + 65536.0f, 8, -16, this.scale * 8f
						+ 65536.0f, 8, -16 };

		short indices[] = { 0, 1, 2, 2, 3, 0, 4, 5, 6, 6, 7, 4 };
		// The −65536 copy (vertices 0–3) samples u 0.5 to 1, and the +65536 copy (vertices 4–7)
		// samples u 0 to 0.5.
		float texCoords[] = { 1, 0, 0.5f, 0, 0.5f, 1, 1, 1, 0.5f, 0, 0, 0, 0, 1, 0.5f, 1 };

		this.vertices = vertices;
		this.indices = indices;
		this.texCoords = texCoords;
	}

	private void initStereoBox()
	{
		float vertices[] = buildStereoFrameVertices(65536.0f);

		short indices[] = { 0, 1, 2, 2, 3, 0, 4, 5, 6, 6, 7, 4, 8, 9, 10, 10, 11, 8, 12, 13, 14, 14, 15, 12, 16, 17, 18,
				18, 19, 16, 20, 21, 22, 22, 23, 20, 24, 25, 26, 26, 27, 24, 28, 29, 30, 30, 31, 28, 32, 33, 34, 34, 35,
				32, 36, 37, 38, 38, 39, 36 };

		// initBox's mapping is squeezed into u 0 to 0.5 for the first 20 vertices and into u 0.5
		// to 1 for the rest. Side walls keep a 0.1-wide band, such as u 0.4 to 0.5 for the first
		// copy's right wall.
		float texCoords[] = { 0.5f, 0.1f, 0, 0.1f, 0, 0, 0.5f, 0, 0.5f, 0, 0, 0, 0, 1, 0.5f, 1, 0, 0, 0.1f, 0, 0.1f, 1,
				0, 1, 0, 1, 0, 0.9f, 0.5f, 0.9f, 0.5f, 1, 0.5f, 0, 0.5f, 1, 0.4f, 1, 0.4f, 0, 1, 0.1f, 0.5f, 0.1f, 0.5f,
				0, 1, 0, 1, 0, 0.5f, 0, 0.5f, 1, 1, 1, 0.5f, 0, 0.6f, 0, 0.6f, 1, 0.5f, 1, 0.5f, 1, 0.5f, 0.9f, 1, 0.9f,
				1, 1, 1, 0, 1, 1, 0.9f, 1, 0.9f, 0 };

		this.vertices = vertices;
		this.indices = indices;
		this.texCoords = texCoords;
	}

	private void initVerticalStereoQuads()
	{
		float vertices[] = { this.scale * 8f - 65536.0f, -8, -16, this.scale * -8f - 65536.0f, -8, -16,
				this.scale * -8f - 65536.0f, 8, -16, this.scale * 8f - 65536.0f, 8, -16, this.scale * 8f + 65536.0f, -8,
				-16, this.scale * -8f + 65536.0f, -8, -16, this.scale * -8f + 65536.0f, 8, -16, this.scale * 8f
						+ 65536.0f, 8, -16 };

		short indices[] = { 0, 1, 2, 2, 3, 0, 4, 5, 6, 6, 7, 4 };

		// Splits v instead of u: the −65536 copy takes v 0 to 0.5 and the +65536 copy takes v 0.5
		// to 1.
		float texCoords[] = { 1, 0, 0, 0, 0, 0.5f, 1, 0.5f, 1, 0.5f, 0, 0.5f, 0, 1, 1, 1 };

		this.vertices = vertices;
		this.indices = indices;
		this.texCoords = texCoords;
	}

	@Override
	protected void buildMono()
	{
		// The same mirrored test picks box or quad in buildSideBySide and buildOverUnder.
		if (mirrored)
		{
			initBox();
		}
		else
		{
			initQuad();
		}
	}

	/**
	 * Returns a new array holding first and then second; a null argument throws
	 * NullPointerException when its length is read.
	 */
	float[] concatArrays(float[] first, float[] second)
	{
		int firstLen = first.length;
		int secondLen = second.length;

		float[] result = new float[firstLen + secondLen];
		System.arraycopy(first, 0, result, 0, firstLen);
		System.arraycopy(second, 0, result, firstLen, secondLen);

		return result;
	}

	@Override
	protected void buildSideBySide()
	{
		if (mirrored)
		{
			initStereoBox();
		}
		else
		{
			initStereoQuads();
		}
	}

	@Override
	protected void buildOverUnder()
	{
		if (mirrored)
		{
			initVerticalStereoBox();
		}
		else
		{
			initVerticalStereoQuads();
		}
	}

	protected void initVerticalStereoBox()
	{
		float vertices[] = buildStereoFrameVertices(65536.0f);

		short indices[] = { 0, 1, 2, 2, 3, 0, 4, 5, 6, 6, 7, 4, 8, 9, 10, 10, 11, 8, 12, 13, 14, 14, 15, 12, 16, 17, 18,
				18, 19, 16, 20, 21, 22, 22, 23, 20, 24, 25, 26, 26, 27, 24, 28, 29, 30, 30, 31, 28, 32, 33, 34, 34, 35,
				32, 36, 37, 38, 38, 39, 36 };

		// The first 20 vertices (+65536) map into v 0.5 to 1 and the rest into v 0 to 0.5,
		// matching initVerticalStereoQuads. Top and bottom walls keep a 0.1 band, such as v 0.4 to
		// 0.5 for the second copy's top wall.
		float texCoords[] = { 1, 0.6f, 0, 0.6f, 0, 0.5f, 1, 0.5f, 1, 0.5f, 0, 0.5f, 0, 1, 1, 1,
							  0, 0.5f, 0.1f, 0.5f, 0.1f, 1, 0, 1, 0, 1, 0, 0.9f, 1, 0.9f, 1, 1,
							  1, 0.5f, 1, 1, 0.9f, 1, 0.9f, 0.5f, 1, 0.1f, 0, 0.1f, 0, 0, 1, 0,
							  1, 0, 0, 0, 0, 0.5f, 1, 0.5f, 0, 0, 0.1f, 0, 0.1f, 0.5f, 0, 0.5f,
							  0, 0.5f, 0, 0.4f, 1, 0.4f, 1, 0.5f, 1, 0, 1, 0.5f, 0.9f, 0.5f, 0.9f, 0 };

		this.vertices = vertices;
		this.indices = indices;
		this.texCoords = texCoords;
	}
}
