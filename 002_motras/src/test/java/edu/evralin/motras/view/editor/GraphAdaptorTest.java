/*
 * Checks two-way syncing between a transition system and its graph. A Model2GraphAdaptor
 * subscribed to the system mirrors created and removed states and transitions into the graph's
 * maps. A Graph2ModelAdaptor set on the graph writes cell moves and label edits back to the
 * states. The graph is seeded with the existing states and transition before either adaptor is
 * attached.
 */
package edu.evralin.motras.view.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mxgraph.model.mxCell;

import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;
import edu.evralin.xmts.TransitionSystem;
import edu.evralin.xmts.utils.XMTSReader;

import org.junit.Test;

public class GraphAdaptorTest {

    @Test
    public void modelAndGraphFollowEachOther() throws Exception {
        TransitionSystem ts = new XMTSReader().read("mts m [ initial_state s0 action a state s0 [ a -> s1 ] state s1 ]");
        Graph graph = new Graph();
        Model2GraphAdaptor model2Graph = new Model2GraphAdaptor(graph);
        // Every state gets a cell, but only s0's single transition gets an edge, typed by the
        // model-side adaptor.
        for (State state : ts.states.getElements()) {
            graph.insert(state);
        }
        State s0 = ts.states.lookup("s0");
        graph.insert(s0.getTransitions().get(0), model2Graph.getType(s0.getTransitions().get(0)));
        graph.setAdaptor(new Graph2ModelAdaptor(ts));
        // From here on, model changes reach the graph, as the checks below show.
        ts.subscribe(model2Graph);

        // model to graph
        State s2 = ts.states.create("s2");
        Transition t = s2.createTransition(ts.actions.lookup("a"), s0);
        assertTrue(graph.getStateMap().containsKey(s2));
        assertTrue(graph.getTransitionMap().containsKey(t));
        s2.removeTransition(t);
        assertFalse(graph.getTransitionMap().containsKey(t));

        // graph to model: a move stores the new place, a rename keeps the state in the cell
        mxCell cell = graph.getStateMap().get(s2);
        // After a move of (10, 20), the state's stored position must equal the cell's new
        // geometry, truncated to int.
        graph.moveCells(new Object[] {cell}, 10, 20);
        assertEquals((int) cell.getGeometry().getX(), s2.getPosition().X);
        assertEquals((int) cell.getGeometry().getY(), s2.getPosition().Y);
        // The rename must change the state's id while the cell's value stays the same State
        // object, not the label string.
        graph.cellLabelChanged(cell, "t", false);
        assertEquals("t", s2.getId());
        assertSame(s2, cell.getValue());
    }
}
