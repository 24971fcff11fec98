/*
 * Stores one rectangular grid page of a surface and turns it into line buffers for drawing.
 * allocatePoints fills points row by row with (sizeX + 1) × (sizeY + 1) vertices, so the last row
 * and column share coordinates with the next page's first. It must run before getPoint, the
 * iterators or render. render builds one MeshBuffer per column and per row through
 * createRenderPage and the column and row iterators, and stores them in lines. The neighbor links
 * are filled in from outside and walked by Page3DSet and Page3DSelection.
 */
package us.evveno.graph2;

import java.util.Iterator;

/**
 * Represents a single region of a three-dimensional plot, containing {@link #sizeX} segments in the X direction
 * and {@link #sizeY} segments in the Y direction.
 */
public class Page3D {
  /** The page key for this page. */
  public final PageKey key;
  /** The number of segments in the X direction. */
  public final int sizeX;
  /** The number of segments in the Y direction. */
  public final int sizeY;
  /** The 3D points, stored row by row. */
  public Vertex3D[] points;

  /**
   * Page3DSet's default walk uses rightNeighbor and upNeighbor; Page3DSelection also uses the
   * diagonal links.
   */
  public Page3D rightNeighbor;
  public Page3D upNeighbor;
  public Page3D downDiagonalNeighbor;
  public Page3D diagonalNeighbor;
  public Page3D upDiagonalNeighbor;

  public boolean visible;
  public boolean computed;
  public MeshBuffer[] lines;
  public double viewX;
  public double viewY;

  public Page3D(PageKey key, int sizeX, int sizeY) {
    this.key = key;
    this.sizeX = sizeX;
    this.sizeY = sizeY;
  }

  /**
   * Returns the starting horizontal position for this page.
   */
  public long getStartX() {
    return key.pageX * sizeX;
  }

  public Iterator<Vertex3D> regionIterator(int xStart, int yStart, int xCount, int yCount) {
    return new Page3DRegionIterator(this, xStart, yStart, xCount, yCount);
  }

  public Vertex3D getPoint(int xIndex, int yIndex) {
    // Points are stored row by row with sizeX + 1 per row: with sizeX 4, (2, 1) maps to 1 × 5 + 2
    // = 7. An xIndex above sizeX is not rejected and lands in a later row.
    int index = yIndex * (sizeX + 1) + xIndex;
    return points[index];
  }

  protected MeshBuffer createRenderPage(Iterator<Vertex3D> iterator, boolean rows, double xOffset, double yOffset, float scale) {
    int length = ((rows) ? sizeX : sizeY) + 1;
    // Each vertex takes one slot and each edge takes an extra slot after it. The arrays have room
    // for length vertices plus 10 edge entries.
    int extra = 10;
    float[] xCoords = new float[length + extra];
    float[] yCoords = new float[length + extra];
    float[] zCoords = new float[length + extra];
    float[] normals = new float[length + extra];
    boolean[] visible = new boolean[length + extra];
    int[] indices = new int[length];
    PointAppearance[] faces = new PointAppearance[length + extra];

    int xIndex = 0;
    int index = 0;
    Vertex3D point;
    while (iterator.hasNext()) {
      point = iterator.next();
      xCoords[xIndex] = ((rows) ? point.x : point.y) * scale;
      yCoords[xIndex] = (float) point.value;
      zCoords[xIndex] = (float) point.gradientX;
      normals[xIndex] = (float) point.gradientY;
      // A missing appearance is created on the vertex itself, so later renders reuse it.
      if (point.face == null) {
        point.face = new PointAppearance();
        point.face.useDefault = true;
      }
      faces[xIndex] = point.face;
      indices[index] = xIndex;
      xIndex++;
      index++;
      Edge3D edge = ((rows) ? point.incoming : point.outgoing);
      // Edge slots carry the edge's delta and value together with the owning vertex's gradients,
      // and they get no entry in indices. With 5 vertices where the second and fourth have edges,
      // indices is 0, 1, 3, 4, 6 and count is 7.
      if (edge != null) {
        xCoords[xIndex] = (float) edge.delta;
        yCoords[xIndex] = (float) edge.value;
        zCoords[xIndex] = (float) point.gradientX;
        normals[xIndex] = (float) point.gradientY;
        faces[xIndex] = new PointAppearance();
        xIndex++;
      }
    }

    MeshBuffer page = new MeshBuffer();
    page.coords = xCoords;
    page.values = yCoords;
    page.gradientsX = zCoords;
    page.gradientsY = normals;
    page.visible = visible;
    page.offsets = indices;
    page.points = faces;
    page.count = xIndex;
    return page;
  }

  public void render(double xOffset, double yOffset, float xScale, float yScale) {
    // Columns occupy slots 0 to sizeX and rows the sizeY + 1 slots after them. Each buffer's
    // position comes from its first vertex.
    MeshBuffer[] pages = new MeshBuffer[sizeX + sizeY + 2];
    int index;
    Vertex3D point;
    MeshBuffer p;
    for (int i = 0; i <= sizeX; i++) {
      index = i;
      point = points[index];
      p = createRenderPage(columnIterator(i, 0), false, xOffset, yOffset, yScale);
      p.position = point.x * xScale;
      pages[index] = p;
    }

    for (int i = 0; i <= sizeY; i++) {
      index = (sizeX + 1) * i;
      point = points[index];
      p = createRenderPage(rowIterator(0, i), true, xOffset, yOffset, xScale);
      p.position = point.y * yScale;
      pages[sizeX + i + 1] = p;
    }

    // lines is replaced only after every buffer is built.
    lines = pages;
    viewX = xOffset;
    viewY = yOffset;
  }

  public long getStartY() {
    return key.pageY * sizeY;
  }

  public Iterator<Vertex3D> rowIterator(int xIndex, int yIndex) {
    return new Page3DRowIterator(this, xIndex, yIndex);
  }

  public long getEndX() {
    return key.pageX * sizeX + sizeX;
  }

  public Iterator<Vertex3D> columnIterator(int xIndex, int yIndex) {
    return new Page3DColumnIterator(this, xIndex, yIndex);
  }

  public long getEndY() {
    return key.pageY * sizeY + sizeY;
  }

  public void allocatePoints() {
    // Replaces any existing vertices. With pageX 3 and sizeX 16, x runs from 48 to 64 inclusive.
    Vertex3D[] vertices = new Vertex3D[(sizeX + 1) * (sizeY + 1)];
    int index = 0;
    long x;
    long y = getStartY();
    for (int yIndex = 0; yIndex <= sizeY; yIndex++) {
      x = getStartX();
      for (int xIndex = 0; xIndex <= sizeX; xIndex++) {
        vertices[index++] = new Vertex3D(x, y);
        x++;
      }
      y++;
    }
    points = vertices;
  }

  @Override
  public String toString() {
    return "Page3D [key=" + key + ", sizeX=" + sizeX + ", sizeY=" + sizeY + "]";
  }
}
