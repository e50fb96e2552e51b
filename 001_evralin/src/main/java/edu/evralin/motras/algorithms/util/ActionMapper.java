/*
 * Maps an action to the action with the same id in this mapper's system, cached per key by the
 * base class.
 */
package edu.evralin.motras.algorithms.util;

import edu.evralin.xmts.Action;
import edu.evralin.xmts.TransitionSystem;

public class ActionMapper extends AbstractMapper<Action, Action>{

    public ActionMapper(TransitionSystem system) {
        super(system);
    }

    @Override
    protected Action create(Action key) {
        // An id already present is reused, not created again.
        if (system.actions.contains(key.getId())) {
            return system.actions.lookup(key.getId());
        }
        return system.actions.create(key.getId());
    }
}
