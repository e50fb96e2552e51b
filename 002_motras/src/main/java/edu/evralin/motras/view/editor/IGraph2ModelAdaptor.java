/*
 * Callbacks by which the graph reports user edits to the data model: a new edge, a state rename, a
 * state move, or a transition relabel.
 */
package edu.evralin.motras.view.editor;

import edu.evralin.xmts.State;
import edu.evralin.xmts.Transition;

public interface IGraph2ModelAdaptor {

    public void updateDataModel(State source, State target);

    public void updateDataModel(State state, String id);

    public void updateDataModel(State state, int X, int Y);

    public void updateDataModel(Transition transition, String actionId);
}
