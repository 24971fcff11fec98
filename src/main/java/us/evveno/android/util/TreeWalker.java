/*
 * Walks a Renderable tree without recursion and reaches each node once. visitNodes gives every
 * node the same BoxStyle, and visitNodesWithContext lays out every node with a RenderContext. Both
 * keep a stack of NodeIterPair frames, each a container and the iterator over its unvisited
 * children, so a deep tree grows a heap stack instead of the thread's call stack.
 */
package us.evveno.android.util;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import us.evveno.android.layout.BoxStyle;
import us.evveno.android.layout.ChildContainer;
import us.evveno.android.layout.LayoutBox;
import us.evveno.android.layout.Renderable;
import us.evveno.android.layout.RenderContext;

public class TreeWalker {
    // Iterative post-order walk: children are visited before their container.
    public static void visitNodes(Renderable root, BoxStyle context) {
        Stack<NodeIterPair<Renderable, Iterator<? extends Renderable>>> stack =
                new Stack<NodeIterPair<Renderable, Iterator<? extends Renderable>>>();

        // A root that is not a ChildContainer is handled directly, and the stack is never used.
        if (root instanceof ChildContainer) {
            stack.push(NodeIterPair
                    .of(root, ((ChildContainer)root).getChildren().iterator()));
        } else {
            root.setContext(context);
            return;
        }
        while (!stack.isEmpty()) {
            NodeIterPair<Renderable, Iterator<? extends Renderable>> currentPair = stack.pop();

            boolean finishedSiblings = true;
            // Example: root R holds leaf A and container B, which holds leaf C. Pop R: A is set; B
            // has children, so R goes back with its iterator past B, and B's frame goes on top.
            // Pop B: C is set, then B. Pop R: its iterator is done, so R is set. The order is A,
            // C, B, R.
            while (currentPair.second.hasNext()) {
                Renderable nextNode = currentPair.second.next();

                if (nextNode instanceof ChildContainer) {
                    List<? extends Renderable> children = ((ChildContainer)nextNode).getChildren();
                    if (children.size() > 0) {
                        // The current frame goes under the child's frame, and its iterator already
                        // stands past that child, so when it resumes the child is not visited
                        // again.
                        stack.push(currentPair);
                        stack.push(NodeIterPair.of(nextNode, children.iterator()));
                        finishedSiblings = false;
                        break;
                    }
                }
                // Reached for leaves and for containers with no children, which are treated as
                // leaves.
                nextNode.setContext(context);
            }
            // Only a frame whose iterator ran out reaches its container; a frame that broke out is
            // resumed later.
            if (finishedSiblings) {
                Renderable parentNode = currentPair.first;

                parentNode.setContext(context);
            }
        }
    }

    public static void visitNodesWithContext(Renderable root, RenderContext context) {
        Stack<NodeIterPair<Renderable, Iterator<? extends Renderable>>> stack =
                new Stack<NodeIterPair<Renderable, Iterator<? extends Renderable>>>();

        if (root instanceof ChildContainer) {
            stack.push(NodeIterPair
                    .of(root, ((ChildContainer)root).getChildren().iterator()));
        } else {
            root.layout(context, null);
            return;
        }
        while (!stack.isEmpty()) {
            NodeIterPair<Renderable, Iterator<? extends Renderable>> currentPair = stack.pop();

            boolean finishedSiblings = true;
            while (currentPair.second.hasNext()) {
                Renderable nextNode = currentPair.second.next();

                if (nextNode instanceof ChildContainer) {
                    List<? extends Renderable> children = ((ChildContainer)nextNode).getChildren();
                    if (children.size() > 0) {
                        stack.push(currentPair);
                        stack.push(NodeIterPair.of(nextNode, children.iterator()));
                        finishedSiblings = false;
                        break;
                    }
                }
                // Leaves and empty containers receive their container as parent, so every
                // container in the tree must be a LayoutBox or the cast throws.
                nextNode.layout(context, (LayoutBox)currentPair.first);
            }
            if (finishedSiblings) {
                Renderable parentNode = currentPair.first;

                // Non-empty containers, like a root that is not a container, are laid out with a
                // null parent, after all their children.
                parentNode.layout(context, null);
            }
        }
    }
}
