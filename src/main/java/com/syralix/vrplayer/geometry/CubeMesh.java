/*
 * Builds vertex, index and texture-coordinate arrays for a cube mesh: one cube for mono, two for
 * side by side and over/under. buildCubeFaces gives 24 vertices, four per face. Each build method
 * pairs them with a UV table from buildStripUvs for 6x1, or from buildCubeUvs for 3x2 or any other
 * layout string. Two-cube meshes join the +65536 and -65536 cubes and their UV tables with
 * concatArrays in the same order, so UV pair n belongs to vertex n, and results go to the
 * inherited vertices, indices and texCoords fields.
 */
package com.syralix.vrplayer.geometry;

/**
 * Cube mesh whose faces are textured from a 3x2 or 6x1 layout; side by side and over/under add a
 * second cube.
 */
public class CubeMesh extends BaseMesh {
    private LayoutConfig layoutConfig;


    public CubeMesh(int mode, LayoutConfig layoutConfig){
        // Set before setMode(mode) runs; every build method reads layoutConfig.layout.
        this.layoutConfig = layoutConfig;
        setMode(mode);
    }

    // Two cubes, one per eye, placed far apart on the x axis
    private float[] buildCubeVertices(final float size) {
       // 48 vertices: 0..23 are the cube centred at x=+65536, 24..47 the one at x=-65536.
       return concatArrays(buildCubeFaces(size, 65536f), buildCubeFaces(size, -65536f));

    }

    /**
     * Four corners per face, with faces in the order y=-s, z=-s, x=-s, y=+s, x=+s, z=+s; only x is
     * shifted, so the cube is centred on (position, 0, 0) with half-edge size.
     */
    private float[] buildCubeFaces(final float size, final float position) {
        final float s = size;
        final float x = position;

        final float[] vertices = {
                x + size, -s, s, // 0, 0
                x - size, -s, s, // 1, 1
                x - size, -s,-s, // 2, 2
                x + size, -s,-s, // 3, 3

                x + size, -s,-s, // 4, 4
                x - size, -s,-s, // 5, 5
                x - size,  s,-s, // 6, 6
                x + size,  s,-s, // 7, 7

                x - size, -s,-s, // 8, 8
                x - size, -s, s, // 9, 9
                x - size,  s, s, // 10, 10
                x - size,  s,-s, // 11, 11

                x - size,  s,-s, // 12, 12
                x - size,  s, s, // 13, 13
                x + size,  s, s, // 14, 14
                x + size,  s,-s, // 15, 15

                x + size, -s,-s, // 16, 16
                x + size,  s,-s, // 17, 17
                x + size,  s, s, // 18, 18
                x + size, -s, s, // 19, 19

                x + size, -s, s, // 20, 20
                x + size,  s, s, // 21, 21
                x - size,  s, s, // 22, 22
                x - size, -s, s, // 23, 23
        };
        return vertices;

    }

    private float[] buildStripUvs(final float leftX, final float rightX, final float topY, final float bottomY) {
        // Six equal u columns: with leftX 0 and rightX 1 each is 1/6 wide, so x3 is 0.5. In face
        // order, y=-s takes column 3, z=-s column 4, x=-s column 1, y=+s column 2, x=+s column 0
        // and z=+s column 5, each spanning v from topY to bottomY.
        final float texChunkSize = (rightX - leftX)/6f;

        final float x1 = leftX + 1f * texChunkSize;
        final float x2 = leftX + 2f * texChunkSize;
        final float x3 = leftX + 3f * texChunkSize;
        final float x4 = leftX + 4f * texChunkSize;
        final float x5 = leftX + 5f * texChunkSize;
        final float y1 = bottomY;
        final float y2 = topY;

        final float uvs[] = {
                x4, y2,
                x3, y2,
                x3, y1,
                x4, y1,

                x5, y2,
                x4, y2,
                x4, y1,
                x5, y1,

                x2, y2,
                x1, y2,
                x1, y1,
                x2, y1,

                x2, y2,
                x2, y1,
                x3, y1,
                x3, y2,

                leftX, y2,
                leftX, y1,
                x1, y1,
                x1, y2,

                x5, y2,
                x5, y1,
                rightX, y1,
                rightX, y2,
        };
        return uvs;
    }

    private float[] buildCubeUvs(final float leftX, final float xRightOfLeft, final float xLeftOfRight, final float rightX, final float topY, final float yCenter, final float bottomY) {
        // Inputs run -1..1 and map to 0..1 by (1+x)/2, so -0.33 gives 0.335 and 0.33 gives 0.665.
        final float xL = (1f + leftX) / 2f;
        final float xRL = (1f + xRightOfLeft) / 2f;
        final float xLR = (1f + xLeftOfRight) / 2f;
        final float xR = (1f + rightX) / 2f;

        // v is also flipped, (1-y)/2: topY 1 gives 0, yCenter 0 gives 0.5, bottomY -1 gives 1.
        final float yT = (-topY + 1f) / 2f;
        final float yC = (-yCenter + 1f) / 2f;
        final float yB = (-bottomY + 1f) / 2f;
        // In face order, y=-s and z=-s use the middle column (top, then bottom row), x=-s and y=+s
        // the left column (bottom, then top), and x=+s and z=+s the right column (bottom, then
        // top).
        final float uvs[] = {
                xLR, yT,
                xRL, yT,
                xRL, yC,
                xLR, yC,

                xLR, yC,
                xRL, yC,
                xRL, yB,
                xLR, yB,

                xRL, yC,
                xL,  yC,
                xL,  yB,
                xRL, yB,

                xL,  yT,
                xL,  yC,
                xRL, yC,
                xRL, yT,

                xLR, yC,
                xLR, yB,
                xR,  yB,
                xR,  yC,

                xLR, yT,
                xLR, yC,
                xR,  yC,
                xR,  yT,
        };
        return uvs;
    }

    @Override
    protected void buildMono() {
        // Half-edge 4 at the origin; each face quad v..v+3 becomes triangles (v, v+1, v+2) and
        // (v+2, v+3, v).
        final float[] vertices = buildCubeFaces(4f, 0);
        final short[] indices = {
                 0,  1,  2,  2,  3,  0,
                 4,  5,  6,  6,  7,  4,
                 8,  9, 10, 10, 11,  8,
                12, 13, 14, 14, 15, 12,
                16, 17, 18, 18, 19, 16,
                20, 21, 22, 22, 23, 20,
        };
        final float[] uvs;
        // A null layout throws NullPointerException in this String switch; unmatched values take
        // the 3x2 table.
        switch (layoutConfig.layout) {
            case "6x1":
                uvs = buildStripUvs(0, 1, 0, 1);
                break;
            case "3x2":
            default:
                // Whole image in 3x2 cells: column edges at u 0, 0.335, 0.665, 1 and rows at v 0,
                // 0.5, 1.
                uvs = buildCubeUvs(-1, -0.33f, 0.33f, 1, 1, 0, -1);
                break;
        }


        this.vertices = vertices;
        this.indices = indices;
        texCoords = uvs;
    }

    /**
     * Returns a new array with a's elements followed by b's; the inputs are left as they are.
     */
    float[] concatArrays(float[] a, float[] b) {
        int aLen = a.length;
        int bLen = b.length;
        float[] c= new float[aLen+bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

    @Override
    protected void buildSideBySide() {
        final float[] vertices = buildCubeVertices(4f);
        final short[] indices = {
                 0,  1,  2,  2,  3,  0,
                 4,  5,  6,  6,  7,  4,
                 8,  9, 10, 10, 11,  8,
                12, 13, 14, 14, 15, 12,
                16, 17, 18, 18, 19, 16,
                20, 21, 22, 22, 23, 20,
                24, 25, 26, 26, 27, 24,
                28, 29, 30, 30, 31, 28,
                32, 33, 34, 34, 35, 32,
                36, 37, 38, 38, 39, 36,
                40, 41, 42, 42, 43, 40,
                44, 45, 46, 46, 47, 44,
        };
        final float[] uvs, uvs2;
        switch (layoutConfig.layout) {
            case "6x1":
                // Each cube gets half the width: u 0..0.5 with columns about 0.083 wide, then u
                // 0.5..1.
                uvs = buildStripUvs(0, 0.5f, 0, 1);
                uvs2 = buildStripUvs(0.5f, 1, 0, 1);
                break;
            case "3x2":
            default:
                // The range -1..0 maps to u 0..0.5 with inner edges 0.17 and 0.335; the second
                // call maps 0..1 to u 0.5..1 with edges 0.665 and 0.83.
                uvs = buildCubeUvs(-1, -0.66f, -0.33f, 0, 1, 0, -1);
                uvs2 = buildCubeUvs(0, 0.33f, 0.66f, 1f, 1, 0, -1);
                break;
        }
        // uvs goes first so its 24 pairs match vertices 0..23, the +65536 cube.
        float[] uvsOverall = concatArrays(uvs, uvs2);


        this.vertices = vertices;
        this.indices = indices;
        texCoords = uvsOverall;
    }

    @Override
    protected void buildOverUnder() {
        final float[] vertices = buildCubeVertices(4f);
        final short[] indices = {
                 0,  1,  2,  2,  3,  0,
                 4,  5,  6,  6,  7,  4,
                 8,  9, 10, 10, 11,  8,
                12, 13, 14, 14, 15, 12,
                16, 17, 18, 18, 19, 16,
                20, 21, 22, 22, 23, 20,
                24, 25, 26, 26, 27, 24,
                28, 29, 30, 30, 31, 28,
                32, 33, 34, 34, 35, 32,
                36, 37, 38, 38, 39, 36,
                40, 41, 42, 42, 43, 40,
                44, 45, 46, 46, 47, 44,
        };
        final float[] uvs, uvs2;
        switch (layoutConfig.layout) {
            case "6x1":
                // As in 3x2, the +65536 cube reads v 0.5..1 and the -65536 cube reads v 0..0.5.
                uvs = buildStripUvs(0, 1, 0.5f, 1);
                uvs2 = buildStripUvs(0, 1, 0, 0.5f);
                break;
            case "3x2":
            default:
                // topY 0, yCenter -0.5 and bottomY -1 become v 0.5, 0.75, 1; the second call's 1,
                // 0.5, 0 become v 0, 0.25, 0.5; u spans the full width in both.
                uvs = buildCubeUvs(-1, -0.33f, 0.33f, 1, 0, -0.5f, -1);
                uvs2 = buildCubeUvs(-1, -0.33f, 0.33f, 1, 1, 0.5f, 0);
                break;
        }
        float[] uvsOverall = concatArrays(uvs, uvs2);


        this.vertices = vertices;
        this.indices = indices;
        texCoords = uvsOverall;
    }
}
