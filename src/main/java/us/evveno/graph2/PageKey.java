/*
 * Identifies a 3D page by its grid position and surface number. equals and hashCode use all three
 * fields, so keys built from the same values match in hash-based maps.
 */
package us.evveno.graph2;

public class PageKey {
  public final long pageX;
  public final long pageY;
  public final int surface;

  public PageKey(long xOffset, long yOffset, int surface) {
    this.pageX = xOffset;
    this.pageY = yOffset;
    this.surface = surface;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other)
      return true;
    if (other == null)
      return false;
    if (!(other instanceof PageKey))
      return false;
    PageKey that = (PageKey) other;
    if (this.pageX != that.pageX)
      return false;
    if (this.pageY != that.pageY)
      return false;
    if (this.surface != that.surface)
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Each long is folded to an int by XORing its high and low 32 bits, then mixed in with the
    // prime 31.
    result = prime * result + (int) (pageX ^ (pageX >>> 32));
    result = prime * result + (int) (pageY ^ (pageY >>> 32));
    result = prime * result + surface;
    return result;
  }

  @Override
  public String toString() {
    return "PageKey [pageX=" + pageX + ", pageY=" + pageY + ", surface=" + surface + "]";
  }

}
