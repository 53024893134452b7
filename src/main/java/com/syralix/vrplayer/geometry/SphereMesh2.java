/*
 * Generates vertex positions, texture coordinates and triangle indices for a curved screen cut
 * from a sphere, and stores them in the vertices, indices and texCoords fields inherited from
 * BaseMesh. Each of the three build hooks forwards the shared SphereConfig values and a radius of
 * 16 to one builder. Every builder lays out rows from top to bottom and columns across the
 * horizontal arc, then stitches neighbouring rows into two triangles per cell. The stereo builders
 * repeat the same grid twice, shifted apart on x and mapped to different halves of the texture,
 * and index the second grid by row offsets past the first. When needsBorder holds, every builder
 * adds an outer ring of vertices and moves it 2048 units along z.
 */
package com.syralix.vrplayer.geometry;

/**
 * Builds a sphere section as a grid of (verticalSegments+1)×(horizontalSegments+1) vertices. There
 * is one copy for buildMono, and two copies for the side-by-side and top/bottom layouts.
 */
public class SphereMesh2 extends BaseMesh {
    private SphereConfig config;
    /**
     * True only when the caller asked for a border and neither arc equals exactly 1; all three
     * builders read it.
     */
    private boolean needsBorder;
    
    
    public SphereMesh2(int mode, SphereConfig config, boolean needsBorder) {
        this.config = config;
        // A value of exactly 1 on either arc turns the border off; the float comparison is exact,
        // so 0.999f still keeps the border.
        this.needsBorder = needsBorder && this.config.horizontalArc!=1 && this.config.verticalArc!=1;
        setMode(mode);
    }
    
    
    /**
     * Fills one grid for the mono layout and replaces the mesh arrays. verticalSegments and
     * horizontalSegments must be at least 1 unless the border adds rows; with zero, the first
     * row's angle is 0/0 in double division, which gives NaN positions and texture coordinates.
     */
    private void buildMesh(int verticalSegments, int horizontalSegments, float radius, float horizontalArc, float verticalArc) {
        if (needsBorder) {
            // The border adds one row or column on each side, so 32×32 segments become 34×34,
            // which is 35×35 = 1225 vertices; the outermost ring is the one moved in z below.
            verticalSegments += 2;
            horizontalSegments += 2;
        }
        int vertexCount = (verticalSegments + 1) * (horizontalSegments + 1);
        float vertices[] = new float[vertexCount * 3];
        // Six indices per vertex is an upper bound on two triangles per cell. Indices are signed
        // shorts, so a vertex count above 32767 would wrap in the casts below.
        short indices[] = new short[vertexCount * 6];
        float texCoords[] = new float[vertexCount * 2];

        int vertexPos = 0;
        int uvPos = 0;
        for (int v = 0; v <= verticalSegments; v++) {
            // The latitude runs linearly from +π/2·verticalArc on row 0 to −π/2·verticalArc on the
            // last row; with verticalArc 0.6 that is ±0.3π (±54°), and with 1 it reaches the
            // poles.
            double vScaled = (Math.PI / 2 - v * Math.PI / verticalSegments) * verticalArc;
            double y = radius * Math.sin(vScaled);
            // r is the negated ring radius at this latitude, shrinking toward the poles. A column
            // whose angle is π lands at stored z = −R·cos(latitude), for example −16 on the
            // equator.
            double r = -radius * Math.cos(vScaled);
            for (int h = 0; h <= horizontalSegments; h++) {
                // Each column step adds 2π·horizontalArc/horizontalSegments, so a row spans
                // 2π·horizontalArc (π for the default 0.5). The π term and the subtracted
                // toRadians value set where that span starts. With horizontalArc 1, the first and
                // last columns share a position but keep u values of 0 and 1.
                double hScaled = ((h * 2 * Math.PI / horizontalSegments) * horizontalArc - toRadians(180f * horizontalArc) + Math.PI);
                // Adding radius here and subtracting it when storing cancel out, so the stored x
                // is r·sin(angle).
                double x = radius + r * Math.sin(hScaled);
                double z = r * Math.cos(hScaled);
                // border vertices are pushed far away from the viewer
                if (needsBorder && (v==0 || v==verticalSegments || h==0 || h==horizontalSegments)) {
                    // Because z is negated when stored, this subtraction raises the stored z by
                    // 2048.
                    z -= 2048;
                }
                vertices[vertexPos++] = (float) x - radius;
                vertices[vertexPos++] = (float) y;
                // Worked point with R 16, on the equator at angle π: r = −16, z = 16, so the
                // stored z is −16.
                vertices[vertexPos++] = (float) -z;

                // u grows with h from 0 to 1 across the arc. t is 1 on row 0 (positive y) and 0 on
                // the last row, so the top of the grid samples the top of the image.
                texCoords[uvPos++] = (float) h / horizontalSegments;
                texCoords[uvPos++] = 1 - ((float) v / verticalSegments);
            }
        }
        int indexPos = 0;
        // Each cell between rows v and v+1 gets two triangles that share the diagonal from
        // rowStart+h+1 to nextRowStart+h. For example, with horizontalSegments 2 the first cell
        // uses vertices 0,3,1 and 1,3,4.
        for (int v = 0; v < verticalSegments; v++) {
            int rowStart = (horizontalSegments + 1) * (v + 0);
            int nextRowStart = (horizontalSegments + 1) * (v + 1);
            for (int h = 0; h < horizontalSegments; h++) {
                indices[indexPos++] = (short) (rowStart + h);
                indices[indexPos++] = (short) (nextRowStart + h);
                indices[indexPos++] = (short) (rowStart + h + 1);
                indices[indexPos++] = (short) (rowStart + h + 1);
                indices[indexPos++] = (short) (nextRowStart + h);
                indices[indexPos++] = (short) (nextRowStart + h + 1);
            }
        }
        // The new arrays replace any earlier mesh wholesale; nothing is merged with a previous
        // build.
        this.vertices = vertices;
        this.indices = indices;
        this.texCoords = texCoords;
    }
    
    /**
     * Builds two identical grids for side-by-side stereo into arrays twice the mono size. The
     * first copy occupies vertices 0 to vertexCount−1 and the second vertexCount to
     * 2·vertexCount−1.
     */
    private void buildSideBySideMesh(int verticalSegments, int horizontalSegments, float radius, float horizontalArc, float verticalArc) {
        if (needsBorder) {
            verticalSegments += 2;
            horizontalSegments += 2;
        }
        int vertexCount = (verticalSegments + 1) * (horizontalSegments + 1);
        float vertices[] = new float[vertexCount * 3 * 2];
        short indices[] = new short[vertexCount * 6 * 2];
        float texCoords[] = new float[vertexCount * 2 * 2];

        int vertexPos = 0;
        int uvPos = 0;
        // first copy, shifted by +65536 on x, samples the left half of the texture
        for (int v = 0; v <= verticalSegments; v++) {
            double vScaled = (Math.PI / 2 - v * Math.PI / verticalSegments) * verticalArc;
            double y = radius * Math.sin(vScaled);
            double r = -radius * Math.cos(vScaled);
            for (int h = 0; h <= horizontalSegments; h++) {
                double hScaled = ((h * 2 * Math.PI / horizontalSegments) * horizontalArc - toRadians(180f * horizontalArc) + Math.PI);
                double x = radius + r * Math.sin(hScaled);
                double z = r * Math.cos(hScaled);
                if (needsBorder && (v==0 || v==verticalSegments || h==0 || h==horizontalSegments)) {
                    z -= 2048;
                }
                // The ±65536 x shifts put the two copies 131072 units apart, so their positions
                // never overlap.
                vertices[vertexPos++] = (float) x - radius + 65536;
                vertices[vertexPos++] = (float) y;
                vertices[vertexPos++] = (float) -z;

                // u is halved, so this copy covers 0 to 0.5; for example, h = horizontalSegments/2
                // gives 0.25.
                texCoords[uvPos++] = (float) h / horizontalSegments / 2;
                texCoords[uvPos++] = 1 - ((float) v / verticalSegments);
            }
        }
        // second copy, shifted by -65536 on x, samples the right half of the texture
        for (int v = 0; v <= verticalSegments; v++) {
            double vScaled = (Math.PI / 2 - v * Math.PI / verticalSegments) * verticalArc;
            double y = radius * Math.sin(vScaled);
            double r = -radius * Math.cos(vScaled);
            for (int h = 0; h <= horizontalSegments; h++) {
                double hScaled = ((h * 2 * Math.PI / horizontalSegments) * horizontalArc - toRadians(180f * horizontalArc) + Math.PI);
                double x = radius + r * Math.sin(hScaled);
                double z = r * Math.cos(hScaled);
                if (needsBorder && (v==0 || v==verticalSegments || h==0 || h==horizontalSegments)) {
                    z -= 2048;
                }
                vertices[vertexPos++] = (float) x - radius - 65536;
                vertices[vertexPos++] = (float) y;
                vertices[vertexPos++] = (float) -z;

                // Offset by 0.5, this copy covers u from 0.5 to 1 and keeps the same t range as
                // the first copy.
                texCoords[uvPos++] = 0.5f + ((float) h / horizontalSegments / 2);
                texCoords[uvPos++] = 1 - ((float) v / verticalSegments);
            }
        }
        // Indexing of the first copy matches buildMesh exactly.
        int indexPos = 0;
        for (int v = 0; v < verticalSegments; v++) {
            int rowStart = (horizontalSegments + 1) * (v + 0);
            int nextRowStart = (horizontalSegments + 1) * (v + 1);
            for (int h = 0; h < horizontalSegments; h++) {
                indices[indexPos++] = (short) (rowStart + h);
                indices[indexPos++] = (short) (nextRowStart + h);
                indices[indexPos++] = (short) (rowStart + h + 1);
                indices[indexPos++] = (short) (rowStart + h + 1);
                indices[indexPos++] = (short) (nextRowStart + h);
                indices[indexPos++] = (short) (nextRowStart + h + 1);
            }
        }
        // The second copy's rows begin at row verticalSegments+1 because the first copy has
        // verticalSegments+1 rows. Running v up to 2·verticalSegments still stitches
        // verticalSegments row pairs. With 2×2 segments, the second copy starts at vertex (2+1)·3
        // = 9, right after the first copy's 9.
        for (int v = verticalSegments + 1; v <= verticalSegments * 2; v++) {
            int rowStart = (horizontalSegments + 1) * (v + 0);
            int nextRowStart = (horizontalSegments + 1) * (v + 1);
            for (int h = 0; h < horizontalSegments; h++) {
                indices[indexPos++] = (short) (rowStart + h);
                indices[indexPos++] = (short) (nextRowStart + h);
                indices[indexPos++] = (short) (rowStart + h + 1);
                indices[indexPos++] = (short) (rowStart + h + 1);
                indices[indexPos++] = (short) (nextRowStart + h);
                indices[indexPos++] = (short) (nextRowStart + h + 1);
            }
        }
        this.vertices = vertices;
        this.indices = indices;
        this.texCoords = texCoords;
    }
    
    /**
     * Same vertex layout, x shifts and indexing as buildSideBySideMesh; only the texture split is
     * along t instead of u.
     */
    private void buildTopBottomMesh(int verticalSegments, int horizontalSegments, float radius, float horizontalArc, float verticalArc) {
        if (needsBorder) {
            verticalSegments += 2;
            horizontalSegments += 2;
        }
        int vertexCount = (verticalSegments + 1) * (horizontalSegments + 1);
        float vertices[] = new float[vertexCount * 3 * 2];
        short indices[] = new short[vertexCount * 6 * 2];
        float texCoords[] = new float[vertexCount * 2 * 2];

        int vertexPos = 0;
        int uvPos = 0;
        // first copy, shifted by +65536 on x, samples the top half of the texture
        for (int v = 0; v <= verticalSegments; v++) {
            double vScaled = (Math.PI / 2 - v * Math.PI / verticalSegments) * verticalArc;
            double y = radius * Math.sin(vScaled);
            double r = -radius * Math.cos(vScaled);
            for (int h = 0; h <= horizontalSegments; h++) {
                double hScaled = ((h * 2 * Math.PI / horizontalSegments) * horizontalArc - toRadians(180f * horizontalArc) + Math.PI);
                double x = radius + r * Math.sin(hScaled);
                double z = r * Math.cos(hScaled);
                if (needsBorder && (v==0 || v==verticalSegments || h==0 || h==horizontalSegments)) {
                    z -= 2048;
                }
                vertices[vertexPos++] = (float) x - radius + 65536;
                vertices[vertexPos++] = (float) y;
                vertices[vertexPos++] = (float) -z;

                texCoords[uvPos++] = (float) h / horizontalSegments;
                // t runs from 1 on the top row to 0.5 on the bottom row, so this copy samples the
                // upper half in t; halfway down (v = verticalSegments/2), t is 0.75.
                texCoords[uvPos++] = 1 - (((float) v / verticalSegments) / 2);
            }
        }
        // second copy, shifted by -65536 on x, samples the bottom half of the texture
        for (int v = 0; v <= verticalSegments; v++) {
            double vScaled = (Math.PI / 2 - v * Math.PI / verticalSegments) * verticalArc;
            double y = radius * Math.sin(vScaled);
            double r = -radius * Math.cos(vScaled);
            for (int h = 0; h <= horizontalSegments; h++) {
                double hScaled = ((h * 2 * Math.PI / horizontalSegments) * horizontalArc - toRadians(180f * horizontalArc) + Math.PI);
                double x = radius + r * Math.sin(hScaled);
                double z = r * Math.cos(hScaled);
                if (needsBorder && (v==0 || v==verticalSegments || h==0 || h==horizontalSegments)) {
                    z -= 2048;
                }
                vertices[vertexPos++] = (float) x - radius - 65536;
                vertices[vertexPos++] = (float) y;
                vertices[vertexPos++] = (float) -z;

                texCoords[uvPos++] = (float) h / horizontalSegments;
                // Here t runs from 0.5 on the top row to 0 on the bottom row, for example 0.25
                // halfway down.
                texCoords[uvPos++] = 1 - (0.5f + ((float) v / verticalSegments / 2));
            }
        }
        int indexPos = 0;
        for (int v = 0; v < verticalSegments; v++) {
            int rowStart = (horizontalSegments + 1) * (v + 0);
            int nextRowStart = (horizontalSegments + 1) * (v + 1);
            for (int h = 0; h < horizontalSegments; h++) {
                indices[indexPos++] = (short) (rowStart + h);
                indices[indexPos++] = (short) (nextRowStart + h);
                indices[indexPos++] = (short) (rowStart + h + 1);
                indices[indexPos++] = (short) (rowStart + h + 1);
                indices[indexPos++] = (short) (nextRowStart + h);
                indices[indexPos++] = (short) (nextRowStart + h + 1);
            }
        }
        // Same second-copy row offset as in the side-by-side builder, so both copies get
        // verticalSegments rows of cells.
        for (int v = verticalSegments + 1; v <= verticalSegments * 2; v++) {
            int rowStart = (horizontalSegments + 1) * (v + 0);
            int nextRowStart = (horizontalSegments + 1) * (v + 1);
            for (int h = 0; h < horizontalSegments; h++) {
                indices[indexPos++] = (short) (rowStart + h);
                indices[indexPos++] = (short) (nextRowStart + h);
                indices[indexPos++] = (short) (rowStart + h + 1);
                indices[indexPos++] = (short) (rowStart + h + 1);
                indices[indexPos++] = (short) (nextRowStart + h);
                indices[indexPos++] = (short) (nextRowStart + h + 1);
            }
        }
        this.vertices = vertices;
        this.indices = indices;
        this.texCoords = texCoords;
    }

    @Override
    protected void buildMono() {
        // Every layout uses a fixed radius of 16 and reads the config only at build time, so
        // changes to the shared SphereConfig take effect on the next build.
        buildMesh(config.verticalSegments, config.horizontalSegments, 16f, config.horizontalArc, config.verticalArc);
    }

    @Override
    protected void buildSideBySide() {
        buildSideBySideMesh(config.verticalSegments, config.horizontalSegments, 16f, config.horizontalArc, config.verticalArc);
    }

    @Override
    protected void buildOverUnder() {
        buildTopBottomMesh(config.verticalSegments, config.horizontalSegments, 16f, config.horizontalArc, config.verticalArc);
    }
}
