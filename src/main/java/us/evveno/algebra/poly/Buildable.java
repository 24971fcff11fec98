package us.evveno.algebra.poly;

/**
 * A value that hands out a mutable copy through toBuilder and finishes it with build.
 */
public interface Buildable<T extends Buildable<T>> {
    
    /**
     * Gets a mutable copy of this object, if applicable.
     */
    T toBuilder();

    /**
     * Finishes building this object.
     * @return the built object
     */
    T build();
}
