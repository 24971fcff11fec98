/*
 * Samples the grid of one Page3D on a background thread through the GraphEvaluator's lock and
 * reports back. On success the mesh is marked computed and passed to onResult, unless the
 * evaluator's executor has been frozen meanwhile; failures become the evaluator's ErrorInfo. The
 * finally block removes the mesh key from the evaluator's pending set while holding the
 * evaluator's monitor. A task that leaves the set empty fires onFinish.
 */
package us.evveno.android.graph;

import android.util.Log;

import us.evveno.android.util.ErrorInfo;
import us.evveno.context.ChildContext;
import us.evveno.graph2.Page3D;

/**
 * Runnable for loading vertices
 */
public class MeshLoadTask implements Runnable {

    private Page3D mesh;
    final GraphEvaluator view;

    public MeshLoadTask(GraphEvaluator view, Page3D mesh) {
        this.view = view;
        this.mesh = mesh;
    }

    @Override
    public void run() {
        try {
            view.lock.sampleGrid(mesh,
                    view.parser,
                    new ChildContext(view.executor),
                    view.settings);
            if (!view.executor.isFrozen()) {
                mesh.computed = true;
                if (view.listener != null) {
                    view.listener.onResult(mesh);
                }
            }
        } catch (Exception e) {
            // Ordinary exceptions are recorded only while the executor is not frozen; the two
            // Error types below are recorded either way.
            if (!view.executor.isFrozen()) {
                e.printStackTrace();
                view.error = new ErrorInfo(view.settings.input, e);
            }
        } catch (java.lang.StackOverflowError e) {
            e.printStackTrace();
            view.error = new ErrorInfo(view.settings.input, e);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            view.error = new ErrorInfo(view.settings.input, e);
        } finally {
            synchronized (view) {
                view.pending.remove(mesh.key);
                if (view.listener != null && view.pending.isEmpty() &&
                        !view.executor.isFrozen()) {
                    view.listener.onFinish();
                }
            }
        }
        Log.i("Mesh3DLoader", "Loaded vertices for: " + mesh.key);
    }
}
