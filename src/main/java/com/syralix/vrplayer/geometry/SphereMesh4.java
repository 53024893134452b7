/*
 * Generates latitude-longitude sphere geometry from a ShapeParams object for the three layouts
 * BaseMesh.setMode selects. Each builder walks stacks from the top pole to the bottom and slices
 * once around, fills local arrays, and assigns them to the inherited fields only at the end, after
 * which BaseMesh copies them into buffers. params is read afresh on every build, and the split
 * builders centre their two spheres at x = +0x10000 and x = -0x10000.
 */
package com.syralix.vrplayer.geometry;

/**
 * Sphere of radius 16 built as a stacks x slices grid. The two stereo modes each draw one copy
 * of the sphere per half of the texture.
 */
public class SphereMesh4 extends BaseMesh {

    private ShapeParams params;

    public SphereMesh4(int mode, ShapeParams params) {
        // Assigned before setMode because every builder reads params; a null params throws
        // NullPointerException there.
        this.params = params;
        setMode(mode);
    }


    /**
     * Rings run from i = 0 at the top pole (y = radius * scaleY) to i = stackCount at the bottom;
     * each ring has sectorCount + 1 points, so the first and last column share a position but get
     * u = 0 and u = 1 for the texture seam.
     */
    private void buildSphere(int stackCount, int sectorCount, float scaleX, float scaleY, float scaleZ, float radius) {

        // With the default 32 stacks and 32 slices this is 33 * 33 = 1089 vertices; indices are
        // cast to short, so the vertex count must stay at or below 32768.
        int   vertexCount = (stackCount + 1) * (sectorCount + 1);
        float[] vertices  = new float[3 * vertexCount];
        // Sized 6 * vertexCount, more than the 6 * stackCount * sectorCount entries written below
        // (6534 against 6144 for the defaults); the remaining entries stay 0.
        short[] indices   = new short[3 * vertexCount * 2];
        float[] texCoords = new float[2 * vertexCount];
        int vCount = 0;
        int tCount = 0;
        int iCount = 0;

        for (int i = 0; i <= stackCount; i++) {

            // Latitude from PI / 2 down to -PI / 2; with 32 stacks, i = 16 gives 0, the equator,
            // where the ring radius is the full radius.
            double stackAngle  = StrictMath.PI / 2 - i * StrictMath.PI / stackCount;
            double sphereRxz = radius * Math.cos(stackAngle);
            double sphereY  = radius * Math.sin(stackAngle)  * scaleY;
            // Negated together with the z write below: at the equator with radius 16 and j = 0 the
            // vertex is (0, 0, 16 * scaleZ), and at j = sectorCount / 4 it is (-16 * scaleX, 0,
            // 0).
            double sphereR = -sphereRxz;

            for (int j = 0; j <= sectorCount; j++) {

                double sectorAngle = 2 * j * StrictMath.PI / sectorCount;

                double sphereX = sphereR * Math.sin(sectorAngle) * scaleX;
                double sphereZ = sphereR * Math.cos(sectorAngle) * scaleZ;
                vertices[vCount++] = (float) sphereX;
                vertices[vCount++] = (float) sphereY;
                vertices[vCount++] = (float) -sphereZ;
                // u grows with the column from 0 to 1 and v falls from 1 at the top pole to 0 at
                // the bottom.
                texCoords[tCount++] = ((float) j / sectorCount);
                texCoords[tCount++] = 1f - (float) i / stackCount;
            }
        }

        for (int i = 0; i < stackCount; i++) {

            // First vertex of ring i and of the ring below it.
            int index = (sectorCount + 1) * (i + 0);
            int index2 = (sectorCount + 1) * (i + 1);

            for (int j = 0; j < sectorCount; j++) {

                // Two triangles per quad between the rings: (top j, bottom j, top j+1) and (top
                // j+1, bottom j, bottom j+1).
                indices[iCount++] = (short)(index + j);
                indices[iCount++] = (short)(index2 + j);
                indices[iCount++] = (short)(index + 1 + j);
                indices[iCount++] = (short)(index + 1 + j);
                indices[iCount++] = (short)(index2 + j);
                indices[iCount++] = (short)(index2 + 1 + j);

            }

        }

        this.vertices = vertices;
        this.indices = indices;
        this.texCoords = texCoords;

    }

    /**
     * Builds the sphere twice into one set of arrays: the copy at x + 0x10000 samples the left
     * half of the texture and the copy at x - 0x10000 the right half.
     */
    private void buildSplitSphere(int stackCount, int sectorCount, float scaleX, float scaleY, float scaleZ, float radius) {

        int   vertexCount = (stackCount + 1) * (sectorCount + 1);
        // Double the mono sizes; the second copy's vertices start at index vertexCount.
        float[] vertices  = new float[3 * vertexCount * 2];
        short[] indices   = new short[3 * vertexCount * 2 * 2];
        float[] texCoords = new float[2 * vertexCount * 2];
        int vCount = 0;
        int tCount = 0;
        int iCount = 0;
        // horizontal offset between the two copies of the sphere
        int shiftX = 0x10000;

        for (int i = 0; i <= stackCount; i++) {

            double stackAngle  = StrictMath.PI / 2 - i * StrictMath.PI / stackCount;
            double sphereRxz = radius * Math.cos(stackAngle);
            double sphereY  = radius * Math.sin(stackAngle)  * scaleY;
            double sphereR = -sphereRxz;

            for (int j = 0; j <= sectorCount; j++) {

                double sectorAngle = 2 * j * StrictMath.PI / sectorCount;

                double sphereX = sphereR * Math.sin(sectorAngle) * scaleX;
                double sphereZ = sphereR * Math.cos(sectorAngle) * scaleZ;
                vertices[vCount++] = (float) sphereX + shiftX;
                vertices[vCount++] = (float) sphereY;
                vertices[vCount++] = (float) -sphereZ;
                texCoords[tCount++] = ((float) j / sectorCount) / 2;
                texCoords[tCount++] = 1f - (float) i / stackCount;

            }

        }

        for (int i = 0; i <= stackCount; i++) {

            double stackAngle  = StrictMath.PI / 2 - i * StrictMath.PI / stackCount;
            double sphereRxz = radius * Math.cos(stackAngle);
            double sphereY  = radius * Math.sin(stackAngle)  * scaleY;
            double sphereR = -sphereRxz;

            for (int j = 0; j <= sectorCount; j++) {

                double sectorAngle = 2 * j * StrictMath.PI / sectorCount;

                double sphereX = sphereR * Math.sin(sectorAngle) * scaleX;
                double sphereZ = sphereR * Math.cos(sectorAngle) * scaleZ;
                vertices[vCount++] = (float) sphereX - shiftX;
                vertices[vCount++] = (float) sphereY;
                vertices[vCount++] = (float) -sphereZ;
                // u runs 0.5 to 1 here, against 0 to 0.5 for the first copy.
                texCoords[tCount++] = 0.5f + (float) j / sectorCount / 2;
                texCoords[tCount++] = 1f - (float) i / stackCount;
            }

        }

        for (int i = 0; i < stackCount; i++) {

            int index = (sectorCount + 1) * (i + 0);
            int index2 = (sectorCount + 1) * (i + 1);

            for (int j = 0; j < sectorCount; j++) {

                indices[iCount++] = (short)(index + j);
                indices[iCount++] = (short)(index2 + j);
                indices[iCount++] = (short)(index + 1 + j);
                indices[iCount++] = (short)(index + 1 + j);
                indices[iCount++] = (short)(index2 + j);
                indices[iCount++] = (short)(index2 + 1 + j);

            }

        }

        // Rows stackCount + 1 to 2 * stackCount + 1 are the second copy's rings, so row stackCount
        // + 1 begins at vertex vertexCount; starting there keeps triangles from joining the last
        // ring of the first copy to the first ring of the second.
        for (int i = stackCount + 1; i <= 2 * stackCount; i++) {

            int index = (sectorCount + 1) * (i + 0);
            int index2 = (sectorCount + 1) * (i + 1);

            for (int j = 0; j < sectorCount; j++) {

                indices[iCount++] = (short)(index + j);
                indices[iCount++] = (short)(index2 + j);
                indices[iCount++] = (short)(index + 1 + j);
                indices[iCount++] = (short)(index + 1 + j);
                indices[iCount++] = (short)(index2 + j);
                indices[iCount++] = (short)(index2 + 1 + j);

            }

        }

        this.vertices = vertices;
        this.indices = indices;
        this.texCoords = texCoords;

    }

    /**
     * Same two copies and offsets as buildSplitSphere, but each copy samples the full u range and
     * half of v: the +0x10000 copy v 1 to 0.5, the -0x10000 copy v 0.5 to 0.
     */
    private void buildSplitSphereVertical(int stackCount, int sectorCount, float scaleX, float scaleY, float scaleZ, float radius) {

        int   vertexCount = (stackCount + 1) * (sectorCount + 1);
        float[] vertices  = new float[3 * vertexCount * 2];
        short[] indices   = new short[3 * vertexCount * 2 * 2];
        float[] texCoords = new float[2 * vertexCount * 2];
        int vCount = 0;
        int tCount = 0;
        int iCount = 0;
        // horizontal offset between the two copies of the sphere
        int shiftX = 0x10000;

        for (int i = 0; i <= stackCount; i++) {

            double stackAngle  = StrictMath.PI / 2 - i * StrictMath.PI / stackCount;
            double sphereRxz = radius * Math.cos(stackAngle);
            double sphereY  = radius * Math.sin(stackAngle)  * scaleY;
            double sphereR = -sphereRxz;

            for (int j = 0; j <= sectorCount; j++) {

                double sectorAngle = 2 * j * StrictMath.PI / sectorCount;

                double sphereX = sphereR * Math.sin(sectorAngle) * scaleX;
                double sphereZ = sphereR * Math.cos(sectorAngle) * scaleZ;
                vertices[vCount++] = (float) sphereX + shiftX;
                vertices[vCount++] = (float) sphereY;
                vertices[vCount++] = (float) -sphereZ;
                texCoords[tCount++] = ((float) j / sectorCount);
                // i = 0 gives v = 1 and i = stackCount gives v = 0.5.
                texCoords[tCount++] = 1f - ((float) i / stackCount / 2);

            }
        }

        for (int i = 0; i <= stackCount; i++) {

            double stackAngle  = StrictMath.PI / 2 - i * StrictMath.PI / stackCount;
            double sphereRxz = radius * Math.cos(stackAngle);
            double sphereY  = radius * Math.sin(stackAngle)  * scaleY;
            double sphereR = -sphereRxz;

            for (int j = 0; j <= sectorCount; j++) {

                double sectorAngle = 2 * j * StrictMath.PI / sectorCount;

                double sphereX = sphereR * Math.sin(sectorAngle) * scaleX;
                double sphereZ = sphereR * Math.cos(sectorAngle) * scaleZ;
                vertices[vCount++] = (float) sphereX - shiftX;
                vertices[vCount++] = (float) sphereY;
                vertices[vCount++] = (float) -sphereZ;
                texCoords[tCount++] = ((float) j / sectorCount);
                // i = 0 gives v = 0.5 and i = stackCount gives v = 0.
                texCoords[tCount++] = 1f - (0.5f + (float) i / stackCount / 2);
            }
        }

        for (int i = 0; i < stackCount; i++) {

            int index = (sectorCount + 1) * (i + 0);
            int index2 = (sectorCount + 1) * (i + 1);

            for (int j = 0; j < sectorCount; j++) {

                indices[iCount++] = (short)(index + j);
                indices[iCount++] = (short)(index2 + j);
                indices[iCount++] = (short)(index + 1 + j);
                indices[iCount++] = (short)(index + 1 + j);
                indices[iCount++] = (short)(index2 + j);
                indices[iCount++] = (short)(index2 + 1 + j);

            }
        }

        // The second copy's rings, starting at vertex vertexCount, as in buildSplitSphere.
        for (int i = stackCount + 1; i <= 2 * stackCount; i++) {

            int index = (sectorCount + 1) * (i + 0);
            int index2 = (sectorCount + 1) * (i + 1);
            for (int j = 0; j < sectorCount; j++) {

                indices[iCount++] = (short)(index + j);
                indices[iCount++] = (short)(index2 + j);
                indices[iCount++] = (short)(index + 1 + j);
                indices[iCount++] = (short)(index + 1 + j);
                indices[iCount++] = (short)(index2 + j);
                indices[iCount++] = (short)(index2 + 1 + j);

            }
        }

        this.vertices = vertices;
        this.indices = indices;
        this.texCoords = texCoords;

    }
    @Override
    protected void buildMono() {

        // Radius 16 is the same for every layout.
        buildSphere(params.stacks, params.slices, params.scaleX, params.scaleY, params.scaleZ, 16);

    }

    @Override
    protected void buildSideBySide() {

        buildSplitSphere(params.stacks, params.slices,  params.scaleX, params.scaleY, params.scaleZ, 16);

    }

    @Override
    protected void buildOverUnder() {

        buildSplitSphereVertical(params.stacks, params.slices,  params.scaleX, params.scaleY, params.scaleZ, 16);

    }

}
