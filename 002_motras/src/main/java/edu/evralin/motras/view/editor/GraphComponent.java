/*
 * Swing view of a transition system's graph. The static create method builds the Graph, adds every
 * state and then every transition in one model update, runs an initial circle layout, and only
 * then connects the graph-to-model adaptor and subscribes the model-to-graph adaptor to the
 * system. The constructor passes that graph to mxGraphComponent and hooks the caller's listener to
 * selection changes.
 */
package edu.evralin.motras.view.editor;

import com.mxgraph.model.mxCell;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxEvent;
import com.mxgraph.util.mxEventSource;

import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;

public class GraphComponent extends mxGraphComponent {

    private static final long serialVersionUID = 1L;

    /**
     * Static because the graph must exist before the superclass constructor runs.
     */
    private static Graph create(final TransitionSystem transitionSystem) {
        final Graph graph = new Graph();
        final Model2GraphAdaptor model2GraphAdaptor = new Model2GraphAdaptor(graph);
        final Graph2ModelAdaptor graph2ModelAdaptor = new Graph2ModelAdaptor(transitionSystem);
        
        graph.getModel().beginUpdate();
        // add states to graph
        List<mxCell> cellsWithoutGeo = new LinkedList<mxCell>();
        for (State state : transitionSystem.states.getElements()) {
            graph.insert(state);
        }
        // create transitions
        for (State state : transitionSystem.states.getElements()) {
            for (Transition transition : state.getTransitions()) {
                graph.insert(transition, model2GraphAdaptor.getType(transition));
            }
        }
        graph.getModel().endUpdate();
        // initial layout
        graph.applyCirlceLayout(cellsWithoutGeo);
        // Setting the adaptor after the layout keeps the moves made by removeWhiteSpace from being
        // written back as state positions.
        graph.setAdaptor(graph2ModelAdaptor);
        // register for model updates
        transitionSystem.subscribe(model2GraphAdaptor);

        return graph;
    }

    public GraphComponent(TransitionSystem ts, mxEventSource.mxIEventListener listener) {
        super(create(ts));

        setBorder(BorderFactory.createEmptyBorder());
        setEnterStopsCellEditing(true);
        // Cells are moved in place; a drag and drop transfer would serialize the model objects.
        setDragEnabled(false);

        // Every selection change reaches the listener, which in Editor retargets the remove
        // button.
        getGraph().getSelectionModel().addListener(mxEvent.CHANGE, listener);

        getViewport().setOpaque(true);
        getViewport().setBackground(Color.WHITE);
    }

    public void applyOrganicLayout() {
        ((Graph) graph).applyOrganicLayout(getVisibleRect());
    }

    public void applyCircleLayout() {
        ((Graph) graph).applyCirlceLayout(null);
    }

}
