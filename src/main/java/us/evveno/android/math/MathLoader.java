/*
 * Fills each Cell's MathML output, error and result, either on the device with MathService and a
 * chain of CalcContexts or through one request to the calculation server. layout runs loadLocal
 * first when labels are shown or answers are hidden, and falls back to loadRemote when that did
 * not finish, unless the shared data source is frozen. loadLocal reuses the cached contexts of
 * leading cells that still chain to each other, then evaluates the rest in order, each cell seeing
 * the context left by the one before. loadRemote evaluates variable-free cells locally, sends the
 * rest as ordered e= parameters with the number settings, and gives the n-th <math> element of the
 * reply to the n-th sent cell.
 */
package us.evveno.android.math;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import us.evveno.expr.CalcContext;
import us.evveno.expr.EmptyExpression;
import us.evveno.expr.Expression2;
import us.evveno.expr.Variable;
import us.evveno.graph.MathService;
import us.evveno.graph2.AngleUnit;
import us.evveno.graph2.GraphSettings;
import us.evveno.graph2.RoundingRule;
import us.evveno.graph2.Toggle;
import us.evveno.parser.ExpressionParser;
import us.evveno.parser.TokenTable;
import us.evveno.android.util.Environment2;
import us.evveno.android.util.ErrorInfo;
import us.evveno.android.util.RequestUtils;

public class MathLoader extends CellLayout {

    /**
     * Prefix of the query URL; "calc?..." is appended to it directly.
     */
    private final String serverUrl = Environment2.baseUrl;
    private final boolean localFirst;
    private GraphSettings options;

    public MathLoader(GraphSettings options) {
        this.options = options;
        // Read once from isShowLabels at construction, while isShowAnswer is read from options on
        // every layout call.
        this.localFirst = options.isShowLabels();
    }

    @Override
    public CalcContext getResource() {
        return Environment2.getDataSource();
    }

    protected boolean loadRemote(String loc, final List<Cell> items, RenderState listener) {
        final MathService service = new MathService(this.options);
        // Marks cells computed or cleared in this pass, so a joined cell that follows one of them
        // is handled again even if it already has output.
        final boolean[] knownValues = new boolean[items.size()];
        final CalcContext resource = new CalcContext();
        // Set once any cell needs the server; after that, cells with output are sent again unless
        // their variable set is known to be empty.
        boolean allCells = false;
        // Cells without variables are evaluated locally; the others are sent to the server.
        for (int i = 0; i < items.size(); i++) {
            final Cell cell = items.get(i);
            Set<Variable> variables = cell.getVariables();

            final String line = cell.getText();
            // Variables not known yet: the line is parsed once and its expression and variable set
            // are cached on the cell; an empty expression with no input left gets an empty output.
            if (variables == null) {
                try {
                    final ExpressionParser parser = new ExpressionParser(new CalcContext());
                    Expression2 expr = service.parseSafely(line, parser);
                    cell.setExpression(expr);
                    variables = parser.getVariables();
                    cell.setVariables(variables);
                    if (expr instanceof EmptyExpression && parser.getRemainingInput() == null) {
                        cell.setMathml("");
                    }
                    boolean isLastResultUsed2 = parser.isLastResultUsed();
                    if (isLastResultUsed2) {
                        cell.setLastResultUsed(isLastResultUsed2);
                    }
                } catch (Exception e) {
                    Log.e("MathLoader", e.getMessage(), e);
                }
            }
            // A cell with output is kept unless it is joined to a previous cell handled in this
            // pass; once allCells is set, a kept cell with variables or an unknown set loses its
            // output so it is sent again.
            if (cell.getOutput() != null && (!cell.isJoined() || i <= 0 || !knownValues[i - 1])) {
                if (allCells && (variables == null || !variables.isEmpty())) {
                    knownValues[i] = true;
                    cell.setMathml(null);
                }
                continue;
            }

            knownValues[i] = true;
            // A variable-free cell is evaluated locally; a joined one starts from the previous
            // cell's result.
            if (variables != null && variables.isEmpty()) {
                if (cell.isJoined() && i > 0) {
                    Cell prev = items.get(i - 1);
                    // The previous cell has no output, so this one is cleared and goes to the
                    // server as well.
                    if (prev.getOutput() == null) {
                        cell.setMathml(null);
                        continue;
                    }
                    // The previous cell needs the server, so this one is cleared too and the whole
                    // list goes remote.
                    if (prev.getVariables() == null || !prev.getVariables().isEmpty()) {
                        cell.setMathml(null);
                        allCells = true;
                        continue;
                    }
                    resource.setLastResult(prev.getResult());
                }
                try {
                    cell.setMathml(service.evaluateLines(line, resource));
                    cell.setError(null);
                    cell.setResult(resource.getLastResult());
                } catch (Exception e) {
                    Log.e("MathLoader", e.getMessage(), e);
                    final ErrorInfo errorInfo0 = new ErrorInfo(items.toString() + "\nidx=" + i, e);
                    cell.setMathml(null);
                    cell.setError(errorInfo0);
                    cell.setResult((Expression2) null);
                }
            } else {
                // This cell needs the server; a joined one also clears its chain backwards up to
                // and including the first non-joined cell. For example, with cell 0 plain and
                // cells 1 and 2 joined, a variable in cell 2 clears cells 2, 1 and 0.
                allCells = true;
                // Drops the last local result so that later local cells do not pick up a value
                // from before this cell.
                resource.setLastResult(null);
                if (cell.isJoined()) {
                    cell.setMathml(null);
                    for (int j = i - 1; j >= 0; j--) {
                        Cell prev = items.get(j);
                        prev.setMathml(null);
                        if (!prev.isJoined()) {
                            break;
                        }
                    }
                }
            }
        }

        // Settings become query parameters; angle unit, percent mode and rounding are sent only
        // when they differ from radians, OFF and no rounding.
        StringBuilder request = new StringBuilder(loc);
        request.append("calc?f=mathml&nf=");
        request.append(options.getNumberFormat().symbol());
        final AngleUnit trigonometricUnit = options.getAngleUnit();
        if (trigonometricUnit != AngleUnit.RADIANS) {
            request.append("&tm=");
            request.append(trigonometricUnit.symbol());
        }
        final Toggle percentMode = options.getPercentMode();
        if (percentMode != Toggle.OFF) {
            request.append("&pm=");
            request.append(percentMode.label());
        }
        final String decimalSeparator = options.getDecimalSeparator();
        // Separators are URL-encoded; if encoding threw, the key would be sent with an empty
        // value.
        if (decimalSeparator != null) {
            request.append("&ds=");
            try {
                request.append(URLEncoder.encode(decimalSeparator, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        final String groupingSeparator = options.getGroupingSeparator();
        if (groupingSeparator != null) {
            request.append("&gs=");
            try {
                request.append(URLEncoder.encode(groupingSeparator, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        final RoundingRule roundingMode = options.getRoundingMode();
        if (roundingMode != null && roundingMode != RoundingRule.OFF) {
            request.append("&rm=");
            request.append(roundingMode.label());
            request.append("&rd=");
            request.append(options.getRoundingDigits());
            request.append("&rp=");
            request.append(options.getRoundingPrecision());
        }

        List<Cell> cells = new ArrayList<Cell>();

        // Cells without output are always sent; cells with output are sent only when allCells is
        // set and their variables are not known to be empty. The order of cells matches the order
        // of the e= parameters and of the reply.
        for (int i = 0; i < items.size(); i++) {
            final Cell cell = items.get(i);
            if (cell.getOutput() != null) {
                if (!allCells) {
                    continue;
                }
                final Set<Variable> variables = cell.getVariables();
                if (variables != null && variables. isEmpty()) {
                    continue;
                }
            }
            String text;
            try {
                text = URLEncoder.encode(cell.getText(), "UTF-8");
            } catch (final UnsupportedEncodingException e) {
                text = cell.getText();
            }
            request.append("&e=");
            request.append(text);
            cells.add(cell);
        }
        if (cells.size() != 0) {
            String queryString = request.toString();
            Log.i("MathLoader", queryString);
            try {
                // The call is kept on listener.task while it runs.
                listener.task = RequestUtils.newClient().newCall(RequestUtils.newHeaders().url(queryString).build());
                String body0 = listener.task.execute().body().string();
                // A multi-result response holds one <math> element per requested cell.
                if (body0 != null && body0.startsWith("<xml>")) {
                    int k = 0;
                    int start = body0.indexOf("<math ");
                    // Stops when either the fragments or the cells run out; extra fragments are
                    // ignored.
                    while (start != -1 && k < cells.size()) {
                        // indexOf returns -1 when no closing tag follows, which gives end 6; the
                        // method then returns and leaves the remaining cells as they are. With
                        // "</math>" at 120, end is 127 and the substring keeps the closing tag.
                        final int end = body0.indexOf("</math>", start + 6) + 7;
                        if (end <= 6) {
                            return true;
                        }
                        final String mathml = body0.substring(start, end);
                        final Cell cell = cells.get(k);
                        cell.setMathml(mathml);
                        cell.setError(null);
                        k++;
                        start = body0.indexOf("<math ", end);
                    }
                } else {
                    // A reply without the "<xml>" wrapper is taken as the output of the first sent
                    // cell only.
                    if (cells.size() > 0) {
                        Cell cell = cells.get(0);
                        cell.setMathml(body0);
                        cell.setError(null);
                    }
                }
            } catch (Exception e) {
                Log.e("MathLoader", e.toString(), e);
                ErrorInfo errorInfo0 = null;
                // isOnlineError false means no connection; otherwise IOExceptions become a network
                // error, and other failures keep the cell list and the cause.
                if (!RequestUtils.isOnlineError(null, e)) {
                    errorInfo0 = new ErrorInfo("No network connection");
                } else {
                    if (e instanceof IOException) {
                        errorInfo0 = new ErrorInfo("Network error");
                    } else {
                        errorInfo0 = new ErrorInfo(items.toString(), e);
                    }
                }
                // Only sent cells still without output get the error; cells sent again with an
                // older output keep it.
                for (int i = 0; i < cells.size(); i++) {
                    Cell cell = cells.get(i);
                    if (cell.getOutput() == null) {
                        cell.setError(errorInfo0);
                    }
                }
            }
        }

        // Returns true even when the request failed or nothing was sent, since failures are stored
        // in the cells.
        return true;
    }

    @Override
    public boolean layout(List<Cell> items, RenderState listener) {
        boolean loaded = false;
        if (localFirst || !options.isShowAnswer()) {
            boolean localLoaded;
            try {
                localLoaded = loadLocal(items, listener);
            } catch (Error e) {
                throw e;
            } catch (RuntimeException e) {
                throw e;
            }
            // loadLocal returns false only when the data source became frozen during the pass; the
            // server is then skipped and false is returned.
            if (!localLoaded && listener.resource.isFrozen()) {
                return loaded;
            }
            loaded = localLoaded;
        }
        if (!loaded) {
            try {
                loaded = loadRemote(serverUrl, items, listener);
            } catch (Error e) {
                // A failure stored in listener.error takes precedence over the exception caught
                // here.
                if (listener.error != null) {
                    rethrowFailure(listener.error);
                }
                throw e;
            } catch (RuntimeException e) {
                if (listener.error != null) {
                    rethrowFailure(listener.error);
                }
                throw e;
            }
        }
        return loaded;
    }

    /**
     * Throws cause itself when it is a RuntimeException, Error or IOException; any other type
     * returns normally and the caller throws its own exception. The checked IOException escapes
     * through rethrow without being declared.
     */
    private void rethrowFailure(Throwable cause) {
        try {
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    protected boolean loadLocal(List<Cell> items, RenderState listener) {
        // Starts from the shared data source; the first loop then skips cells whose cached context
        // still chains, by identity, from the previous cell's context, and cell 0 needs only a
        // cached context.
        listener.resource = getResource();
        final int cellCount = items.size();
        int lastNonZero = -1;
        CalcContext resource = listener.resource;
        int first;
        // With cells 0 and 1 cached, cell 1's previous context being cell 0's context, and cell 2
        // without a context, first is 2 and resource is cell 1's context.
        for (first = 0; first < cellCount; ++first) {
            Cell cell0 = items.get(first);
            CalcContext context = cell0.getContext();
            if (context == null) {
                break;
            }
            if (first > 0) {
                if (resource != cell0.getPreviousContext()) {
                    break;
                }
            }
            resource = context;
        }

        Log.d("MathLoader", "first=" + first);

        final MathService service = new MathService(options);
        for (int cellIndex = first; cellIndex < cellCount; cellIndex++) {
            Cell cell = items.get(cellIndex);
            String line = cell.getText();
            CalcContext context;
            // Blank lines clear the cell and pass resource through unchanged.
            if (line != null && line.trim().length() > 0) {
                try {
                    String mathml;
                    // With answers shown, each cell evaluates into a copy, so each cell keeps its
                    // own context and the next cell starts from it.
                    if (options.isShowAnswer()) {
                        context = resource.copy();
                        mathml = service.evaluateLines(line, context);
                    } else if (TokenTable.ANS.getText().equals(line)) {
                        context = resource.copy();
                        for (int i = lastNonZero + 1; i < cellIndex; i += 1) {
                            service.evaluateLines(items.get(i).getText(), context);
                        }
                        mathml = service.evaluateLines(line, context);
                        lastNonZero = cellIndex;
                    } else {
                        // Otherwise the line evaluates against resource itself, which all these
                        // cells then share.
                        Expression2 expr = service.evaluateLine(line, resource);
                        mathml = service.format(expr);
                        context = resource;
                    }
                    cell.setPreviousContext(resource);
                    cell.setContext(context);
                    cell.setMathml(mathml);
                    cell.setError(null);
                    cell.setResult(context.getLastResult());
                    Log.d("MathLoader", cellIndex + "=" + mathml);
                } catch (RuntimeException e) {
                    // On failure the cell keeps the incoming context, so the next cell continues
                    // as if this one were blank.
                    context = resource;
                    Log.e("MathLoader", e.getMessage(), e);
                    final ErrorInfo errorInfo0 = new ErrorInfo(items.toString() + "\nidx=" + cellIndex, e);
                    cell.setPreviousContext(context);
                    cell.setContext(context);
                    cell.setMathml(null);
                    cell.setError(errorInfo0);
                    cell.setResult((Expression2) null);
                }
            } else {
                cell.setPreviousContext(resource);
                cell.setContext(resource);
                cell.setMathml(null);
                cell.setError(null);
                cell.setResult((Expression2) null);
                context = resource;
            }
            // A frozen data source stops the pass with false and leaves the later cells as they
            // were.
            if (listener.resource.isFrozen()) {
                return false;
            }
            resource = context;
        }
        return true;
    }

    public GraphSettings getOptions() {
        return options;
    }

    /**
     * The cast to the type variable T is unchecked, so any Throwable is thrown without being
     * declared; the return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
        throw (T) cause;
    }
}
