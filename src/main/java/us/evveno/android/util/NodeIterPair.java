/*
 * Pairs a tree node with the iterator over its remaining children; TreeWalker keeps these on its
 * stack as the frames of an iterative walk, and of() supplies the generic types it needs.
 */
package us.evveno.android.util;

import android.util.Pair;

import java.util.Iterator;

import us.evveno.android.layout.Renderable;

class NodeIterPair<T, U> extends Pair<T,U> {

    public NodeIterPair(T f, U s) {
        super(f, s);
    }

    public static NodeIterPair<Renderable, Iterator<? extends Renderable>> of(Renderable node, Iterator<? extends Renderable> iter) {
            return new NodeIterPair<Renderable, Iterator<? extends Renderable>>(node, iter);
    }
}
