/*
 * Builds a flat quad at z = -depth, reaching width and height on each side of its centre, in three
 * layouts: one quad for mono, and for side by side and over/under two quads pushed 0x10000 left
 * and right, each mapped to half of the texture. Each build overwrites the three inherited arrays,
 * which BaseMesh.setMode then uploads; the mirrored branches call the same builders as the plain
 * ones.
 */
package com.syralix.vrplayer.geometry;

public class BoxMesh extends BaseMesh{ 

    private float width;
    private float height;
    private float depth;


    public BoxMesh(float width, float height, float depth) {

        this.width = width;
        this.height = height;
        this.depth = depth;
        // Mode 0 builds mono, and mirrored is still false here, so buildBox runs; the other
        // layouts are built only if setMode is called again with 1 or 2.
        setMode(0);

    }

    private void buildBox() {

        // Corners in order bottom-right, bottom-left, top-left, top-right, so indices 0,1,2 and
        // 2,3,0 split the quad along the edge from vertex 0 to vertex 2.
        vertices = new float[]{

                +width,  -height,    -depth,
                -width,  -height,    -depth,
                -width,   height,    -depth,
                +width,   height,    -depth

        };

        indices = new short[]{

                0, 1, 2,  2, 3, 0

        };

        // u follows x and v follows y: vertex 0 at (+width, -height) gets (1, 0) and vertex 2 at
        // (-width, height) gets (0, 1).
        texCoords = new float[]{

                1, 0,   0, 0,   0, 1,
                1, 1

        };

    }

    private void buildBoxAlt() {
        buildBox();
    }

    private void buildBoxWide() {

        // The first quad is centred 0x10000 to the left and the second 0x10000 to the right, each
        // reaching width * scale either side, with scale inherited from BaseMesh.
        vertices = new float[]{

                +width * scale - 0x10000,  -height,    -depth,
                -width * scale - 0x10000,  -height,    -depth,
                -width * scale - 0x10000,   height,    -depth,
                +width * scale - 0x10000,   height,    -depth,

                +width * scale + 0x10000,  -height,    -depth,
                -width * scale + 0x10000,  -height,    -depth,
                -width * scale + 0x10000,   height,    -depth,
                +width * scale + 0x10000,   height,    -depth

        };

        indices = new short[]{

                0, 1, 2,  2, 3, 0,
                4, 5, 6,  6, 7, 4

        };

        // The left quad samples u 0.5 to 1 and the right quad u 0 to 0.5.
        texCoords = new float[]{

                1, 0,   0.5f, 0,  0.5f, 1,  1, 1,
                .5f, 0,   0.0f, 0,  0, 1,  .5f, 1

        };

    }

    private void buildBoxWideAlt() {
        buildBoxWide();
    }

    private void buildBoxTall() {

        vertices = new float[]{

                +width * scale - 0x10000,  -height,    -depth,
                -width * scale - 0x10000,  -height,    -depth,
                -width * scale - 0x10000,   height,    -depth,
                +width * scale - 0x10000,   height,    -depth,

                +width * scale + 0x10000,  -height,    -depth,
                -width * scale + 0x10000,  -height,    -depth,
                -width * scale + 0x10000,   height,    -depth,
                +width * scale + 0x10000,   height,    -depth

        };

        indices = new short[]{

                0, 1, 2,  2, 3, 0,
                4, 5, 6,  6, 7, 4

        };

        // Same positions as the side-by-side layout; here the left quad samples v 0 to 0.5 and the
        // right quad v 0.5 to 1, each over the full u range.
        texCoords = new float[]{

                1, 0,   0, 0,  0f, .5f,  1f, .5f,
                1, .5f,   0, .5f,  0, 1,  1, 1

        };

    }



    @Override
    protected void buildMono() {

        if (mirrored) {
            buildBoxAlt();
        } else {
            buildBox();
        }

    }

    @Override
    protected void buildSideBySide() {


        if (mirrored) {
            buildBoxWideAlt();

        } else {
            buildBoxWide();
        }

    }

    @Override
    protected void buildOverUnder() {

        if (mirrored) {
            buildBoxTallAlt();
        } else {
            buildBoxTall();
        }

    }

    protected void buildBoxTallAlt() {
        buildBoxTall();
    }

}
