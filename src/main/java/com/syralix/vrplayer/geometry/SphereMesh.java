/*
 * Builds a band on a vertical cylinder of radius 16, where rows step linearly from y = 16*radius
 * down to -16*radius, columns sweep angle/360 of a full turn, and each grid cell becomes two
 * triangles. generateCylinder emits one grid; the side-by-side and top/bottom variants emit it
 * twice, at x +65536 and -65536, and give each copy half of the texture width or height. With
 * mirrored set, every variant adds two rows, plus two sectors for a full circle. It then pushes
 * the outer rows 2048 units out, and for a partial arc the edge columns as well. Each run replaces
 * the inherited vertices, indices and texCoords.
 */
package com.syralix.vrplayer.geometry;

public class SphereMesh extends BaseMesh {
    /**
     * The generate methods read stacks, sectors, radius and angle from it when they run, while
     * fullCircle captures angle once here.
     */
    private SphereParams params;
    /**
     * True only when angle equals 360 exactly; with mirrored it chooses between adding two sectors
     * and pushing the edge columns out.
     */
    private boolean fullCircle;


    public SphereMesh(int mode, SphereParams params, boolean mirrored) {
        this.params = params;
        // mirrored and fullCircle are set before setMode runs, as every generate method reads
        // both.
        this.mirrored = mirrored;
        this.fullCircle = this.params.angle == 360;
        setMode(mode);
    }

    private void generateCylinder(int stacks_, int sectors_, float radius, float angle, float halfWidth) {

        int stacks = stacks_, sectors = sectors_;

        // Mirrored adds two rows, and two sectors only for a full circle: defaults 16 and 32 at
        // 360 become 18 and 34.
        if (mirrored) {
            stacks += 2;
            if (this.fullCircle)
                sectors += 2;
        }

        // The seam column is duplicated so u reaches 1. With 16 stacks and 32 sectors that is 561
        // vertices and 3366 index slots, of which the loop below fills 16*32*6 = 3072, leaving the
        // rest 0. Indices are cast to short, so the vertex count must stay at most 32767.
        final int vertices_total = (stacks + 1) * (sectors + 1);
        float[] vertices = new float[vertices_total * 3];
        short[] indices = new short[vertices_total * 6];
        float[] texCoords = new float[vertices_total * 2];

        double x, y, z, theta;
        double yr;
        int vi = 0, ui = 0;

        // Each sector step is 2π/sectors/thetaFac = 2π/sectors * angle/360, for example π/32 for
        // angle 180 and 32 sectors.
        float thetaFac = 360f / angle;

        for (int i = 0; i <= stacks; ++i) {
            // i=0 gives halfWidth*radius and i=stacks gives -halfWidth*radius, so radius scales
            // only the height; with radius 1 and 16 stacks the rows fall from 16 to -16 in steps
            // of 2.
            y = (-(i * (halfWidth / stacks)) * 2 + halfWidth) * radius;
            // The horizontal radius is the same for every row, so the mesh is a cylinder section
            // of radius halfWidth.
            yr = -halfWidth;

            // Move the first and last rows far out when mirrored
            if(mirrored) {
                if (i == 0) {
                    y += 2048;
                }

                if (i == stacks) {
                    y -= 2048;
                }
            }

            for (int j = 0; j <= sectors; ++j) {

                // The step term grows from 0 at j=0 to 2π/thetaFac at j=sectors, so the columns
                // cover angle/360 of a turn starting at π - toRadians(angle/2).
                theta = (2 * j * Math.PI) / sectors / thetaFac - toRadians(angle / 2) + Math.PI;
                // Adding halfWidth here and subtracting it at the store cancels, so the stored x
                // is sin(theta)*yr and the stored z is halfWidth*cos(theta); at theta=π a vertex
                // sits at x 0, z -16.
                x = halfWidth + Math.sin(theta) * yr;
                z = Math.cos(theta) * yr;

                // Move the edge columns far out when mirrored and not a full circle
                if(mirrored && !this.fullCircle && (j == 0 || j == sectors))  {
                    // z is negated when stored, so this moves the edge columns 2048 toward +z.
                    z -= 2048;
                }

                vertices[vi++] = (float) x - halfWidth;
                vertices[vi++] = (float) y;
                vertices[vi++] = (float) -z;
                // u follows the column and v = 1 - i/stacks, so the top row samples v 1 and the
                // bottom row v 0; displaced mirrored rows keep these end values.
                texCoords[ui++] = (float) j / sectors;
                texCoords[ui++] = 1 - ((float) i / stacks);
            }
        }

        int index = 0;
        for (int i = 0; i < stacks; ++i) {

            // i1 and i2 are the first vertices of rows i and i+1; each cell becomes triangles
            // (top-left, bottom-left, top-right) and (top-right, bottom-left, bottom-right).
            final int i1 = (sectors + 1) * (i + 0);
            final int i2 = (sectors + 1) * (i + 1);

            for (int j = 0; j < sectors; ++j) {
                indices[index++] = (short) (i1 + j);
                indices[index++] = (short) (i2 + j);
                indices[index++] = (short) (i1 + j + 1);

                indices[index++] = (short) (i1 + j + 1);
                indices[index++] = (short) (i2 + j);
                indices[index++] = (short) (i2 + j + 1);
            }
        }
        this.vertices = vertices;
        this.indices = indices;
        this.texCoords = texCoords;

    }

    private void generateSideBySideCylinder(int stacks_, int sectors_, float radius, float angle, float halfWidth) {


        int stacks = stacks_, sectors = sectors_;
        if (mirrored) {
            stacks += 2;
            if (this.fullCircle)
                sectors += 2;
        }

        final int vertices_total = (stacks + 1) * (sectors + 1);
        // Arrays are doubled: the first copy fills vertex slots 0..vertices_total-1 and the second
        // the next vertices_total, in the same row-major order.
        float[] vertices = new float[(vertices_total * 3 )* 2];
        short[] indices = new short[(vertices_total * 6 )* 2];
        float[] texCoords = new float[(vertices_total * 2 )* 2];
        // ***** FIRST EYE ******
        double x, y, z, theta;
        double yr;
        int vi = 0, ui = 0;

        float thetaFac = 360f / angle;

        for (int i = 0; i <= stacks; ++i) {
            y = (-(i * (halfWidth / stacks)) * 2 + halfWidth) * radius;
            yr = -halfWidth;

            // Move the first and last rows far out when mirrored
            if(mirrored) {
                if (i == 0) {
                    y += 2048;
                }

                if (i == stacks) {
                    y -= 2048;
                }
            }

            for (int j = 0; j <= sectors; ++j) {
                theta = (2 * j * Math.PI) / sectors / thetaFac - toRadians(angle / 2) + Math.PI;

                // No halfWidth shift here; the value equals generateCylinder's stored x before the
                // 65536 offset is added.
                x = + Math.sin(theta) * yr;
                z = Math.cos(theta) * yr;

                // Move the edge columns far out when mirrored and not a full circle
                if(mirrored && !this.fullCircle && (j == 0 || j == sectors))  {
                    z -= 2048;
                }

                // 256*256 = 65536, the offset the cube mesh uses too; this copy samples u 0..0.5
                // through j/sectors/2.
                vertices[vi++] = (float) x + 256f * 256f;
                vertices[vi++] = (float) y;
                vertices[vi++] = (float) -z;
                texCoords[ui++] = (float) j / sectors / 2;
                texCoords[ui++] = 1 - ((float) i / stacks);
            }
        }

        // ***** SECOND EYE ******
        for (int i = 0; i <= stacks; ++i) {
            y = (-(i * (halfWidth / stacks)) * 2 + halfWidth) * radius;
            yr = -halfWidth;

            // Move the first and last rows far out when mirrored
            if(mirrored) {
                if (i == 0) {
                    y += 2048;
                }

                if (i == stacks) {
                    y -= 2048;
                }
            }

            for (int j = 0; j <= sectors; ++j) {

                theta = (2 * j * Math.PI) / sectors / thetaFac - toRadians(angle / 2) + Math.PI;
                x =  Math.sin(theta) * yr;
                z = Math.cos(theta) * yr;

                // Move the edge columns far out when mirrored and not a full circle
                if(mirrored && !this.fullCircle && (j == 0 || j == sectors))  {
                    z -= 2048;
                }

                // The second copy sits at x - 65536 and samples u 0.5..1.
                vertices[vi++] = (float) x - 256f * 256f;
                vertices[vi++] = (float) y;
                vertices[vi++] = (float) -z;
                texCoords[ui++] = 0.5f + (float) j / sectors / 2;
                texCoords[ui++] = 1 - ((float) i / stacks);
            }
        }

        // ****** END FILL VERTICES *****
        int index = 0;
        // Left and right geometry
        for (int i = 0; i < stacks; ++i) {

            final int i1 = (sectors + 1) * (i + 0);
            final int i2 = (sectors + 1) * (i + 1);

            for (int j = 0; j < sectors; ++j) {
                indices[index++] = (short) (i1 + j);
                indices[index++] = (short) (i2 + j);
                indices[index++] = (short) (i1 + j + 1);

                indices[index++] = (short) (i1 + j + 1);
                indices[index++] = (short) (i2 + j);
                indices[index++] = (short) (i2 + j + 1);
            }
        }

        // Starts at row stacks+1, whose first vertex is vertices_total, so no strip joins the last
        // row of the first copy to the first row of the second; with 16 stacks, rows 17..32 link
        // to 18..33.
        for (int i = stacks + 1; i <= stacks * 2; ++i) {

            final int i1 = (sectors + 1) * (i + 0) ;
            final int i2 = (sectors + 1) * (i + 1) ;

            for (int j = 0; j < sectors; ++j) {
                indices[index++] = (short) (i1 + j);
                indices[index++] = (short) (i2 + j);
                indices[index++] = (short) (i1 + j + 1);

                indices[index++] = (short) (i1 + j + 1);
                indices[index++] = (short) (i2 + j);
                indices[index++] = (short) (i2 + j + 1);
            }
        }

        this.vertices = vertices;
        this.indices = indices;
        this.texCoords = texCoords;

    }

    /**
     * Same vertices and indices as generateSideBySideCylinder; only the texture split differs,
     * with full-width u and half the height per copy.
     */
    private void generateTopBottomCylinder(int stacks_, int sectors_, float radius, float angle, float halfWidth) {


        int stacks = stacks_, sectors = sectors_;

        if (mirrored) {
            stacks += 2;
            if (this.fullCircle)
                sectors += 2;
        }

        final int vertices_total = (stacks + 1) * (sectors + 1);
        float[] vertices = new float[(vertices_total * 3 )* 2];
        short[] indices = new short[(vertices_total * 6 )* 2];
        float[] texCoords = new float[(vertices_total * 2 )* 2];
        // ***** FIRST EYE ******
        double x, y, z, theta;
        double yr;
        int vi = 0, ui = 0;

        float thetaFac = 360f / angle;

        for (int i = 0; i <= stacks; ++i) {
            y = (-(i * (halfWidth / stacks)) * 2 + halfWidth) * radius;
            yr = -halfWidth;

            // Move the first and last rows far out when mirrored
            if(mirrored) {
                if (i == 0) {
                    y += 2048;
                }

                if (i == stacks) {
                    y -= 2048;
                }
            }

            for (int j = 0; j <= sectors; ++j) {
                theta = (2 * j * Math.PI) / sectors / thetaFac - toRadians(angle / 2) + Math.PI;

                x = Math.sin(theta) * yr;
                z = Math.cos(theta) * yr;

                // Move the edge columns far out when mirrored and not a full circle
                if(mirrored && !this.fullCircle && (j == 0 || j == sectors))  {
                    z -= 2048;
                }

                vertices[vi++] = (float) x + 256f * 256f;
                vertices[vi++] = (float) y;
                vertices[vi++] = (float) -z;
                texCoords[ui++] = (float) j / sectors;
                // v runs from 1 at the top row to 0.5 at the bottom, so the +65536 copy reads the
                // v 0.5..1 half.
                texCoords[ui++] = 1 - ((float) i / stacks / 2);
            }
        }

        // ***** SECOND EYE ******
        for (int i = 0; i <= stacks; ++i) {
            y = (-(i * (halfWidth / stacks)) * 2 + halfWidth) * radius;
            yr = -halfWidth;

            // Move the first and last rows far out when mirrored
            if(mirrored) {
                if (i == 0) {
                    y += 2048;
                }

                if (i == stacks) {
                    y -= 2048;
                }
            }

            for (int j = 0; j <= sectors; ++j) {

                theta = (2 * j * Math.PI) / sectors / thetaFac - toRadians(angle / 2) + Math.PI;
                x = + Math.sin(theta) * yr;
                z = Math.cos(theta) * yr;

                // Move the edge columns far out when mirrored and not a full circle
                if(mirrored && !this.fullCircle && (j == 0 || j == sectors))  {
                    z -= 2048;
                }

                vertices[vi++] = (float) x - 256f * 256f;
                vertices[vi++] = (float) y;
                vertices[vi++] = (float) -z;
                texCoords[ui++] = (float) j / sectors;
                // v runs from 0.5 down to 0, the other half, for the -65536 copy.
                texCoords[ui++] = 1 - (0.5f + (float) i / stacks / 2);
            }
        }

        // ****** END FILL VERTICES *****
        int index = 0;
        // Left and right geometry
        for (int i = 0; i < stacks; ++i) {

            final int i1 = (sectors + 1) * (i + 0);
            final int i2 = (sectors + 1) * (i + 1);

            for (int j = 0; j < sectors; ++j) {
                indices[index++] = (short) (i1 + j);
                indices[index++] = (short) (i2 + j);
                indices[index++] = (short) (i1 + j + 1);

                indices[index++] = (short) (i1 + j + 1);
                indices[index++] = (short) (i2 + j);
                indices[index++] = (short) (i2 + j + 1);
            }
        }

        // As in generateSideBySideCylinder, row stacks is skipped so the two copies stay
        // unconnected.
        for (int i = stacks + 1; i <= stacks * 2; ++i) {

            final int i1 = (sectors + 1) * (i + 0) ;
            final int i2 = (sectors + 1) * (i + 1) ;

            for (int j = 0; j < sectors; ++j) {
                indices[index++] = (short) (i1 + j);
                indices[index++] = (short) (i2 + j);
                indices[index++] = (short) (i1 + j + 1);

                indices[index++] = (short) (i1 + j + 1);
                indices[index++] = (short) (i2 + j);
                indices[index++] = (short) (i2 + j + 1);
            }
        }

        this.vertices = vertices;
        this.indices = indices;
        this.texCoords = texCoords;

    }

    @Override
    protected void buildMono() {
        // halfWidth 16 sets the horizontal radius to 16 and the height to ±16*radius; the stereo
        // builds pass the same values.
        generateCylinder(params.stacks, params.sectors, params.radius, params.angle, 16f);
    }

    @Override
    protected void buildSideBySide() {
        generateSideBySideCylinder(params.stacks, params.sectors, params.radius, params.angle, 16f);
    }

    @Override
    protected void buildOverUnder() {
        generateTopBottomCylinder(params.stacks, params.sectors, params.radius, params.angle, 16f);
    }
}
