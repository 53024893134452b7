/*
 * Builds a radius-16 sphere section from SphereConfig2 as rings of latitude running down from the
 * pole. horizontalAngle sets how far the rings run, and verticalAngle rotates each point about the
 * x-axis. Texture coordinates map the rings onto a circle in the image. Mono builds one copy.
 * Side-by-side and top-bottom build two copies offset to x = +65536 and x = −65536, and each copy
 * samples its own half of the image. When mirrored, an extra ring is added and lowered 2048 units
 * to form a long skirt below the rim.
 */
package com.syralix.vrplayer.geometry;

/**
 * Builds a radius-16 sphere section for mono, side-by-side or top-bottom frames. Vertices are
 * stored in vertices and triangle indices in indices.
 */
public class SphereMesh3 extends BaseMesh
{

	/**
	 * Read by each build method at the moment that method runs.
	 */
	private SphereConfig2 config;

	public SphereMesh3(int mode, SphereConfig2 config, boolean mirrored)
	{
		this.config = config;

		// Mirroring is turned off only when horizontalAngle is exactly 360; the float comparison
		// is exact, so 359.9 still mirrors.
		this.mirrored = mirrored && this.config.horizontalAngle != 360;

		setMode(mode);
	}

	private void buildSphere(int verticalSegments, int horizontalSegments, float radius, float horizontalAngle,
			float textureOffset, float verticalAngle)
	{
		// The extra ring spreads the same latitude span over one more band. Its last row is the
		// one lowered by 2048 below.
		if (mirrored)
			verticalSegments++;

		double vRadianAngle = toRadians(verticalAngle);

		// Vertex
		int vertexCount = (verticalSegments + 1) * (horizontalSegments + 1);

		// There is one more vertex than there are segments in each direction, because the seam
		// column and the last ring are stored separately: 32 by 32 segments give 33·33 = 1089
		// vertices.
		float vertices[] = new float[vertexCount * 3];
		// Only verticalSegments·horizontalSegments·6 entries are written below, and the rest stay
		// 0. Indices are shorts, so more than 32767 vertices would wrap.
		short triangleIndices[] = new short[vertexCount * 6];
		float texCoords[] = new float[vertexCount * 2];

		int i = 0;
		int t = 0;
		float u, v;

		for (int y = 0; y <= verticalSegments; y++)
		{
			// Latitude
			double latitude = Math.PI / 2 - y * Math.PI / verticalSegments * (horizontalAngle / 360.0);

			// With horizontalAngle 180, latitude falls from π/2 at y = 0 to 0 at the last row,
			// which gives a hemisphere; 360 reaches −π/2, a full sphere. r is negated, so each
			// ring point lands on the opposite side of the axis.
			double y0 = radius * Math.sin(latitude);
			double r = -radius * Math.cos(latitude);

			// The drop is applied before rotation, so it follows the verticalAngle tilt.
			if (mirrored && y == verticalSegments)
				y0 = y0 - 2048.0;

			// Longitude
			for (int x = 0; x <= horizontalSegments; x++)
			{
				// x runs up to horizontalSegments inclusive, so the last column repeats the first
				// position with u = 1 instead of 0. This lets the texture close without wrapping.
				double longitude = x * 2 * Math.PI / horizontalSegments;

				double x0 = Math.sin(longitude) * r;
				double z0 = Math.cos(longitude) * r;

				u = x / (float) horizontalSegments;
				v = y / (float) verticalSegments;

				double[] vRotatedPoint = rotateVertex(x0, y0, z0, vRadianAngle);

				// Vertex
				vertices[i++] = (float) vRotatedPoint[0];
				vertices[i++] = (float) vRotatedPoint[1];
				vertices[i++] = (float) -vRotatedPoint[2];

				// TexCoords
				texCoords[t++] = 1 - (float) (0.5f + v / 2 * Math.cos(
						2.0f * u * Math.PI - Math.PI / 2.0 + 2.0f * Math.PI * textureOffset / 360.0f));

				// Together with the line above, this places the vertex on a circle around (0.5,
				// 0.5) of radius v/2, at angle 2πu − π/2 plus textureOffset in degrees, and then
				// flips both axes. Worked example: u = 0 and offset 0 give angle −π/2, so the
				// vertex maps to (0.5, 0.5 + v/2). The pole (v = 0) hits the centre, and the last
				// ring hits the edge of the unit square.
				texCoords[t++] = 1 - (float) (v / 2 * Math
						.sin(2.0f * u * Math.PI - Math.PI / 2.0 + 2.0f * Math.PI * textureOffset / 360.0f) + 0.5f);
			}
		}

		int i2 = 0;

		for (int y = 0; y < verticalSegments; y++)
		{
			// Each cell joins row y to row y + 1, and rows are horizontalSegments + 1 vertices
			// apart. With 32 segments, cell (0, 0) gives triangles (0, 33, 1) and (1, 33, 34).
			int rowOffset = (horizontalSegments + 1) * (y + 0);
			int nextRowOffset = (horizontalSegments + 1) * (y + 1);

			for (int x = 0; x < horizontalSegments; x++)
			{
				triangleIndices[i2++] = (short) (rowOffset + x);
				triangleIndices[i2++] = (short) (nextRowOffset + x);
				triangleIndices[i2++] = (short) (rowOffset + x + 1);

				triangleIndices[i2++] = (short) (rowOffset + x + 1);
				triangleIndices[i2++] = (short) (nextRowOffset + x);
				triangleIndices[i2++] = (short) (nextRowOffset + x + 1);
			}
		}

		this.vertices = vertices;

		indices = triangleIndices;

		this.texCoords = texCoords;
	}

	private double[] rotateVertex(double x0, double y0, double z0, double vRadianAngle)
	{
		// Rotates about the x-axis by vRadianAngle: y' = y cos a − z sin a, z' = y sin a + z cos
		// a. At a = π/2, the point (0, 16, 0) goes to (0, 0, 16), which callers store as z = −16
		// after negation.
		double[] newPointToReturn = new double[3];

		newPointToReturn[0] = x0;
		newPointToReturn[1] = y0 * Math.cos(vRadianAngle) - z0 * Math.sin(vRadianAngle);
		newPointToReturn[2] = y0 * Math.sin(vRadianAngle) + z0 * Math.cos(vRadianAngle);

		return newPointToReturn;
	}

	private void buildSideBySideSphere(int verticalSegments, int horizontalSegments, float radius, float horizontalAngle,
			float textureOffset, float verticalAngle)
	{
		if (mirrored)
			verticalSegments++;

		double vRadianAngle = toRadians(verticalAngle);

		// Vertex
		int vertexCount = (verticalSegments + 1) * (horizontalSegments + 1);

		// Room for two full copies: the first occupies vertex indices 0 to vertexCount − 1, and
		// the second follows directly after it.
		float vertices[] = new float[vertexCount * 3 * 2];
		short triangleIndices[] = new short[vertexCount * 6 * 2];
		float texCoords[] = new float[vertexCount * 2 * 2];

		int i = 0;
		int t = 0;
		float u, v;

		for (int y = 0; y <= verticalSegments; y++)
		{
			// Latitude
			double latitude = Math.PI / 2 - y * Math.PI / verticalSegments * (horizontalAngle / 360.0);

			double y0 = radius * Math.sin(latitude);
			double r = -radius * Math.cos(latitude);

			if (mirrored && y == verticalSegments)
				y0 = y0 - 2048.0;

			// Longitude
			for (int x = 0; x <= horizontalSegments; x++)
			{
				double longitude = x * 2 * Math.PI / horizontalSegments;

				double x0 = Math.sin(longitude) * r;
				double z0 = Math.cos(longitude) * r;

				u = x / (float) horizontalSegments;
				v = y / (float) verticalSegments;

				double[] vRotatedPoint = rotateVertex(x0, y0, z0, vRadianAngle);

				// Vertex
				vertices[i++] = (float) vRotatedPoint[0] + 65536.0f;
				vertices[i++] = (float) vRotatedPoint[1];
				vertices[i++] = (float) -vRotatedPoint[2];

				// TexCoords
				texCoords[t++] = 1 - (float) (0.75 + (v / 4) * Math.cos(
						2.0f * u * Math.PI - Math.PI / 2.0 + 2.0f * Math.PI * textureOffset / 360.0f));

				// The u centre is 1 − 0.75 = 0.25 and the u radius is v/4, so this +65536 copy
				// samples a circle squeezed into u 0 to 0.5, while v keeps the full 0 to 1 range.
				texCoords[t++] = 1 - (float) (v / 2 * Math
						.sin(2.0f * u * Math.PI - Math.PI / 2.0 + 2.0f * Math.PI * textureOffset / 360.0f) + 0.5f);
			}
		}

		// The second copy repeats the same rings; only the x offset and the texture centre differ.
		for (int y = 0; y <= verticalSegments; y++)
		{
			// Latitude
			double latitude = Math.PI / 2 - y * Math.PI / verticalSegments * (horizontalAngle / 360.0);

			double y0 = radius * Math.sin(latitude);
			double r = -radius * Math.cos(latitude);

			if (mirrored && y == verticalSegments)
				y0 = y0 - 2048.0;

			// Longitude
			for (int x = 0; x <= horizontalSegments; x++)
			{
				double longitude = x * 2 * Math.PI / horizontalSegments;

				double x0 = Math.sin(longitude) * r;
				double z0 = Math.cos(longitude) * r;

				u = x / (float) horizontalSegments;
				v = y / (float) verticalSegments;

				double[] vRotatedPoint = rotateVertex(x0, y0, z0, vRadianAngle);

				// Vertex
				vertices[i++] = (float) vRotatedPoint[0] - 65536.0f;
				vertices[i++] = (float) vRotatedPoint[1];
				vertices[i++] = (float) -vRotatedPoint[2];

				// TexCoords
				texCoords[t++] = 1 - (float) (0.25 + (v / 4) * Math.cos(
						2.0f * u * Math.PI - Math.PI / 2.0 + 2.0f * Math.PI * textureOffset / 360.0f));

				// For the −65536 copy the u centre is 1 − 0.25 = 0.75, so it samples u 0.5 to 1.
				texCoords[t++] = 1 - (float) (v / 2 * Math
						.sin(2.0f * u * Math.PI - Math.PI / 2.0 + 2.0f * Math.PI * textureOffset / 360.0f) + 0.5f);
			}
		}

		int i2 = 0;

		for (int y = 0; y < verticalSegments; y++)
		{
			int rowOffset = (horizontalSegments + 1) * (y + 0);
			int nextRowOffset = (horizontalSegments + 1) * (y + 1);

			for (int x = 0; x < horizontalSegments; x++)
			{
				triangleIndices[i2++] = (short) (rowOffset + x);
				triangleIndices[i2++] = (short) (nextRowOffset + x);
				triangleIndices[i2++] = (short) (rowOffset + x + 1);

				triangleIndices[i2++] = (short) (rowOffset + x + 1);
				triangleIndices[i2++] = (short) (nextRowOffset + x);
				triangleIndices[i2++] = (short) (nextRowOffset + x + 1);
			}
		}

		// Starts at row verticalSegments + 1, the second copy's first row, and skips row
		// verticalSegments so that no band joins the last ring of copy one to the first ring of
		// copy two. With 32 segments (33 rows per copy), y runs from 33 to 64, and the last cell
		// row links to row 65.
		for (int y = verticalSegments + 1; y <= verticalSegments * 2; y++)
		{
			int rowOffset = (horizontalSegments + 1) * (y + 0);
			int nextRowOffset = (horizontalSegments + 1) * (y + 1);

			for (int x = 0; x < horizontalSegments; x++)
			{
				triangleIndices[i2++] = (short) (rowOffset + x);
				triangleIndices[i2++] = (short) (nextRowOffset + x);
				triangleIndices[i2++] = (short) (rowOffset + x + 1);

				triangleIndices[i2++] = (short) (rowOffset + x + 1);
				triangleIndices[i2++] = (short) (nextRowOffset + x);
				triangleIndices[i2++] = (short) (nextRowOffset + x + 1);
			}
		}

		this.vertices = vertices;

		indices = triangleIndices;

		this.texCoords = texCoords;
	}

	private void buildTopBottomSphere(int verticalSegments, int horizontalSegments, float radius, float horizontalAngle,
			float textureOffset, float verticalAngle)
	{
		if (mirrored)
			verticalSegments++;

		double vRadianAngle = toRadians(verticalAngle);

		// Vertex
		int vertexCount = (verticalSegments + 1) * (horizontalSegments + 1);

		float vertices[] = new float[vertexCount * 3 * 2];
		short triangleIndices[] = new short[vertexCount * 6 * 2];
		float texCoords[] = new float[vertexCount * 2 * 2];

		int i = 0;
		int t = 0;

		float u, v;

		for (int y = 0; y <= verticalSegments; y++)
		{
			// Latitude
			double latitude = Math.PI / 2 - y * Math.PI / verticalSegments * (horizontalAngle / 360.0);

			double y0 = radius * Math.sin(latitude);
			double r = -radius * Math.cos(latitude);

			if (mirrored && y == verticalSegments)
				y0 = y0 - 2048.0;

			// Longitude
			for (int x = 0; x <= horizontalSegments; x++)
			{
				double longitude = x * 2 * Math.PI / horizontalSegments;

				double x0 = Math.sin(longitude) * r;
				double z0 = Math.cos(longitude) * r;

				u = x / (float) horizontalSegments;
				v = y / (float) verticalSegments;

				double[] vRotatedPoint = rotateVertex(x0, y0, z0, vRadianAngle);

				// Vertex
				vertices[i++] = (float) vRotatedPoint[0] + 65536.0f;
				vertices[i++] = (float) vRotatedPoint[1];
				vertices[i++] = (float) -vRotatedPoint[2];

				// TexCoords
				texCoords[t++] = 1 - (float) (0.5 + (v / 2) * Math.cos(
						2.0f * u * Math.PI - Math.PI / 2.0 + 2.0f * Math.PI * textureOffset / 360.0f));

				// u uses the full circle (centre 0.5, radius v/2) while v is squeezed to centre 1
				// − 0.25 = 0.75 with radius v/4, so this +65536 copy samples v 0.5 to 1.
				texCoords[t++] = 1 - (float) ((v / 4) * Math
						.sin(2.0f * u * Math.PI - Math.PI / 2.0 + 2.0f * Math.PI * textureOffset / 360.0f) + 0.25f);
			}
		}

		for (int y = 0; y <= verticalSegments; y++)
		{
			// Latitude
			double latitude = Math.PI / 2 - y * Math.PI / verticalSegments * (horizontalAngle / 360.0);

			double y0 = radius * Math.sin(latitude);
			double r = -radius * Math.cos(latitude);

			if (mirrored && y == verticalSegments)
				y0 = y0 - 2048.0;

			// Longitude
			for (int x = 0; x <= horizontalSegments; x++)
			{
				double longitude = x * 2 * Math.PI / horizontalSegments;

				double x0 = Math.sin(longitude) * r;
				double z0 = Math.cos(longitude) * r;

				u = x / (float) horizontalSegments;
				v = y / (float) verticalSegments;

				double[] vRotatedPoint = rotateVertex(x0, y0, z0, vRadianAngle);

				// Vertex
				vertices[i++] = (float) vRotatedPoint[0] - 65536.0f;
				vertices[i++] = (float) vRotatedPoint[1];
				vertices[i++] = (float) -vRotatedPoint[2];

				// TexCoords
				texCoords[t++] = 1 - (float) (0.5 + (v / 2) * Math.cos(
						2.0f * u * Math.PI - Math.PI / 2.0 + 2.0f * Math.PI * textureOffset / 360.0f));

				// The −65536 copy's v centre is 1 − 0.75 = 0.25, covering v 0 to 0.5.
				texCoords[t++] = 1 - (float) ((v / 4) * Math
						.sin(2.0f * u * Math.PI - Math.PI / 2.0 + 2.0f * Math.PI * textureOffset / 360.0f) + 0.75f);
			}
		}

		int i2 = 0;

		for (int y = 0; y < verticalSegments; y++)
		{
			int rowOffset = (horizontalSegments + 1) * (y + 0);
			int nextRowOffset = (horizontalSegments + 1) * (y + 1);

			for (int x = 0; x < horizontalSegments; x++)
			{
				triangleIndices[i2++] = (short) (rowOffset + x);
				triangleIndices[i2++] = (short) (nextRowOffset + x);
				triangleIndices[i2++] = (short) (rowOffset + x + 1);

				triangleIndices[i2++] = (short) (rowOffset + x + 1);
				triangleIndices[i2++] = (short) (nextRowOffset + x);
				triangleIndices[i2++] = (short) (nextRowOffset + x + 1);
			}
		}

		// Uses the same row skip as the side-by-side build, keeping the two copies unconnected.
		for (int y = verticalSegments + 1; y <= verticalSegments * 2; y++)
		{
			int rowOffset = (horizontalSegments + 1) * (y + 0);
			int nextRowOffset = (horizontalSegments + 1) * (y + 1);

			for (int x = 0; x < horizontalSegments; x++)
			{
				triangleIndices[i2++] = (short) (rowOffset + x);
				triangleIndices[i2++] = (short) (nextRowOffset + x);
				triangleIndices[i2++] = (short) (rowOffset + x + 1);

				triangleIndices[i2++] = (short) (rowOffset + x + 1);
				triangleIndices[i2++] = (short) (nextRowOffset + x);
				triangleIndices[i2++] = (short) (nextRowOffset + x + 1);
			}
		}

		this.vertices = vertices;

		indices = triangleIndices;

		this.texCoords = texCoords;
	}

	@Override
	protected void buildMono()
	{
		// The radius is fixed at 16 for all three layouts; only the config values vary.
		buildSphere(config.verticalSegments, config.horizontalSegments, 16, config.horizontalAngle, config.textureOffset,
				config.verticalAngle);
	}

	@Override
	protected void buildSideBySide()
	{
		buildSideBySideSphere(config.verticalSegments, config.horizontalSegments, 16, config.horizontalAngle,
				config.textureOffset, config.verticalAngle);
	}

	@Override
	protected void buildOverUnder()
	{
		buildTopBottomSphere(config.verticalSegments, config.horizontalSegments, 16, config.horizontalAngle,
				config.textureOffset, config.verticalAngle);
	}
}
