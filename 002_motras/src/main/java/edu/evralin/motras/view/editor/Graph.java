/*
 * Extends the JGraphX graph so that each cell holds an xmts State or Transition as its value, and
 * edits on the canvas are passed to the model through an IGraph2ModelAdaptor. Two maps tie each
 * model object to its one cell; insert and remove keep them in step with the graph. Overrides of
 * cellsAdded, cellLabelChanged and cellsMoved turn new edges, label edits and vertex moves into
 * adaptor calls, while convertValueToString draws labels from the model objects. Both layout
 * methods run inside one model update and then shift everything so the drawing starts at (50, 50).
 */
package edu.evralin.motras.view.editor;

import com.mxgraph.layout.mxCircleLayout;
import com.mxgraph.layout.mxOrganicLayout;
import com.mxgraph.layout.mxParallelEdgeLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxGraph;

import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Graph extends mxGraph {

    public enum TransitionType {

        MUST, MAY, GENERIC
    }

    /**
     * Edge styles by transition kind: must edges are solid blue, may edges dashed blue, generic
     * edges thicker solid black.
     */
    public static final String STYLE_TRANSITION_MUST = "solid=1;dashed=0;strokeColor=blue";
    public static final String STYLE_TRANSITION_GENERIC = "solid=1;dashed=0;strokeWidth=1.5;strokeColor=black";
    public static final String STYLE_TRANSITION_MAY = "dashed=1;solid=0;strokeColor=blue";
    public static final String STYLE_STATE = "";

    /**
     * One cell per State and per Transition; insert returns the mapped cell instead of adding a
     * second one.
     */
    private final Map<State, mxCell> stateCells;
    private final Map<Transition, mxCell> transitionCells;
    /**
     * Starts as an adaptor that ignores every call, so edits made before setAdaptor reach no
     * model.
     */
    private transient IGraph2ModelAdaptor adaptor;

    public Graph() {
        setAllowDanglingEdges(false);
        setAllowLoops(true);
        setAutoSizeCells(false);
        setCellsResizable(false);
        setVertexLabelsMovable(false);
        setEdgeLabelsMovable(false);
        setCellsDeletable(true);
        setCellsDisconnectable(false);
        setAutoSizeCells(true);
        // Single selection lets listeners on the selection model treat the selection as at most
        // one cell.
        getSelectionModel().setSingleSelection(true);

        adaptor = new IGraph2ModelAdaptor() {
            @Override
            public void updateDataModel(State source, State target) {
            }

            @Override
            public void updateDataModel(State state, String id) {
            }

            @Override
            public void updateDataModel(State state, int X, int Y) {
            }

            @Override
            public void updateDataModel(Transition transition, String label) {
            }
        };

        stateCells = new HashMap<State, mxCell>();
        transitionCells = new HashMap<Transition, mxCell>();
    }

    public void setAdaptor(IGraph2ModelAdaptor adaptor) {
        this.adaptor = adaptor;
    }

    /**
     * Read-only views of the live maps, so later inserts and removals show through them.
     */
    public Map<State, mxCell> getStateMap() {
        return Collections.unmodifiableMap(stateCells);
    }

    public Map<Transition, mxCell> getTransitionMap() {
        return Collections.unmodifiableMap(transitionCells);
    }

    /**
     * Edges drawn by the user between two state vertices arrive here with a non-Transition value;
     * they are not added but turned into a request to the adaptor. The edge appears only if the
     * model then creates a transition and Model2GraphAdaptor inserts it; that insert carries a
     * Transition value and goes to the superclass. Each cell is handled on its own, so one batch
     * can take both paths.
     */
    @Override
    public void cellsAdded(Object[] cells, Object parent, Integer index, Object sourceCell, Object targetCell, boolean absolute, boolean constrain) {
        for (Object o : cells) {
            if (sourceCell != null && targetCell != null) {
                Object source = ((mxCell) sourceCell).getValue();
                Object target = ((mxCell) targetCell).getValue();
                Object transition = ((mxCell) o).getValue();
                if ((transition == null || !(transition instanceof Transition)) && (source instanceof State) && (target instanceof State)) {
                    adaptor.updateDataModel((State) source, (State) target);
                } else {
                    super.cellsAdded(new Object[]{o}, parent, index, sourceCell, targetCell, absolute, constrain);
                }
            } else {
                // Cells added without both endpoints, such as vertices, take the normal path.
                super.cellsAdded(new Object[]{o}, parent, index, sourceCell, targetCell, absolute, constrain);
            }
        }
    }

    @Override
    public void cellLabelChanged(Object cell, Object newValue, boolean autoSize) {
        if (newValue instanceof String) {
            String text = (String) newValue;
            Object value = ((mxCell) cell).getValue();
            if (value instanceof State) {
                adaptor.updateDataModel((State) value, text);
            } else if (value instanceof Transition) {
                adaptor.updateDataModel((Transition) value, text);
            }
        }
        // The cell keeps its State or Transition as value; the label is read from it.
        super.cellLabelChanged(cell, ((mxCell) cell).getValue(), true);
    }

    @Override
    public void cellsMoved(Object[] cells, double dx, double dy, boolean disconnect, boolean constrain) {
        // The superclass moves the cells first, so the model gets their new positions.
        super.cellsMoved(cells, dx, dy, disconnect, constrain);
        // Only state vertices report positions, rounded to whole units: a vertex at x = 120.6 is
        // stored as 121.
        for (Object o : cells) {
            mxCell cell = (mxCell) o;
            Object value = cell.getValue();
            if (value instanceof State) {
                int X = Math.round((float) cell.getGeometry().getX());
                int Y = Math.round((float) cell.getGeometry().getY());
                adaptor.updateDataModel((State) value, X, Y);
            }
        }
    }

    @Override
    public String convertValueToString(Object cell) {
        if (cell instanceof mxCell) {
            Object value = ((mxCell) cell).getValue();
            if (value instanceof State) {
                State state = (State) value;
                return state.getId();
            }
            if (value instanceof Transition) {
                Transition transition = (Transition) value;
                return transition.getAction().getId();
            }
        }
        return super.convertValueToString(cell);
    }

    /**
     * Lays out the given cells, or every state cell when cells is null, on a circle whose radius
     * grows with the count: 8 cells give 8 * 25 / π ≈ 63.7. Edges joining the same pair of
     * vertices are then spread 30 units apart, and removeWhiteSpace shifts the result after the
     * update ends.
     */
    public void applyCirlceLayout(Collection<mxCell> cells) {
        getModel().beginUpdate();
        if (cells == null) {
            cells = stateCells.values();
        }
        mxCircleLayout circleLayout = new mxCircleLayout(this);
        // cells.size() * 25 is integer arithmetic before the division by the double π; an empty
        // collection gives a radius of 0.
        circleLayout.circle(cells.toArray(new mxCell[cells.size()]), cells.size() * 25 / Math.PI, 30.0, 30.0);
        circleLayout.execute(getDefaultParent());

        mxParallelEdgeLayout pedgeLayout = new mxParallelEdgeLayout(this, 30);
        pedgeLayout.execute(getDefaultParent());
        getModel().endUpdate();
        removeWhiteSpace();
    }

    /**
     * Runs the organic layout inside the given area, then spreads parallel edges 30 units apart
     * and removes the leading white space.
     */
    public void applyOrganicLayout(Rectangle2D area) {
        getModel().beginUpdate();
        mxOrganicLayout layout = new mxOrganicLayout(this, area);
        layout.setEdgeDistanceCostFactor(0.5);
        layout.setEdgeLengthCostFactor(0.00000001);
        layout.setMinDistanceLimit(0.1);
        layout.setMaxDistanceLimit(0.9);
        layout.execute(getDefaultParent());
        mxParallelEdgeLayout pedgeLayout = new mxParallelEdgeLayout(this, 30);
        pedgeLayout.execute(getDefaultParent());
        getModel().endUpdate();
        removeWhiteSpace();
    }

    /**
     * Moves every child of the default parent so the bounding box's top-left corner lands at (50,
     * 50): a box starting at (-20, 130) moves by (70, -80). Because this goes through moveCells,
     * the cellsMoved override reports the new state positions to the adaptor.
     */
    private void removeWhiteSpace() {
        getModel().beginUpdate();
        mxRectangle boundingBox = getBoundingBox(getDefaultParent(), true, true);
        // An empty graph has no bounding box and is left where it is.
        if (boundingBox != null) {
            moveCells(getChildCells(getDefaultParent()), -boundingBox.getX() + 50.0, -boundingBox.getY() + 50.0);
        }
        getModel().endUpdate();
    }

    /**
     * The transition must already have a cell from insert; the chosen style replaces the cell's
     * previous one.
     */
    public void updateStyle(Transition transition, TransitionType type) {
        mxCell cell = transitionCells.get(transition);
        switch (type) {
            case MUST:
                cell.setStyle(STYLE_TRANSITION_MUST);
                break;
            case MAY:
                cell.setStyle(STYLE_TRANSITION_MAY);
                break;
            case GENERIC:
                cell.setStyle(STYLE_TRANSITION_GENERIC);
                break;
        }
    }

    /**
     * A state without a stored position is placed at (100, 100); every vertex is 50 by 30.
     */
    public mxCell insert(State state) {
        if (stateCells.containsKey(state)) {
            return stateCells.get(state);
        }
        State.Position position = state.getPosition();
        int X = 100;
        int Y = 100;
        if (position != null) {
            X = position.X;
            Y = position.Y;
        }
        mxCell cell = (mxCell) insertVertex(getDefaultParent(), null, state, X, Y, 50, 30, STYLE_STATE);
        stateCells.put(state, cell);
        return cell;
    }

    /**
     * Endpoints are found by the transition's context as source and its state as target, so both
     * states must be inserted before any of their transitions.
     */
    public mxCell insert(Transition transition, TransitionType type) {
        if (transitionCells.containsKey(transition)) {
            return transitionCells.get(transition);
        }
        mxCell source = stateCells.get(transition.getContext());
        mxCell target = stateCells.get(transition.getState());
        mxCell cell = (mxCell) insertEdge(getDefaultParent(), null, transition, source, target);
        transitionCells.put(transition, cell);
        updateStyle(transition, type);
        return cell;
    }

    public void remove(State state) {
        if (!stateCells.containsKey(state)) {
            return;
        }
        // The state's own transitions lose their cells and map entries before its vertex is
        // removed.
        for (Transition transition : state.getTransitions()) {
            remove(transition);
        }
        removeCells(new mxCell[]{stateCells.remove(state)});
    }

    public void remove(Transition transition) {
        if (!transitionCells.containsKey(transition)) {
            return;
        }
        removeCells(new mxCell[]{transitionCells.remove(transition)});
    }

}
